/*
 * Opens a link to the UPS, either through the USB adapter that AdapterFactory returns or through a
 * serial port matched by name, and wraps it in an XModemPort that reports back to this object. put
 * starts a send and then blocks on this object's monitor until transferDone calls notify. Transfer
 * errors come back through getTransferException: a ConnectionException is rethrown, and any other
 * failure makes put return false. Registered observers get a message with progress -1 when a
 * transfer begins and 100 when it ends.
 */
package com.obmenix.microlink.fwtool.xmodem;

import com.obmenix.microlink.fwtool.FWToolApp;
import com.obmenix.microlink.fwtool.common.AdapterFactory;
import com.obmenix.microlink.fwtool.common.FileTransferObject;
import com.obmenix.microlink.fwtool.common.Observable;
import com.obmenix.microlink.fwtool.common.Observer;
import com.obmenix.microlink.fwtool.common.UPSConnection;
import com.obmenix.microlink.fwtool.common.USBConnection;
import com.obmenix.microlink.fwtool.common.USBMonitorThread;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Vector;

import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;

public class ConnectToComm implements XModemListener, Observable {

    /**
     * Observers in registration order. Duplicates are kept, so an observer registered twice gets
     * every message twice.
     */
    private Vector<Observer> observersList = new Vector<Observer>();
    /**
     * Stays null when the serial setup fails before the port is built; put checks for this and
     * returns false.
     */
    protected XModemPort xm1;
    /**
     * Only set on the serial path; the USB path leaves it null.
     */
    protected SerialPort sp;
    CommPortIdentifier p;
    UPSConnection up;

    public ConnectToComm(String devName, int bitRate) {

	up = AdapterFactory.getSerialAdapter();

	if (up instanceof USBConnection) {

	    // wait for the UPS before reinitialising the USB device
	    int waitForUpsDelay = 4000;
	    try {
		// Waits 4000 ms. An interrupt cuts the wait short, and the interrupt flag is set again for
		// the caller.
		Thread.sleep(waitForUpsDelay);
	    } catch (InterruptedException ex) {
		Thread.currentThread().interrupt();
	    }
	    ((USBConnection) up).reInitUSBDevice();
	    // No streams are passed on this path.
	    xm1 = new XModemPort(null, null, this);
	    xm1.addXModemListener(this);

	} else {
	    try {
		Enumeration<?> port_list = null;
		port_list = CommPortIdentifier.getPortIdentifiers(); // get the
		// COM ports on the machine
		if (port_list != null) {
		    boolean finished = false;
		    // Stops at the first serial port whose name equals devName. If none matches, p stays
		    // null, and the open below throws a NullPointerException that the catch absorbs.
		    while (!finished && port_list.hasMoreElements()) {
			CommPortIdentifier port_id = (CommPortIdentifier) port_list
				.nextElement();
			if (port_id.getPortType() == CommPortIdentifier.PORT_SERIAL) {
			    if (port_id.getName().equals(devName)) { // check
				// whether the device name is correct
				finished = true;
				FWToolApp.theLogger.debugMsg("Serial port: " + port_id
					.getName());
				p = CommPortIdentifier.getPortIdentifier(devName);
			    }
			}
		    }
		}

		// The timeout argument is in milliseconds, so open waits up to 4 s if another owner holds
		// the port.
		sp = (SerialPort) p.open("ConnectToComm", 4000); // open the
		// serial port
		sp.setSerialPortParams(bitRate, SerialPort.DATABITS_8, SerialPort.STOPBITS_1,
			SerialPort.PARITY_NONE);

		sp.setDTR(true);

		// If any earlier step throws, this line is never reached and xm1 stays null.
		xm1 = new XModemPort(sp.getOutputStream(), sp.getInputStream(), this);
		FWToolApp.theLogger.debugMsg("XmodemPort with baud rate of: " + bitRate);
		xm1.addXModemListener(this);
	    } catch (Exception ex) {
		ex.printStackTrace();
		if (sp != null)
		    sp.close(); // opened, but not usable
	    }
	}

    }

    /**
     * Synchronized because wait() needs this object's monitor. transferDone, also synchronized,
     * gets that monitor and calls notify to release this call.
     */
    public synchronized boolean put(FileTransferObject name) throws ConnectionException {
	boolean ret = true;
	if (xm1 == null) {
	    FWToolApp.theLogger.errorMsg("File transfer failed: the port could not be opened");
	    return false;
	}
	if (!(up instanceof USBConnection)) {
	    xm1.setTransferMode('b');
	    xm1.setLongPack(false);
	    xm1.setMCRCMode(true);

	    try {

		xm1.send(name);
		wait();
		if (!(up instanceof USBConnection)) {
		    sp.close();
		}
		// Non-connection failures are wrapped as a plain Exception named after the file, so the
		// catch below logs them and returns false.
		if (xm1.getTransferException() != null) {
		    if (xm1.getTransferException() instanceof ConnectionException) {
			throw (ConnectionException) xm1.getTransferException();
		    } else {
			throw new Exception(xm1.getXModemFileName().toString());
		    }
		}
	    } catch (Exception ex) {
		// Also runs when a ConnectionException is rethrown, so the port is closed on every
		// failure.
		sp.close();
		if (ex instanceof ConnectionException) {
		    throw (ConnectionException) ex;
		} else {
		    ret = false;
		    FWToolApp.theLogger.errorMsg("File transfer failed:" + ex
			    .getMessage());
		}
	    }
	} else {//USB-Connection
	    xm1.setTransferMode('b');
	    xm1.setLongPack(false);
	    xm1.setMCRCMode(true);

	    // The monitor thread runs only while the send and wait are in progress. It is ended on the
	    // normal path and again in the catch.
	    USBMonitorThread t = new USBMonitorThread((USBConnection) up);
	    try {
		FWToolApp.theLogger.debugMsg(
			"============   Send File   ========================");
		t.start();
		xm1.send(name);
		wait();
		t.end();
		FWToolApp.theLogger.debugMsg(
			"===================================================");
		if (xm1.getTransferException() != null) {
		    if (xm1.getTransferException() instanceof ConnectionException) {
			throw (ConnectionException) xm1.getTransferException();
		    } else {
			throw new Exception(xm1.getXModemFileName().toString());
		    }
		}
	    } catch (Exception ex) {
		t.end();
		if (ex instanceof ConnectionException) {
		    throw (ConnectionException) ex;
		} else {
		    ret = false;
		    FWToolApp.theLogger.errorMsg(
			    "File transfer failed, Exception: " + ex.toString() + " | "
				    + Arrays.toString(ex.getStackTrace()));
		}
	    }
	}
	return ret;

    }

    public void transferBegin(String fname, long fileSize) {
	FWToolApp.theLogger.debugMsg("Sending " + fname + ", of Size: " + fileSize);
	notifyObservers(-1, "Sending " + fname + ", Of Size:" + fileSize);
    }

    public void transferData(long currentBytes) {
    }

    public synchronized void transferDone() {
	notifyObservers(100, "% File Data Sent");
	notify();
    }

    public synchronized void notifyObservers(int progress, String s) {
	FWToolApp.theLogger
		.infoMsg("Notifying observers : size" + observersList.size());
	for (int i = 0; i < observersList.size(); i++) { // send message to
	    // each observer
	    Observer observer = observersList.elementAt(i);
	    observer.refreshData(this, progress, s);
	}
    }

    public void register(Observer obs) {
	observersList.addElement(obs);
    }

    /**
     * Vector.remove drops only the first matching entry.
     */
    public void unRegister(Observer obs) {
	observersList.remove(obs);
    }
}
