package com.obmenix.microlink.fwtool.common;

import static com.obmenix.microlink.fwtool.WizardHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obmenix.microlink.fwtool.FirmwareFiles;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A UPS with MicroLink over USB (the stand-in USB library, profile usb-microlink):
 * the UPS check and firmware details over USB, then the upgrade of the serial path
 * with the XMODEM transfer over USB and the install polled over USB up to the new version.
 */
public class USBMicroLinkTest {

    @ClassRule
    public static TemporaryFolder theFolder = new TemporaryFolder();

    @BeforeClass
    public static void start() throws Exception {
        // Set before startProgram, which opens the device for the whole class.
        System.setProperty("standin.usb.profile", new File(kROOT, "stubs/profiles/usb-microlink.properties").getPath());
        startProgram();
    }

    @Test
    public void upgradeOverMicroLinkAndXmodemOnUsb() throws Exception {
        USBConnection up = (USBConnection) AdapterFactory.getSerialAdapter();
        assertEquals(ConnectionInterface.FileXferMechanism.UL_OVER_USB, up.getFileXferMechanism());
        acceptLicence();
        waitForPanel("UPS_COMPATIBILITY_PANEL", 5);
        waitForPanel("FIRMWARE_DETAILS_PANEL", 30);
        // The details panel must show the revision read from the device over USB.
        assertTrue(shownText().contains(new String(up.getData("2:4.9.3:10[0].2:4A"))));

        click(Messages.getString("FWToolWizard.4"));
        String version = "UPS 09.4";
        // The file is written for the id the device reports, with the version expected on the
        // complete panel.
        File file = FirmwareFiles.write(new File(theFolder.getRoot(), "new.enc"), up.getMicrolinkID(), version);
        // This uses clickLater because the click opens a modal file chooser, and a waiting click
        // would not return until the chooser closed.
        clickLater(Messages.getString("FWToolFirmwareSelectionPanelDscr.1"));
        chooseFile(fileChooser(10), file);
        waitForPanel("FIRMWARE_FINAL_SELECTION_PANEL", 10);
        click(Messages.getString("FWToolWizard.4"));
        waitForPanel("TURNOFF_PANEL", 5);
        clickLater(Messages.getString("FWToolWizard.4"));
        waitForPanel("ONLOAD_WARNING_PANEL", 15);
        clickLater(Messages.getString("FWToolOnLoadWarningPanelDscr.0"));
        // transfer command and status over MicroLink, then XMODEM over USB
        waitForPanel("UPGRADE_COMPLETE_POLLING_PANEL", 90);
        // the install polled over USB (row 0 progress, then 2:4.2C[0].C4), then the new version shown
        waitForPanel("UPGRADE_COMPLETE_PANEL", 180);
        String text = Messages.getString("FWToolFirmwareDetailsDescriptionPanelDscr.1").trim() + " " + version;
        // The panel can be up before the version text is in it, so the text is polled for up to 50
        // × 100 ms = 5 s.
        for (int i = 0; i < 50 && !shownText().contains(text); i++) {
            Thread.sleep(100);
        }
        assertTrue(shownText(), shownText().contains(text));
    }
}
