/*
 * Wizard step that shows RemoveFrontPanel and, when Next is pressed, reads a status value from the
 * serial connection to pick the id of the following screen. If the device session is not started
 * it goes straight to the disconnect-utility-power step. Otherwise bit 0 of the status decides
 * between that step and a retry of this one.
 */
package com.obmenix.microlink.fwtool.panel.cadillac;

import com.obmenix.microlink.fwtool.FWToolApp;
import com.obmenix.microlink.fwtool.common.AdapterFactory;
import com.obmenix.microlink.fwtool.common.UPSConnection;
import com.obmenix.microlink.fwtool.common.UtilType;
import com.obmenix.microlink.fwtool.gui.FWToolWizardPanelDescriptor;

import java.nio.charset.StandardCharsets;

/**
 * The Panel Descriptor for the Remove Front Panel screen.
 */
public class RemoveFrontPanelDscr extends FWToolWizardPanelDescriptor
{
    public static final String IDENTIFIER = "CADILLAC_REMOVE_FRONT_PANEL";

    /* UI controls are represented as class variables */
    RemoveFrontPanel panel;
    UPSConnection up = AdapterFactory.getSerialAdapter();

    public RemoveFrontPanelDscr()
    {
       
        panel = new RemoveFrontPanel();
        setPanelDescriptorIdentifier(IDENTIFIER);
        setPanelComponent(panel);
    }

   
    public Object getNextPanelDescriptor()
    {
    	
    	String batteryValue = "0";
    	int batteryStatus = 0;
    	final int kBatteryMissingMask = 0x0001;
        // The status stays 0 unless a reply is read and it is exactly two bytes long. A null reply
        // (kept as "0", one byte) or any other length therefore leads to the retry screen.
        if(up.is_uLSlave_started)
        {
           char[] batterySetting = up.getData("2:4.34");
           if( batterySetting != null)
           {
               batteryValue = new String(batterySetting);
               
           }
           
           UtilType.byteArrayToHexString(batteryValue.getBytes());
           // ISO-8859-1 maps each char from 0 to 255 to one byte of the same value, so the two
           // chars of the reply become the two raw bytes.
           byte[] bytearray = batteryValue.getBytes(StandardCharsets.ISO_8859_1);
           
           if(bytearray.length == 2)
           {
               batteryStatus = UtilType.unsignedTwoByteArrayToInt(bytearray);
               
           }
           
          // Example: a status of 0x0003 masked with 0x0001 gives 1, so the battery counts as not
          // connected; 0x0002 gives 0 and the user is sent to retry.
          if( ((batteryStatus & kBatteryMissingMask)!= 0) )
          {
              FWToolApp.theLogger.debugMsg("Internal battery is not connected");
              return "CADILLAC_DISCONNECT_UTILITY_POWER";
          }
          else
          {
              FWToolApp.theLogger.debugMsg("Internal battery is still connected");
              return "CADILLAC_RETRY_REMOVE_FRONT_PANEL";
          }
           
        }
        else
        {
            return "CADILLAC_DISCONNECT_UTILITY_POWER";
        }
    }

    
    public Object getBackPanelDescriptor()
    {
        return null;
    }

    public void aboutToDisplayPanel()
    {
        getFWToolWizard().setNextFinishButtonEnabled(true);
        getFWToolWizard().setBackButtonEnabled(false);
        getFWToolWizard().setCancelButtonEnabled(true);
    }
  
}
