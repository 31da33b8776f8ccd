/*
 * Polls the given USBConnection every 100 ms on its own thread and, whenever no open connected
 * device is reported, closes and re-enumerates it; end() stops the loop at its next check.
 */
package com.obmenix.microlink.fwtool.common;

import com.obmenix.microlink.fwtool.FWToolApp;

public class USBMonitorThread extends Thread {

	USBConnection con;
	/**
	 * Volatile, so the run loop sees a call to end() made from another thread.
	 */
	volatile boolean isStopped = false;

	public USBMonitorThread(USBConnection aConnection) {
		con = aConnection;
	}

	public void end() {
		isStopped = true;
	}

	@Override
	public void run() {
		FWToolApp.theLogger.debugMsg("USBConnection MonitorThread");

		while (!isStopped) {
			try {
				if (!con.isPowerDeviceConnected()) {
					FWToolApp.theLogger.debugMsg("Device No Longer Connected re-init");
					con.reInitUSBDeviceafterclosing();
				}

			} catch (Throwable t) {
				FWToolApp.theLogger.debugMsg("Error running the "
						+ "MonitorThread:" + t.getLocalizedMessage());
			}

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				// An interrupt only prints a trace, and the loop keeps running until end() is
				// called.
				e.printStackTrace();
			}
		}
		FWToolApp.theLogger.debugMsg("USBConnection MonitorThread DONE");
	}
}
