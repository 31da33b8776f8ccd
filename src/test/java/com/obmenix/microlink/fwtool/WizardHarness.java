package com.obmenix.microlink.fwtool;

import com.obmenix.microlink.fwtool.common.Messages;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Drives the program as a user would, in the test's JVM: a stand-in UPS on a socat
 * pty pair, FWToolApp.main on its own thread, the wizard's buttons, its message
 * dialogs and file chooser. Closing the wizard ends the JVM (System.exit), so a
 * test class leaves it open at its end. Needs a display (DISPLAY) and socat.
 */
public final class WizardHarness {

    /** The project folder (tests run there). */
    public static final File kROOT = new File(System.getProperty("basedir", System.getProperty("user.dir")));

    /** Panel id to the class of the panel component it shows (FWToolApp's registrations). */
    private static final Map<String, String> kPANEL_CLASSES = new HashMap<String, String>();
    static {
        // Pairs of panel id and the simple name of the panel class. The USB_XFER ids share their
        // class with a serial twin, so a class maps back to more than one id.
        String[] pairs = { "INTRODUCTION_PANEL", "FWToolWelcomePanel", "LICENSE_AGREEMENT_PANEL", "FWToolLicensePanel",
            "PORT_SELECTION_PANEL", "FWToolPortSelectionPanel", "UPS_COMPATIBILITY_PANEL", "FWToolUPSCompatibilityPanel",
            "FIRMWARE_DETAILS_PANEL", "FWToolFirmwareDetailsDescriptionPanel",
            "FIRMWARE_NOT_SUPPORTED_PANEL", "FWToolFirmwareUpgradeNotSupportedPanel",
            "FIRMWARE_SELECTION_PANEL", "FWToolFirmwareSelectionPanel",
            "FIRMWARE_FINAL_SELECTION_PANEL", "FWToolFirmwareSelectionFinalPanel",
            "FIRMWARE_FINAL_SELECTION_USB_XFER_PANEL", "FWToolFirmwareSelectionFinalPanel",
            "NO_FIRMWARE_PANEL", "FWToolNoFirmwareFoundPanel", "ONLOAD_WARNING_PANEL", "FWToolOnLoadWarningPanel",
            "TURNOFF_PANEL", "FWToolTurnOffWarningPanel", "UPGRADE_COMPLETE_PANEL", "FWToolUpgradeCompletePanel",
            "UPGRADE_FAILED_PANEL", "FWToolUpgradeFailedPanel", "UPGRADE_STATUS_PANEL", "FWToolUpgradeStatusPanel",
            "UPGRADE_STATUS_USB_XFER_PANEL", "FWToolUpgradeStatusPanel", "ERROR_UPGRADING_PANEL", "FWToolErrorUpgradingPanel",
            "INVALID_MICROLINK_ID_PANEL", "FWToolInvalidMicrolinkIDPanel",
            "MANUAL_TURNOFF_REQUEST_PANEL", "FWToolManualTurnOffRequestPanel",
            "OUTPUT_ON_UPDATE_PANEL", "FWToolOutputOnUpdatePanel",
            "UPGRADE_COMPLETE_POLLING_PANEL", "FWToolUpgradeCompletePollingPanel",
            "CADILLAC_BATTERY_PACK_CHECK", "CheckBatteryPackConnectedPanel",
            "CADILLAC_BATTERY_PACK_DISCONNECT", "DisconnectBatteryPackPanel",
            "CADILLAC_CONNECT_UTILITY_POWER", "ConnectUtilityPowerPanel",
            "CADILLAC_DISCONNECT_UTILITY_POWER", "DisconnectUtilityPowerPanel", "CADILLAC_DOWN_ARROW", "DownArrowPanel",
            "CADILLAC_NEXT_DISCONNECT_UTILITY_POWER", "NextDisconnectUtilityPowerPanel",
            "CADILLAC_NEXT_RETRY_DISCONNECT_UTILITY_POWER", "NextRetryDisconnectUtilityPowerPanel",
            "CADILLAC_REMOVE_FRONT_PANEL", "RemoveFrontPanel",
            "CADILLAC_RETRY_CONNECT_UTILITY_POWER", "RetryConnectUtilityPowerPanel",
            "CADILLAC_RETRY_DISCONNECT_UTILITY_POWER", "RetryDisconnectUtilityPowerPanel",
            "CADILLAC_RETRY_REMOVE_FRONT_PANEL", "RetryRemoveFrontPanel", "CADILLAC_RECONNECT_BATTERY", "ReconnectBattery",
            "RETRY_CADILLAC_RECONNECT_BATTERY", "RetryReconnectBattery",
            "XMODEMDETECTION_STATUS_PANEL", "XmodemDetectionPanel",
            "RETRY_XMODEMDETECTION_STATUS_PANEL", "RetryXmodemDetectionPanel",
            "CADILLAC_THIRD_FILE_TRANSFER_PANEL", "CadillacThirdfileTransferPanel",
            "CADILLAC_RETRY_DOWN_ARROW", "RetryDownArrowPanel" };
        // The array must have an even length; an odd last entry would throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) {
            kPANEL_CLASSES.put(pairs[i], pairs[i + 1]);
        }
    }

    private static JDialog theWizard;

    private WizardHarness() {
    }

    /** A stand-in UPS (standin.SerialUps in a child JVM) on one end of a socat pty pair. */
    public static final class Ups implements Closeable {
        /** The path the program opens as its serial port. */
        public final String port;
        /** What the stand-in printed. */
        public final File log;
        private final Process theSocat;
        private final Process theUps;

        Ups(String aPort, File aLog, Process aSocat, Process anUps) {
            port = aPort;
            log = aLog;
            theSocat = aSocat;
            theUps = anUps;
        }

        /** Stops the stand-in and the pty pair. */
        @Override
        public void close() {
            // theUps is null when startUps got no profile.
            if (theUps != null) {
                theUps.destroy();
            }
            theSocat.destroy();
        }

        /** Does a user's step to the stand-in: a control word of standin.CadillacUps, e.g. "utility off". */
        public void control(String aWord) throws IOException {
            // The control file sits beside the log in the UPS's temp folder. Each word is appended
            // as one line, so earlier words stay in the file.
            Files.write(new File(log.getParentFile(), "ups.control").toPath(),
                    (aWord + "\n").getBytes(StandardCharsets.ISO_8859_1),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
    }

    /**
     * Starts the stand-in UPS with stubs/profiles/aProfile.properties, lines of
     * anOverrides (e.g. "2:4.A = 2 0x0012") replacing the profile's, and adds its
     * port to javax.comm.ports. aProfile null: a line with nothing on it (no UPS).
     * The pty pair is made under /dev/shm when it exists, so that its path sorts
     * before the machine's /dev/tty* ports and an automatic search meets it first.
     */
    public static Ups startUps(String aProfile, String... anOverrides) throws IOException, InterruptedException {
        File shm = new File("/dev/shm");
        // Without a writable /dev/shm the default temp folder is used, and the port then need not
        // sort first.
        File dir = (shm.isDirectory() && shm.canWrite() ? Files.createTempDirectory(shm.toPath(), "ups-")
                : Files.createTempDirectory("ups-")).toFile();
        File upsEnd = new File(dir, "ups");
        File port = new File(dir, "port");
        Process socat = ptyPair(dir);
        File log = new File(dir, "ups.log");
        Process ups = null;
        if (aProfile != null) {
            File profile = writeProfile(dir, aProfile, anOverrides);
            // The child JVM uses this JVM's java and class path so that it finds the standin
            // classes. Its output and errors both go to ups.log.
            ups = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "-cp", System.getProperty("java.class.path"), "standin.SerialUps", profile.getPath(),
                    upsEnd.getPath()).redirectErrorStream(true).redirectOutput(log).start();
        }
        final Ups result = new Ups(port.getPath(), log, socat, ups);
        // Stops socat and the child JVM even when the wizard ends the JVM through System.exit.
        Runtime.getRuntime().addShutdownHook(new Thread(result::close));
        String ports = System.getProperty("javax.comm.ports", "");
        usePorts(ports.isEmpty() ? result.port : ports + "," + result.port);
        return result;
    }

    /** Starts socat with a pty pair linked as aDir/ups (the UPS's end) and aDir/port, and waits for both. */
    public static Process ptyPair(File aDir) throws IOException, InterruptedException {
        File upsEnd = new File(aDir, "ups");
        File port = new File(aDir, "port");
        // rawer opens each pty raw and without echo. The link names give the two ends fixed paths
        // in aDir.
        Process socat = new ProcessBuilder("socat", "pty,rawer,link=" + upsEnd, "pty,rawer,link=" + port)
                .redirectErrorStream(true).redirectOutput(new File(aDir, "socat.log")).start();
        // Polls every 100 ms. It gives up after about 5 s (51 tries) or as soon as socat exits.
        for (int i = 0; !(upsEnd.exists() && port.exists()); i++) {
            if (i > 50 || !socat.isAlive()) {
                socat.destroy();
                throw new IOException("socat made no pty pair, see " + aDir);
            }
            Thread.sleep(100);
        }
        return socat;
    }

    /** Writes dir/profile.properties: aProfile (a name in stubs/profiles) with anOverrides after it. */
    public static File writeProfile(File aDir, String aProfile, String... anOverrides) throws IOException {
        Path base = new File(kROOT, "stubs/profiles/" + aProfile + ".properties").toPath().toAbsolutePath();
        if (!Files.exists(base)) {
            throw new IOException("no profile " + base);
        }
        List<String> lines = new ArrayList<String>();
        // Relative to aDir, where the profile is written. The overrides come after the include so
        // that they replace the profile's lines.
        lines.add("include = " + aDir.toPath().toAbsolutePath().relativize(base));
        lines.addAll(Arrays.asList(anOverrides));
        File profile = new File(aDir, "profile.properties");
        Files.write(profile.toPath(), lines, StandardCharsets.ISO_8859_1);
        return profile;
    }

    /** Sets javax.comm.ports: the ports javax.comm lists besides the machine's own. */
    public static void usePorts(String... aPorts) {
        System.setProperty("javax.comm.ports", String.join(",", aPorts));
    }

    /** Starts FWToolApp.main on its own thread and waits for the wizard window. */
    public static JDialog startProgram() throws Exception {
        Thread main = new Thread(() -> FWToolApp.main(new String[0]), "FWToolApp.main");
        main.start();
        // Waits up to 30 s (300 times 100 ms) and takes the first showing JDialog as the wizard.
        for (int i = 0; i < 300; i++) {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    theWizard = (JDialog) window;
                    return theWizard;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no wizard window");
    }

    /** The wizard window found by {@link #startProgram()}. */
    public static JDialog wizard() {
        return theWizard;
    }

    /**
     * Clicks the wizard's button labelled aText (waiting up to 10 s for it to be
     * enabled) and returns once the click has been handled.
     */
    public static void click(String aText) throws Exception {
        AbstractButton button = enabledButton(aText);
        // invokeAndWait returns only after doClick and its listeners have run, so a click that
        // opens a modal dialog would block here. Use clickLater for those.
        SwingUtilities.invokeAndWait(button::doClick);
    }

    /**
     * Clicks like {@link #click} but returns at once: for clicks that open a modal
     * dialog or file chooser, or block the event thread.
     */
    public static void clickLater(String aText) throws Exception {
        AbstractButton button = enabledButton(aText);
        SwingUtilities.invokeLater(button::doClick);
    }

    private static AbstractButton enabledButton(String aText) throws Exception {
        for (int i = 0; i < 100; i++) {
            // Swing components are read on the event thread. The search is retried every 100 ms
            // for up to 10 s.
            AbstractButton b = edt(() -> {
                for (AbstractButton c : all(theWizard, AbstractButton.class)) {
                    // The text must match exactly. Callers take labels from Messages, so they
                    // follow the program's strings.
                    if (aText.equals(c.getText()) && c.isShowing() && c.isEnabled()) {
                        return c;
                    }
                }
                return null;
            });
            if (b != null) {
                return b;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no enabled button " + aText + " on " + currentPanel());
    }

    /** From the welcome panel: Next, tick the licence, Next (USB: no port selection follows). */
    public static void acceptLicence() throws Exception {
        String next = Messages.getString("FWToolWizard.4");
        click(next);
        waitForPanel("LICENSE_AGREEMENT_PANEL", 10);
        // The first showing checkbox on the licence panel is taken as the accept box.
        JCheckBox accept = showing(JCheckBox.class);
        SwingUtilities.invokeAndWait(accept::doClick);
        click(next);
    }

    /** {@link #acceptLicence()}, then waits for PORT_SELECTION_PANEL. */
    public static void toPortSelection() throws Exception {
        acceptLicence();
        waitForPanel("PORT_SELECTION_PANEL", 10);
    }

    /**
     * On the port selection panel: chooses the automatic search (aPort null) or
     * aPort from the list, then presses Next (UPS_COMPATIBILITY_PANEL follows).
     */
    public static void choosePort(String aPort) throws Exception {
        waitForPanel("PORT_SELECTION_PANEL", 10);
        if (aPort == null) {
            click(Messages.getString("FWToolPortSelectionPanel.6"));
        } else {
            click(Messages.getString("FWToolPortSelectionPanel.7"));
            edt(() -> {
                JComboBox<?> ports = showing(JComboBox.class);
                // A non-editable combo box ignores an item it does not list, so the check below
                // catches an unlisted port.
                ports.setSelectedItem(aPort);
                if (!aPort.equals(ports.getSelectedItem())) {
                    throw new AssertionError(aPort + " not listed");
                }
                return null;
            });
        }
        click(Messages.getString("FWToolWizard.4"));
    }

    /** True when the wizard's button labelled aText is showing and enabled. */
    public static boolean isEnabled(String aText) throws Exception {
        return edt(() -> {
            for (AbstractButton c : all(theWizard, AbstractButton.class)) {
                if (aText.equals(c.getText()) && c.isShowing() && c.isEnabled()) {
                    return true;
                }
            }
            return false;
        });
    }

    /** The id of the panel the wizard shows (null when none is known). */
    public static String currentPanel() throws Exception {
        String shown = edt(() -> {
            for (Container c : all(theWizard, Container.class)) {
                // The shown panel is the visible card of a CardLayout container.
                if (c.getLayout() instanceof CardLayout) {
                    for (Component card : c.getComponents()) {
                        if (card.isVisible()) {
                            return card.getClass().getSimpleName();
                        }
                    }
                }
            }
            return null;
        });
        for (Map.Entry<String, String> e : kPANEL_CLASSES.entrySet()) {
            // Skips the USB_XFER ids so that a shared class maps back to its serial id. Which id a
            // class maps to must not depend on HashMap order.
            if (e.getValue().equals(shown) && !e.getKey().contains("USB_XFER")) {
                return e.getKey();
            }
        }
        // A class not in the table is returned by its simple name.
        return shown;
    }

    /**
     * Waits up to aSeconds until the wizard shows panel anId, failing otherwise;
     * fails at once when a message dialog is open (with its text).
     * The USB panels sharing a class with their serial twin match either id.
     */
    public static void waitForPanel(String anId, int aSeconds) throws Exception {
        String expected = kPANEL_CLASSES.get(anId);
        if (expected == null) {
            throw new IllegalArgumentException("unknown panel " + anId);
        }
        long end = System.currentTimeMillis() + aSeconds * 1000L;
        while (true) {
            String current = currentPanel();
            // Compares classes rather than ids, so either id of a USB and serial pair matches.
            if (current != null && expected.equals(kPANEL_CLASSES.get(current))) {
                return;
            }
            // A dialog that opens while waiting fails the test at once instead of after the
            // timeout.
            JOptionPane pane = optionPane();
            if (pane != null) {
                throw new AssertionError("waiting for " + anId + " on " + current + ", a dialog says: "
                        + pane.getMessage());
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited " + aSeconds + " s for " + anId + ", shown: " + current);
            }
            Thread.sleep(100);
        }
    }

    /**
     * Waits up to aSeconds for a message dialog (FWToolGenericDialog), presses its
     * button labelled aButton (null: the first) and returns its message.
     */
    public static String answerDialog(String aButton, int aSeconds) throws Exception {
        long end = System.currentTimeMillis() + aSeconds * 1000L;
        JOptionPane pane;
        while ((pane = optionPane()) == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no dialog within " + aSeconds + " s, shown: " + currentPanel());
            }
            Thread.sleep(100);
        }
        final JOptionPane found = pane;
        // The message is read before the click closes the dialog.
        String message = String.valueOf(found.getMessage());
        AbstractButton button = edt(() -> {
            for (AbstractButton b : all(found, AbstractButton.class)) {
                // A null aButton takes the first button found, depth first.
                if (aButton == null || aButton.equals(b.getText())) {
                    return b;
                }
            }
            throw new AssertionError("no button " + aButton + " on the dialog: " + message);
        });
        // Returns at once. The loop below waits up to 5 s for the dialog to close.
        SwingUtilities.invokeLater(button::doClick);
        for (int i = 0; i < 50 && found.isShowing(); i++) {
            Thread.sleep(100);
        }
        return message;
    }

    /** The option pane of a showing message dialog, or null. */
    private static JOptionPane optionPane() throws Exception {
        return edt(() -> {
            for (Window w : Window.getWindows()) {
                // Any showing window other than the wizard counts; the first option pane found is
                // returned.
                if (w != theWizard && w.isShowing()) {
                    List<JOptionPane> panes = all(w, JOptionPane.class);
                    if (!panes.isEmpty()) {
                        return panes.get(0);
                    }
                }
            }
            return null;
        });
    }

    /** Waits up to aSeconds for a showing window other than the wizard (e.g. a "More Information" dialog). */
    public static Window otherWindow(int aSeconds) throws Exception {
        for (int i = 0; i < aSeconds * 10; i++) {
            Window found = edt(() -> {
                for (Window w : Window.getWindows()) {
                    if (w != theWizard && w.isShowing()) {
                        return w;
                    }
                }
                return null;
            });
            if (found != null) {
                return found;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no other window within " + aSeconds + " s");
    }

    /** Waits up to aSeconds for the showing file chooser. */
    public static JFileChooser fileChooser(int aSeconds) throws Exception {
        for (int i = 0; i < aSeconds * 10; i++) {
            JFileChooser chooser = edt(() -> {
                for (Window w : Window.getWindows()) {
                    // Searches every showing window, the wizard included.
                    if (w.isShowing() && !all(w, JFileChooser.class).isEmpty()) {
                        return all(w, JFileChooser.class).get(0);
                    }
                }
                return null;
            });
            if (chooser != null) {
                return chooser;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no file chooser within " + aSeconds + " s");
    }

    /** The names of the files the chooser offers in its folder (its filter applied), sorted. */
    public static List<String> offeredFiles(JFileChooser aChooser) throws Exception {
        return edt(() -> {
            List<String> names = new ArrayList<String>();
            for (File f : aChooser.getCurrentDirectory().listFiles()) {
                // Offers only files the chooser's filter accepts, which runs the program's filter
                // for each of them.
                if (f.isFile() && aChooser.accept(f)) {
                    names.add(f.getName());
                }
            }
            java.util.Collections.sort(names);
            return names;
        });
    }

    /**
     * Waits until the chooser has listed its folder, then selects aFile and approves
     * it (Open); null cancels the chooser. The listing runs the program's filter,
     * which takes each file it checks as the chosen one, so a user picks after it.
     */
    public static void chooseFile(JFileChooser aChooser, File aFile) throws InterruptedException {
        // Waits up to 10 s for Swing's file-loading thread, found by its name, to end. A selection
        // made while it runs could be replaced, because its filter takes each file it checks as
        // the chosen one.
        for (int i = 0; i < 100 && Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getName().equals("Basic L&F File Loading Thread")); i++) {
            Thread.sleep(100);
        }
        SwingUtilities.invokeLater(() -> {
            if (aFile == null) {
                aChooser.cancelSelection();
            } else {
                aChooser.setSelectedFile(aFile);
                aChooser.approveSelection();
            }
        });
    }

    /** The texts of the showing labels, text fields and buttons of the wizard, one a line. */
    public static String shownText() throws Exception {
        return edt(() -> {
            StringBuilder text = new StringBuilder();
            for (Component c : all(theWizard, Component.class)) {
                // Only labels, text components and buttons give text; other components give null
                // and are skipped.
                String t = c instanceof JLabel ? ((JLabel) c).getText()
                        : c instanceof JTextComponent ? ((JTextComponent) c).getText()
                        : c instanceof AbstractButton ? ((AbstractButton) c).getText() : null;
                if (t != null && c.isShowing()) {
                    text.append(t).append('\n');
                }
            }
            return text.toString();
        });
    }

    /** The first showing component of aType in the wizard. */
    public static <T extends Component> T showing(Class<T> aType) throws Exception {
        return edt(() -> all(theWizard, aType).stream().filter(Component::isShowing).findFirst()
                .orElseThrow(() -> new AssertionError("no showing " + aType.getSimpleName())));
    }

    /** Runs aCall on the event thread and returns its result. */
    public static <T> T edt(Callable<T> aCall) throws Exception {
        // Exceptions thrown by aCall, including AssertionErrors, reach the caller through
        // task.get, wrapped in an ExecutionException.
        FutureTask<T> task = new FutureTask<T>(aCall);
        // On the event thread the task runs directly, because invokeAndWait throws an Error when
        // called there.
        if (SwingUtilities.isEventDispatchThread()) {
            task.run();
        } else {
            SwingUtilities.invokeAndWait(task);
        }
        return task.get();
    }

    /** The components of type aType under aRoot, depth first. */
    public static <T extends Component> List<T> all(Container aRoot, Class<T> aType) {
        List<T> found = new ArrayList<T>();
        for (Component c : aRoot.getComponents()) {
            if (aType.isInstance(c)) {
                found.add(aType.cast(c));
            }
            // Recurses into every child container. Other windows are not children, so they are not
            // searched.
            if (c instanceof Container) {
                found.addAll(all((Container) c, aType));
            }
        }
        return found;
    }
}
