/*
 * Drives a UPS over USB into boot loader mode with a table-driven state machine, and reports true
 * once the device has sent interrupt traffic. runStateMachine polls in a loop. Each pass
 * re-initialises the USB device and reads a packet when boot loader usages are present. In INIT or
 * PENDING it also reads the file-transfer status usage, and it turns each reading or expired wait
 * into an Event. sendEventToStateMachine looks up the next state, then runs the old state's exit
 * action and the new state's entry action, which write command bits or open a Retry/Cancel dialog
 * whose answer feeds another event back in.
 */
package com.obmenix.microlink.fwtool.common;

import com.obmenix.microlink.fwtool.FWToolApp;
import com.obmenix.microlink.fwtool.panel.FWToolUpgradeStatusPanel;

public class USBBootLoaderActivation
{
	// time in milliseconds to wait in between checking
	// our request to flip to BLM has been accepted
	private final static int kReadStatusInterval = 1000;
	
	// The most amount of time, in milliseconds to wait for a response
	private final static int kMaxStatusPending = 20000;
	
	// time to wait in between checking for device enumeration
	private final static int kEnumerationCheckInterval = 1000;
	
	// how long are we willing to wait for device re-enumeration
	private final static int kMaxEnumerationCheckPeriod = 20000;

	//these bits are set when writing the status register
	private final static int kAbortUsbFileXferBit = 0x01;
	/**
	 * Written as a decimal string by writeAPCFileTransferToMasterCommand, never combined with the
	 * abort bit.
	 */
	private final static int kStartUsbFileXferBit = 0x02;
	
	//These bits are set by the UPS to indicate it's status
	private final static int kUsbFileXferStatusInvalid = (0xFFFFFFFF);
	/**
	 * The status switch in runStateMachine matches whole values, so a reading with several of
	 * these bits set, such as 0x03, only reaches its default branch and is logged.
	 */
	private final static int kUsbFileXferStatusPendingBit = 0x01;
	private final static int kUsbFileXferStatusReadyBit = 0x02;
	private final static int kUsbFileXferStatusRefusedBit = 0x10;
	
	/**
	 * Row is Event ordinal, column is state ordinal; five columns, so a state whose ordinal is 5
	 * or more throws out of range, and that throw is caught in sendEventToStateMachine.
	 */
	private UsbBootloaderActivationState theStateTransitionArray[][];
	private UsbBootloaderActivationState theCurrentState;
	private USBConnection theUsbConnection;
	private FWToolUpgradeStatusPanel theFWToolUpgradeStatusPanel;
	
	/**
	 * Both counters grow by one status interval per polling pass and are reset only when their
	 * timeout event fires, not on other state changes.
	 */
	private int theWaitingForReadyStatusTime;
	private int theWaitingForEnumerationTime;
	private boolean theIsFinished;
	/**
	 * Becomes the result of runStateMachine; it is set only when INT_TRAFFIC actually causes an
	 * entry into a new state.
	 */
	private boolean theInterruptTrafficReceived;
	
