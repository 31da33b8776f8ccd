/*
 * Drives the port selection step: it owns the panel, listens to its manual button, and moves
 * between LICENSE_AGREEMENT_PANEL and UPS_COMPATIBILITY_PANEL. Before display it stops a running
 * slave engine on the serial adapter; when the manual button is used it rescans serial ports into
 * the combo box; when the step is hidden it records in the adapter whether automatic detection was
 * chosen.
 */
package com.obmenix.microlink.fwtool.panel;

import com.obmenix.microlink.fwtool.FWToolApp;
import com.obmenix.microlink.fwtool.common.AdapterFactory;
import com.obmenix.microlink.fwtool.common.FWToolGenericDialog;
import com.obmenix.microlink.fwtool.common.Messages;
import com.obmenix.microlink.fwtool.common.UPSConnection;
import com.obmenix.microlink.fwtool.gui.FWToolWizardPanelDescriptor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * The Class FWToolPortSelectionPanelDscr.
 */
public class FWToolPortSelectionPanelDscr extends FWToolWizardPanelDescriptor implements ActionListener, ItemListener
{

    /** The Constant IDENTIFIER. */
    public static final String IDENTIFIER = "PORT_SELECTION_PANEL"; //$NON-NLS-1$

    /** The panel. */
    FWToolPortSelectionPanel panel;

    UPSConnection up = AdapterFactory.getSerialAdapter();

    /**
     * Instantiates a new FWTool port selection panel dscr.
     */
    public FWToolPortSelectionPanelDscr()
    {
        this.panel = new FWToolPortSelectionPanel();
        // Both registrations reach only the manual button, so a click there triggers a port rescan
        // from actionPerformed and another from itemStateChanged.
        this.panel.addActionListener(this);
        this.panel.addItemListener(this);
        setPanelDescriptorIdentifier(FWToolPortSelectionPanelDscr.IDENTIFIER);
        setPanelComponent(this.panel);
    }

    @Override
    public Object getNextPanelDescriptor()
    {
        return "UPS_COMPATIBILITY_PANEL";
    }

    @Override
    public Object getBackPanelDescriptor()
    {
        return "LICENSE_AGREEMENT_PANEL";
    }

    @Override
    public void aboutToDisplayPanel()
    {
        // A running slave engine is flagged off and stopped, then the thread waits 500 ms; an
        // interrupt during the wait is only printed.
        if (up.is_uLSlave_started)
        {
            up.is_uLSlave_started = false;
            up.theSlaveEngine.stopSlaveEngine();
            try
            {
                Thread.sleep(500);
            }
            catch (final InterruptedException e)
            {
                e.printStackTrace();
            }
        }

        if (getFWToolWizard().getNextFinishButtonEnabled())
        {
            getFWToolWizard().setNextFinishButtonFocus();
        }
    }

    @Override
    public void displayingPanel()
    {
    }

    @Override
    public void aboutToHidePanel()
    {
        // Any selection other than the automatic button's action command counts as manual.
        final String buttonSelected = this.panel.getRadioButtonSelected();
        if (buttonSelected.equals(Messages.getString("FWToolPortSelectionPanel.0"))) //$NON-NLS-1$
        {
            this.up.automatic = true;
            FWToolApp.theLogger.debugMsg("automatic button selected: " + this.up.automatic); //$NON-NLS-1$
        }
        else
        {
            this.up.automatic = false;
            FWToolApp.theLogger.debugMsg("automatic button selected: " + this.up.automatic); //$NON-NLS-1$
        }
    }

    /* (non-Javadoc)
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    @Override
    public void actionPerformed(final ActionEvent event)
    {
        try
        {
            this.panel.jComboBox.removeAllItems();
            this.panel.getPortlist();
            // With no serial ports the list is empty and setSelectedIndex(0) throws
            // IllegalArgumentException, so the catch runs: the list is hidden, Next and Back are
            // disabled and an error dialog opens.
            this.panel.jComboBox.setSelectedIndex(0);
            this.panel.jComboBox.setVisible(true);
        }
        catch (final Exception e)
        {
            this.panel.jComboBox.setVisible(false);
            FWToolApp.theLogger.debugMsg(Messages.getString("FWToolPortSelectionPanel.3")); //$NON-NLS-1$
            getFWToolWizard().setNextFinishButtonEnabled(false);
            getFWToolWizard().setBackButtonEnabled(false);
            new FWToolGenericDialog(Messages.getString("FWToolPortSelectionPanel.3"), null, 1, getFWToolWizard().getDialog(), false, //$NON-NLS-1$
                    0);
        }
    }

    @Override
    public void itemStateChanged(final ItemEvent event)
    {
        try
        {
            this.panel.jComboBox.removeAllItems();
            this.panel.getPortlist();
            this.panel.jComboBox.setSelectedIndex(0);
        }
        catch (final Exception e)
        {
            FWToolApp.theLogger.debugMsg(Messages.getString("FWToolPortSelectionPanel.3")); //$NON-NLS-1$
        }
        // Runs after the try, so the list is shown even when refilling failed, and on deselection
        // of the manual button as well as selection.
        this.panel.jComboBox.setVisible(true);
    }
}
