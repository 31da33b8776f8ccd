/*
 * Enumerates the javax.comm port identifiers once, in the constructor, and keeps the names of the
 * serial ones; ports attached later are not seen.
 */
package com.obmenix.microlink.fwtool.common;

import com.obmenix.microlink.fwtool.FWToolApp;

import java.util.ArrayList;
import java.util.Enumeration;

import javax.comm.CommPortIdentifier;

/**
 * Lists the serial ports that javax.comm knows, for the automatic search of a UPS.
 */
public class VerifySerialPort {

    public ArrayList<String> listData = new ArrayList<String>();

    public VerifySerialPort() {
        Enumeration ports = CommPortIdentifier.getPortIdentifiers();
        while (ports.hasMoreElements()) {
            CommPortIdentifier port = (CommPortIdentifier) ports.nextElement();
            // Parallel and other port types are skipped.
            if (port.getPortType() == CommPortIdentifier.PORT_SERIAL) {
                FWToolApp.theLogger.debugMsg("Serial port: " + port.getName());
                listData.add(port.getName());
            }
        }
    }

    /**
     * Returns the field itself, so a caller's changes show in listData.
     */
    public ArrayList<String> getListData() {
        return listData;
    }
}
