/*
 * Describes the wizard step shown before an update begins: it registers its panel under
 * OUTPUT_ON_UPDATE_PANEL, relabels the Next button before display, keeps a public flag true only
 * while the panel is showing, and routes Next to UPGRADE_STATUS_PANEL and Back to
 * FIRMWARE_FINAL_SELECTION_PANEL.
 */
package com.obmenix.microlink.fwtool.panel;

import com.obmenix.microlink.fwtool.common.AdapterFactory;
import com.obmenix.microlink.fwtool.common.Messages;
import com.obmenix.microlink.fwtool.common.UPSConnection;
import com.obmenix.microlink.fwtool.gui.FWToolWizardPanelDescriptor;

import java.awt.Cursor;

/**
 * The Class FWToolOutputOnUpdatePanelDscr.
 */
public class FWToolOutputOnUpdatePanelDscr extends FWToolWizardPanelDescriptor 
{
	
	/** The Constant IDENTIFIER. */
	public static final String IDENTIFIER = "OUTPUT_ON_UPDATE_PANEL";
	
	/** The panel. */
	FWToolOutputOnUpdatePanel panel;
	
	/**
	 * Set true in displayingPanel and false in aboutToHidePanel, so other code can tell whether
	 * this step is currently on screen.
	 */
	public boolean flag=false;

	UPSConnection up=AdapterFactory.getSerialAdapter();
	/**
	 * Instantiates a new FWTool output on update panel dscr.
	 */
	public FWToolOutputOnUpdatePanelDscr()
	{
		this.panel = new FWToolOutputOnUpdatePanel();
		setPanelDescriptorIdentifier(FWToolOutputOnUpdatePanelDscr.IDENTIFIER);
		setPanelComponent(this.panel);
	}
	
	@Override
	public void displayingPanel() {
    	
    	flag=true;
	}
	
	public void aboutToHidePanel()
    {
    	
        flag=false;
    }

	@Override
	public Object getNextPanelDescriptor()
	{
		// Leaving forward resets the dialog cursor to the default arrow before the status step
		// takes over.
		getFWToolWizard().getDialog().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		return "UPGRADE_STATUS_PANEL";
	}
    
    public Object getBackPanelDescriptor()
    {
        return "FIRMWARE_FINAL_SELECTION_PANEL";
    }

	@Override
	public void aboutToDisplayPanel() 
	{
       getFWToolWizard().setNextFinishButtonText(Messages.getString("FWToolOutputOnUpdatePanelDscr.0"));
    }

}
