/*
 * Runs a hierarchical state machine on the QF framework that talks to a UPS over MicroLink through
 * a MicroLinkTranslator. It validates row 0, collects descriptor rows into theBlob, parses them
 * into theUsageMap, authenticates when the data reads as locked, and then monitors rows while
 * pushing snapshots to the client every kUpdateInterval milliseconds. Each state's handle returns
 * null when it consumes a signal and otherwise returns its parent state, so ACTIVE catches
 * timeouts, bad rows, row 0, queued writes, resets and exit. The states share counters, the comm
 * state and the blob through fields, and the constructor blocks until the initial handler has run.
 */
package com.obmenix.microlink.fwtool.microlinkengine;

import com.obmenix.microlink.fwtool.FWToolApp;
import com.obmenix.microlink.fwtool.codingknights.qf.QActive;
import com.obmenix.microlink.fwtool.codingknights.qf.QEvent;
import com.obmenix.microlink.fwtool.codingknights.qf.QFJService;
import com.obmenix.microlink.fwtool.codingknights.qf.QState;
import com.obmenix.microlink.fwtool.codingknights.qf.QTimer;
import com.obmenix.microlink.fwtool.common.AdapterFactory;
import com.obmenix.microlink.fwtool.common.UPSConnection;
import com.obmenix.microlink.fwtool.microlinkengine.interfaces.IMicroLinkSlaveClient;
import com.obmenix.microlink.fwtool.microlinkengine.interfaces.IMicrolinkUpdate;
import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.ICommParameters;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IProtocolResourceLoader;

import java.util.Map;

/**
 * This class utilizes {@link MicroLinkTranslator} to communicate with the UPS, {@link Blob} 
 * to represent the data state of the UPS, and {@link DeviceDescriptorParser} to parse the Blob  
 * state to a name/value map of values.
 * 
 * States:
 * 
 * INITIAL - subscribes to the signals, creates the translator and moves to ACTIVE.
 * 
 * ACTIVE - top parent state. Handles stop requests, bad rows, row 0 and queued set messages.
 * 		After repeated bad rows it moves to COMM_LOST.
 * 
 * INIT - child of ACTIVE, resets the communication state on entry.
 * 
 * COMM_LOST - child of INIT, reports the disconnected state and restarts the exchange.
 * 
 * WAIT_FOR_BLOB - child of INIT, collects the device descriptor rows into the Blob.
 * 
 * AUTHENTICATE, AUTHENTICATION_SEND, AUTHENTICATION_VERIFY - authenticate with the UPS when its data is locked.
 * 
 * MONITOR - receives data rows and sends periodic updates to the client.
 * 
 * SEND_DATA - child of MONITOR, sends queued set messages row by row and checks the echoed rows.
 *
 */

public class MicroLinkSlaveHSM extends QActive {
	
	/**
	 * The initial state. Subscribes to the HSM signals, creates the translator and transitions to ACTIVE.
	 */
	private final class InitialState implements QState {
		
		/**
		 * Handles only the initial transition. The subscriptions come first because the states
		 * later publish signals such as COMM_RESET_SIG and DATA_LOCKED_SIG to themselves, and this
		 * object receives only the published signals it has subscribed to.
		 */
		public QState handle(QEvent e) {
			// only the initial (null) event is handled
			if (e != null)
				return null;
			getQFJService().subscribe(MicroLinkSlaveHSM.this, MicroLinkHSMSignals.RCV_TO_SIG);
			getQFJService().subscribe(MicroLinkSlaveHSM.this, MicroLinkHSMSignals.RCV_ROW_SIG);
			getQFJService().subscribe(MicroLinkSlaveHSM.this, MicroLinkHSMSignals.EXIT_HSM_SIG);
			getQFJService().subscribe(MicroLinkSlaveHSM.this, MicroLinkHSMSignals.UPDATE_SIG);
			getQFJService().subscribe(MicroLinkSlaveHSM.this, MicroLinkHSMSignals.RCV_ROW0_SIG);
			getQFJService().subscribe(MicroLinkSlaveHSM.this, MicroLinkHSMSignals.RCV_BADROW_SIG);
			getQFJService().subscribe(MicroLinkSlaveHSM.this, MicroLinkHSMSignals.SEND_MESSAGE_SIG);
			getQFJService().subscribe(MicroLinkSlaveHSM.this, MicroLinkHSMSignals.COMM_RESET_SIG);
			getQFJService().subscribe(MicroLinkSlaveHSM.this, MicroLinkHSMSignals.DATA_LOCKED_SIG);
			getQFJService().subscribe(MicroLinkSlaveHSM.this, MicroLinkHSMSignals.DATA_UNLOCKED_SIG);
			getQFJService().subscribe(MicroLinkSlaveHSM.this, MicroLinkHSMSignals.MESSAGE_TO_SEND_SIG);
			getQFJService().subscribe(MicroLinkSlaveHSM.this, MicroLinkHSMSignals.MESSAGE_SENT_SIG);

			try {
				theMicroLinkTranslator = new MicroLinkTranslator(getQFJService(), theCommParameters, thePermanentStorage, theComponentId, theResourceLoader);
				theCommState = IMicrolinkUpdate.kCommStateUnknown;
				// Starts at -1 so that the first increment in WAIT_FOR_BLOB compares -1 and leaves
				// the counter at 0; see the threshold check there.
				theInitResets = -1;
				initTrans(theActiveState);
				// Sets the flag under this object's monitor and wakes waitForActive, which is
				// holding the constructor.
				synchronized (MicroLinkSlaveHSM.this) {
					theInitedFlag = true;
					MicroLinkSlaveHSM.this.notifyAll();
				}		
				return null;
			} catch (Exception ex) {
				FWToolApp.theLogger.infoMsg("Exception creating MicroLinkTranslator. State remains in InitialState. " + ex.toString());
				// On failure the translator stays null. The flag is still set so the constructor
				// stops waiting and throws IllegalStateException instead of blocking.
				stop();
				synchronized (MicroLinkSlaveHSM.this) {
					theInitedFlag = true;
					MicroLinkSlaveHSM.this.notifyAll();
				}
				return null;
			}
		  }
		
