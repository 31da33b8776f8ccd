package com.obmenix.microlink.fwtool.microlinkengine;

import com.obmenix.microlink.fwtool.codingknights.qf.QFJService;
import com.obmenix.microlink.fwtool.microlinkengine.interfaces.IDeviceTranslator;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.ICommParameters;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IProtocolResourceLoader;
import com.meldevo.m11.debug.M11Debug;
import org.apache.log4j.Logger;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Wraps a USB or serial device translator, sends single-byte control codes and rows, and publishes
 * each read result to the QF service as a ReceiveRowEvent.
 */
public class MicroLinkTranslator {
  // Logger
  private static final Logger theLogger = Logger
      .getLogger(MicroLinkTranslator.class);

  // Constants
  private static final char kACK = 0xFE;

  private static final char kNAK = 0xFD;

  private static final char kPAUSE = 0xFB;

  private static final char kSTOP = 0xF7;

  private static final char kXMODEMCAN = 0x18;

  private static final String kReadRowTimerName = "ReadRowTimer";

  // Keeps track of whether the read row timer has started
  private boolean theIsDeviceTranslatorStarted = false;

  // reference to the translator for the device connection
  private IDeviceTranslator theDeviceTranslator = null;

  // the QF service used to publish events
  private QFJService theQFService = null;

  // The timer used to create the ReadRowTask
  private Timer theReadRowTimer;

  // A task for calling readRow()
  ReadRowTimerTask theReadRowTimerTask;

  // Number of STOPs sent in sequence (will be reset when sending anything
  // other than stop)
  private int theSentStopCount = 0;

  public MicroLinkTranslator(QFJService aQFService, ICommParameters commParameters,
      IPermanentStorage aPS, ComponentID aCID,
      IProtocolResourceLoader aProtocolResourceLoader) {
    super();

    theQFService = aQFService;

    // Creates a USB translator for protocol id 4, otherwise a serial translator
    if (commParameters.getProtocolId() == 4) {
      synchronized (this) { // its detect task may call startReadRowTimer() at once
        theDeviceTranslator = new USBTranslator(commParameters, this);
      }
    }
    else {
      // The serial path opens the device here; the USB path does not call startReadRowTimer in
      // this constructor.
      theDeviceTranslator = new SerialTranslator(commParameters.getCommProperty("SerialPort"));
      startReadRowTimer();
    }
  }

  /**
   * Start the ReadRow timer. Calling this method will cause the device to be
   * opened.
   */
  public synchronized void startReadRowTimer() {
    // The guard makes repeated calls harmless. The timer only exists after the first call, so
    // doReadRow does nothing before then.
    if (!theIsDeviceTranslatorStarted) {
      theLogger.debug("Starting the ReadRowTimer");
      theIsDeviceTranslatorStarted = true;
      //open device
      theDeviceTranslator.openDevice();
      System.out.println("Opened the comport");
      //allocate read row timer
      theReadRowTimer = new Timer(kReadRowTimerName);
    }
  }

  /**
   * queries the device translator to determine whether a connection with the
   * device exists
   *
   * @return true means the device is open and ready to use
   */
  public boolean isOpen() {
    return theDeviceTranslator.isDeviceOpen();
  }

  public boolean isSupported() {
    return theDeviceTranslator.isMicrolinkSupported();
  }

  /**
   * Sends an ACK byte to the MicroLink UPS
   */
  public void sendAck() {
    if (theLogger.isInfoEnabled())
      theLogger.info("sending ACK");
    // Any successful write resets the STOP run counter.
    if (theDeviceTranslator.writeSingleByteCommand(kACK))
      theSentStopCount = 0;
  }

  /**
   * Sends a NAK to the MicroLink UPS
   */
  public void sendNak() {
    if (theLogger.isInfoEnabled())
      theLogger.info("sending NAK");
    if (theDeviceTranslator.writeSingleByteCommand(kNAK))
      theSentStopCount = 0;
  }

  /**
   * Sends three XModem CAN bytes to the MicroLink UPS
   */
  public void sendXMODEMCan() {
    if (theLogger.isInfoEnabled())
      theLogger.info("sending XMODEM NAK");
    // The three CAN bytes are written one by one; a failed write does not prevent the later ones.
    if (theDeviceTranslator.writeSingleByteCommand(kXMODEMCAN))
      theSentStopCount = 0;
    if (theDeviceTranslator.writeSingleByteCommand(kXMODEMCAN))
      theSentStopCount = 0;
    if (theDeviceTranslator.writeSingleByteCommand(kXMODEMCAN))
      theSentStopCount = 0;
  }