	public USBBootLoaderActivation(FWToolUpgradeStatusPanel anUpgradeStatusPanel, UsbBootloaderActivationState anInitState)
	{
		// The transition table's entry actions do not run for this starting state; runStateMachine
		// repeats the INIT work itself before polling.
		theCurrentState =UsbBootloaderActivationState.INIT;
		theWaitingForReadyStatusTime = 0;
		theWaitingForEnumerationTime = 0;
		
		theIsFinished = false;
		theInterruptTrafficReceived = false;
		
		theStateTransitionArray = new UsbBootloaderActivationState[][] {
				//rows indexed by Event, columns by the current state's ordinal		 //Events:
				{ UsbBootloaderActivationState.PENDING, UsbBootloaderActivationState.PENDING, UsbBootloaderActivationState.INVALID, UsbBootloaderActivationState.INVALID, UsbBootloaderActivationState.FINISH }, 	//STATUS_PENDING
				{ UsbBootloaderActivationState.WAIT_FOR_INT_TRAFFIC, UsbBootloaderActivationState.WAIT_FOR_INT_TRAFFIC, UsbBootloaderActivationState.INVALID, UsbBootloaderActivationState.INVALID, UsbBootloaderActivationState.FINISH }, 	//STATUS_READY
				{ UsbBootloaderActivationState.WAIT_FOR_DIALOG, UsbBootloaderActivationState.PENDING, UsbBootloaderActivationState.INVALID, UsbBootloaderActivationState.INVALID, UsbBootloaderActivationState.FINISH }, 	//STATUS_REFUSED
				{ UsbBootloaderActivationState.WAIT_FOR_DIALOG, UsbBootloaderActivationState.WAIT_FOR_DIALOG , UsbBootloaderActivationState.INVALID, UsbBootloaderActivationState.INVALID, UsbBootloaderActivationState.INVALID }, 	//STATUS__CHNG_TIMEOUT
				{ UsbBootloaderActivationState.INVALID, UsbBootloaderActivationState.INVALID, UsbBootloaderActivationState.WAIT_FOR_DIALOG, UsbBootloaderActivationState.INVALID, UsbBootloaderActivationState.FINISH }, 	//ENUMERATION_TIMEOUT
				{ UsbBootloaderActivationState.FINISH, UsbBootloaderActivationState.FINISH, UsbBootloaderActivationState.FINISH, UsbBootloaderActivationState.FINISH, UsbBootloaderActivationState.FINISH },	//INT_TRAFFIC
				{ UsbBootloaderActivationState.INVALID, UsbBootloaderActivationState.INVALID, UsbBootloaderActivationState.INVALID, UsbBootloaderActivationState.INIT, UsbBootloaderActivationState.FINISH },	//RETRY_SELECTED
				{ UsbBootloaderActivationState.INVALID, UsbBootloaderActivationState.INVALID, UsbBootloaderActivationState.INVALID, UsbBootloaderActivationState.FINISH, UsbBootloaderActivationState.FINISH }	//EXIT_SELECTED
			};
		
		theFWToolUpgradeStatusPanel = anUpgradeStatusPanel;

		if(anInitState!=null)
			theCurrentState =anInitState;
		
		// Any adapter that is not a USBConnection leaves theUsbConnection null; the read and write
		// helpers then return -1 or false.
		UPSConnection ups_connection = AdapterFactory.getSerialAdapter();
		if(ups_connection instanceof USBConnection)
			theUsbConnection = (USBConnection) ups_connection;
		
	}
	
	//============================= State Machine =============================
	private enum Event
	{
		STATUS_PENDING, 	// pending by device
		STATUS_READY, 		// UPS is ready
		STATUS_REFUSED, 	// UPS refused
		STATUS__CHNG_TIMEOUT, 	// UPS timeouted
		ENUMERATION_TIMEOUT, // Device enumeration Timeout
		INT_TRAFFIC, 		//UPS is in USB Boot Loader Mode
		RETRY_SELECTED, 	//Retry selected from the Modal Dialog
		EXIT_SELECTED	 	//Exit selected from the Modal Dialog
	};
	
	
	private void sendEventToStateMachine(Event anEvent)
	{
		UsbBootloaderActivationState new_state = theCurrentState;
		try
		{
			// A lookup that throws leaves new_state equal to the current state, so the event is
			// ignored.
			new_state = theStateTransitionArray[anEvent.ordinal()][theCurrentState.ordinal()];
			
			FWToolApp.theLogger.debugMsg(String.format("sendEventToStateMachine(%s) - state: %s --> state: %s",
					anEvent, theCurrentState, new_state));
			
		}
		catch(Exception e)
		{
			FWToolApp.theLogger.errorMsg("sendEventToStateMachine() - Exception; "+e);
		}
		
		// INVALID marks an event that has no meaning in the current state, and a same-state result
		// runs no actions.
		if(new_state != UsbBootloaderActivationState.INVALID)
		{
			if(new_state != theCurrentState)
			{
				UsbBootloaderActivationState previous_state  = theCurrentState;
				// The state is updated before the actions because the WAIT_FOR_DIALOG entry action
				// sends a further event, and that nested lookup must start from the new state.
				theCurrentState = new_state;
				performStateExitAction(previous_state, anEvent);
				performStateEntryAction(new_state, anEvent);
			}
		}
	}
	
	
	private void performStateEntryAction(UsbBootloaderActivationState aNewState, Event anEvent)
	{
		int answer=0;
		
		switch(aNewState)
		{
			case INIT:
				
				theUsbConnection.reInitUSBDevice();
				
				writeAPCFileTransferToMasterCommand(kStartUsbFileXferBit);
				break;
						
			case WAIT_FOR_DIALOG:
								
				// Blocks the polling loop until the user answers.
				answer = new FWToolModalGenericDialog(Messages.getString("USBBootloaderActivationFailure"),
														null, 0, new String[] {"Retry","Cancel"}, null, 0).show();
								
				// Index 1 is "Cancel"; any other answer, including a closed dialog if it yields
				// another value, counts as Retry.
				if(answer==1)	
					sendEventToStateMachine(Event.EXIT_SELECTED);
				else
					sendEventToStateMachine(Event.RETRY_SELECTED);
				
				break;

		}
		// Runs after the switch, so it also applies when entering FINISH from any state.
		if(anEvent == Event.INT_TRAFFIC)
			theInterruptTrafficReceived =true;
	}
	
