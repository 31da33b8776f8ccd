package com.obmenix.microlink.fwtool.panel;

import com.obmenix.microlink.fwtool.FWToolApp;
import com.obmenix.microlink.fwtool.common.AdapterFactory;
import com.obmenix.microlink.fwtool.common.ConnectionInterface;
import com.obmenix.microlink.fwtool.common.DeviceNotSupportedException;
import com.obmenix.microlink.fwtool.common.FWToolGenericDialog;
import com.obmenix.microlink.fwtool.common.Messages;
import com.obmenix.microlink.fwtool.common.UPSConnection;
import com.obmenix.microlink.fwtool.common.UtilType;
import com.obmenix.microlink.fwtool.gui.FWToolWizardPanelDescriptor;

import java.text.MessageFormat;
import java.util.ArrayList;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;

/**
 * <code> FWToolUPSCompatibilityPanelDscr:</code> class represents the 
 * Descriptor for the UPS Compatibility Panel. 
 */

public class FWToolUPSCompatibilityPanelDscr extends FWToolWizardPanelDescriptor
{
    // Identifier for this panel
    public static final String IDENTIFIER = "UPS_COMPATIBILITY_PANEL";
    
    // The panel for which this class is a descriptor.
    FWToolUPSCompatibilityPanel panel;

    /**
     * Static, so the value is shared by every descriptor instance. Nothing in this class changes
     * it from 0, so each run starts the bar at 0.
     */
    private static int progressValue = 0;
    private static String progressString;

    /**
     * Serial adapter connection instance.
     */
    UPSConnection up = AdapterFactory.getSerialAdapter(); 
    
    /**
     * Constructor for the FWToolUPSCompatibilityPanelDscr class.
     */
    public FWToolUPSCompatibilityPanelDscr()
    {
        // The panel must exist before it is handed to setPanelComponent.
        panel = new FWToolUPSCompatibilityPanel();
        setPanelDescriptorIdentifier(IDENTIFIER);
        setPanelComponent(panel);
    }
    

    /** 
     * @see com.obmenix.microlink.fwtool.gui.FWToolWizardPanelDescriptor#getNextPanelDescriptor()
     * Next panel identifier. Returns null.
     *  
     */
    public Object getNextPanelDescriptor()
    {
        // Navigation is done by setCurrentPanel from the worker thread, so there is no fixed next
        // panel.
        return null;
    }


    /** 
     * @see com.obmenix.microlink.fwtool.gui.FWToolWizardPanelDescriptor#getBackPanelDescriptor()
     * Back panel identifier
     */
    public Object getBackPanelDescriptor()
    {
        // Back is disabled while this panel is shown, so there is no back target.
        return null;
    }

    /** 
     * @see com.obmenix.microlink.fwtool.gui.FWToolWizardPanelDescriptor#aboutToDisplayPanel()
     * Overriding with provision to set various Properties
     * 1. Add the FWToolUPSCompatibilityPanel as the Progress Listener to the Serial/USB Adpater
     * 2. Sets the progress bar value and text in the panel
     * 3. Disables the Back and and Finish buttons
     * 4. Enables Cancel button  
     */
    public void aboutToDisplayPanel()
    {
        // Paired with removeProgressListener in aboutToHidePanel. Adding without that removal
        // would leave the panel registered after it is hidden.
        up.addProgressListener(panel);
        panel.setProgressValue(progressValue);
        
        // Reloaded each time the panel is shown, so the text always comes from the current message
        // bundle.
        progressString = Messages.getString("FWToolUPSCompatibilityPanelDscr.1");
            
        panel.setProgressText(progressString);
        // While the check runs, Cancel is the only control the user has.
        getFWToolWizard().setNextFinishButtonEnabled(false);
        getFWToolWizard().setBackButtonEnabled(false);
        getFWToolWizard().setCancelButtonEnabled(true);
    }

