/*
 * Tests the wizard in two ways. The first test runs this class's main in a child JVM with a fresh
 * working folder and waits for it to end. It then checks the exit code, the driver's marker line,
 * that every log-shaped stdout line appears encrypted in FUW.log, and that the prepared temporary
 * files are gone. The second test builds an FWToolWizard in this JVM with Recorder descriptors
 * that append to one shared events list. It switches panels from the JUnit thread and compares the
 * recorded hook order and button states.
 */
package com.obmenix.microlink.fwtool.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.obmenix.microlink.fwtool.WizardHarness.all;
import static com.obmenix.microlink.fwtool.WizardHarness.edt;
import static com.obmenix.microlink.fwtool.WizardHarness.showing;
import static com.obmenix.microlink.fwtool.WizardHarness.shownText;
import static com.obmenix.microlink.fwtool.WizardHarness.startProgram;

import com.obmenix.microlink.fwtool.FWToolApp;
import com.obmenix.microlink.fwtool.common.DESEncrypter;
import com.obmenix.microlink.fwtool.common.Logger;
import com.obmenix.microlink.fwtool.common.Messages;
import com.obmenix.microlink.fwtool.common.Version;

import java.awt.Container;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the wizard that FWToolApp.main builds (needs a display): welcome panel
 * with the version, licence with Next off until the box is ticked, port
 * selection, Back, then Cancel, which ends the program. As closing ends the
 * JVM, the program and the driver ({@link #main}) run in a child JVM.
 */
public class FWToolWizardTest {

    /**
     * These files are created in the child's working folder before the run, and the test requires
     * each one to be gone once the program has exited.
     */
    private static final String[] kTEMP_FILES = { "File_1.enc", "Cadillac_CBL_0.1__updater.img", "UBL7_2.enc" };
    /**
     * The driver prints this just before clicking Cancel, so finding it in the output shows that
     * every check before Cancel passed.
     */
    private static final String kDONE = "DRIVER DONE";

    /**
     * A new folder for each test, used as the child JVM's working directory so that FUW.log and
     * the temporary files land in it.
     */
    @Rule
    public TemporaryFolder theFolder = new TemporaryFolder();

    @Test
    public void firstPanelsThenCancelEndsTheProgram() throws Exception {
        File dir = theFolder.getRoot();
        for (String name : kTEMP_FILES) {
            // createNewFile returns false if the file already exists, so this also confirms the
            // folder started empty of these names.
            assertTrue(new File(dir, name).createNewFile());
        }
        File out = new File(dir, "out.txt");
        // Uses the same java binary and classpath to run this class's main. The file encoding
        // matches the ISO-8859-1 used to read out.txt and FUW.log back, and stderr is merged into
        // out.txt.
        Process process = new ProcessBuilder(
                new File(System.getProperty("java.home"), "bin/java").getPath(), "-Dfile.encoding=ISO-8859-1",
                "-cp", System.getProperty("java.class.path"), FWToolWizardTest.class.getName())
                .directory(dir).redirectErrorStream(true).redirectOutput(out).start();
        // The 60 s bound exceeds the driver's 30 s wait after Cancel, so a Cancel that fails to
        // end the program still shows up as exit code 3 rather than a timeout.
        boolean ended = process.waitFor(60, TimeUnit.SECONDS);
        if (!ended) {
            // Kills a hung child, then the assertion just below fails before exitValue, which
            // would throw on a process that is still running.
            process.destroyForcibly();
        }
        String output = new String(Files.readAllBytes(out.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue("program still running:\n" + output, ended);
        // Exit code 0 must come from the program ending on Cancel, because the driver itself only
        // ever ends with code 3.
        assertEquals(output, 0, process.exitValue());
        assertTrue(output, output.contains(kDONE));

        // FUW.log holds every message the program logged (mirrored to stdout), encrypted
        List<String> log = Files.readAllLines(new File(dir, "FUW.log").toPath(), StandardCharsets.ISO_8859_1);
        // The comparison encrypts each stdout line again and looks for the result in FUW.log, so
        // it relies on doEncrypt giving the same text for the same line.
        DESEncrypter encrypter = new DESEncrypter();
        int messages = 0;
        for (String line : output.split("\\R")) {
            // Only lines shaped like logger output (date, time, Thread_n, an upper-case level,
            // colon) are counted, so stack traces and the marker line are skipped.
            if (line.matches("\\d{4}-\\d\\d-\\d\\d [\\d:.]+ Thread_\\d+ [A-Z]+: .*")) {
                assertTrue("not in FUW.log: " + line, log.contains(encrypter.doEncrypt(line)));
                messages++;
            }
        }
        // More than 5 matched messages are required, one of which must be the exit message.
        assertTrue(output, messages > 5 && output.contains("Exiting the upgrade tool"));
        for (String name : kTEMP_FILES) {
            assertFalse(name, new File(dir, name).exists());
        }
    }

    /**
     * The rules the descriptors rely on, with switches made from a thread other
     * than the event thread: hook order on the calling thread, the button reset
     * (label reset before getNextPanelDescriptor() is asked, from a method named
     * resetButtonsToPanelRules; null disables; FINISH reads Finish), a switch
     * made inside aboutToDisplayPanel() ending the outer one, Next on FINISH closing.
     */
    @Test
    public void switchRules() throws Exception {
        // The static logger is set before the wizard is built, since the wizard is created here
        // without startProgram.
        FWToolApp.theLogger = new Logger(false, false, false, false);
        List<String> events = new ArrayList<String>();
        FWToolWizard wizard = new FWToolWizard();
        // A has a next panel and no back, B has FINISH as next and A as back, and C switches to A
        // from inside its aboutToDisplayPanel.
        wizard.registerWizardPanel("A", new Recorder("A", "B", null, null, events));
        wizard.registerWizardPanel("B", new Recorder("B", FWToolWizardPanelDescriptor.FINISH, "A", null, events));
        wizard.registerWizardPanel("C", new Recorder("C", "A", "A", "A", events));
        String nextText = Messages.getString("FWToolWizard.4");

        // Called from the JUnit thread, not the event thread. The hooks must still run here, and
        // getNextPanelDescriptor must be asked from resetButtonsToPanelRules while the label still
        // reads Next.
        wizard.setCurrentPanel("A");
        assertEquals("[A.next resetButtonsToPanelRules " + nextText + ", A.aboutToDisplay, A.displaying]",
                events.toString());
        assertTrue(wizard.getNextFinishButtonEnabled());
        // A's back descriptor is null, so Back is disabled.
        assertFalse(button(wizard.getDialog(), "< Back").isEnabled());

        // The label and Cancel are changed here so the switch to B can show that both are reset.
        wizard.setNextFinishButtonText("Retry");
        wizard.setCancelButtonEnabled(false);
        events.clear();
        wizard.setCurrentPanel("B");
        assertEquals("[A.aboutToHide, B.next resetButtonsToPanelRules " + nextText
                + ", B.aboutToDisplay, B.displaying]", events.toString());
        // B's next is FINISH, so after the reset the button reads Finish even though it was asked
        // while still reading Next.
        assertEquals("Finish", wizard.getNextFinishButtonText());
        assertTrue(button(wizard.getDialog(), "Cancel").isEnabled());
        assertTrue(button(wizard.getDialog(), "< Back").isEnabled());

        events.clear();
        // C's aboutToDisplayPanel switches to A, so C never gets displayingPanel. It is hidden
        // before A's hooks run, and the outer switch does nothing more after that.
        wizard.setCurrentPanel("C");
        assertEquals("[B.aboutToHide, C.next resetButtonsToPanelRules " + nextText + ", C.aboutToDisplay, "
                + "C.aboutToHide, A.next resetButtonsToPanelRules " + nextText + ", A.aboutToDisplay, A.displaying]",
                events.toString());

        // B is made current again so that a Finish button is showing; the events from this switch
        // are then cleared.
        wizard.setCurrentPanel("B");
        events.clear();
        click(button(wizard.getDialog(), "Finish"));
        // Next on FINISH asks B for its next descriptor from nextButtonPressed, hides B and
        // disposes the dialog, which is why it is no longer displayable.
        assertEquals("[B.next nextButtonPressed Finish, B.aboutToHide]", events.toString());
        assertFalse(wizard.getDialog().isDisplayable());
    }

    /** Records its hooks; they must run on the thread that made the switch. */
    private static final class Recorder extends FWToolWizardPanelDescriptor {
        private final String theName;
        private final Object theNext;
        private final Object theBack;
        private final Object theSwitchOnDisplay;
        private final List<String> theEvents;
        /**
         * Captured when the Recorder is constructed, which happens on the JUnit thread.
         * aboutToHidePanel does not check it, since the Finish click hides B on the event thread.
         */
        private final Thread theThread = Thread.currentThread();

        Recorder(String aName, Object aNext, Object aBack, Object aSwitchOnDisplay, List<String> anEvents) {
            super(aName, new JLabel(aName));
            theName = aName;
            theNext = aNext;
            theBack = aBack;
            theSwitchOnDisplay = aSwitchOnDisplay;
            theEvents = anEvents;
        }

        private void record(String anEvent) {
            theEvents.add(theName + "." + anEvent);
        }

        @Override
        public Object getNextPanelDescriptor() {
            // Stack frame 1 is the method that called getNextPanelDescriptor, so a recorded event
            // reads, for example, "A.next resetButtonsToPanelRules Next", giving both the caller
            // and the label at that moment.
            record("next " + new Throwable().getStackTrace()[1].getMethodName() + " "
                    + getFWToolWizard().getNextFinishButtonText());
            return theNext;
        }

        @Override
        public Object getBackPanelDescriptor() {
            return theBack;
        }

        @Override
        public void aboutToDisplayPanel() {
            assertEquals(theThread, Thread.currentThread());
            record("aboutToDisplay");
            if (theSwitchOnDisplay != null) {
                // A nested switch made inside the outer switch, in the same call.
                getFWToolWizard().setCurrentPanel(theSwitchOnDisplay);
            }
        }

        @Override
        public void displayingPanel() {
            assertEquals(theThread, Thread.currentThread());
            record("displaying");
        }

        @Override
        public void aboutToHidePanel() {
            record("aboutToHide");
        }
    }

    /** The driver in the child JVM: an unmet expectation ends it with exit code 3. */
    public static void main(String[] args) {
        try {
            JDialog wizard = startProgram();
            // The expected text has two spaces after "Version:" and joins the version number and
            // build number with a dot.
            assertTrue(shownText().contains("Version:  " + Version.getString("VersionNumber") + "."
                    + Version.getString("BuildNumber")));
            AbstractButton next = button(wizard, Messages.getString("FWToolWizard.4"));
            AbstractButton back = button(wizard, "< Back");
            AbstractButton cancel = button(wizard, "Cancel");
            assertFalse(back.isEnabled());

            click(next);
            assertTrue(shownText().contains("LICENCE AGREEMENT FOR THE FIRMWARE UPGRADE WIZARD"));
            // On the licence panel, Next stays off until the first showing check box is ticked.
            assertFalse(next.isEnabled());
            click(showing(JCheckBox.class));
            assertTrue(next.isEnabled());

            click(next);
            assertTrue(shownText().contains(Messages.getString("FWToolPortSelectionPanel.Title")));
            assertTrue(back.isEnabled());

            click(back);
            assertTrue(shownText().contains(Messages.getString("FWToolLicensePanel.LicenseTitle")));
            assertTrue(next.isEnabled());

            // Printed before Cancel, because Cancel ends the JVM and nothing after it runs.
            System.out.println(kDONE);
            click(cancel);
            // If the JVM is still alive after 30 s, Cancel did not end it, and the thrown error
            // leads to exit code 3.
            Thread.sleep(30000);
            throw new AssertionError("Cancel did not end the program");
        } catch (Throwable t) {
            t.printStackTrace(System.out);
            System.out.flush();
            // halt ends the JVM at once, without running shutdown hooks, so code 3 is not replaced
            // by the program's own exit.
            Runtime.getRuntime().halt(3);
        }
    }

    private static void click(AbstractButton aButton) throws Exception {
        // doClick runs on the event thread, and invokeAndWait returns only after the button's
        // listeners have finished.
        SwingUtilities.invokeAndWait(aButton::doClick);
    }

    private static AbstractButton button(Container aRoot, String aText) throws Exception {
        // Searches every button under aRoot on the event thread and returns the first whose text
        // equals aText exactly; an AssertionError is thrown if none matches.
        return edt(() -> {
            for (AbstractButton b : all(aRoot, AbstractButton.class)) {
                if (aText.equals(b.getText())) {
                    return b;
                }
            }
            throw new AssertionError("no button " + aText);
        });
    }
}
