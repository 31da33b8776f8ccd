package com.obmenix.microlink.fwtool.gui;

import java.awt.Component;

/**
 * <p>Title: FWToolWizardPanelDescriptor.java</p> <p>Description: Describes one
 * panel of the {@link FWToolWizard}: its identifier, the component shown, the
 * panels reached with Next and Back, and the hooks the wizard calls while it
 * switches panels (aboutToHidePanel of the old panel, then aboutToDisplayPanel
 * and displayingPanel of the new one).</p>
 */
public class FWToolWizardPanelDescriptor {

    /**
     * Returned by {@link #getNextPanelDescriptor()} when the Next button is
     * the Finish button: pressing it closes the wizard.
     */
    public static final Object FINISH = "FINISH";

    private FWToolWizard theWizard = null;
    private Object thePanelIdentifier = null;
    private Component thePanelComponent = null;

    public FWToolWizardPanelDescriptor() {
    }

    public FWToolWizardPanelDescriptor(Object aPanelIdentifier, Component aPanelComponent) {
        thePanelIdentifier = aPanelIdentifier;
        thePanelComponent = aPanelComponent;
    }

    /**
     * @return the wizard this panel is registered with (null before registration)
     */
    public FWToolWizard getFWToolWizard() {
        return theWizard;
    }

    void setFWToolWizard(FWToolWizard aWizard) {
        theWizard = aWizard;
    }

    public void setPanelDescriptorIdentifier(Object aPanelIdentifier) {
        thePanelIdentifier = aPanelIdentifier;
    }

    public void setPanelComponent(Component aPanelComponent) {
        thePanelComponent = aPanelComponent;
    }

    Component getPanelComponent() {
        return thePanelComponent;
    }

    /**
     * @return the identifier of the panel Next leads to, {@link #FINISH}, or
     *         null when the Next button is disabled
     */
    public Object getNextPanelDescriptor() {
        return null;
    }

    /**
     * @return the identifier of the panel Back leads to, or null when the
     *         Back button is disabled
     */
    public Object getBackPanelDescriptor() {
        return null;
    }

    /** Called before the panel is shown, after the buttons have been reset. */
    public void aboutToDisplayPanel() {
    }

    /** Called once the panel is shown. */
    public void displayingPanel() {
    }

    /** Called before another panel replaces this one or the wizard closes. */
    public void aboutToHidePanel() {
    }
}
