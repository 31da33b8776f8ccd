package com.obmenix.microlink.fwtool.panel;

import static com.obmenix.microlink.fwtool.WizardHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obmenix.microlink.fwtool.FWToolApp;
import com.obmenix.microlink.fwtool.FirmwareFiles;
import com.obmenix.microlink.fwtool.FirmwareFiles.Section;
import com.obmenix.microlink.fwtool.common.AdapterFactory;
import com.obmenix.microlink.fwtool.common.Logger;
import com.obmenix.microlink.fwtool.common.Messages;
import com.obmenix.microlink.fwtool.common.UPSConnection;

import java.awt.Component;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.swing.JProgressBar;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The serial upgrade from the confirmation on: the transfer (FWToolUpgradeStatusPanelDscr,
 * FileTransferHandler, XModemPort), the install polling and the result panels, against the
 * stand-in UPS (standin.SerialTransfer) started here. Each job is one run of the program in
 * a child JVM, since Finish ends it, driven through its panels by {@link #main} in its own
 * working folder; afterwards the UPS is read back here as the program reads it.
 */
public class SerialTransferTest {

    /**
     * The child prints this only after every check in main has passed, and just before Finish. An
     * exit code of 0 alone would not show that the driver got that far.
     */
    private static final String kDONE = "DRIVER DONE";
    private static final String kNEW_VERSION = "UPS 09.4";

    @Rule
    public TemporaryFolder theFolder = new TemporaryFolder();

    private Ups theUps;
    private final UPSConnection up = AdapterFactory.getSerialAdapter();

    @BeforeClass
    public static void setUpLogger() {
        FWToolApp.theLogger = new Logger(false, false, false, false);
    }

    @After
    public void tearDown() {
        // connect leaves the slave engine running after its last read. It is stopped here so it
        // does not outlive the test.
        if (up.theSlaveEngine != null) {
            up.theSlaveEngine.stopSlaveEngine();
        }
        if (theUps != null) {
            theUps.close();
        }
    }

    /** A generic UPS with the update under output on: progress, transfer, install polled, new version. */
    @Test
    public void oneFileWithTheOutputLeftOn() throws Exception {
        theUps = startUps("generic", "2:4.8.3C = 2 0 0x0027");
        // The 64 KiB payload makes the transfer last long enough for the driver to see the bar
        // between 0 and 100, which it requires only for outputOn.
        run("outputOn", FirmwareFiles.write(new File(theFolder.getRoot(), "SU1040.enc"),
                new Section(1040, 0, kNEW_VERSION).payloadSize(64 * 1024)));
        connect(kNEW_VERSION);
    }

    /**
     * Id 14, output turned off first: a file of three parts for device id 4 is split into
     * File_1..3.enc, each sent after its banner; Finish removes them. The parts are for
     * 750 VA, as 2:4.7.2B reads; a file for more is refused.
     */
    @Test
    public void partsForId14AfterTheOutputIsTurnedOff() throws Exception {
        theUps = startUps("id14");
        String out = run("id14", FirmwareFiles.write(new File(theFolder.getRoot(), "SMT750.enc"),
                part(1, "UBL 01.3", 2), part(2, kNEW_VERSION, 2), part(3, "COM 03.2", 2)));
        // The child's output must report a passed transfer for each of the three split parts.
        for (int i = 1; i <= 3; i++) {
            assertTrue(out.contains("sending file File_" + i + ".enc passed"));
        }
        connect(kNEW_VERSION);
        // These are the same three parts, but with byte64 1 (more than 750 VA) instead of 2, so
        // this UPS refuses them.
        assertFalse(up.isFileCompatible(FirmwareFiles.write(new File(theFolder.getRoot(), "SMT1000.enc"),
                part(1, "UBL 01.3", 1), part(2, kNEW_VERSION, 1), part(3, "COM 03.2", 1)), false));
    }

    /** Id 17 with CBL 5.21: UBL7_2.enc from the jar goes first, then the chosen file; Finish removes it. */
    @Test
    public void id17GetsTheBootLoaderFirst() throws Exception {
        theUps = startUps("id17");
        String out = run("id17", FirmwareFiles.write(new File(theFolder.getRoot(), "SU17.enc"), 17, kNEW_VERSION));
        int ubl = out.indexOf("File UBL7_2.enc transfer result : true");
        // The boot loader's result must come before the chosen file's result, not merely appear
        // somewhere.
        assertTrue(ubl >= 0 && out.indexOf("File SU17.enc transfer result : true") > ubl);
        connect(kNEW_VERSION);
    }

    /** Every block refused: the UPS is left without firmware, NO_FIRMWARE_PANEL, Finish closes. */
    @Test
    public void refusedBlocksEndOnNoFirmware() throws Exception {
        theUps = startUps("generic", "transferFailure = nak");
        run("nak", FirmwareFiles.write(new File(theFolder.getRoot(), "SU1040.enc"), 1040, kNEW_VERSION));
    }

    /** The UPS refuses the transfer request: ERROR_UPGRADING_PANEL with its message, Finish closes. */
    @Test
    public void refusedRequestEndsOnTheErrorPanel() throws Exception {
        theUps = startUps("generic", "transferFailure = refuse");
        run("refuse", FirmwareFiles.write(new File(theFolder.getRoot(), "SU1040.enc"), 1040, kNEW_VERSION));
    }

    /** Part aNumber of an id-14 file: device id 4 (14 once split), its banner, for 750 VA (2) or more (1). */
    private static Section part(int aNumber, String aVersion, int aPower) {
        // Sections count from 0, so part 1 is section 0.
        return new Section(4, aNumber - 1, aVersion).byte64(aPower).secondDeviceId(14)
                .waitString("SMT PART " + aNumber + " READY");
    }

    /** Runs aJob with aFile in a child JVM in a folder of its own, which must end empty; returns its output. */
    private String run(String aJob, File aFile) throws Exception {
        File dir = theFolder.newFolder(aJob);
        File out = new File(theFolder.getRoot(), aJob + ".txt");
        // The child uses the same java and class path, with this class's main as the driver. Its
        // output encoding matches the ISO-8859-1 used to read the file at 234.
        Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Dfile.encoding=ISO-8859-1", "-Dbasedir=" + kROOT.getAbsolutePath(),
                "-Djavax.comm.ports=" + theUps.port, "-cp", System.getProperty("java.class.path"),
                SerialTransferTest.class.getName(), aJob, theUps.port, aFile.getPath())
                .directory(dir).redirectErrorStream(true).redirectOutput(out).start();
        // 240 s covers the whole job, including the driver's own waits of up to 180 s for the
        // complete panel.
        boolean ended = process.waitFor(240, TimeUnit.SECONDS);
        if (!ended) {
            process.destroyForcibly();
        }
        String output = new String(Files.readAllBytes(out.toPath()), StandardCharsets.ISO_8859_1);
        // Failure messages carry only the last 4000 characters. A 10000-character output shows
        // characters 6000 to 9999.
        String tail = output.substring(Math.max(0, output.length() - 4000));
        // This is checked before exitValue, which throws while the process has not yet ended.
        assertTrue("program still running:\n" + tail, ended);
        assertEquals(tail, 0, process.exitValue());
        assertTrue(tail, output.contains(kDONE));
        // FUW.log may be the only thing left: Finish must have removed every temporary file the
        // driver saw at 308.
        assertEquals("[FUW.log]", Arrays.toString(dir.list()));
        return output;
    }

    /** Connects as the program does and waits (the UPS may still be installing) until it reports aVersion. */
    private void connect(String aVersion) throws Exception {
        String version = null;
        // Up to 10 tries, each after stopping the engine and waiting 2 s, since the UPS may still
        // be installing.
        for (int i = 0; i < 10 && !aVersion.equals(version); i++) {
            if (up.theSlaveEngine != null) {
                up.theSlaveEngine.stopSlaveEngine();
                Thread.sleep(2000);
            }
            if (up.initSlaveEngine(new ArrayList<String>(Arrays.asList(theUps.port)))) {
                char[] data = up.getData("2:4.9.3:10[0].2:4A");
                // A null reply counts as not yet reporting the version, and the loop tries again.
                version = data == null ? null : new String(data).trim();
            }
        }
        assertEquals(aVersion, version);
    }

    /** The driver in the child JVM: job, port, firmware file; an unmet expectation ends it with exit code 3. */
    public static void main(String[] args) {
        try {
            String job = args[0];
            startProgram();
            String next = Messages.getString("FWToolWizard.4");
            toPortSelection();
            choosePort(args[1]);
            waitForPanel("FIRMWARE_DETAILS_PANEL", 60);
            click(next);
            waitForPanel("FIRMWARE_SELECTION_PANEL", 10);
            clickLater(Messages.getString("FWToolFirmwareSelectionPanelDscr.1"));
            chooseFile(fileChooser(10), new File(args[2]));
            waitForPanel("FIRMWARE_FINAL_SELECTION_PANEL", 20);
            clickLater(next);
            if (job.equals("outputOn")) {
                waitForPanel("OUTPUT_ON_UPDATE_PANEL", 10);
                clickLater(Messages.getString("FWToolOutputOnUpdatePanelDscr.0"));
            } else {
                waitForPanel("TURNOFF_PANEL", 10);
                clickLater(next);
                waitForPanel("ONLOAD_WARNING_PANEL", 10);
                clickLater(Messages.getString("FWToolOnLoadWarningPanelDscr.0"));
            }
            waitForPanel("UPGRADE_STATUS_PANEL", 20);
            JProgressBar bar = edt(() -> all(wizard(), JProgressBar.class).stream().filter(Component::isShowing)
                    .findFirst().get());
            boolean progress = false;
            // The driver samples every 50 ms, up to 1200 times (60 s), while the status panel
            // shows. Any value strictly between 0 and 100 counts as progress.
            for (int i = 0; i < 1200 && "UPGRADE_STATUS_PANEL".equals(currentPanel()); i++) {
                int value = edt(bar::getValue);
                progress |= value > 0 && value < 100;
                Thread.sleep(50);
            }
            String text;
            if (job.equals("nak")) {
                waitForPanel("NO_FIRMWARE_PANEL", 60);
                text = Messages.getString("FWToolNoFirmwareFoundPanel.1");
            } else if (job.equals("refuse")) {
                waitForPanel("ERROR_UPGRADING_PANEL", 30);
                text = Messages.getString("FWToolErrorUpgradingPanel.1");
            } else {
                waitForPanel("UPGRADE_COMPLETE_PANEL", 180);
                text = Messages.getString("FWToolFirmwareDetailsDescriptionPanelDscr.1").trim() + " " + kNEW_VERSION;
            }
            // The driver waits up to 5 s (50 × 100 ms) for the result text to appear.
            for (int i = 0; i < 50 && !shownText().contains(text); i++) {
                Thread.sleep(100);
            }
            assertTrue(shownText(), shownText().contains(text));
            // Only outputOn must show progress, since only its payload is made large enough.
            assertTrue("progress shown", progress || !job.equals("outputOn"));
            // The temporary files must still exist before Finish. This makes the empty folder at
            // 239 the work of Finish.
            for (String temporary : job.equals("id14") ? new String[] { "File_1.enc", "File_2.enc", "File_3.enc" }
                    : job.equals("id17") ? new String[] { "UBL7_2.enc" } : new String[0]) {
                assertTrue(temporary, new File(temporary).exists());
            }
            // It is printed before Finish, because Finish ends the program and this JVM with it.
            System.out.println(kDONE);
            clickLater("Finish");
        } catch (Throwable t) {
            t.printStackTrace(System.out);
            System.out.flush();
            // halt ends the JVM at once with 3, whatever threads the program still runs and
            // without shutdown hooks. The stack trace is already flushed into the output the
            // parent reads.
            Runtime.getRuntime().halt(3);
        }
    }
}
