/*
 * Wizard step where the user picks a firmware image, with the Next button relabelled to act as a
 * browse button. Pressing it opens a file chooser and checks the chosen file's extension. The
 * shared UPSConnection then tests the image for compatibility, and any revision note found beside
 * the file is recorded. On failure a dialog is shown and the wizard stays on this step; on success
 * the next step depends on whether the connection is a USBConnection using USB update usages.
 * aboutToDisplayPanel must set the button label first, because getNextPanelDescriptor only browses
 * when the label matches it.
 */
package com.obmenix.microlink.fwtool.panel;

import com.obmenix.microlink.fwtool.FWToolApp;
import com.obmenix.microlink.fwtool.common.AdapterFactory;
import com.obmenix.microlink.fwtool.common.ConnectionInterface;
import com.obmenix.microlink.fwtool.common.FWToolGenericDialog;
import com.obmenix.microlink.fwtool.common.InvalidImageFileException;
import com.obmenix.microlink.fwtool.common.Messages;
import com.obmenix.microlink.fwtool.common.UPSConnection;
import com.obmenix.microlink.fwtool.common.USBConnection;
import com.obmenix.microlink.fwtool.gui.FWToolWizardPanelDescriptor;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

public class FWToolFirmwareSelectionPanelDscr extends
        FWToolWizardPanelDescriptor {
    public static final String IDENTIFIER = "FIRMWARE_SELECTION_PANEL";

    FWToolFirmwareSelectionPanel panel;

    UPSConnection up = AdapterFactory.getSerialAdapter();

    /**
     * Name of the subfolder under the working directory where the chooser opens, when that folder
     * exists.
     */
    private final String firmwareFiles = "FirmwareFiles";

    public FWToolFirmwareSelectionPanelDscr() {
        panel = new FWToolFirmwareSelectionPanel();
        setPanelDescriptorIdentifier(IDENTIFIER);
        setPanelComponent(panel);
    }

    public Object getNextPanelDescriptor() {

        FWToolApp.theLogger.debugMsg("getNextPanelDescriptor");
        // The label set in aboutToDisplayPanel marks a browse press. Any other label just logs and
        // keeps the wizard here.
        if (getFWToolWizard().getNextFinishButtonText().equals(
                Messages.getString("FWToolFirmwareSelectionPanelDscr.1"))) {
            // here is the browse Button Management
            FWToolApp.theLogger
                    .debugMsg("getNextPanelDescriptor Browse Button");
            // These UIManager keys are global, so the white backgrounds also apply to other
            // components created after this point.
            UIManager.put("JFileChooser.background", new ColorUIResource(255,
                    255, 255));
            UIManager.put("ComboBox.background", new ColorUIResource(255, 255,
                    255));
            UIManager.put("Panel.background", new ColorUIResource(255, 255,
                    255));

            String firmwareFilesDir = System.getProperty("user.dir")
                    + File.separatorChar + firmwareFiles;
            File dir = new File(firmwareFilesDir);
            if (dir.exists()) {
                // user.dir is changed for the whole process, so a later press searches for
                // FirmwareFiles inside the already-changed directory.
                System.setProperty("user.dir", firmwareFilesDir);
            }
            JFileChooser fileChooser = new JFileChooser(System
                    .getProperty("user.dir"));

            ImageFilter fImageFilter = new ImageFilter();
            fileChooser.setFileFilter(fImageFilter);

            int returnValue = fileChooser.showOpenDialog(panel);

            // Returning this step's own identifier keeps the wizard on the selection page.
            if (returnValue == JFileChooser.CANCEL_OPTION) {
                return "FIRMWARE_SELECTION_PANEL";
            } else if (returnValue == JFileChooser.APPROVE_OPTION) {
                File selectFile = fileChooser.getSelectedFile();

                try {
                    FWToolApp.theLogger
                            .debugMsg("file exists:" + selectFile.exists());
                    // A typed name that does not exist is sent to the "file not found" branch of
                    // the catch below.
                    if (!selectFile.exists())
                    {
                        throw new InvalidImageFileException(
                                Messages.getString(
                                        "FWToolFirmwareSelectionPanelDscr.3"));
                    }
                    FWToolApp.theLogger
                            .debugMsg(selectFile.getCanonicalPath());
                    String filename = selectFile.getName();
                    String fileDir = selectFile.getParentFile()
                            .getCanonicalPath();
                    // For "fw_1.2.img" the extension is "img" and the base name is "fw_1.2". A
                    // name with no dot makes the base-name substring throw, which the generic
                    // catch reports as an invalid file.
                    String extn = filename
                            .substring(filename.lastIndexOf(".") + 1);
                    String filenameNoExtn = filename.substring(0, filename
                            .lastIndexOf("."));

                    FWToolApp.theLogger
                            .debugMsg("extension of file is :" + extn);

                    // Matching ignores case, so "FW.IMG" is accepted too.
                    if (extn.equalsIgnoreCase("enc")
                            || extn.equalsIgnoreCase("img")) {

                        // Parse the file.
                        parseFile(selectFile);

                        // Look for a revision note next to the firmware file
                        File revNoteFile = createRevNoteFileHandler(fileDir,
                                filenameNoExtn);

                        if (revNoteFile.getAbsoluteFile().exists()) {
                            FWToolApp.theLogger.debugMsg("Revision note for "
                                    + filename + ": " + revNoteFile.getName());
                            setRevNoteFile(revNoteFile);
                        } else {
                            // Clearing the note keeps a note from an earlier selection from being
                            // attached to this file.
                            setRevNoteFile(null);
                            FWToolApp.theLogger.debugMsg("No revision note "
                                    + "found for " + filename
                                    + " (searching for "
                                    + revNoteFile.getAbsoluteFile() + ")");
                        }

                    } else {
                        throw new InvalidImageFileException(
                                Messages.getString(
                                        "FWToolFirmwareSelectionPanelDscr.2"));
                    }
                } catch (InvalidImageFileException ex) {
                    FWToolApp.theLogger.debugMsg("Exception while parsing: "
                            + ex.getMessage());
                    if (!selectFile.exists()) {
                        new FWToolGenericDialog(Messages
                                .getString(
                                        "FWToolFirmwareSelectionPanelDscr.3"),
                                null,
                                0, panel, false,
                                0);
                    } else {
                        new FWToolGenericDialog(Messages
                                .getString(
                                        "FWToolFirmwareSelectionPanelDscr.2"),
                                null,
                                0, panel, false,
                                0);
                    }

                    return "FIRMWARE_SELECTION_PANEL";
                } catch (Exception e) {
                    FWToolApp.theLogger.debugMsg("Exception while parsing: "
                            + e.getMessage());
                    if (!selectFile.exists()) {
                        new FWToolGenericDialog(Messages
                                .getString(
                                        "FWToolFirmwareSelectionPanelDscr.3"),
                                null,
                                0, panel, false,
                                0);
                    } else {
                        new FWToolGenericDialog(Messages
                                .getString(
                                        "FWToolFirmwareSelectionPanelDscr.2"),
                                null,
                                0, panel, false,
                                0);
                    }

                    return "FIRMWARE_SELECTION_PANEL";
                }
            }
            // Only a USBConnection with USB_UPDATE_USAGES goes to the USB transfer confirmation;
            // all other connections go to FWToolFirmwareSelectionFinalPanelDscr.
            if (up instanceof USBConnection) {
                if (((USBConnection) up)
                        .getFileXferMechanism() == ConnectionInterface.FileXferMechanism.USB_UPDATE_USAGES) {
                    return FWToolFirmwareSelectionFinalUSBXferPanelDscr.IDENTIFIER;
                } else
                    return FWToolFirmwareSelectionFinalPanelDscr.IDENTIFIER;
            } else
                return FWToolFirmwareSelectionFinalPanelDscr.IDENTIFIER;
        } else
            FWToolApp.theLogger.debugMsg("getNextPanelDescriptor other button:"
                    + getFWToolWizard().getNextFinishButtonText());
        // Reached for every label other than the browse one, since the else above covers only the
        // log call.
        return "FIRMWARE_SELECTION_PANEL";
    }

    private void setRevNoteFile(File revNoteFile) {
        up.revNoteFile = revNoteFile;
    }

    /**
     * Builds dir/base_readme.txt, for example "/fw/fw_1.2_readme.txt". The file's existence is not
     * checked here.
     */
    private File createRevNoteFileHandler(String dir, String filenameNoExtn) {

        String revNoteSuffix = "_readme";
        String revNoteExtn = ".txt";
        String revNoteFilename = dir + "/" + filenameNoExtn + revNoteSuffix
                + revNoteExtn;
        File revNoteFile = new File(revNoteFilename);

        return revNoteFile;
    }

    public Object getBackPanelDescriptor() {
        // Restores the normal Next label that aboutToDisplayPanel replaced before leaving this
        // step.
        getFWToolWizard().setNextFinishButtonText(
                Messages.getString("FWToolWizard.4"));
        return "FIRMWARE_DETAILS_PANEL";
    }

    public void aboutToDisplayPanel() {
        getFWToolWizard().setNextFinishButtonText(
                Messages.getString("FWToolFirmwareSelectionPanelDscr.1"));
    }

    public void displayingPanel() {
        // Reset on every display, so a value set on an earlier pass through the wizard does not
        // carry into this one.
        up.isManualUpdateRequired = false;
    }

    /**
     * Parses file
     *
     * @param f
     * @throws Exception
     */
    private void parseFile(File f) throws Exception {
        try {
            // The return value is not used, so only an exception rejects the file here.
            up.isFileCompatible(f);
        } catch (OutOfMemoryError e) {
            FWToolApp.theLogger
                    .errorMsg("Invalid file size found during parsing"
                            + e.getMessage());
            throw new InvalidImageFileException(
                    Messages.getString("FWToolFirmwareSelectionPanelDscr.7"));
        }

    }

}
