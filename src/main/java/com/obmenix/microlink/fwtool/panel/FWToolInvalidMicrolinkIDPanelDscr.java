/*
 * Registers the invalid-ID panel with the wizard under IDENTIFIER, paired with a new panel
 * instance, and names no neighbouring screens in either direction.
 */
package com.obmenix.microlink.fwtool.panel;

import com.obmenix.microlink.fwtool.gui.FWToolWizardPanelDescriptor;

public class FWToolInvalidMicrolinkIDPanelDscr extends FWToolWizardPanelDescriptor {
	
    public static final String	IDENTIFIER	= "INVALID_MICROLINK_ID_PANEL"; 

    public FWToolInvalidMicrolinkIDPanelDscr() {
        super(IDENTIFIER, new FWToolInvalidMicrolinkIDPanel());
    }

    /* (non-Javadoc)
     * @see com.obmenix.microlink.fwtool.gui.FWToolWizardPanelDescriptor#getNextPanelDescriptor()
     */
    @Override
    public Object getNextPanelDescriptor(){
    	// Returns null for next and for back alike, so this descriptor names no panel to move to
    	// from here.
    	return null;
    }

    /* (non-Javadoc)
     * @see com.obmenix.microlink.fwtool.gui.FWToolWizardPanelDescriptor#getBackPanelDescriptor()
     */
    @Override
    public Object getBackPanelDescriptor(){
    	return null;
    }   
}