		public String toString() {
			return "INITIAL";
		}
	}
	/**
	 * ACTIVE is the parent state for the HSM;
	 * it handles the stop request, bad rows, row 0 and queued set messages.
	 * After repeated bad rows it sends a signal to move to the COMM_LOST state.
	 */
	private final class ActiveState implements QState {
		/**
		 * This is the top of the hierarchy: signals that no child consumed arrive here, and any
		 * signal not listed is passed on to TOP.
		 */
		public QState handle(QEvent e) {
			int sig = e.getSignal();
			if (sig > 1)
				FWToolApp.theLogger.infoMsg(printSignal(toString(), sig));
			else if (sig == 2 || sig == 3)
				FWToolApp.theLogger.infoMsg(printSignal(toString(), sig));
			switch (sig) {
				case MicroLinkHSMSignals.RCV_TO_SIG: {
					// Pre-increment against kNak2LostResetLimit of 3. Timeouts one and two send a
					// NAK and request a new row. The third publishes COMM_RESET_SIG, which this
					// state turns into a move to COMM_LOST.
					++theNakCount;
					if (theNakCount < kNak2LostResetLimit)
						sendNakAndRequestReadRow();
					else
						getQFJService().publish(new QEvent(MicroLinkHSMSignals.COMM_RESET_SIG));	// self to stop activity
					return null;
				}
				case MicroLinkHSMSignals.SEND_MESSAGE_SIG: {
					MicroLinkSetMessage set_msg = ((SendMessageEvent)e).getSetMessage();
					// The message is only queued here. Nothing is sent until MONITOR receives a
					// row while the queue is non-empty.
					theSetMessageQueue.enqueue(set_msg);
					return null;
				}
				case MicroLinkHSMSignals.RCV_ROW_SIG: {
					Row row = ((ReceiveRowEvent)e).getRow();
					FWToolApp.theLogger.infoMsg(MicroLinkTranslator.getPrintableRow(row.getRow()));
					// A plain data row in a state that has no use for one is logged and NAKed so
					// the UPS sends again.
					sendNakAndRequestReadRow();
					return null;
				}
				case MicroLinkHSMSignals.RCV_ROW0_SIG: {
					theNakCount = 0;
					Row0 row0 = (Row0) ((ReceiveRowEvent)e).getRow();					
					if (initBlobAndValidateRow0(row0)) {
						// For a single-row row 0, where initBlobAndValidateRow0 has set
						// up.isSpecialRow, microlink flags of zero trigger an XMODEM CAN instead
						// of an ACK and the state does not change; the log calls this boot load
						// mode. In every other valid case the UPS is ACKed and descriptor
						// collection starts.
						if(up.isSpecialRow) {
							if(row0.getMicrolinkFlags() == 0){
								FWToolApp.theLogger.debugMsg("UPS is in Boot load mode Cancelling the the boot load mode");
								sendCanAndRequestReadRow();
							} else {
								sendAckAndRequestReadRow();
								trans(theWaitForBlobState);
							}
						} else {
							sendAckAndRequestReadRow();
							trans(theWaitForBlobState);
						}
					} else {
						FWToolApp.theLogger.errorMsg("Failed to validiate Row 0.");
						getQFJService().publish(new QEvent(MicroLinkHSMSignals.COMM_RESET_SIG));
					}
		
					return null;
				}
				case MicroLinkHSMSignals.RCV_BADROW_SIG: {
					Row row = ((ReceiveRowEvent)e).getRow();
					FWToolApp.theLogger.errorMsg(MicroLinkTranslator.getPrintableRow(row.getRow()));
					FWToolApp.theLogger.errorMsg("Received bad row from UPS");
					// Post-increment, unlike the timeout case. Bad rows that arrive with a count
					// of 0, 1 and 2 are NAKed, and the next one (count 3) publishes a reset,
					// unless a good row clears the count in between.
					if (theNakCount++ < kNak2LostResetLimit)
						sendNakAndRequestReadRow();
					else
						getQFJService().publish(new QEvent(MicroLinkHSMSignals.COMM_RESET_SIG));
					return null;
				}
				case MicroLinkHSMSignals.COMM_RESET_SIG: {
					trans(theCommLostState);
					return null;
				}
				case 2: {
					// Signal 2 clears the NAK count, sends a stop, then NAKs and requests a row to
					// restart the exchange.
					theNakCount = 0;
					sendStop();
					sendNakAndRequestReadRow();
					return null;
				}
				case 3: {
					// Signal 3 drains the queue and fails every pending set message with
					// kErrorCodeNotMonitoring, so their callers still receive an outcome.
					while (!theSetMessageQueue.isEmpty()) {
						MicroLinkSetMessage set_msg = theSetMessageQueue.dequeue();
						set_msg.setSuccessful(false, MicroLinkSetMessage.kErrorCodeNotMonitoring);
					}
					return null;
				}
				
				case MicroLinkHSMSignals.EXIT_HSM_SIG: {
					try {						
						// Stop, term and stop() run in that order. Any exception marks
						// theStopResult as failed, and stopAndCleanup reports that result.
						sendStop();
						theMicroLinkTranslator.term();
						stop();
						theStopResult.setSuccessful(true);
					} catch (Exception e1) {
						theStopResult.setSuccessful(false);
					}					
					return null;
				}		
			}
			return TOP;
		}
		public String toString() {
			return "ACTIVE";
		}
	}
	
	
	/** Resets the communication state on entry; other signals go to ACTIVE. */
	private final class InitState implements QState {
		
