/*
 * Tests walk one serial wizard run against a single UPS with authentication, started once in
 * start(). JUnit runs them in name order, and each test begins on the panel the one before it
 * left. The UPS, the serial adapter and the temporary folder are static and shared, so a test
 * cannot run alone or move in the order. Files written into the folder in c are still there in e.
 * The tests read the adapter's fields to check what the wizard did.
 */
package com.obmenix.microlink.fwtool.panel;

import static com.obmenix.microlink.fwtool.WizardHarness.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obmenix.microlink.fwtool.FirmwareFiles;
import com.obmenix.microlink.fwtool.common.AdapterFactory;
import com.obmenix.microlink.fwtool.common.Messages;
import com.obmenix.microlink.fwtool.common.UPSConnection;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JFileChooser;
import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

/**
 * The serial path with a UPS that asks for authentication, in order in one run of
 * the program: automatic port search and UPS check, present firmware, firmware file
 * choice (wrong files refused), confirmation with or without a revision note,
 * turn-off and on-load warnings.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SerialUpgradeChoiceTest {

    /**
     * A class rule, so the one folder lasts through every test and is deleted only after the last
     * one.
     */
    @ClassRule
    public static TemporaryFolder theFolder = new TemporaryFolder();

    private static Ups theUps;
    private static UPSConnection up;

    @BeforeClass
    public static void start() throws Exception {
        // The UPS comes first, so its port exists when the program later searches for ports.
        theUps = startUps("auth");
        startProgram();
        // The adapter is taken after the program starts, and the tests read its state after the
        // wizard acts.
        up = AdapterFactory.getSerialAdapter();
        // Leaves the wizard on port selection, which test a expects.
        toPortSelection();
    }

    @Test
    public void a_automaticSearchFindsAndAuthenticatesTheUps() throws Exception {
        // With null no port is picked by hand, so the assertion below checks that the search found
        // the UPS's own port.
        choosePort(null);
        waitForPanel("FIRMWARE_DETAILS_PANEL", 60);
        assertEquals(theUps.port, up.getkSerialPort());
        assertTrue(up.isAuthenticationSuccessful);
        assertTrue(shownText(), shownText().contains("Present firmware revision: UPS 09.3"));
    }

    @Test
    public void b_moreInformationListsThePresentFirmware() throws Exception {
        // The click is not waited on, and otherWindow then looks up to 5 s for the window it
        // opens.
        clickLater(Messages.getString("FWToolFirmwareDetailsDescriptionPanel.MoreInfo"));
        Window info = otherWindow(5);
        JTable table = edt(() -> all(info, JTable.class).get(0));
        String[] versions = edt(() -> {
            String[] v = new String[table.getRowCount()];
            for (int i = 0; i < v.length; i++) {
                // Trimmed so that spaces around a cell's text don't fail the exact comparison.
                v[i] = String.valueOf(table.getValueAt(i, 0)).trim();
            }
            return v;
        });
        assertArrayEquals(new String[] { "UPS 09.3", "COM 03.1", "UBL 01.2", "CBL 5.30" }, versions);
        edt(() -> {
            // Disposed so that later tests see only the wizard window.
            info.dispose();
            return null;
        });
    }

    @Test
    public void c_browseOffersTheFilesForThisUpsAndRefusesOthers() throws Exception {
        File dir = theFolder.getRoot();
        File good = FirmwareFiles.write(new File(dir, "UPS1040.enc"), 1040, "UPS 09.5", "COM 03.2");
        Files.write(new File(dir, "UPS1040_readme.txt").toPath(), "Fixes things.\n".getBytes());
        // A file for series 1041, another UPS, so it must be refused.
        File other = FirmwareFiles.write(new File(dir, "UPS1041.enc"), 1041, "UPS 10.1");
        // Has the right series but a broken payload checksum, and an .img name.
        File bad = FirmwareFiles.write(new File(dir, "Bad1040.img"),
                new FirmwareFiles.Section(1040, 0, "UPS 09.6").badPayloadChecksum());
        new File(dir, "notes.txt").createNewFile();

        click(Messages.getString("FWToolWizard.4"));
        waitForPanel("FIRMWARE_SELECTION_PANEL", 10);
        String browse = Messages.getString("FWToolFirmwareSelectionPanelDscr.1");
        for (File wrong : Arrays.asList(other, bad)) {
            clickLater(browse);
            JFileChooser chooser = fileChooser(10);
            edt(() -> {
                chooser.setCurrentDirectory(dir);
                return null;
            });
            // Of the five files only UPS1040.enc is listed, even though Bad1040.img and
            // UPS1041.enc are in the folder.
            assertEquals(Arrays.asList("UPS1040.enc"), offeredFiles(chooser));
            // The wrong file is chosen anyway, and the program must answer with the refusal
            // dialog.
            chooseFile(chooser, wrong);
            assertEquals(Messages.getString("FWToolFirmwareSelectionPanelDscr.2"), answerDialog(null, 10));
            waitForPanel("FIRMWARE_SELECTION_PANEL", 5);
        }
        clickLater(browse);
        chooseFile(fileChooser(10), good);
        waitForPanel("FIRMWARE_FINAL_SELECTION_PANEL", 10);
        // The readme is compared as an absolute file, so a relative path to the same note still
        // matches.
        assertEquals(good, up.firmwareFile);
        assertEquals(new File(dir, "UPS1040_readme.txt").getAbsoluteFile(), up.revNoteFile.getAbsoluteFile());
    }

    @Test
    public void d_confirmationShowsTheNewVersionAndTheRevisionNote() throws Exception {
        String text = shownText();
        // The label is followed at once by the version of the chosen file.
        assertTrue(text, text.contains(Messages.getString("FWToolFirmwareSelectionFinalPanelDscr.1") + "UPS 09.5"));
        assertTrue(text, isEnabled(Messages.getString("FWToolFirmwareDetailsDescriptionPanel.RevisionNote")));
    }

    @Test
    public void e_aFileWithoutNoteOffersNoRevisionNote() throws Exception {
        File plain = FirmwareFiles.write(theFolder.newFile("Plain1040.img"), 1040, "UPS 09.7");
        click("< Back");
        waitForPanel("FIRMWARE_SELECTION_PANEL", 5);
        clickLater(Messages.getString("FWToolFirmwareSelectionPanelDscr.1"));
        chooseFile(fileChooser(10), plain);
        waitForPanel("FIRMWARE_FINAL_SELECTION_PANEL", 10);
        assertTrue(shownText(), shownText().contains("UPS 09.7"));
        assertFalse(isEnabled(Messages.getString("FWToolFirmwareDetailsDescriptionPanel.RevisionNote")));
    }

    @Test
    public void f_outputOnWithLoadLeadsThroughTurnOffAndOnLoadWarnings() throws Exception {
        click(Messages.getString("FWToolWizard.4"));
        waitForPanel("TURNOFF_PANEL", 10);
        click(Messages.getString("FWToolWizard.4"));
        waitForPanel("ONLOAD_WARNING_PANEL", 10);
        clickLater(Messages.getString("FWToolOnLoadWarningPanelDscr.0"));
        // the wizard turns the output off through the UPS, waits 6 s and goes on once it is off
        waitForPanel("UPGRADE_STATUS_PANEL", 15);
        String log = new String(Files.readAllBytes(theUps.log.toPath()));
        // The UPS log must show this write by the program before the status panel.
        assertTrue(log, log.contains("host wrote 2:4.8.8 = 00 02"));
    }
}
