package com.obmenix.microlink.fwtool.common;

import com.obmenix.microlink.fwtool.FWToolApp;
import com.obmenix.microlink.fwtool.microlinkengine.Usage;

/**
 * Checks that the connected UPS offers what a firmware upgrade needs of it:
 * the file transfer command (2:4.8.3C) with an upload by XMODEM, and the file
 * transfer status (2:4.8.3D). Also marks the UPS that takes its firmware only
 * through the manual procedure (series id 11).
 */
public class VerifyUPSCompatibility {

    /** Series id of the UPS that needs the manual (Cadillac) procedure. */
    private static final int kManualUpdateId = 11;
    /** 2:4.8.3C bits: upload by XMODEM with the output off, and with the output on. */
    private static final long kUploadMask = 0x02 | 0x04;

    private UPSConnection up = AdapterFactory.getSerialAdapter();

    /**
     * @return true when the UPS can be upgraded
     * @throws DeviceNotSupportedException with reason 1 (no transfer command),
     *         2 (no transfer status) or 3 (no XMODEM upload offered)
     */
    public boolean isUPSUpdateSupported() {
        up.isManualUpdateRequired = (up.kMicrolinkId == kManualUpdateId);
        Usage command = up.getUsage("2:4.8.3C");
        if (command == null) {
            throw new DeviceNotSupportedException("UPS has no file transfer command (2:4.8.3C)", 1);
        }
        if (up.getUsage("2:4.8.3D") == null) {
            throw new DeviceNotSupportedException("UPS has no file transfer status (2:4.8.3D)", 2);
        }
        if ((command.getBitMask() & kUploadMask) == 0) {
            throw new DeviceNotSupportedException("UPS offers no firmware upload by XMODEM (2:4.8.3C bitmask "
                    + command.getBitMask() + ")", 3);
        }
        FWToolApp.theLogger.debugMsg("UPS update supported, manual procedure: " + up.isManualUpdateRequired);
        return true;
    }
}