	private void performStateExitAction(UsbBootloaderActivationState aCurrentState, Event anEvent)
	{
		switch(aCurrentState)
		{
			case WAIT_FOR_INT_TRAFFIC:
				if(anEvent == Event.INT_TRAFFIC)
					FWToolApp.theLogger.debugMsg("device is sending Interrupt traffic, attempting XMODEM transfer...");
				break;
				
			case WAIT_FOR_DIALOG: 							

				// Leaving the dialog state clears the request, either before INIT writes the start
				// bit again or before finishing.
				writeAPCFileTransferToMasterCommand(kAbortUsbFileXferBit);
				break;		
							
		}
	}
					
	//Run through the state machine until BLM is active, return true on success
	public boolean runStateMachine()
	{
		boolean result =false;
		
		updateProgressBar(0, Messages.getString("FWToolUPSCompatibilityPanelDscr.1"));
		
		FWToolApp.theLogger.debugMsg("Current State = "+theCurrentState);
		
		// Mirrors the INIT entry action, because constructing in INIT performs no entry action.
		theUsbConnection.reInitUSBDevice();
		writeAPCFileTransferToMasterCommand(kStartUsbFileXferBit);
		
		// Only a transition into FINISH ends this loop, either through INT_TRAFFIC or through an
		// exit chosen in the dialog.
		while(!theIsFinished)
		{
			if(theCurrentState == UsbBootloaderActivationState.FINISH)
			{
				theIsFinished = true;
				result =theInterruptTrafficReceived;
				break;
			}
			
			// Re-initialising on every pass lets the device be seen again after it re-enumerates
			// in boot loader mode.
			theUsbConnection.reInitUSBDevice();
			FWToolApp.theLogger.debugMsg("about to look for data");
		
			if(theUsbConnection.areUsbBootLoaderUsagesPresent())
			{
				java.nio.ByteBuffer data = theUsbConnection.readUSBpacket();
				if(data!=null)
				{
					FWToolApp.theLogger.debugMsg("INTERRUPT traffic!");
					sendEventToStateMachine(Event.INT_TRAFFIC);
				}
				else		
					FWToolApp.theLogger.debugMsg("no data read");
			}
			else
			{
				if(theCurrentState == UsbBootloaderActivationState.WAIT_FOR_INT_TRAFFIC)
					FWToolApp.theLogger.debugMsg("Checking if device is in BLM");
			}
		
			// Status is polled only while the start request is unanswered; WAIT_FOR_INT_TRAFFIC
			// instead waits for enumeration below.
			if(theCurrentState == UsbBootloaderActivationState.INIT || theCurrentState == UsbBootloaderActivationState.PENDING)
			{	
				int status = readAPCFileTransferToMasterStatus();	
				
				FWToolApp.theLogger.debugMsg("readAPCFileTransferToMasterStatus() - Status = "+status);

				switch(status)
				{
					// 0xFFFFFFFF equals -1 as an int, the value readAPCFileTransferToMasterStatus
					// returns on failure, so unreadable status is silently skipped.
					case kUsbFileXferStatusInvalid:
						break;
					case kUsbFileXferStatusPendingBit:
						sendEventToStateMachine(Event.STATUS_PENDING);
						break;
					case kUsbFileXferStatusReadyBit:
						sendEventToStateMachine(Event.STATUS_READY);
						break;
					case kUsbFileXferStatusRefusedBit:
						sendEventToStateMachine(Event.STATUS_REFUSED);
						break;
					default:									
						FWToolApp.theLogger.debugMsg("switchToBootloaderMode() - Status = "+status);
						break;
				}

				sleep(kReadStatusInterval);
				theWaitingForReadyStatusTime += kReadStatusInterval;
				
				// With 1000 ms per pass, the 21st pass reaches 21000 > 20000 and fires the
				// timeout; the reset lets a retried INIT wait the full period again.
				if (theWaitingForReadyStatusTime > kMaxStatusPending)
				{
					sendEventToStateMachine(Event.STATUS__CHNG_TIMEOUT);
					theWaitingForReadyStatusTime =0;
				}
			}
			else if(theCurrentState == UsbBootloaderActivationState.WAIT_FOR_INT_TRAFFIC)
			{
				FWToolApp.theLogger.debugMsg("Check Enumeration Time Out");
				sleep(kReadStatusInterval);
				// Advances by the status interval, 1000 ms, so the enumeration timeout also fires
				// on the 21st pass in this state.
				theWaitingForEnumerationTime += kReadStatusInterval;
				
				FWToolApp.theLogger.debugMsg("We have now waited:"+theWaitingForEnumerationTime);
				if (theWaitingForEnumerationTime > kMaxEnumerationCheckPeriod)
				{
					FWToolApp.theLogger.debugMsg("USB Enumeration Timeout");
					sendEventToStateMachine(Event.ENUMERATION_TIMEOUT);
					theWaitingForEnumerationTime =0;
				}
			}	
		}
		return result;
	}
	
