package com.obmenix.microlink.fwtool.gui;

import com.obmenix.microlink.fwtool.FWToolApp;
import com.obmenix.microlink.fwtool.common.LoggerThread;
import com.obmenix.microlink.fwtool.common.Messages;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * <p>Title: FWToolWizard.java</p> <p>Description: The wizard dialog of the
 * upgrade tool. It shows the registered panels one at a time with the Back,
 * Next/Finish and Cancel buttons. Each switch resets the buttons to the rules
 * of the new panel's descriptor (Back and Next are enabled when the descriptor
 * names a panel for them, Cancel is enabled, Next reads Finish when it leads to
 * {@link FWToolWizardPanelDescriptor#FINISH}); the descriptor's hooks may then
 * change them. Closing the wizard (Cancel, Finish or the close box while Cancel
 * is enabled) hides the current panel, removes the temporary files, closes the
 * log and ends the program.</p>
 */
public class FWToolWizard {

    private static final String kBACK_TEXT = "< Back";
    private static final String kFINISH_TEXT = "Finish";
    private static final String kCANCEL_TEXT = "Cancel";

    private final JDialog theDialog;
    private final CardLayout theCardLayout = new CardLayout();
    private final JPanel theCardPanel = new JPanel(theCardLayout);
    private final JButton theBackButton = new JButton(kBACK_TEXT);
    private final JButton theNextFinishButton = new JButton();
    private final JButton theCancelButton = new JButton(kCANCEL_TEXT);

    private final Map<Object, FWToolWizardPanelDescriptor> thePanels = new HashMap<Object, FWToolWizardPanelDescriptor>();
    private volatile FWToolWizardPanelDescriptor theCurrentPanel = null;
    private volatile String theCurrentCard = null;
    // counts the panel switches: a switch made inside another one's hooks stops the outer one
    private final AtomicInteger theSwitchCount = new AtomicInteger();
    private volatile boolean isClosing = false;

    public FWToolWizard() {
        theDialog = new JDialog((Frame) null, true);
        theDialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        theDialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                if (theCancelButton.isEnabled()) {
                    close();
                }
            }
        });

        theNextFinishButton.setText(Messages.getString("FWToolWizard.4"));
        theBackButton.addActionListener(e -> backButtonPressed());
        theNextFinishButton.addActionListener(e -> nextButtonPressed());
        theCancelButton.addActionListener(e -> close());

        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
        buttonPanel.add(theBackButton);
        buttonPanel.add(theNextFinishButton);
        buttonPanel.add(Box.createHorizontalStrut(20));
        buttonPanel.add(theCancelButton);

        JPanel southPanel = new JPanel(new BorderLayout());
        southPanel.add(new JSeparator(), BorderLayout.NORTH);
        southPanel.add(buttonPanel, BorderLayout.CENTER);

        theDialog.getContentPane().setLayout(new BorderLayout());
        theDialog.getContentPane().add(theCardPanel, BorderLayout.CENTER);
        theDialog.getContentPane().add(southPanel, BorderLayout.SOUTH);
    }

    /**
     * @return the dialog window of the wizard
     */
    public JDialog getDialog() {
        return theDialog;
    }

    /**
     * Adds a panel to the wizard.
     *
     * @param anId the identifier the descriptors use to name the panel
     * @param aDescriptor the panel's descriptor
     */
    public void registerWizardPanel(Object anId, FWToolWizardPanelDescriptor aDescriptor) {
        Component component = aDescriptor.getPanelComponent();
        theCardPanel.add(component != null ? component : new JPanel(), anId.toString());
        aDescriptor.setFWToolWizard(this);
        thePanels.put(anId, aDescriptor);
    }

    /**
     * Shows the panel registered as anId. The hooks run on the calling thread:
     * the old panel's aboutToHidePanel(), the button reset for the new panel,
     * its aboutToDisplayPanel(), then the panel is shown and displayingPanel()
     * is called. When aboutToDisplayPanel() switches to another panel itself,
     * this switch ends there.
     *
     * @param anId identifier given to {@link #registerWizardPanel}
     */
    public void setCurrentPanel(Object anId) {
        FWToolWizardPanelDescriptor newPanel = thePanels.get(anId);
        if (newPanel == null) {
            FWToolApp.theLogger.errorMsg("FWToolWizard: no panel registered as " + anId);
            return;
        }
        int thisSwitch = theSwitchCount.incrementAndGet();
        FWToolApp.theLogger.debugMsg("FWToolWizard: switching to " + anId);

        FWToolWizardPanelDescriptor oldPanel = theCurrentPanel;
        if (oldPanel != null) {
            oldPanel.aboutToHidePanel();
        }
        theCurrentPanel = newPanel;
        theCurrentCard = anId.toString();
        resetButtonsToPanelRules();
        newPanel.aboutToDisplayPanel();
        if (thisSwitch != theSwitchCount.get()) {
            // the panel moved on to another panel from its own hook
            return;
        }
        showCurrentCard();
        newPanel.displayingPanel();
    }

    /**
     * Shows the dialog and waits until the wizard is closed, then removes the
     * temporary files, closes the log and ends the program.
     */
    public void showModalDialog() {
        theDialog.setVisible(true);
        FWToolApp.cleanup();
        FWToolApp.theLogger.debugMsg("Exiting the upgrade tool");
        FWToolApp.theLogger.closeLog();
        // let the log writer finish its file before the program ends
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof LoggerThread) {
                try {
                    thread.join(3000);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        System.exit(0);
    }

    public void setNextFinishButtonEnabled(boolean anEnabled) {
        theNextFinishButton.setEnabled(anEnabled);
    }

    public boolean getNextFinishButtonEnabled() {
        return theNextFinishButton.isEnabled();
    }

    public void setNextFinishButtonFocus() {
        theNextFinishButton.requestFocusInWindow();
    }

    public void setNextFinishButtonText(String aText) {
        theNextFinishButton.setText(aText);
    }

    public String getNextFinishButtonText() {
        return theNextFinishButton.getText();
    }

    public void setBackButtonEnabled(boolean anEnabled) {
        theBackButton.setEnabled(anEnabled);
    }

    public void setCancelButtonEnabled(boolean anEnabled) {
        theCancelButton.setEnabled(anEnabled);
    }

    /*
     * Sets the buttons as the current descriptor's next and back panels say.
     * The descriptors recognise this method by its name on the stack, so it
     * calls getNextPanelDescriptor() itself; the Next label is reset first, as
     * a descriptor may read it there.
     */
    private void resetButtonsToPanelRules() {
        FWToolWizardPanelDescriptor descriptor = theCurrentPanel;
        setCancelButtonEnabled(true);
        setNextFinishButtonText(Messages.getString("FWToolWizard.4"));

        Object next = descriptor.getNextPanelDescriptor();
        Object back = descriptor.getBackPanelDescriptor();

        if (FWToolWizardPanelDescriptor.FINISH.equals(next)) {
            setNextFinishButtonText(kFINISH_TEXT);
        }
        setNextFinishButtonEnabled(next != null);
        setBackButtonEnabled(back != null);
    }

    private void showCurrentCard() {
        if (SwingUtilities.isEventDispatchThread()) {
            theCardLayout.show(theCardPanel, theCurrentCard);
        } else {
            SwingUtilities.invokeLater(this::showCurrentCard);
        }
    }

    private void nextButtonPressed() {
        Object next = theCurrentPanel.getNextPanelDescriptor();
        if (FWToolWizardPanelDescriptor.FINISH.equals(next)) {
            close();
        } else if (next != null) {
            setCurrentPanel(next);
        }
    }

    private void backButtonPressed() {
        Object back = theCurrentPanel.getBackPanelDescriptor();
        if (back != null) {
            setCurrentPanel(back);
        }
    }

    private void close() {
        if (isClosing) {
            return;
        }
        isClosing = true;
        FWToolApp.theLogger.debugMsg("FWToolWizard: closing");
        try {
            if (theCurrentPanel != null) {
                theCurrentPanel.aboutToHidePanel();
            }
        } finally {
            theDialog.dispose();
        }
    }
}
