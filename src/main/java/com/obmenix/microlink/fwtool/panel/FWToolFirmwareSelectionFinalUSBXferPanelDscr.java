/*
 * Wizard step that confirms the chosen firmware image before a USB transfer, then routes to either
 * a manual turn-off request or the upgrade status step. On each display it copies the adapter's
 * index map into the panel and takes a version string from that map for the welcome text.
 * getNextPanelDescriptor asks AdapterFactory for the adapter at call time, while
 * aboutToDisplayPanel uses the up reference captured when the descriptor was built.
 */
package com.obmenix.microlink.fwtool.panel;

import com.obmenix.microlink.fwtool.FWToolApp;
import com.obmenix.microlink.fwtool.common.AdapterFactory;
import com.obmenix.microlink.fwtool.common.ConnectionInterface;
import com.obmenix.microlink.fwtool.common.Messages;
import com.obmenix.microlink.fwtool.common.UPSConnection;
import com.obmenix.microlink.fwtool.gui.FWToolWizardPanelDescriptor;

import java.util.Iterator;
import java.util.Map;

public class FWToolFirmwareSelectionFinalUSBXferPanelDscr extends
        FWToolWizardPanelDescriptor {
    public static final String IDENTIFIER = "FIRMWARE_FINAL_SELECTION_USB_XFER_PANEL";

    FWToolFirmwareSelectionFinalPanel panel;

    UPSConnection up = AdapterFactory.getSerialAdapter();

    /**
     * Holds the last version found. It is only ever assigned, so if a later display finds no
     * version, the earlier one is still shown.
     */
    public String fwVersion = null;

    public FWToolFirmwareSelectionFinalUSBXferPanelDscr() {

        panel = new FWToolFirmwareSelectionFinalPanel();
        setPanelDescriptorIdentifier(IDENTIFIER);

        setPanelComponent(panel);
    }

    public Object getNextPanelDescriptor() {
        // Microlink id 19 identifies an LCC device
        if (AdapterFactory.getSerialAdapter().kMicrolinkId == 19  ) {
            FWToolApp.theLogger
                    .debugMsg(String.format("LCC Device detected, no need for turn off request"));
            // For this id the device-type check below is skipped, so even a UPS goes straight to
            // the status step.
            return "UPGRADE_STATUS_USB_XFER_PANEL";
        } 
        // Only the UPS device type needs the manual turn-off step; every other type goes straight
        // to the upgrade status step.
        if ( AdapterFactory.getSerialAdapter().getDeviceType() == ConnectionInterface.DeviceType.UPS) {
            return "MANUAL_TURNOFF_REQUEST_PANEL";
        } else {
            return "UPGRADE_STATUS_USB_XFER_PANEL";
        }
    }

    public Object getBackPanelDescriptor() {
        return "FIRMWARE_SELECTION_PANEL";
    }

    public void aboutToDisplayPanel() {
        // To display Firmware Version read from Firmware Image File
        if (up.getNewVersion() != null && panel.newFWVersion != null) {
            panel.setIndexMap(up.getIndexMap());

            Map<Integer, String> map = up.getIndexMap();
            if (map != null) {
                Iterator iterator = map.keySet().iterator();
                // Only the first key the iterator yields is used. For example, with a single entry
                // 1 -> "2.1" the text becomes message .1 followed by "2.1".
                if (iterator.hasNext()) {
                    Integer itr = (Integer) iterator.next();
                    String version = map.get(itr);
                    FWToolApp.theLogger.debugMsg("FW Version: " + version);
                    this.fwVersion = version;
                }
            }
        }

        if (this.fwVersion != null) {
            this.panel.jWelcomeText.setText(
                    Messages.getString(
                            "FWToolFirmwareSelectionFinalPanelDscr.1")
                            + this.fwVersion);
        } else {
            this.panel.jWelcomeText.setText(Messages.getString(
                    "FWToolFirmwareSelectionFinalPanelDscr.2"));
        }
    }
}
