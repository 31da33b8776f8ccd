/*
 * Shows the progress of a firmware upgrade and polls the UPS until that upgrade ends.
 * aboutToDisplayPanel resets the bar and disables the wizard buttons. displayingPanel then starts
 * a background thread, which may restart the slave engine, wait on a status value and send a
 * transfer command. The thread then loops, reading MicroLinkSlaveHSM.progressValue to drive the
 * bar and finally switching the wizard to a completion or failure panel. aboutToHidePanel stops
 * the thread through the shared stopPolling flag and by interrupting it.
 */
package com.obmenix.microlink.fwtool.panel;

import com.obmenix.microlink.fwtool.FWToolApp;
import com.obmenix.microlink.fwtool.common.AdapterFactory;
import com.obmenix.microlink.fwtool.common.Messages;
import com.obmenix.microlink.fwtool.common.UPSConnection;
import com.obmenix.microlink.fwtool.common.USBConnection;
import com.obmenix.microlink.fwtool.common.UtilType;
import com.obmenix.microlink.fwtool.gui.FWToolWizardPanelDescriptor;
import com.obmenix.microlink.fwtool.microlinkengine.MicroLinkSlaveHSM;
import com.obmenix.microlink.fwtool.microlinkengine.Usage;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Descriptor for the panel that polls the UPS until the firmware upgrade completes.
 * 
 */
public class FWToolUpgradeCompletePollingPanelDscr extends FWToolWizardPanelDescriptor {
	public static final String IDENTIFIER = "UPGRADE_COMPLETE_POLLING_PANEL"; //$NON-NLS-1$
	FWToolUpgradeCompletePollingPanel panel;
	UPSConnection up  = AdapterFactory.getSerialAdapter();
	/**
	 * Set only by aboutToHidePanel; the polling thread checks it on every loop pass and once more
	 * before choosing the final panel, so once it is set no final panel switch is made.
	 */
	final AtomicBoolean stopPolling=new AtomicBoolean(false);

	/**
	 * Created anew on each displayingPanel call; aboutToHidePanel interrupts it so that a pending
	 * sleep ends at once.
	 */
	private Thread t; 

	public FWToolUpgradeCompletePollingPanelDscr() {
		panel = new FWToolUpgradeCompletePollingPanel();
		setPanelDescriptorIdentifier(IDENTIFIER);
		setPanelComponent(panel);
	}

	public Object getNextPanelDescriptor() {

		return FINISH;
	}

	public Object getBackPanelDescriptor() {
		return null;
	}

	/**
	 * All three wizard buttons stay disabled while the thread runs; only the thread re-enables
	 * Next, and only when the device id is not 5008.
	 */
	public void aboutToDisplayPanel() {    


		panel.setProgressValue(0);
		panel.setProgressBarVisibility(false);
		getFWToolWizard().setNextFinishButtonText(Messages.getString("FWToolUpgradeCompletePollingPanel.Next"));//$NON-NLS-1$
		FWToolApp.theLogger.debugMsg("microlink_id.."+up.kMicrolinkId); //$NON-NLS-1$
	
		if(UtilType.getDeviceId() == 5008){
			panel.setWarningText(Messages.getString("FWToolUpgradeCompletePollingPanel.1.1")); //$NON-NLS-1$
		} else {
		panel.setWarningText(Messages.getString("FWToolUpgradeCompletePollingPanel.1"));  //$NON-NLS-1$
		}
		getFWToolWizard().setNextFinishButtonEnabled(false);
		getFWToolWizard().setBackButtonEnabled(false);
		getFWToolWizard().setCancelButtonEnabled(false);

	}