		public QState handle(QEvent e) {		
			int sig = e.getSignal();
			if (sig > 1)
				FWToolApp.theLogger.infoMsg(printSignal(toString(), sig));
			else if (sig == 2 || sig == 3)
				FWToolApp.theLogger.infoMsg(printSignal(toString(), sig));
			switch (sig) {
				case 2: {
					// Resetting theInitResets to -1 restarts the WAIT_FOR_BLOB threshold count
					// each time this signal 2 case runs.
					theCommState = IMicrolinkUpdate.kCommStateUnknown;
					theInitResets = -1;
					return null;
				}
				case 3: {
					return null;
				}
			}
			return theActiveState;
		}
		
		public String toString() {
			return "INIT";
		}
	}
	
	
	/**
	 * Entered when communication is lost;
	 * reports the disconnected state to the client and restarts the exchange.
	 */
	private final class CommLostState implements QState {
		public QState handle(QEvent e) {
			int sig = e.getSignal();
			if (sig > 1)
				FWToolApp.theLogger.infoMsg(printSignal(toString(), sig));
			else if (sig == 2 || sig == 3)
				FWToolApp.theLogger.infoMsg(printSignal(toString(), sig));
			switch (sig) {
				case 2: {
					// Reports kCommStateLost to the client first, then publishes COMM_RESET_SIG to
					// itself.
					theCommState = IMicrolinkUpdate.kCommStateLost;
					sendUpdate();
					getQFJService().publish(new QEvent(MicroLinkHSMSignals.COMM_RESET_SIG));	// self to stop activity
					return null;
				}
				case 3: {
					return null;
				}
				// Handling COMM_RESET_SIG here keeps it from reaching ACTIVE, which would
				// transition into COMM_LOST again. Instead the NAK count is cleared, a stop is
				// sent, and a NAK with a read request restarts the exchange.
				case MicroLinkHSMSignals.COMM_RESET_SIG: {
					theNakCount = 0;
					sendStop();
					sendNakAndRequestReadRow();
					return null;
				}
			}
			return theInitState;			
		}
				
		public String toString() {
			return "COMM_LOST";
		}
	}
	
	/**
	 * Collects the device descriptor rows into the Blob.
	 * When the last row arrives the Blob is parsed into the usage map and authentication starts.
	 */
	
	private final class WaitForBlobState implements QState {
		public QState handle(QEvent e) {
			int sig = e.getSignal();
			if (sig > 1)
				FWToolApp.theLogger.infoMsg(printSignal(toString(), sig));
			else if (sig == 2 || sig == 3)
				FWToolApp.theLogger.infoMsg(printSignal(toString(), sig));
			switch (sig) {
				case 2: {
					// Re-arms the forced-locked check, so the first lock test in
					// AUTHENTICATION_SEND after each descriptor pass treats the data as locked.
					theSimulatorAuthenticationRequiredHackFlag = true;
					// Post-increment compared with kInit2LostAttemptThreshold of 3. Starting from
					// -1, the compared values run -1, 0, 1, 2, 3, so the fifth increment reports
					// kCommStateLost. Because the test is ==, it fires once until the counter is
					// set back to -1. The row 0 case below shares this counter.
					if (theInitResets++ == kInit2LostAttemptThreshold) {
						theCommState = IMicrolinkUpdate.kCommStateLost;
						sendUpdate();
					}
					return null;
				}
				case 3: {
					return null;
				}
				case MicroLinkHSMSignals.RCV_ROW_SIG: {
					theNakCount = 0;
					Row row = ((ReceiveRowEvent)e).getRow();
					// Each row is stored in the blob as it arrives. Only rows that are not the
					// last are ACKed; after the last row, the transition to AUTHENTICATION_SEND
					// drives the next exchange.
					theBlob.setRow(row);
					FWToolApp.theLogger.infoMsg(MicroLinkTranslator.getPrintableRow(row.getRow()));
					if (theBlob.isLastRow(row)) {// Blob complete
						FWToolApp.theLogger.debugMsg("Data Rx R(" + row.getRowNumber() + ")");
						// parse Blob into the usage map
						theUsageMap = new DeviceDescriptorParser().parse(theBlob);
						// The parser returning null counts as a failed parse and restarts
						// communication.
						if (theUsageMap != null)
							trans(theAuthenticationSendState);
						else {
							FWToolApp.theLogger.errorMsg("Blob parsing failed");
							getQFJService().publish(new QEvent(MicroLinkHSMSignals.COMM_RESET_SIG));// self to stop activity
						}
					} else	// not last row
						sendAckAndRequestReadRow();
					return null;
				}
				case MicroLinkHSMSignals.RCV_ROW0_SIG: {
					theNakCount = 0;
					Row0 row0 = (Row0) ((ReceiveRowEvent)e).getRow();
					// Characters 18 and 19 of the printable row are parsed as hexadecimal into the
					// static progress value, so "3F" would give 63. A pair that is not hex would
					// throw NumberFormatException out of this handler.
					setProgressValue((Integer.parseInt((MicroLinkTranslator.getPrintableRow(row0.getRow()).substring(18,20)),16)));					
					
					// These flags are written again by initBlobAndValidateRow0 below when the row
					// 0 is valid.
					up.isAuthenticationRequired = row0.isAuthenticationRequired();
					up.setFirmwareUpgradeReqired(row0.isFirmwareUpdateNeeded());
					if(row0.getNumberOfRows()  == 1)
						up.isSpecialRow = true;
					else
						up.isSpecialRow = false;
						
					up.kMicrolinkId = row0.getSeriesId();
					
					// A repeated row 0 re-initializes the blob, so collection starts over, and
					// each one also counts toward the lost threshold.
					if (initBlobAndValidateRow0(row0)) {
						sendAckAndRequestReadRow();
						if (theInitResets++ == kInit2LostAttemptThreshold) {
							theCommState = IMicrolinkUpdate.kCommStateLost;
							sendUpdate();
						}
					} else {
						FWToolApp.theLogger.errorMsg("Failed to validiate Row 0.");
						getQFJService().publish(new QEvent(MicroLinkHSMSignals.COMM_RESET_SIG));
					}						

					return null;
				}
				default:
					return theInitState;
			}
		}
		
