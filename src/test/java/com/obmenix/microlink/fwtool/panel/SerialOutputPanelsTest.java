package com.obmenix.microlink.fwtool.panel;

import static com.obmenix.microlink.fwtool.WizardHarness.*;
import static org.junit.Assert.assertEquals;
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
 * on, then (after Back to the port selection) a series 17 UPS whose battery is not
 * charged, then a UPS with its output on and no load.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SerialOutputPanelsTest {

    /**
     * One folder serves the whole class, because the files written in start are used by tests that
     * run later in the same program run.
     */
    @ClassRule
    public static TemporaryFolder theFolder = new TemporaryFolder();

    /**
     * These fields are static because every test drives the same program run. Each test but the
     * last must leave the wizard on the port selection for the next one.
     */
    private static UPSConnection up;
    private static File theFile;
    private static File theFile17;

    @BeforeClass
    public static void start() throws Exception {
        // The 1040 file is for the generic UPS, and the 17 file is for the id17 UPS of b_.
        theFile = FirmwareFiles.write(new File(theFolder.getRoot(), "UPS1040.enc"), 1040, "UPS 09.5");
        theFile17 = FirmwareFiles.write(new File(theFolder.getRoot(), "UPS17.enc"), 17, "UPS 09.5");
        startProgram();
        up = AdapterFactory.getSerialAdapter();
        toPortSelection();
    }

    /** Port, UPS check, present firmware, file choice: up to the confirmation. */
    private static void toConfirmation(String aPort, File aFile) throws Exception {
        choosePort(aPort);
        waitForPanel("FIRMWARE_DETAILS_PANEL", 60);
        click(Messages.getString("FWToolWizard.4"));
        waitForPanel("FIRMWARE_SELECTION_PANEL", 5);
        clickLater(Messages.getString("FWToolFirmwareSelectionPanelDscr.1"));
        chooseFile(fileChooser(10), aFile);
        waitForPanel("FIRMWARE_FINAL_SELECTION_PANEL", 10);
        click(Messages.getString("FWToolWizard.4"));
    }

    /** From the panel after the confirmation back to the port selection. */
    private static void backToPortSelection() throws Exception {
        // The Back clicks must reach these panels in this order. Each click waits for its panel,
        // so a panel skipped or added on the way fails here.
        for (String back : new String[] { "FIRMWARE_FINAL_SELECTION_PANEL", "FIRMWARE_SELECTION_PANEL",
            "FIRMWARE_DETAILS_PANEL", "PORT_SELECTION_PANEL" }) {
            click("< Back");
            waitForPanel(back, 5);
        }
    }

    /**
     * The a_, b_, c_ prefixes set the run order under NAME_ASCENDING. Renaming a test can change
     * what state the next one starts from.
     */
    @Test
    public void a_upsTakingTheUpdateWithOutputOnAsksForNoTurnOff() throws Exception {
        toConfirmation(startUps("generic", "2:4.8.3C = 2 0 0x0027").port, theFile);
        waitForPanel("OUTPUT_ON_UPDATE_PANEL", 5);
        assertTrue(isEnabled(Messages.getString("FWToolOutputOnUpdatePanelDscr.0")));
        backToPortSelection();
    }

    @Test
    public void b_turnOffWarningWantsAChargedBattery() throws Exception {
        // 99.75 %: the low byte of the charge is 0x80 or more
        toConfirmation(startUps("id17", "2:4.5.20 = 2 0x63C0").port, theFile17);
        waitForPanel("TURNOFF_PANEL", 5);
        clickLater(Messages.getString("FWToolWizard.4"));
        assertEquals(Messages.getString("FWToolUPSCompatibilityPanelDscr.6"), answerDialog(null, 10));
        waitForPanel("TURNOFF_PANEL", 5);
        backToPortSelection();
    }

    @Test
    public void c_turnOffWarningTurnsTheOutputOffThroughTheUps() throws Exception {
        toConfirmation(startUps("generic", "2:4.7.49 = 2 0", "2:4.7.28 = 2 0").port, theFile);
        waitForPanel("TURNOFF_PANEL", 5);
        // The output is on before Next, so the off state read at 96 can only come from the wizard.
        assertTrue(up.isUPSOutputOn());
        clickLater(Messages.getString("FWToolWizard.4"));
        // writes 2:4.8.8, waits 6 s, goes on when the output is off
        waitForPanel("UPGRADE_STATUS_PANEL", 15);
        // There is no way back here: this is the last test, and it leaves the wizard on the
        // upgrade status panel.
        assertFalse(up.isUPSOutputOn());
    }
}