	public static void main ( String args[] )
	{
		//Set up for debugging
		FWToolApp.theLogger = new Logger(false, true, true, false);
		
		// Only the constructor runs here, leaving the state at INIT with no panel.
		new USBBootLoaderActivation(null,null);
	}
	
	private int readAPCFileTransferToMasterStatus()
	{
		// -1 is returned when there is no connection, no usage value, or a non-Integer value,
		// whose cast fails and is caught.
		int result = -1;
				
		if (theUsbConnection != null)
		{
			Object usageValue = theUsbConnection.getUSBUsage(USBConnection.kAPCFileTransferToMasterStatus, USBConnection.kTypeBitmask);
			if (null != usageValue)
			{
				try
				{				
					result = ((Integer)usageValue).intValue();
				}
				catch ( Exception e )
				{
					FWToolApp.theLogger.debugMsg("Exception in readAPCFileTransferToMasterStatus: " + e);	
				}
			}
		}
		
		return result;	
	}
	
	private boolean writeAPCFileTransferToMasterCommand( int anAPCFileTransferToMasterCommandBit )
	{
		boolean result =false;
				
		if (theUsbConnection != null)
		{
			// The bit is sent as its decimal text, for example 2 becomes "2", as a plain value
			// rather than a bitmask.
			result = theUsbConnection.setUSBUsage(USBConnection.kAPCFileTransferToMasterCommand,String.valueOf(anAPCFileTransferToMasterCommandBit),USBConnection.kTypeValue);											
			FWToolApp.theLogger.debugMsg(String.format("writeAPCFileTransferToMasterCommand(%d) - returns: %b", anAPCFileTransferToMasterCommandBit, result));			
		}		
		else
			FWToolApp.theLogger.debugMsg(String.format("writeAPCFileTransferToMasterCommand(%d) - Failed", anAPCFileTransferToMasterCommandBit));
		
		return result;
	}
	
	private void sleep(int aSleepTime)
	{
		try
		{			
			Thread.sleep(aSleepTime);
		} 
		catch (InterruptedException e)
		{		
			// An interrupt ends the wait early, yet callers still add the full interval to their
			// timeout counters.
			e.printStackTrace();
		}
	}
	
	private void updateProgressBar(int aPercentage, String aProgressBarMsg)
	{
//		Tell the UUT Progress Bar we are Updating the UPS. This
//		  code lets the Progress Bar know that we have started.
		if (theFWToolUpgradeStatusPanel != null)
		{
			// A null panel, as when started from main, skips all progress updates.
			theFWToolUpgradeStatusPanel.setProgressValue( 0 );
			theFWToolUpgradeStatusPanel.setProgressText( aProgressBarMsg );
		}		
	}	
}