		public String toString() {
			return "WAIT_FOR_BLOB";
		}
	}

	
	/**
	 * Parent of both authentication states. Its signal 2 clears theAuthFailCount.
	 * DATA_UNLOCKED_SIG, published by AUTHENTICATION_SEND, marks authentication successful and
	 * moves to MONITOR. Anything else goes to INIT.
	 */
	private final class AuthenticateState implements QState {
		public QState handle (QEvent e) {
			int sig = e.getSignal();
			if (sig > 1) {
				FWToolApp.theLogger.infoMsg(printSignal(toString(), sig));
			} else if (sig == 2 || sig == 3) {
				FWToolApp.theLogger.infoMsg(printSignal(toString(), sig));
			}
			switch (sig) {
				case 2: {
					theAuthFailCount = 0;
					return null;
				}
				case 3: {
					return null;
				}
				case MicroLinkHSMSignals.DATA_UNLOCKED_SIG: {
					up.isAuthenticationSuccessful = true;
					FWToolApp.theLogger.debugMsg("Enter monitoring state");
					trans(theMonitorState);
					return null;
				}
			}
			return theInitState;
		}
		public String toString() {
			return "AUTHENTICATE";
		}
	}
	
	
	private final class AuthenticationSendState implements QState {
		
		/**
		 * Built by calculateAndSendSVR and read when the master password row arrives, so
		 * verification uses the authenticator from the most recent send.
		 */
		private MicroLinkAuthenticator theAuthenticator = null;
		
		/**
		 * The data is locked when bit 0 of the second character of the authentication usage is
		 * clear. If the usage lookup or the copy throws, the error is logged and the data counts
		 * as locked.
		 */
		private boolean isDataLocked() {
			boolean locked = true; 
			int auth_bit_mask = 0x1;
			
			if (theSimulatorAuthenticationRequiredHackFlag) {
				// HACK: treat the data as locked once after each reset of the flag
				theSimulatorAuthenticationRequiredHackFlag = false;
				return true;
			}
			try {
				Usage auth_status_usage = getUsage(Usage.kAuthenticationUsageID);
				char[] authentication_status = theBlob.copyDeviceDescriptorCharArray(auth_status_usage.getOffset(), auth_status_usage.getSize());
				locked = (authentication_status[1] & auth_bit_mask) == 0;
			} catch (Exception e) {
				FWToolApp.theLogger.errorMsg(e.toString());
			}
			return locked;
		}
		
		private boolean isPasswordRow(Row aRow) {
			
			// If the usage lookup fails, the row number stays -1, so only a row numbered -1 would
			// match.
			int row_number = -1;
			try {
			Usage master_password_usage = getUsage(Usage.kMasterPasswordUsageID);
			row_number = master_password_usage.getRowNumber();
			} catch (Exception e) {
				FWToolApp.theLogger.errorMsg("Exception in isPasswordRow()" + e);
			}
			if (aRow.getRowNumber() == row_number) {
				return true;
			}
			return false;
		}
		
		/**
		 * Builds a new authenticator from the master password, slave password and serial number
		 * usages plus the blob, sends its message and requests a reply row. It returns false if
		 * any step throws, and callers treat that as an authentication failure.
		 */
		private boolean calculateAndSendSVR() {
			boolean sent_flag = false;
			try {
				theAuthenticator = new MicroLinkAuthenticator(getUsage(Usage.kMasterPasswordUsageID), getUsage(Usage.kSlavePasswordUsageID), getUsage(Usage.kSerialNumberUsageID), theBlob); 
				sendRowAndRequestReadRow(theAuthenticator.getMessage());
				sent_flag = true;
			} catch (Exception x) {
				FWToolApp.theLogger.errorMsg("Exception in calculateAndSendSVR()" + x);
			}
			return sent_flag;
		}
		
