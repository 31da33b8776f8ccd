/*
 * Tests check the serial path's UPS check in name order, in one program run. Each test starts its
 * own UPS on a new port and chooses that port by hand. Tests a and b end back on port selection,
 * which the next test needs. Test c ends on the upgrade status panel.
 */
package com.obmenix.microlink.fwtool.panel;

import static com.obmenix.microlink.fwtool.WizardHarness.*;
import static org.junit.Assert.assertEquals;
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
 * The UPS check of the serial path, in order in one run of the program, each
 * with the port chosen by hand: a port with no UPS, a UPS without file
 * transfer, a UPS that needs a firmware update.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SerialUpsCheckTest {

    @ClassRule
    public static TemporaryFolder theFolder = new TemporaryFolder();

    /**
     * The shared adapter, read after the wizard acts.
     */
    private static UPSConnection up;

    @BeforeClass
    public static void start() throws Exception {
        startProgram();
        up = AdapterFactory.getSerialAdapter();
        toPortSelection();
    }

    @Test
    public void a_noUpsOnThePortReturnsToPortSelection() throws Exception {
        // The UPS is started with a null profile. The 70 s wait covers the 3 s plus 47 polls of 1
        // s, which is 50 s, with margin.
        choosePort(startUps(null).port);
        // 3 s, then 47 polls of 1 s
        assertEquals(Messages.getString("FWToolUPSCompatibilityPanelDscr.7"), answerDialog(null, 70));
        waitForPanel("PORT_SELECTION_PANEL", 5);
        // Next is enabled again so that another port can be chosen.
        assertTrue(isEnabled(Messages.getString("FWToolWizard.4")));
    }

    @Test
    public void b_upsWithoutFileTransferIsNotSupported() throws Exception {
        choosePort(startUps("notransfer").port);
        waitForPanel("FIRMWARE_NOT_SUPPORTED_PANEL", 30);
        assertTrue(isEnabled("Finish"));
        // Back returns to port selection for test c.
        click("< Back");
        waitForPanel("PORT_SELECTION_PANEL", 5);
    }

    @Test
    public void c_upsNeedingAnUpdateGoesStraightToFirmwareSelection() throws Exception {
        choosePort(startUps("updateneeded").port);
        waitForPanel("FIRMWARE_SELECTION_PANEL", 60);
        // The adapter reports that an update is needed, and the details panel is skipped.
        assertTrue(up.isFirmwareUpgradeRequired());

        File file = FirmwareFiles.write(new File(theFolder.getRoot(), "UPS1040.enc"), 1040, "UPS 09.5");
        clickLater(Messages.getString("FWToolFirmwareSelectionPanelDscr.1"));
        chooseFile(fileChooser(10), file);
        waitForPanel("FIRMWARE_FINAL_SELECTION_PANEL", 10);
        click(Messages.getString("FWToolWizard.4"));
        // Next leads straight to the upgrade status panel, with no turn-off or on-load panel in
        // between.
        waitForPanel("UPGRADE_STATUS_PANEL", 5);
    }
}
