/*
 * Decides where the wizard goes after the turn-off warning screen. getNextPanelDescriptor checks
 * in order whether the upgrade can go ahead at once, whether a listed device has a connected and
 * charged battery, and whether the UPS output must be switched off first. It reads and writes
 * device data through the serial adapter. The flag set by displayingPanel and cleared by
 * aboutToHidePanel changes that last step, because only while this panel is shown does the code
 * try to switch the output off itself.
 */
package com.obmenix.microlink.fwtool.panel;

import com.obmenix.microlink.fwtool.FWToolApp;
import com.obmenix.microlink.fwtool.common.AdapterFactory;
import com.obmenix.microlink.fwtool.common.FWToolConstants;
import com.obmenix.microlink.fwtool.common.FWToolGenericDialog;
import com.obmenix.microlink.fwtool.common.Messages;
import com.obmenix.microlink.fwtool.common.UPSConnection;
import com.obmenix.microlink.fwtool.common.UtilType;
import com.obmenix.microlink.fwtool.gui.FWToolWizardPanelDescriptor;
import com.obmenix.microlink.fwtool.microlinkengine.Usage;

import java.awt.Cursor;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

public class FWToolTurnOffWarningPanelDscr extends FWToolWizardPanelDescriptor {

    public static final String IDENTIFIER = "TURNOFF_PANEL";

    FWToolTurnOffWarningPanel panel;

    UPSConnection up = AdapterFactory.getSerialAdapter();
    /**
     * This is the lowest accepted value of the two-byte charge reading, 25600.
     */
    private int minBatteryCharge = 100 * 256;
    private int batteryCharge = 0;
    public boolean flag = false;

    public FWToolTurnOffWarningPanelDscr() {
        panel = new FWToolTurnOffWarningPanel();
        setPanelDescriptorIdentifier(IDENTIFIER);
        setPanelComponent(panel);
    }

    @Override
    public void displayingPanel() {
        flag = true;
    }

    @Override
    public void aboutToHidePanel() {
        flag = false;
    }

    @Override
    public Object getNextPanelDescriptor() {
        // The caller's method name comes from the stack trace, and a call from
        // resetButtonsToPanelRules skips the battery check, so no dialog appears there.
        final String callingMethod = new Throwable().getStackTrace()[1].getMethodName();
        Usage remoteOff = null;
        // A required upgrade, or the isSpecialRow case, goes straight to the status panel with no
        // battery or output checks.
        if (up.isFirmwareUpgradeRequired() || up.isSpecialRow)
        {
            return "UPGRADE_STATUS_PANEL";
        }

        batteryCharge = getBatteryCharge();
        FWToolApp.theLogger.debugMsg(" Battery charge :- " + batteryCharge);
        if (!callingMethod.equals("resetButtonsToPanelRules")) {
            // For example, a listed device reading 25599 shows the dialog and returns this panel's
            // own id so the wizard stays put, while 25600 with the battery present goes on.
            if ((belongs(up.kMicrolinkId, FWToolConstants.mcrlinkId)) && (!isBatteryConnected() || minBatteryCharge > batteryCharge)) {
                new FWToolGenericDialog(Messages.getString("FWToolUPSCompatibilityPanelDscr.6"),
                        null, 0, panel, false, 0);
                return IDENTIFIER;
            }
        }

        if (up.isOutputOffNeeded()) {
            // While the panel is hidden, any need to turn the output off leads to the on-load
            // warning; while it is shown, only a load current does, and otherwise the code tries
            // the shutdown itself.
            if (flag) {
                if (up.getrealappCurrent()) {
                    return "ONLOAD_WARNING_PANEL";
                }
            } else {
                return "ONLOAD_WARNING_PANEL";
            }
            char[] shutdownData = { 0, 2 };
            if (up.is_uLSlave_started) {
                remoteOff = up.getUsage("2:4.8.8");
                if (remoteOff != null)
                    if (!up.writeData(remoteOff, shutdownData))
                        FWToolApp.theLogger.debugMsg("Failed to shutdown the output group");

                // give the UPS time to switch the output off
                getFWToolWizard().getDialog().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                try {
                    // This blocks the calling thread for six seconds under a wait cursor before
                    // the output state is checked again.
                    Thread.sleep(6000);
                } catch (InterruptedException e) {
                    getFWToolWizard().getDialog().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                    e.printStackTrace();
                }
                getFWToolWizard().getDialog().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }

            // If the output still needs turning off after the attempt, the user is sent to the
            // on-load warning.
            if (up.isOutputOffNeeded()) {
                return "ONLOAD_WARNING_PANEL";
            }
            return "UPGRADE_STATUS_PANEL";
        } else {
            return "UPGRADE_STATUS_PANEL";
        }
    }

    @Override
    public Object getBackPanelDescriptor() {
        return "FIRMWARE_FINAL_SELECTION_PANEL";

    }

    /**
     * This is a linear search, and an empty list gives false.
     */
    private boolean belongs(int microlinkId, int[] mcrlinkId) {
        int length = mcrlinkId.length;
        for (int i = 0; i < length; i++) {
            if (mcrlinkId[i] == microlinkId) {
                return true;
            }
        }
        return false;
    }

    private boolean isBatteryConnected() {

        String batterySettingString = "0";
        int batterySystemError = 0;
        int batteryMissingMask = 1;

        char[] batterySetting;

        // read the battery system error register
        batterySetting = up.getData("2:4.34");

        if (batterySetting != null) {
            batterySettingString = new String(batterySetting);
        }

        UtilType.byteArrayToHexString(batterySettingString.getBytes());
        // ISO-8859-1 turns each character up to 255 into exactly one byte.
        byte[] bytes = batterySettingString.getBytes(StandardCharsets.ISO_8859_1);

        // Only a two-byte reading is decoded; a null read becomes the one-byte "0", so the error
        // stays 0 and the battery counts as connected.
        if (bytes.length == 2) {
            batterySystemError = UtilType.unsignedTwoByteArrayToInt(bytes);
        }

        // Bit 0 marks a missing battery, so a decoded value of 1 or 3 returns false.
        if ((batterySystemError & batteryMissingMask) != 0) {
            FWToolApp.theLogger.debugMsg("Internal battery is not connected");
            return false;
        }
        return true;
    }

    private int getBatteryCharge() {

        String batterySettingString = "0";

        char[] batterySetting;

        // read the battery charge register
        batterySetting = up.getData("2:4.5.20");

        if (batterySetting != null) {
            batterySettingString = new String(batterySetting);
        }
        try {
            byte[] bytes = batterySettingString.getBytes("ISO-8859-1");
            // A three-byte reading drops its first byte and decodes the last two, and a two-byte
            // reading is decoded whole. Any other length, including the one-byte "0" used on a
            // null read, gives 0, which is below the minimum.
            if (bytes.length == 3) {
                byte[] batteryBytes = new byte[] { bytes[1], bytes[2] };
                return (UtilType.unsignedTwoByteArrayToInt(batteryBytes));
            } else if (bytes.length == 2)
                return (UtilType.unsignedTwoByteArrayToInt(bytes));
            else
                return 0;
        } catch (UnsupportedEncodingException e) {
            FWToolApp.theLogger.debugMsg("Error while encoding the string " + batterySettingString + " in ISO-8859-1");
            return 0;
        }
    }
}