		private final static int kMaxAuthenticationAttempts = 3;
		
		public QState handle (QEvent e) {
			int sig = e.getSignal();
			if (sig > 1) {
				FWToolApp.theLogger.infoMsg(printSignal(toString(), sig));
			} else if (sig == 2 || sig == 3) {
				FWToolApp.theLogger.infoMsg(printSignal(toString(), sig));
			}
			switch (sig) {
				case 2: {
					
					// Publishes the lock result to itself. DATA_LOCKED_SIG is handled in this
					// state, and DATA_UNLOCKED_SIG is handled by AUTHENTICATE.
					if (isDataLocked()) {
						getQFJService().publish(new QEvent(MicroLinkHSMSignals.DATA_LOCKED_SIG));
					} else {
						getQFJService().publish(new QEvent(MicroLinkHSMSignals.DATA_UNLOCKED_SIG));
					}
					return null;
				}
				case 3: {
					return null;
				}
				case MicroLinkHSMSignals.RCV_ROW_SIG: {
					theNakCount = 0;
					Row row = ((ReceiveRowEvent)e).getRow();
					theBlob.setRow(row);
					FWToolApp.theLogger.infoMsg(MicroLinkTranslator.getPrintableRow(row.getRow()));
					if (isPasswordRow(row)) {
						// When the echoed password row verifies, the UPS is ACKed and the
						// remaining rows are read in AUTHENTICATION_VERIFY.
						if (theAuthenticator.verifyMVR(theBlob)) {
							sendAckAndRequestReadRow();
							trans(theAuthenticationVerifyState);
						} else {
							// Post-increment with kMaxAuthenticationAttempts of 3. Failures seen
							// with counts 0, 1 and 2 build and send a fresh SVR. The next failure
							// (count 3) skips the send through short-circuit evaluation and
							// publishes COMM_RESET_SIG. A send that throws resets at once. The
							// DATA_LOCKED_SIG case shares this counter.
							if (theAuthFailCount++ >= kMaxAuthenticationAttempts || !calculateAndSendSVR()) {
								FWToolApp.theLogger.errorMsg("Authentication failed, count = " + theAuthFailCount);
								getQFJService().publish(new QEvent(MicroLinkHSMSignals.COMM_RESET_SIG));// self to stop activity
							}
						}
					} else {
						// Rows other than the password row are stored and ACKed until the password
						// row arrives.
						sendAckAndRequestReadRow();
					}
					return null;
				}
				case MicroLinkHSMSignals.DATA_LOCKED_SIG: {
					if (theAuthFailCount++ >= kMaxAuthenticationAttempts || !calculateAndSendSVR()) {
							FWToolApp.theLogger.errorMsg("Authentication failed, count = " + theAuthFailCount);
							getQFJService().publish(new QEvent(MicroLinkHSMSignals.COMM_RESET_SIG));// self to stop activity
					}
					return null;
				}			
			}
			return theAuthenticateState;
		}
		
		public String toString() {
			return "AUTHENTICATION_SEND";
		}
	}
	
	/**
	 * After a verified password row, reads rows up to the blob's last row and then returns to
	 * AUTHENTICATION_SEND. Its signal 2 tests the lock again, this time from the refreshed
	 * authentication usage, because the forced-locked flag was already cleared on the first test.
	 */
	private final class AuthenticationVerifyState implements QState {
		public QState handle (QEvent e) {
			int sig = e.getSignal();
			if (sig > 1) {
				FWToolApp.theLogger.infoMsg(printSignal(toString(), sig));
			} else if (sig == 2 || sig == 3) {
				FWToolApp.theLogger.infoMsg(printSignal(toString(), sig));
			}
			switch (sig) {
				case 2: {
					return null;
				}
				case 3: {
					return null;
				}
				case MicroLinkHSMSignals.RCV_ROW_SIG: {
					theNakCount = 0;
					Row row = ((ReceiveRowEvent)e).getRow();
					theBlob.setRow(row);
					FWToolApp.theLogger.infoMsg(MicroLinkTranslator.getPrintableRow(row.getRow()));
					if (theBlob.isLastRow(row)) {
						trans(theAuthenticationSendState);
					} else {
						sendAckAndRequestReadRow();	
					}
					return null;
				}
			}
			return theAuthenticateState;
		}
		
		public String toString() {
			return "AUTHENTICATION_VERIFY";
		}
	}

	
	private final class MonitorState implements QState {
		public QState handle(QEvent e) {
			int sig = e.getSignal();
			if (sig > 1)
				FWToolApp.theLogger.infoMsg(printSignal(toString(), sig));
			else if (sig == 2 || sig == 3)
				FWToolApp.theLogger.infoMsg(printSignal(toString(), sig));
			switch (sig) {
				case 2: {
					// Signal 2 marks the link established, sends an update, arms the update timer
					// and ACKs the pending row.
					theCommState = IMicrolinkUpdate.kCommStateEstablished;
					sendUpdateAndStartUpdateTimer();
					sendAckAndRequestReadRow();
					return null;
				}
				case 3: {
					// The timer is disarmed on signal 3 so no UPDATE_SIG fires outside monitoring.
					theUpdateTimer.disarm();
					return null;
				}
				case MicroLinkHSMSignals.UPDATE_SIG: {
					// Each timer firing sends a snapshot and re-arms the timer, which gives one
					// update per kUpdateInterval.
					sendUpdateAndStartUpdateTimer();
					return null;
				}
				case MicroLinkHSMSignals.MESSAGE_TO_SEND_SIG: {
					trans(theSendDataState);
					return null;
				}
				case MicroLinkHSMSignals.RCV_ROW_SIG: {
					theNakCount = 0;
					Row row = ((ReceiveRowEvent)e).getRow();
					theBlob.setRow(row);
					FWToolApp.theLogger.infoMsg(MicroLinkTranslator.getPrintableRow(row.getRow()));
					if (theSetMessageQueue.isEmpty())	// don't ACK unless there are no set messages
						sendAckAndRequestReadRow();
					else// start sending the queued set messages
						getQFJService().publish(new QEvent(MicroLinkHSMSignals.MESSAGE_TO_SEND_SIG));
					return null;
				}
			}
			return theActiveState;
		}
		
