package com.obmenix.microlink.fwtool.panel.cadillac;

import static com.obmenix.microlink.fwtool.WizardHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obmenix.microlink.fwtool.FWToolApp;
import com.obmenix.microlink.fwtool.FirmwareFiles;
import com.obmenix.microlink.fwtool.common.AdapterFactory;
import com.obmenix.microlink.fwtool.common.FileTransferHandler;
import com.obmenix.microlink.fwtool.common.Messages;
import com.obmenix.microlink.fwtool.common.UPSConnection;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The manual procedure of the Cadillac (series id 11) in the program, against the stand-in
 * Cadillac (standin.CadillacUps), with the user's steps done to it at each prompt: from the
 * firmware details through the Cadillac panels, the three bundled files sent, back to the
 * firmware selection, where the user's own file is taken for an ordinary transfer.
 */
public class CadillacProcedureTest {

    @Rule
    public TemporaryFolder theFolder = new TemporaryFolder();

    /**
     * These are static because toThirdFile is static and is shared with
     * CadillacThirdFileFailureTest.
     */
    private static Ups theUps;
    private static UPSConnection up;

    @Test
    public void manualProcedureSendsTheThreeFilesWithARetriedStep() throws Exception {
        String next = toThirdFile();
        // 150 s covers the third file's transfer.
        waitForPanel("CADILLAC_RECONNECT_BATTERY", 150);
        theUps.control("front on");
        theUps.control("pack on");
        clickLater(next);
        waitForPanel("FIRMWARE_SELECTION_PANEL", 90);

        String log = new String(Files.readAllBytes(theUps.log.toPath()));
        for (int file = 1; file <= 3; file++) {
            // Each of the three bundled files must have reached the UPS whole, at 512 bytes.
            assertTrue(log, log.contains("cadillac: file " + file + " received, 512 bytes"));
        }
        // The procedure clears the manual-update flag that toThirdFile found set.
        assertFalse(up.isManualUpdateRequired);

        File mine = FirmwareFiles.write(new File(theFolder.getRoot(), "Cadillac.enc"), 11, "UNP 02.7", "COM 02.7");
        clickLater(Messages.getString("FWToolFirmwareSelectionPanelDscr.1"));
        chooseFile(fileChooser(10), mine);
        waitForPanel("FIRMWARE_FINAL_SELECTION_PANEL", 20);
        assertEquals(mine, up.firmwareFile);
        // The user's file goes by the transfer for id 11 that is not special.
        assertFalse(FileTransferHandler.getFT(11, false).isSpecial());
    }

    /**
     * Starts the stand-in Cadillac (profile cadillac with anOverrides) and the program and
     * does the procedure up to the third file's transfer; returns the Next label.
     */
    static String toThirdFile(String... anOverrides) throws Exception {
        // anOverrides change the profile, as "refusedFile = 3" does for
        // CadillacThirdFileFailureTest.
        theUps = startUps("cadillac", anOverrides);
        startProgram();
        up = AdapterFactory.getSerialAdapter();
        String next = Messages.getString("FWToolWizard.4");
        toPortSelection();
        choosePort(null);
        waitForPanel("FIRMWARE_DETAILS_PANEL", 90);
        assertTrue(up.isManualUpdateRequired);

        click(next);
        waitForPanel("CADILLAC_BATTERY_PACK_CHECK", 10);
        // step returns only once the program itself reads the change, so Next is clicked when the
        // program can see the new state.
        step("pack off", "2:4.5.1F", 0xFFFF, 0);
        click(next);
        waitForPanel("CADILLAC_REMOVE_FRONT_PANEL", 10);
        step("front off", "2:4.34", 1, 1);
        click(next);
        waitForPanel("CADILLAC_DISCONNECT_UTILITY_POWER", 10);
        // Next with the utility power still on: the retry panel; the step done there goes on
        click(next);
        waitForPanel("CADILLAC_RETRY_DISCONNECT_UTILITY_POWER", 10);
        theUps.control("utility off");
        // Up to 30 s (300 × 100 ms) is given for getCommState to leave 3 before Retry.
        for (int i = 0; i < 300 && up.getCommState() == 3; i++) {
            Thread.sleep(100);
        }
        click("Retry");
        waitForPanel("CADILLAC_DOWN_ARROW", 30);
        theUps.control("down");
        // Next soon after the boot loader's banner, while the program is still taking it in
        for (int i = 0; i < 100 && !new String(Files.readAllBytes(theUps.log.toPath())).contains("boot loader at"); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(800);
        click(next);
        // The detection panel comes first. The next prompt may then take up to 120 s.
        waitForPanel("XMODEMDETECTION_STATUS_PANEL", 10);
        waitForPanel("CADILLAC_NEXT_DISCONNECT_UTILITY_POWER", 120);
        clickLater(next);
        waitForPanel("CADILLAC_CONNECT_UTILITY_POWER", 40);
        theUps.control("utility on");
        clickLater(next);
        waitForPanel("CADILLAC_THIRD_FILE_TRANSFER_PANEL", 20);
        return next;
    }

    /** Removes the copies of the bundled files, as the program does when it closes. */
    @After
    public void cleanUp() {
        // Runs after each test, whether it passed or failed.
        FWToolApp.cleanup();
    }

    /** Does aWord to the stand-in and waits until the program reads aFqun & aMask == aValue. */
    private static void step(String aWord, String aFqun, int aMask, int aValue) throws Exception {
        theUps.control(aWord);
        long value = -1;
        // Up to 30 s (300 × 100 ms).
        for (int i = 0; i < 300; i++) {
            char[] data = up.getData(aFqun);
            // The two bytes are read high first: {0x12, 0x34} gives 0x1234 = 4660. A null reply
            // gives -1.
            value = data == null ? -1 : (data[0] & 0xFF) << 8 | (data[1] & 0xFF);
            if ((value & aMask) == aValue) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError(aFqun + " reads " + value + " after " + aWord);
    }
}