    /** 
     * @see com.obmenix.microlink.fwtool.gui.FWToolWizardPanelDescriptor#displayingPanel()
     * Uses the Serial/USB Adapter to verify the compatibility of the firmware to be 
     * flashed to the device online. 
     * 1. If a firmware upgrade or special row is required, the Firmware Selection panel
     *  will be displayed.
     * 2. If firmware is compatible, the Firmware Details panel will be displayed;
     *  if the device is not supported, the Firmware Not Supported panel is shown.
     */
    public void displayingPanel()
    {
        // The checks run on a worker thread so the Thread.sleep pauses and the port and slave
        // calls don't hold up the caller. Every exit either calls setCurrentPanel or ends with the
        // panel left as it is.
        Thread t = new Thread()
        {
            public void run()
            {
                try
                {
                    panel.setProgressValue(progressValue);    
                    panel.setJWelcomeText(Messages.getString("FWToolUPSCompatibilityPanelDscr.0"));
                    
                    //  if its not automatic then start all other operation (user has selected the port on the gui)
                    if(!up.automatic) {
                    	//start the UL Slave
                    	ArrayList<String> s = new ArrayList<String> ();
                    	// The slave engine is started for the single port chosen by the user.
                    	s.add(up.getkSerialPort());
                        
                        panel.setProgressValue(progressValue);
                    	up.initSlaveEngine(s);
                    	
                    	// Progress is fixed at 40% once the slave engine is initialised, whatever
                    	// the listener reported.
                    	panel.setProgressValue(40f);
                    	//Checking if firmware is compatible and there is no new firmware update required as well
                    	if(!up.isFirmwareUpgradeRequired() && !up.isSpecialRow)
                    	{
                    	    // lets check if no slave is running (to make sure by opening the port ourselves)
                    		if(!up.is_uLSlave_started) {
                    			// check whether some other application is already connected to the port
                    			String appName;
                    			// thePort stays null unless open succeeds, so the finally block
                    			// closes only a port this code opened.
                    			SerialPort thePort = null;	//used to open the port to check if its free
                    			try{
                                	// A missing port is only logged, and the flow goes on to the
                                	// usage check below.
                                	CommPortIdentifier pp = CommPortIdentifier.getPortIdentifier(up.getkSerialPort());
                                	appName = "uLink Slave";
                                	//wait max 4 secs for the port to get available
                                	thePort  = (SerialPort)pp.open(appName, 4000);
                    			}
                    			catch(NoSuchPortException err){
                                    FWToolApp.theLogger.debugMsg("No such port ("+up.getkSerialPort()+") available: " +err.getLocalizedMessage());
                    			}
                                catch(PortInUseException err){
                                    // port is busy, so go back to the port selection panel
                                    new FWToolGenericDialog(Messages.getString("FWToolUPSCompatibilityPanelDscr.5"), null, 
                                            1, getFWToolWizard().getDialog(), false, 0);
                    	            
                                    // stop the UL slave engine
                                    if(up.theSlaveEngine != null)
                                        up.theSlaveEngine.stopSlaveEngine();
                                    getFWToolWizard().setCurrentPanel("PORT_SELECTION_PANEL");
                                    return;
                                }
                                finally{
                                	// This runs on every path out of the try, including the return
                                	// after PortInUseException, so the port is never left held by
                                	// this check.
                                	if(thePort != null)
                                		//close the port again
                                		thePort.close();
                                }
                                
                                // if the ups is protected by authentication, the authorization key usages must be available
                                if(up.isAuthenticationRequired && (up.getUsage("2:4.8.9") == null || up.getUsage("2:4.8.5") == null || up.getUsage("2:4.8.6") == null))
                                {
                                    // authorization key usages are missing
                                    new FWToolGenericDialog(Messages.getString("FWToolUPSCompatibilityPanelDscr.30"), null,
                                            1, getFWToolWizard().getDialog(), false, 0);                                    
                                    
                                    // stop the UL slave engine
                                    if(up.theSlaveEngine != null)
                                        up.theSlaveEngine.stopSlaveEngine();
                                    getFWToolWizard().setCurrentPanel("PORT_SELECTION_PANEL");
                                    return;
                                }
                                
                                panel.setProgressValue(100f);    
                                panel.setJWelcomeText(Messages.getString("FWToolUPSCompatibilityPanelDscr.27"));
                                panel.setProgressText(Messages.getString("FWToolUPSCompatibilityPanelDscr.3"));
                            
                                // The pause keeps the 100% state visible before the dialog opens.
                                // The other 500 ms sleeps serve the same purpose for their steps.
                                Thread.sleep(500);            
                	            new FWToolGenericDialog(Messages.getString("FWToolUPSCompatibilityPanelDscr.7"), null, 
                	                    1, getFWToolWizard().getDialog(), false, 0);
                
                	            // On this branch (no slave running) every outcome leads back to
                	            // port selection, even when the port opened without trouble. Here
                	            // the panel is switched before the slave engine is stopped.
                	            getFWToolWizard().setCurrentPanel("PORT_SELECTION_PANEL");
                	            
                	            // stop the UL slave engine
                	            if(up.theSlaveEngine != null)
                	            	up.theSlaveEngine.stopSlaveEngine();
                                return;            			
                    		}
                    		else{
                    			//ul slave is already started
                    	        panel.setJWelcomeText(Messages.getString("FWToolUPSCompatibilityPanelDscr.10"));
                    	        // Progress moves 50, 60, 70 as authentication is checked. A
                    	        // failure jumps to 100 before the dialog opens.
                    	        panel.setProgressValue(50f);
                    	    
                    	        Thread.sleep(500);
            
                    	        panel.setProgressText(Messages.getString("FWToolUPSCompatibilityPanelDscr.2"));
                    	        if(up.isAuthenticationRequired)
                    	        {
                    	            panel.setProgressValue(60f);
                    	            Thread.sleep(500);    
                    	            // Only the authentication flags are read here. This method
                    	            // does not start authentication itself.
                    	            if(!(up.isAuthenticationSuccessful))
                    	            {
                    	                FWToolApp.theLogger.debugMsg("Authentication Failed");
            
                    	                panel.setProgressValue(100f);
                    	                panel.setProgressText(Messages.getString("FWToolUPSCompatibilityPanelDscr.16"));
                    	            
                    	                Thread.sleep(500);            
                    		            // This dialog is built with 0 as its third argument, where
                    		            // the other dialogs here use 1.
                    		            new FWToolGenericDialog(Messages.getString("FWToolUPSCompatibilityPanelDscr.17"), null, 
                    		                    0, getFWToolWizard().getDialog(), false, 0);
                    		            
                    		            // stop the UL slave engine
                    		            if(up.theSlaveEngine != null)
                        	            	up.theSlaveEngine.stopSlaveEngine();
                    		            
                    		            getFWToolWizard().setCurrentPanel("PORT_SELECTION_PANEL");
                    		            return;
                    	            }
    
                    	            panel.setProgressValue(70f);
                    	            Thread.sleep(500);            
                                
                    	            FWToolApp.theLogger.debugMsg("Authentication Successful");
                    	        }    			
                    		}
                    	}
                    	else{
                    	    // firmware upgrade/special row is required, no authentication will be done
                            panel.setJWelcomeText(Messages.getString("FWToolUPSCompatibilityPanelDscr.10"));
                            // No authentication is done on this branch. The final routing sends
                            // the wizard to Firmware Selection.
                            panel.setProgressValue(50f);
                            
                            Thread.sleep(500);
                    	}
	
                	}
                    else{
                    	// With USB usage transfer, connect and every compatibility check are
                    	// skipped, and the wizard goes straight to Firmware Details.
                    	if(up.getFileXferMechanism() == ConnectionInterface.FileXferMechanism.USB_UPDATE_USAGES){
                    		panel.setProgressValue(50f);
	                        panel.setProgressText(MessageFormat.format(Messages.getString("UPSConnection.3"), "USB"));
	                        
	                        Thread.sleep(500);
    	                    // set the next panel as the Firmware Details panel      	                        	                            
    	                    getFWToolWizard().setCurrentPanel("FIRMWARE_DETAILS_PANEL");
    	                    return;    			
                    	}
                    	            	            	
                    	boolean ret;
    	                try
    	                {
    	                // Any exception from connect sends the user back to port selection with
    	                // Next and Back disabled. No slave engine is stopped on this path.
    	                ret = up.connect();
    	             }
    	             catch (Exception e)
    	             {
    	            	new FWToolGenericDialog(Messages.getString("FWToolPortSelectionPanel.3"), null, 
    	                        1, getFWToolWizard().getDialog(), false, 0);
    	                getFWToolWizard().setCurrentPanel("PORT_SELECTION_PANEL");
    	                getFWToolWizard().setNextFinishButtonEnabled(false);
    	                getFWToolWizard().setBackButtonEnabled(false);
    	            	return;
    	             }
    	                
    	                // connect returned false. If authentication is required and a key usage is
    	                // missing, the more specific dialog is shown. Otherwise the generic
    	                // not-connected dialog is shown.
    	                if(!ret)
    	                {
    	                	//not connected
    	                    panel.setProgressText(Messages.getString("FWToolUPSCompatibilityPanelDscr.3"));
    	                    panel.setJWelcomeText(Messages.getString("FWToolUPSCompatibilityPanelDscr.27"));

    	                    panel.setProgressValue(100f);
    	                    Thread.sleep(500);
    	                    
        				    if(up.isAuthenticationRequired)
        				    {
        				        // authorization key usages are missing
        				        if((up.getUsage("2:4.8.9") == null || up.getUsage("2:4.8.5") == null || up.getUsage("2:4.8.6") == null))
        				        {
        				            new FWToolGenericDialog(Messages.getString("FWToolUPSCompatibilityPanelDscr.30"), null,
        				                    1, getFWToolWizard().getDialog(), false, 0);                                    
        				            
        				            //stop the slave
        				            if(up.theSlaveEngine != null)
        	            	    	    	up.theSlaveEngine.stopSlaveEngine();
        				            getFWToolWizard().setCurrentPanel("PORT_SELECTION_PANEL");
        				            return;
        				        }
        				    }
    				
        				    new FWToolGenericDialog(Messages.getString("FWToolUPSCompatibilityPanelDscr.4"), null, 
        				            1, getFWToolWizard().getDialog(), false, 0);
        				
        				    //stop the slave
        				    if(up.theSlaveEngine != null)
        	            	    	up.theSlaveEngine.stopSlaveEngine();

    	                    getFWToolWizard().setCurrentPanel("PORT_SELECTION_PANEL");
    	                    return;
    	                }
                    	
    	            //  Connection to the UPS has been established.
                    panel.setProgressValue(40f);
                    // After a successful connect, progress restarts at 40 whatever value the
                    // earlier steps set.
                    Thread.sleep(500);
                    // now we will see if firmware update is required to the ups
                    if(!up.isFirmwareUpgradeRequired() && !up.isSpecialRow)
                    {
                    	if(up.is_uLSlave_started && !up.isSpecialRow)
                    	{
                            // ups supports update, so we need to check that it is compatible too
                            panel.setJWelcomeText(Messages.getString("FWToolUPSCompatibilityPanelDscr.10"));
                            panel.setProgressValue(60f);
                            
                            Thread.sleep(500);
                            // lets do the authentication
                            panel.setProgressText(Messages.getString("FWToolUPSCompatibilityPanelDscr.2"));
                            if(up.isAuthenticationRequired)
                            {
                                if(!(up.isAuthenticationSuccessful))
        				        {
                                    FWToolApp.theLogger.debugMsg("Authentication Failed");

                                    panel.setProgressValue(100f);
                	                panel.setProgressText(Messages.getString("FWToolUPSCompatibilityPanelDscr.16"));
                	                
                                    Thread.sleep(500);            
                                    
                	            	new FWToolGenericDialog(Messages.getString("FWToolUPSCompatibilityPanelDscr.17"), null, 
                	                    0, getFWToolWizard().getDialog(), false, 0);
                	            
                                    //stop the slave
        				            if(up.theSlaveEngine != null)
        	            	    	    	up.theSlaveEngine.stopSlaveEngine();

        				            getFWToolWizard().setCurrentPanel("PORT_SELECTION_PANEL");
                                    return;
                                }

                                panel.setProgressValue(70f);
                                Thread.sleep(500);            
                            
        				        FWToolApp.theLogger.debugMsg("Authentication Successful");
                            }    
                    	}
                    	else{
                    		// ul slave is not started
                    		panel.setJWelcomeText(Messages.getString("FWToolUPSCompatibilityPanelDscr.26"));
                    		//lets display the message for a second
                    		Thread.sleep(1000);
                    		
                    		// The slave is not running, so this path ends at the final routing
                    		// without a compatibility check.
                    		panel.setProgressValue(60f);
                            panel.setProgressText(Messages.getString("FWToolUPSCompatibilityPanelDscr.3"));

                            Thread.sleep(500);
                    	}
                    }    
                    else
                    {
                        // firmware upgrade/special row is required, set the progress bar value to 60%
                        panel.setJWelcomeText(Messages.getString("FWToolUPSCompatibilityPanelDscr.10"));
                        panel.setProgressValue(60f);
                        
                        Thread.sleep(500);
                    }
                }
                 
                // firmware upgrade  is required then add to new panel
                if(up.isFirmwareUpgradeRequired() || up.isSpecialRow)
                {
                    // set the next panel as the Firmware Selection panel
                    panel.setProgressValue(100f);
                    // Both the upgrade case and the special-row case lead to Firmware Selection.
                    panel.setJWelcomeText(Messages.getString("FWToolUPSCompatibilityPanelDscr.28"));
                    
                    Thread.sleep(500);
                    
                    getFWToolWizard().setCurrentPanel("FIRMWARE_SELECTION_PANEL");
                }
                // proceed to next only if the ul slave is running
                else if(up.is_uLSlave_started && !up.isSpecialRow)
                {
                    // The compatibility check moves progress 80, 90, 100 before Firmware Details
                    // is shown.
                    panel.setJWelcomeText(Messages.getString("FWToolUPSCompatibilityPanelDscr.29"));
                    panel.setProgressValue(80f);
                    panel.setProgressText(Messages.getString("FWToolUPSCompatibilityPanelDscr.8"));
                    
                    Thread.sleep(500);
                    
                        try
                        {
                            // An incompatible device leaves the wizard on this panel at 80%. Only
                            // DeviceNotSupportedException leads to the Not Supported panel.
                            if(!up.isCompatible())
                            {
                                //  not compatible, stay on this panel
                            	return;    
                            }
                            panel.setProgressValue(90f);
                            
                            Thread.sleep(500);
                    
                            //  device firmware is compatible, continue to the Firmware Details panel
                            panel.setProgressValue(100f);
                            panel.setJWelcomeText(Messages.getString("FWToolUPSCompatibilityPanelDscr.28"));
                            
                            Thread.sleep(500);
                    
                            getFWToolWizard().setCurrentPanel("FIRMWARE_DETAILS_PANEL");
                            
                        }
                        catch (DeviceNotSupportedException ex)
                        {
                            panel.setProgressValue(100f);
                            
                            Thread.sleep(500);
                    
                            getFWToolWizard().setCurrentPanel("FIRMWARE_NOT_SUPPORTED_PANEL");
                        }
                
                }
                }
                catch (InterruptedException e)
                {
                    // An interrupt resets progress to 0, returns to port selection, stops the
                    // slave engine and leaves Cancel enabled.
                    panel.setProgressValue(0f);
                    panel.setProgressText(Messages.getString("FWToolUPSCompatibilityPanelDscr.9"));
                    
                    getFWToolWizard().setCurrentPanel("PORT_SELECTION_PANEL");                    
                    
                    //  stop the slave engine
                    if(up.theSlaveEngine != null)
                    	up.theSlaveEngine.stopSlaveEngine();
                    
                    getFWToolWizard().setCancelButtonEnabled(true);
                }
            }
        };
        // displayingPanel returns at once, and the wizard is moved on later from the worker
        // thread.
        t.start();        
    }

    
    /** 
     * @see com.obmenix.microlink.fwtool.gui.FWToolWizardPanelDescriptor#aboutToHidePanel()
     * Overriding 
     * 1. removes the FWToolUPSCompatibilityPanel as the progress listener to the Serial/USB 
     * Adpater   
     */    
    public void aboutToHidePanel()
    {
        // remove ourself as progress listener
        up.removeProgressListener(panel);
    }
   
    
    /**
     * Returns false when the slave is not running, when no data is returned, or when the value is
     * not exactly two bytes long. With no data, retStr stays "0", giving one byte, so the result
     * is false.
     */
    private boolean isExternalBatteryConnected()
    {
        String retStr="0";
        int externalbattery=0;

        if(up.is_uLSlave_started) {
            // The value is read as chars and turned into bytes with the platform default charset
            // before it is parsed.
            char[] batterySetting = up.getData("2:4.5.1F");
            if (batterySetting != null) {
                retStr = new String (batterySetting);
            }
            
            UtilType.byteArrayToHexString(retStr.getBytes());
                   byte[] bytes = retStr.getBytes();    
             
                   // Only a two-byte value is parsed. Any other length leaves externalbattery at
                   // 0.
                   if(bytes.length==2) {
                   externalbattery= UtilType.unsignedTwoByteArrayToInt(bytes);
                   FWToolApp.theLogger.debugMsg("Value for External Battery Setting:"+ externalbattery);
               } 
                   // Any non-zero parsed value counts as connected.
                   if(externalbattery!=0) {
                FWToolApp.theLogger.debugMsg("External battery is connected");
                return true;
                
                   } else {
                       FWToolApp.theLogger.debugMsg("External battery is not connected");                 
                       return false;
                   }
        } else {
            return false;
        }
    }
    
 }