		public String toString() {
			return "MONITOR";
		}
	}
	
	
	/**
	 * Writes one queued set message as a series of multi-byte messages. Each part is sent and the
	 * row the UPS returns must match it before the next part goes out.
	 */
	private final class SendDataState implements QState {
	
		private MicroLinkSetMessage theMicroLinkSetMessage = null;
		private MultiByteMessage theMultiByteMessage = null;
		/**
		 * Counts consecutive mismatched echoes for the current part. It is cleared on signal 2 and
		 * on every match.
		 */
		private int theRetriesCount = 0; 
			
		public QState handle(QEvent e) {
			int sig = e.getSignal();
			if (sig > 1)
				FWToolApp.theLogger.infoMsg(printSignal(toString(), sig));
			else if (sig == 2 || sig == 3)
				FWToolApp.theLogger.infoMsg(printSignal(toString(), sig));
			switch (sig) {
				case 2: {
					// Periodic updates stop while sending; the signal 3 case re-arms them.
					theUpdateTimer.disarm();
					theRetriesCount = 0;
					theMicroLinkSetMessage = theSetMessageQueue.dequeue();
					// With no message, or a message with no parts, the handler publishes
					// MESSAGE_SENT_SIG and ACKs so MONITOR resumes. A message with no parts counts
					// as successful.
					if (theMicroLinkSetMessage != null) {
						if (theMicroLinkSetMessage.hasNextMessage()) {
							theMultiByteMessage = theMicroLinkSetMessage.getNextMessage();
							sendRowAndRequestReadRow(theMultiByteMessage);
						} else {
							theMicroLinkSetMessage.setSuccessful(true, MicroLinkSetMessage.kErrorCodeNone);
							getQFJService().publish(new QEvent(MicroLinkHSMSignals.MESSAGE_SENT_SIG));
							sendAckAndRequestReadRow();
						} 						
					} else {
						getQFJService().publish(new QEvent(MicroLinkHSMSignals.MESSAGE_SENT_SIG));
						sendAckAndRequestReadRow();
					}
					return null;
				}
				case 3: {
					// A message still unfinished when this signal 3 case runs is failed with
					// kErrorCodeGeneral.
					if ((theMicroLinkSetMessage != null) && !theMicroLinkSetMessage.isDone())
						theMicroLinkSetMessage.setSuccessful(false, MicroLinkSetMessage.kErrorCodeGeneral);
					sendUpdateAndStartUpdateTimer();
					return null;
				}
				case MicroLinkHSMSignals.UPDATE_SIG: {
					// Consumed so that no snapshot is sent in the middle of a write.
					return null;
				}
				case MicroLinkHSMSignals.MESSAGE_SENT_SIG: {
					trans(theMonitorState);
					return null;
				}
				case MicroLinkHSMSignals.RCV_ROW_SIG: {
					theNakCount = 0;
					Row row = ((ReceiveRowEvent)e).getRow();
					theBlob.setRow(row);
					FWToolApp.theLogger.infoMsg(MicroLinkTranslator.getPrintableRow(row.getRow()));
					// The returned row must match the part just sent. On a match, the next part is
					// sent, or, after the last part, the message succeeds and MESSAGE_SENT_SIG
					// returns the machine to MONITOR.
					if (theMultiByteMessage.compare(row)) {
						theRetriesCount = 0;
						if (theMicroLinkSetMessage.hasNextMessage()) {
							theMultiByteMessage = theMicroLinkSetMessage.getNextMessage();
							sendRowAndRequestReadRow(theMultiByteMessage);
						} else {
							theMicroLinkSetMessage.setSuccessful(true, MicroLinkSetMessage.kErrorCodeNone);
							getQFJService().publish(new QEvent(MicroLinkHSMSignals.MESSAGE_SENT_SIG));
							sendAckAndRequestReadRow();
						}
					} else {
						FWToolApp.theLogger.infoMsg("unable to set the following message:" +
								MicroLinkTranslator.getPrintableRow(theMultiByteMessage.getMessage()));
						// Post-increment with kMaxRowUpdateAttempts of 6. Mismatches with counts 0
						// to 5 resend the same part, six resends in all. The seventh consecutive
						// mismatch fails the message with kErrorCodeReadRowMismatch.
						if (theRetriesCount++ < kMaxRowUpdateAttempts) {
							FWToolApp.theLogger.infoMsg("trying to set the message again");
							sendRowAndRequestReadRow(theMultiByteMessage);
						} else {
							FWToolApp.theLogger.infoMsg("set failed");
							theMicroLinkSetMessage.setSuccessful(false, MicroLinkSetMessage.kErrorCodeReadRowMismatch);
							getQFJService().publish(new QEvent(MicroLinkHSMSignals.MESSAGE_SENT_SIG));
							sendAckAndRequestReadRow();
						}
					}
					return null;
				}
			}
			return theMonitorState;
		}
		
