/*
 * Controls the final firmware selection step of the wizard. The constructor builds the panel and
 * registers it under IDENTIFIER. The next and back methods choose the wizard steps around this one
 * from the state of the serial connection. Before the panel shows, aboutToDisplayPanel loads the
 * revision note file into the panel's secondary dialog and stores in fwVersion the version from
 * the first entry of the connection's index map. For UPS devices the welcome text uses fwVersion;
 * for other devices it uses the UPS slot of the panel's newFWVersion array.
 */
package com.obmenix.microlink.fwtool.panel;

import com.obmenix.microlink.fwtool.FWToolApp;
import com.obmenix.microlink.fwtool.common.AdapterFactory;
import com.obmenix.microlink.fwtool.common.ConnectionInterface;
import com.obmenix.microlink.fwtool.common.Messages;
import com.obmenix.microlink.fwtool.common.UPSConnection;
import com.obmenix.microlink.fwtool.gui.FWToolWizardPanelDescriptor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

public class FWToolFirmwareSelectionFinalPanelDscr extends
        FWToolWizardPanelDescriptor {
    public static final String IDENTIFIER = "FIRMWARE_FINAL_SELECTION_PANEL";

    FWToolFirmwareSelectionFinalPanel panel;

    /**
     * Shared connection from AdapterFactory.getSerialAdapter(); every routing and display decision
     * below reads its state.
     */
    UPSConnection up = AdapterFactory.getSerialAdapter();

    /**
     * Only aboutToDisplayPanel assigns this, and only when a version is found, so it can keep a
     * value from an earlier display.
     */
    public String fwVersion = null;

    public FWToolFirmwareSelectionFinalPanelDscr() {

        // On failure the error is logged and panel stays null, yet the identifier and the null
        // component are still registered.
        try {
            panel = new FWToolFirmwareSelectionFinalPanel();
        } catch (Exception e) {
            FWToolApp.theLogger.errorMsg(
                    "Unable to get panel: " + e.getMessage());
        }
        setPanelDescriptorIdentifier(IDENTIFIER);

        setPanelComponent(panel);
    }

    /**
     * The checks run in order. A required upgrade, a special row or output that is off goes to the
     * status step. Otherwise output is on, and the turn-off step is chosen if updating with output
     * on is unsupported or output runs from battery. For example, output on, update supported and
     * not on battery gives OUTPUT_ON_UPDATE_PANEL.
     */
    public Object getNextPanelDescriptor() {
        if (this.up.isFirmwareUpgradeRequired() || this.up.isSpecialRow
                || !this.up.isUPSOutputOn()) {
            return "UPGRADE_STATUS_PANEL";
        } else {
            if (!this.up.isUpdateWithOutputOnSupported()
                    || this.up.isUPSOutputOnFromBattery()) {
                return "TURNOFF_PANEL";
            } else {
                return "OUTPUT_ON_UPDATE_PANEL";
            }
        }
    }

    public Object getBackPanelDescriptor() {
        return "FIRMWARE_SELECTION_PANEL";
    }

    public void aboutToDisplayPanel() {
        // To display Firmware Version read from Firmware Image File
        if (this.up.getNewVersion() != null
                && this.panel.newFWVersion != null) {
            // Runs only when both the connection's new version and the panel's version array are
            // non-null; otherwise the revision note and fwVersion steps are skipped too.
            this.panel.setIndexMap(this.up.getIndexMap());

            // To get Revision note file
            if (this.up.revNoteFile != null
                    && this.up.revNoteFile.getAbsoluteFile().exists()) {
                // enable revision note button
                panel.setSecDlgAvailable(true);

                // get and set Revision Note content
                StringBuilder revNoteContent = new StringBuilder();
                File revNoteFile = new File(
                        this.up.revNoteFile.getAbsolutePath());
                try {
                    BufferedReader br = new BufferedReader(
                            new FileReader(revNoteFile));
                    String singleRow;
                    // readLine strips line terminators, so each row is rejoined with the platform
                    // separator.
                    String lineSep = System.getProperty("line.separator");
                    try {
                        while ((singleRow = br.readLine()) != null)
                            revNoteContent.append(singleRow + lineSep);

                        FWToolApp.theLogger
                                .debugMsg("Finished loading revision note file "
                                        + revNoteFile.getAbsoluteFile()
                                        + ", length: " + revNoteContent.length());
                        // Closing happens here on success; the IOException path closes the reader
                        // separately and ignores a failure to close.
                        br.close();

                        panel.setSecInfoDlgContent(revNoteContent);
                    } catch (IOException e) {
                        FWToolApp.theLogger.errorMsg(
                                "Unable to process revision note file: "
                                        + e.getMessage());
                        try { br.close(); } catch (IOException e1) { }
                    }
                } catch (FileNotFoundException e) {
                    // Opening can still fail after the exists check, for example if the path is
                    // unreadable; the dialog button stays enabled but gets no content.
                    FWToolApp.theLogger.errorMsg(
                            "Unable to read revision note file: "
                                    + e.getMessage());
                }
            } else {
                FWToolApp.theLogger.debugMsg("No revision note to display");
                panel.setSecDlgAvailable(false);
            }

            Map<Integer, String> map = this.up.getIndexMap();
            if (map != null) {
                // Only the first key the map's iterator yields is used; an empty map leaves
                // fwVersion unchanged.
                Iterator iterator = map.keySet().iterator();
                if (iterator.hasNext()) {
                    Integer itr = (Integer) iterator.next();
                    String version = map.get(itr);
                    FWToolApp.theLogger.debugMsg("FW Version: " + version);
                    this.fwVersion = version;
                }
            }
        }
        // Both branches use message .1 plus a version when one is known, else message .2. Non-UPS
        // devices treat a null or empty UPS slot as unknown.
        if (this.up.getDeviceType() == ConnectionInterface.DeviceType.UPS) {
            if (this.fwVersion != null) {
                this.panel.jWelcomeText.setText(
                        Messages.getString(
                                "FWToolFirmwareSelectionFinalPanelDscr.1")
                                + this.fwVersion);
            } else {
                this.panel.jWelcomeText.setText(Messages.getString(
                        "FWToolFirmwareSelectionFinalPanelDscr.2"));
            }
        } else if (this.panel.newFWVersion[FWToolBasePanel.Pos.UPS
                .ordinal()] != null && !this.panel.newFWVersion[
                FWToolBasePanel.Pos.UPS.ordinal()].equals(""))
            this.panel.jWelcomeText.setText(Messages.getString(
                    "FWToolFirmwareSelectionFinalPanelDscr.1")
                    + this.panel.newFWVersion[FWToolBasePanel.Pos.UPS
                    .ordinal()]);
        else
            this.panel.jWelcomeText.setText(Messages.getString(
                    "FWToolFirmwareSelectionFinalPanelDscr.2"));
    }
}