  /**
   * Sends a STOP to the MicroLink UPS
   */
  public void sendStop() {
    if (theLogger.isDebugEnabled()) {
      theLogger.debug("sending STOP (count = " + theSentStopCount + ")");
    }
    // This is a post-increment, so the check sees the old count: the tenth call in a run (count 9)
    // reopens the device, but only for the USB translator.
    if (theSentStopCount++ >= 9) {
      if (theDeviceTranslator.getClass().getSimpleName().equals("USBTranslator")) {
        if (M11Debug.Development) M11Debug.log("Sent 10 STOP's - closing and reopening device");

        theSentStopCount = 0;
        theDeviceTranslator.closeDevice();
        theDeviceTranslator.openDevice();
      }
    }

    // A successful STOP also resets the count, so it grows only across failed writes with no row
    // read in between.
    if (theDeviceTranslator.writeSingleByteCommand(kSTOP))
      theSentStopCount = 0;
  }

  /**
   * Sends a row to the device
   */
  public void sendRow(MultiByteMessage aMessage) {
    char[] row_to_send = aMessage.getMessage();
    if (theLogger.isDebugEnabled()) {
      theLogger.debug("sending row: " + getPrintableRow(row_to_send));
    }
    // A row whose checksum fails is never written, and the counter is left unchanged.
    if (Checksum.checkCheckSum(row_to_send)
        && theDeviceTranslator.writeMultiByteMessage(row_to_send))
      theSentStopCount = 0;
  }

  /**
   * initiates a read row service (reading is done on a separate thread)
   */
  public void doReadRow() {
    if (theReadRowTimer != null) {
      // Each call schedules a new one-shot task with no delay. The field tracks only the latest
      // task, so cancelReadRow stops that one alone.
      theReadRowTimerTask = new ReadRowTimerTask();
      theReadRowTimer.schedule(theReadRowTimerTask, 0);
    }

  }

  /**
   * Stops the current read row task from publishing its result
   */
  public void cancelReadRow() {
    if (theLogger.isDebugEnabled())
      theLogger.debug("stopping read row task");
    // terminate current read operation
    if (theReadRowTimerTask != null) theReadRowTimerTask.stop();
  }

  /**
   * Reads a row from the device translator
   */
  private Row readRow() throws IOException, TimeoutException {
    return theDeviceTranslator.readRow();
  }

  public void term() {
    // Clean-up - stop the read row timer
    if (theReadRowTimer != null) theReadRowTimer.cancel();
    // Timer.cancel does not interrupt a task already running; the stop flag keeps that task from
    // publishing.
    cancelReadRow();
    // Close the device and release resources
    theDeviceTranslator.closeDevice();
  }

  /**
   * This class is a timer task that reads a row from the device
   */
  class ReadRowTimerTask extends TimerTask {
    /**
     * Volatile because stop() runs on a different thread than run() on the timer thread.
     */
    private volatile boolean thePublishSignalFlag = true;

    @Override
    public void run() {
      try {
        //read the row(s) from the com port
        Row row = readRow();
        //keep track of stops since just read a row
        theSentStopCount = 0;
        // The flag is checked after the blocking read, so a task stopped mid-read discards its
        // row.
        if (thePublishSignalFlag) {
          int event_signal = MicroLinkHSMSignals.RCV_ROW_SIG;
          if (!row.isValid()) {
            event_signal = MicroLinkHSMSignals.RCV_BADROW_SIG;
          }
          else if (row instanceof Row0) {
            event_signal = MicroLinkHSMSignals.RCV_ROW0_SIG;
          }
          //publish the row to the framework
          theQFService.publish(new ReceiveRowEvent(event_signal, row));
        }
        else {
          if (theLogger.isDebugEnabled())
            theLogger.debug(toString() + " ReadRowTimerTask was stopped");
        }
      }
      catch (Exception e) {
        if (theLogger.isDebugEnabled()) {
          theLogger.debug("ReadRowTimerTask() - Failed to read a row: "
              + e.toString());
        }
        // pause this thread for 100 milliseconds to keep us from cranking
        // up the cpu
        try {
          Thread.sleep(100);
        }
        catch (InterruptedException e1) {
          theLogger.error(e1);
        }

        // Notify the HSM that we failed to read a row. The HSM will decide
        // whether the exception does indeed indicate that the read
        // has failed or not.
        if (thePublishSignalFlag) {
          // Every failure, timeout or otherwise, is reported as RCV_TO_SIG with a null row.
          theQFService.publish(new ReceiveRowEvent(MicroLinkHSMSignals.RCV_TO_SIG, null));
        }
      }
    }

    public void stop() {
      thePublishSignalFlag = false;
    }
  }

  /**
   * Returns a row of data in printable form.
   */
  public static String getPrintableRow(char[] aRow) {
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < aRow.length; i++) {
      buf.append(getPrintableChar(aRow[i]) + " ");
    }
    return buf.toString();
  }

  public static String getPrintableChar(char aChar) {
    String ret_string = "";
    // Pads single hex digits: 0x0A prints as "0A", 0xFE as "FE".
    if (aChar <= 0x0F) ret_string = "0";

    ret_string = ret_string.concat(Integer.toHexString((int) aChar).toUpperCase());
    return ret_string;
  }
}