		public String toString() {
			return "SEND_DATA";
		}
	}
	
	
	
	/**
	 * Initializes the blob from the row 0 before any check, so the blob is reset even when
	 * validation fails. The row 0 is valid when its version is supported and it either reports
	 * exactly one row or has a descriptor present. On success, the authentication,
	 * firmware-update, series id and single-row flags are copied into the serial adapter. For a
	 * single-row row 0 they are copied even when the version check fails.
	 */
	private boolean initBlobAndValidateRow0(Row0 aRow0) {
		boolean valid = true;
		
		theBlob.init(aRow0);
		
		if (!isSupportedVersion(aRow0.getMicroLinkVersion())) {
			FWToolApp.theLogger.debugMsg("Microlink version is not supported");
			valid = false;
		}
		
		if(aRow0.getNumberOfRows()  == 1){
			up.isAuthenticationRequired = aRow0.isAuthenticationRequired();
			up.setFirmwareUpgradeReqired(aRow0.isFirmwareUpdateNeeded());
			up.kMicrolinkId = aRow0.getSeriesId();
			up.isSpecialRow = true;
		} else if (!aRow0.isDescriptorPresent()) {
			FWToolApp.theLogger.debugMsg("Descriptor not present");
			valid = false;
		}
		
		if(valid){
			up.isAuthenticationRequired = aRow0.isAuthenticationRequired();
			up.setFirmwareUpgradeReqired(aRow0.isFirmwareUpdateNeeded());
			up.kMicrolinkId = aRow0.getSeriesId();
			if(aRow0.getNumberOfRows()  == 1)
				up.isSpecialRow = true;
			else
				up.isSpecialRow = false;
		}
		
		return valid;
	}
	
	/**
	 * Linear search of kSupportedMicrolinkVersions: for example 0x14 is supported and 0x15 is not.
	 */
	private boolean isSupportedVersion(int aMicroLinkVersion) {
		boolean supported = false;
		
		for (int index = 0; index < kSupportedMicrolinkVersions.length; ++index) {
			if (aMicroLinkVersion == kSupportedMicrolinkVersions[index] ) {
				supported = true;
				break;
			}
		}
		return supported;
	}
	
	/**
	 * Each frame helper below pairs its send with doReadRow, so every outgoing frame is followed
	 * by a request for a reply row. sendStop is the one helper that requests none.
	 */
	private void sendRowAndRequestReadRow(MultiByteMessage aMessage) {
		theMicroLinkTranslator.sendRow(aMessage);
		theMicroLinkTranslator.doReadRow();
	}
	
	private void sendAckAndRequestReadRow() { 
		theMicroLinkTranslator.sendAck();
		theMicroLinkTranslator.doReadRow();
	}
	
	private void sendNakAndRequestReadRow() {
		theMicroLinkTranslator.sendNak();
		theMicroLinkTranslator.doReadRow();
	}
	
	private void sendCanAndRequestReadRow() {
		theMicroLinkTranslator.sendXMODEMCan();
		theMicroLinkTranslator.doReadRow();
	}
	
	private void sendStop() {
		theMicroLinkTranslator.sendStop();
	}
	
	/**
	 * Integer division truncates: 1000 ms with a 300 ms tick gives 3 ticks. The tick duration must
	 * be nonzero.
	 */
	private int millisToTimerTicks(int aMillisDuration) {
		return aMillisDuration /theTimerTickDuration;
	}
	
	private String printSignal(String aState, int aSig) {
		return aState + ": " + MicroLinkHSMSignals.decodeSignal(aSig);
	}
	
	public void queueMessage(MicroLinkSetMessage aMessage) {
		FWToolApp.theLogger.infoMsg("putting new message on work queue");
		// Runs on the caller's thread and only publishes. The message enters the queue when ACTIVE
		// handles SEND_MESSAGE_SIG.
		getQFJService().publish(new SendMessageEvent(MicroLinkHSMSignals.SEND_MESSAGE_SIG, aMessage));
		}
	
	protected boolean isMonitoring() {
		return isIn(theMonitorState);
	}
	
	private Usage getUsage(String aFqun){
		// A missing name yields null. Before a blob has been parsed the map itself is null, so the
		// callers wrap these lookups in try blocks.
		return theUsageMap.get(aFqun);
	}
	
	public boolean stopAndCleanup() {
		boolean result = false;
		// A fresh SetResult is created before EXIT_HSM_SIG is published, and ACTIVE's handler
		// completes it. up.is_uLSlave_started is set to the negation of the result, so a failed
		// stop leaves the adapter marked as started.
		theStopResult = new SetResult();
		try {
			getQFJService().publish(new QEvent(MicroLinkHSMSignals.EXIT_HSM_SIG));
			result = theStopResult.wasSuccessful();
		} catch (CommunicationException e) {
			FWToolApp.theLogger.debugMsg(e.toString());
		}
		up.is_uLSlave_started = (!result);
		return result;
	}
	
