package com.obmenix.microlink.fwtool.panel;

import com.obmenix.microlink.fwtool.gui.FWToolWizardPanelDescriptor;

public class FWToolWelcomePanelDscr extends FWToolWizardPanelDescriptor {

    public static final String IDENTIFIER = "INTRODUCTION_PANEL";


    public FWToolWelcomePanelDscr() {
        super(IDENTIFIER, new FWToolWelcomePanel());
    }

    @Override
	public Object getNextPanelDescriptor() {
        return "LICENSE_AGREEMENT_PANEL";
    }

    @Override
	public Object getBackPanelDescriptor() {
        return null;  //This panel is the first panel, so no back panel exists
    }
}