	@Override
	public void displayingPanel() {
		// The work runs off the calling thread because it sleeps for many seconds at a time.
		t = new Thread("Poll Status") { //$NON-NLS-1$
			public void run() {
				FWToolApp.theLogger.debugMsg("Starting to Poll Status");//$NON-NLS-1$

				Double progressP=1.0;
				int progressC=0;
				// counter counts consecutive polls whose progress did not change, and it is
				// compared against counterLimit. CounterC counts attempts to start the slave
				// engine, up to six.
				int counter = 0 ;
				int counterLimit =15;
				int CounterC=0;
				int preProgressC=0;
				ArrayList<String> serialPorts = new ArrayList<String>();
				serialPorts.add(up.getkSerialPort());

				boolean started=false;
				boolean updateSucces = false;
				boolean firstAttempt=false;
				
				
				try{
					// Fixed 9 s start-up delay; any exception, including an interrupt, is ignored.
					Thread.sleep(9000);
				}catch(Exception e){}

				// The start-up and transfer step runs only if no progress has been seen yet.
				if(MicroLinkSlaveHSM.progressValue == 0)
				{
					
					
					Usage transfertomastercommand=null;

					// Up to six attempts. After each one that does not throw, the loop sleeps 20
					// s, so this step can take about two minutes.
					while(!started && CounterC<6) {

						CounterC++;
						FWToolApp.theLogger.debugMsg("slaveWaitCount : "+CounterC);//$NON-NLS-1$
						try {
							if(up instanceof USBConnection){								
								((USBConnection)up).reInitUSBDeviceafterclosing();                               
								started = ((USBConnection)up).initSlaveEngine(serialPorts);
							}
							else{
								started = up.initSlaveEngine(serialPorts);
							}
							Thread.sleep(20000);
						} catch (Exception e) {}

					}

					int kValidatingMask = 0x8000;//binary	1000 0000 0000 0000
					int kCommandResultStatus = 0;
					//Getting the complete bit info


					if(up.isUpdateWithOutputOnSupported()){// UPS Output ON conditiion
						FWToolApp.theLogger.debugMsg("PollingPanel update with o/p On support");
						char[] result;	                
						// A null reply becomes an empty string, which gives an empty byte array
						// for the conversion.
						result =up.getData("2:4.8.3D");

						String ret="";
						if(result!=null)
						{
							ret = new String(result);
						}
						// ISO_8859_1 maps each char from 0 to 255 onto one byte, so the raw reply
						// bytes pass through unchanged.
						byte arr[] = ret.getBytes(StandardCharsets.ISO_8859_1);

						String str = UtilType.byteArrayToHexString(ret.getBytes());
						kCommandResultStatus = UtilType.unsignedByteArrayToInt(arr);
						boolean retVal = false;
						retVal = ((kCommandResultStatus | kValidatingMask) != 0);


						FWToolApp.theLogger.debugMsg("kCommandResultStatus before while :"+kCommandResultStatus);
						// Re-reads the status once a second for as long as it equals 16128; this
						// loop has no attempt limit.
						while(kCommandResultStatus == 16128){

							try {

								Thread.sleep(1000);
							} catch (InterruptedException e) {
							}


							result =up.getData("2:4.8.3D");

							ret="";
							if(result!=null)
							{
								ret = new String(result);
							}
							byte barr[] = ret.getBytes(StandardCharsets.ISO_8859_1);

							String strstr = UtilType.byteArrayToHexString(ret.getBytes());
							kCommandResultStatus = UtilType.unsignedByteArrayToInt(barr);
							retVal = ((kCommandResultStatus | kValidatingMask) != 0);


						}
						FWToolApp.theLogger.debugMsg("kCommandResultStatus after while :"+kCommandResultStatus);
						

						// Transfer to master command
						char []cData = new char[2];
						// cData[0] keeps its default 0, so the payload is the two chars 0 and 32.
						cData[1]=32;
						transfertomastercommand = up.getUsage("2:4.8.3C");
						// The transfer command is written only when the output is not running from
						// battery; otherwise, or if the write fails, the failure panel is shown.
						if(!up.isUPSOutputOnFromBattery())
						{

							if (!up.writeData(transfertomastercommand, cData))
							{
								FWToolApp.theLogger.errorMsg("UPS upgrade from file system failed!"); //$NON-NLS-1$
								getFWToolWizard().setCurrentPanel("NO_FIRMWARE_PANEL");	
							}
						}
						else{
							FWToolApp.theLogger.errorMsg("UPS upgrade Fail due to UPS Output on from battery");
							getFWToolWizard().setCurrentPanel("NO_FIRMWARE_PANEL");
						}





					}

				}
				
				if(UtilType.getDeviceId() != 5008){
					getFWToolWizard().setNextFinishButtonEnabled(true); 
				}

				long nextWait=2000;

				// Ends when stopped or when progressC reaches 99 or more, whether that comes from
				// the device's progress or from the +1 steps in the catch block.
				while(!stopPolling.get() && progressC< 99)
				{

					try {

						FWToolApp.theLogger.debugMsg("Polling");//$NON-NLS-1$
						FWToolApp.theLogger.debugMsg("progress:"+MicroLinkSlaveHSM.progressValue);//$NON-NLS-1$
						if(preProgressC <= progressC)
							panel.setProgressValue(progressC);
						preProgressC = progressC;
						Thread.sleep(nextWait);

						// The engine is reconnected on every pass; USB connections are
						// reinitialised first.
						if(up instanceof USBConnection){
							((USBConnection)up).reInitUSBDeviceafterclosing();
							Thread.sleep(2000);
							started = ((USBConnection)up).initSlaveEngine(serialPorts);  

						}
						else{
							started = up.initSlaveEngine(serialPorts);

						}
						Thread.sleep(2000);
						FWToolApp.theLogger.debugMsg("MicroLinkSlaveHSM.progressValue.."+MicroLinkSlaveHSM.progressValue+"  "+"counter : "+counter);

						if(preProgressC != 0)
						{
							if(preProgressC == MicroLinkSlaveHSM.progressValue )
							{
								counter++;
								// Fires on the 16th unchanged poll in a row. The bar is then
								// filled in steps of 10 and capped, e.g. 45, 55, …, 95, then 105
								// capped to 100.
								if(counter > counterLimit)
								{
									// progress has stalled too long: fill the bar and finish

									while(progressC< 100)
									{
										progressC +=10;
										if(progressC> 100)
										{
											progressC=100;
										}
										panel.setProgressValue(progressC);
									}
									getFWToolWizard().setCurrentPanel("UPGRADE_COMPLETE_PANEL");


								}

							}
							else 
							{
								counter =0;
							}

							// A drop back to 0 after more than 95 is treated as completion.
							if(preProgressC >95 && MicroLinkSlaveHSM.progressValue == 0)
							{

								getFWToolWizard().setCurrentPanel("UPGRADE_COMPLETE_PANEL");

							}

						}

						else {
							FWToolApp.theLogger.debugMsg("preprogress:"+preProgressC+"..counter.."+counter);

							if(preProgressC == MicroLinkSlaveHSM.progressValue )
							{
								counter++;
								if(counter > counterLimit)
								{
									// progress has stalled too long: fill the bar and finish
									while(progressC< 100 )
									{
										// In this branch progressC is 0, so the steps reach
										// exactly 100 and need no cap.
										progressC +=10;
										panel.setProgressValue(progressC);
									}
									getFWToolWizard().setCurrentPanel("UPGRADE_COMPLETE_PANEL");

								}
							}
							else
							{
								counter =0;
							} 

						}

						progressC = MicroLinkSlaveHSM.progressValue;
						
						
						// When updates are not applied as they arrive, the loop waits 20 s and
						// then asks the device whether the update is installed; otherwise it
						// counts the update as a success.
						if(started){
							if(!up.isUpdateAsArrives()){
								Thread.sleep(20000);

								updateSucces = up.isFileSystemUpdateInstalled();
								if(firstAttempt){
									// the check after a failed one decides as the device reports
									FWToolApp.theLogger.debugMsg("Install checked again: " + updateSucces);
								}
							}
							else{
								progressP=100.00;
								updateSucces = true;

							}
						}
						
						
						up.theSlaveEngine.stopSlaveEngine();
						
						// Only the first failed check closes the USB device; later failures skip
						// this.
						if(!firstAttempt && !updateSucces){
							if(up instanceof USBConnection){
								((USBConnection)up).closeUSBDevice();
							}
							firstAttempt=true;
						}



					}
					catch (Throwable t) { 
						// Any Throwable, including the interrupt from aboutToHidePanel, ends up
						// here. Adding 1 guarantees the loop ends: from 0, 99 failing passes in a
						// row reach the limit.
						FWToolApp.theLogger.debugMsg("Caught a throwable trying to initiate the microlink slave:"+t.getMessage());   
						progressP=progressP+1;
						progressC=progressC+1;
					}						
					
					
					

				}

				if(!stopPolling.get())
				{		

					// Success needs both a started engine and a confirmed update from the last
					// pass.
					if(started && updateSucces){
						FWToolApp.theLogger.debugMsg("UPS upgrade from file system applied."); //$NON-NLS-1$

						getFWToolWizard().setCurrentPanel("UPGRADE_COMPLETE_PANEL");

					}
					else{
						FWToolApp.theLogger.errorMsg("UPS upgrade from file system failed!"); //$NON-NLS-1$
						getFWToolWizard().setCurrentPanel("NO_FIRMWARE_PANEL");

					}


				}
				FWToolApp.theLogger.debugMsg("Stopping Polling Status");//$NON-NLS-1$
			}


		};
		t.start(); 
	}


	/**
	 * The flag is set before the interrupt, so the woken thread sees it and exits without
	 * switching panels.
	 */
	public void aboutToHidePanel() {
		FWToolApp.theLogger.debugMsg("aboutToHidePanel UPGRADE_COMPLETE_POLLING_PANEL");//$NON-NLS-1$
		stopPolling.set(true);
		t.interrupt();
	}
}