	private IMicrolinkUpdate makeUpdate(){
		MicrolinkUpdate update = new MicrolinkUpdate();
		// The snapshot gets a new Blob constructed from theBlob rather than theBlob itself, along
		// with the current usage map and comm state.
		update.setValueSnapshot(new Blob(theBlob));
		update.setUsagesMap(theUsageMap);
		update.setCommState(theCommState);
		return update;
	}
	
	private void sendUpdate(){
		theUpdateClient.microlinkUpdate(makeUpdate());
	}
	
	private void sendUpdateAndStartUpdateTimer(){
		sendUpdate();
		theUpdateTimer.fireIn(this, MicroLinkHSMSignals.UPDATE_SIG, millisToTimerTicks(kUpdateInterval));
	}
	
	private QState theInitialState = new InitialState();
	private QState theActiveState = new ActiveState();	
	private QState theInitState = new InitState();
	private QState theCommLostState = new CommLostState();	
	private QState theWaitForBlobState = new WaitForBlobState();
	private QState theAuthenticateState = new AuthenticateState();
	private QState theAuthenticationSendState = new AuthenticationSendState();
	private QState theAuthenticationVerifyState = new AuthenticationVerifyState();
	private QState theMonitorState = new MonitorState();
	private QState theSendDataState = new SendDataState();
	
	/**
	 * Divisor for millisToTimerTicks.
	 */
	private int theTimerTickDuration; // in milliseconds
	private final int kSlaveHSMPriority = 1;
	private final int kMaxSlaveHSMQueueLength = 12;
	private MicroLinkTranslator theMicroLinkTranslator = null;
	private QTimer theUpdateTimer;
	private SetMessageQueue theSetMessageQueue;
	/**
	 * The MicroLink versions accepted by isSupportedVersion.
	 */
	private static final int[] kSupportedMicrolinkVersions = {0x0a, 0x14};
	private IMicroLinkSlaveClient theUpdateClient;
	private static final int kUpdateInterval = 1000;
	private SetResult theAddResult;
	private SetResult theStopResult;
	private boolean theInitedFlag = false;
	
	private Blob theBlob;
	private int theCommState;
	/**
	 * Shared by the timeout and bad-row counting; every good row and each reset sets it back to 0.
	 */
	private int theNakCount = 0;
	private static final int kNak2LostResetLimit = 3;
	private static final int kInit2LostAttemptThreshold = 3;
	private static final int kMaxRowUpdateAttempts = 6;
	private Map<String, Usage> theUsageMap = null;
	/**
	 * Counts row 0 attempts since the last INIT reset, toward kInit2LostAttemptThreshold.
	 */
	private int theInitResets = 0;
	private int theAuthFailCount = 0;
	private ComponentID theComponentId;
	private ICommParameters theCommParameters;
	/**
	 * Starts true so that the first lock test after construction also treats the data as locked.
	 */
	private boolean theSimulatorAuthenticationRequiredHackFlag = true;
	private IProtocolResourceLoader theResourceLoader;
	private IPermanentStorage thePermanentStorage;
	/**
	 * Static, so every instance of this class shares the same progress value.
	 */
	public static int progressValue=0;
	/**
	 * The serial adapter receives the row 0 flags and the started state from stopAndCleanup.
	 */
	UPSConnection up = AdapterFactory.getSerialAdapter();
	
	/**
	 * The fields that InitialState reads are assigned before start. waitForActive then blocks
	 * until InitialState sets theInitedFlag, and a null translator afterwards means its creation
	 * failed.
	 */
	public MicroLinkSlaveHSM(QFJService aQFService, int aTimerTickDuration, IMicroLinkSlaveClient anUpdateClient, ICommParameters commParameters, IPermanentStorage aPS, ComponentID aCID, IProtocolResourceLoader aResourceLoader) throws InterruptedException {
  		super(aQFService);
    	theTimerTickDuration = aTimerTickDuration;
   		theUpdateClient = anUpdateClient;
   		theBlob = new Blob();
   		theCommState = IMicrolinkUpdate.kCommStateUnknown;
   		theCommParameters = commParameters;
   		theComponentId = aCID;
   		theResourceLoader = aResourceLoader;
   		thePermanentStorage = aPS;
   		setInitialState(theInitialState);
   		FWToolApp.theLogger.debugMsg("Initializing Communications with device." );
   		theUpdateTimer = new QTimer();
   		aQFService.scheduleTimer(theUpdateTimer);
   		theSetMessageQueue = new SetMessageQueue();
   		start(kSlaveHSMPriority, kMaxSlaveHSMQueueLength, "MicroLinkSlaveHSM");
   		waitForActive();
   		if (theMicroLinkTranslator == null)
   			throw new IllegalStateException("MicroLinkTranslator could not be created");
   		theAddResult = new SetResult();
   		theAddResult.setSuccessful(true);
   		}
	/**
	 * Loops on the flag so a spurious wakeup keeps waiting. Interruption propagates to the
	 * constructor.
	 */
	private synchronized void waitForActive() throws InterruptedException {
		while (!theInitedFlag) {
			wait();
		}
	}
	public boolean waitForAdd() throws CommunicationException {
		// theAddResult is set successful in the constructor and not changed anywhere else in this
		// class.
		return theAddResult.wasSuccessful();
	}
	
	public MicroLinkTranslator getTheMicroLinkTranslator() {
		return theMicroLinkTranslator;
	}
	public void setProgressValue(int progress) {
		progressValue = progress;
	}
	
	public int getProgressValue() {
		return progressValue;
	}

}
