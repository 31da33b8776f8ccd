package com.obmenix.microlink.fwtool.panel;

import static com.obmenix.microlink.fwtool.WizardHarness.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obmenix.microlink.fwtool.FirmwareFiles;
import com.obmenix.microlink.fwtool.common.AdapterFactory;
import com.obmenix.microlink.fwtool.common.Messages;
import com.obmenix.microlink.fwtool.common.UPSConnection;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

/**
 * The panels after the confirmation on the serial path, as the UPS decides, in
 * order in one run of the program: a UPS that takes the update with its output
 * on, then (after Back to the port selection) a UPS with its output on and no load.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SerialOutputPanelsTest {

    @ClassRule
    public static TemporaryFolder theFolder = new TemporaryFolder();

    private static UPSConnection up;
    private static File theFile;

    @BeforeClass
    public static void start() throws Exception {
        theFile = FirmwareFiles.write(new File(theFolder.getRoot(), "UPS1040.enc"), 1040, "UPS 09.5");
        startProgram();
        up = AdapterFactory.getSerialAdapter();
        toPortSelection();
    }

    /** Port, UPS check, present firmware, file choice: up to the confirmation. */
    private static void toConfirmation(String aPort) throws Exception {
        choosePort(aPort);
        waitForPanel("FIRMWARE_DETAILS_PANEL", 60);
        click(Messages.getString("FWToolWizard.4"));
        waitForPanel("FIRMWARE_SELECTION_PANEL", 5);
        clickLater(Messages.getString("FWToolFirmwareSelectionPanelDscr.1"));
        chooseFile(fileChooser(10), theFile);
        waitForPanel("FIRMWARE_FINAL_SELECTION_PANEL", 10);
        click(Messages.getString("FWToolWizard.4"));
    }

    @Test
    public void a_upsTakingTheUpdateWithOutputOnAsksForNoTurnOff() throws Exception {
        toConfirmation(startUps("generic", "2:4.8.3C = 2 0 0x0027").port);
        waitForPanel("OUTPUT_ON_UPDATE_PANEL", 5);
        assertTrue(isEnabled(Messages.getString("FWToolOutputOnUpdatePanelDscr.0")));
        for (String back : new String[] { "FIRMWARE_FINAL_SELECTION_PANEL", "FIRMWARE_SELECTION_PANEL",
            "FIRMWARE_DETAILS_PANEL", "PORT_SELECTION_PANEL" }) {
            click("< Back");
            waitForPanel(back, 5);
        }
    }

    @Test
    public void b_turnOffWarningTurnsTheOutputOffThroughTheUps() throws Exception {
        toConfirmation(startUps("generic", "2:4.7.49 = 2 0", "2:4.7.28 = 2 0").port);
        waitForPanel("TURNOFF_PANEL", 5);
        assertTrue(up.isUPSOutputOn());
        clickLater(Messages.getString("FWToolWizard.4"));
        // writes 2:4.8.8, waits 6 s, goes on when the output is off
        waitForPanel("UPGRADE_STATUS_PANEL", 15);
        assertFalse(up.isUPSOutputOn());
    }
}
