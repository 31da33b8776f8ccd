package com.obmenix.microlink.fwtool.common;

import static com.obmenix.microlink.fwtool.WizardHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obmenix.microlink.fwtool.FirmwareFiles;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.UIManager;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A UPS on USB with the update usages only (the stand-in USB library, profile
 * usb-update): firmware details from FF86:79, the file, the turn-off question, the
 * boot loader activation (the device misses the first start request: after 20 s the
 * Retry/Cancel question, Retry) and the XMODEM transfer over USB, the complete panel.
 */
public class USBUpdateUsagesTest {

    @ClassRule
    public static TemporaryFolder theFolder = new TemporaryFolder();

    @BeforeClass
    public static void start() throws Exception {
        File profile = theFolder.newFile("usb-update.properties");
        // Makes a copy of the profile with ignoredStarts=1 added on a line of its own. Using
        // ISO-8859-1 both ways keeps every byte of the original unchanged.
        Files.write(profile.toPath(), (new String(Files.readAllBytes(new File(kROOT,
                "stubs/profiles/usb-update.properties").toPath()), StandardCharsets.ISO_8859_1)
                + "\nignoredStarts=1\n").getBytes(StandardCharsets.ISO_8859_1));
        System.setProperty("standin.usb.profile", profile.getPath());
        startProgram();
    }

    @Test
    public void firmwareGoesToTheBootLoaderOverUsb() throws Exception {
        USBConnection up = (USBConnection) AdapterFactory.getSerialAdapter();
        assertEquals(ConnectionInterface.FileXferMechanism.USB_UPDATE_USAGES, up.getFileXferMechanism());
        acceptLicence();
        waitForPanel("FIRMWARE_DETAILS_PANEL", 10);
        // getUSBUsage returns the revision as an Object, hence the cast.
        assertTrue(shownText().contains((String) up.getUSBUsage(USBConnection.kAPCiUSBFirmwareRevision, 0)));

        click(Messages.getString("FWToolWizard.4"));
        File file = FirmwareFiles.write(new File(theFolder.getRoot(), "new.enc"), up.getMicrolinkID(), "UPS 09.4");
        clickLater(Messages.getString("FWToolFirmwareSelectionPanelDscr.1"));
        chooseFile(fileChooser(10), file);
        waitForPanel("FIRMWARE_FINAL_SELECTION_USB_XFER_PANEL", 10);
        click(Messages.getString("FWToolWizard.4"));
        waitForPanel("MANUAL_TURNOFF_REQUEST_PANEL", 5);
        clickLater(Messages.getString("FWToolWizard.4"));
        // Answering Yes to the turn-off question starts the boot loader activation.
        answerDialog(UIManager.getString("OptionPane.yesButtonText"), 10);
        waitForPanel("UPGRADE_STATUS_USB_XFER_PANEL", 10);
        // The limit is 40 s because the question comes only after the 20 s wait for the ignored
        // start.
        answerDialog("Retry", 40);
        waitForPanel("UPGRADE_COMPLETE_PANEL", 60);
        // the device came back from its boot loader with the firmware sent
        assertEquals("UPS 09.4", up.getUSBUsage(USBConnection.kAPCiUSBFirmwareRevision, 0));
    }
}
