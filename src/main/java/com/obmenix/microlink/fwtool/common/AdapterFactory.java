/*
 * Hands out one shared UPSConnection, built lazily on the first request and reused after that. The
 * type depends on whether USB enumeration finds any power device. If it does, a USBConnection is
 * tried, and a FileTransferNotSupportedException falls back to a plain UPSConnection with
 * verificationflag set. With no USB device, a plain UPSConnection is used.
 */
package com.obmenix.microlink.fwtool.common;

import com.obmenix.microlink.fwtool.FWToolApp;

import java.util.Vector;

public class AdapterFactory {

    /**
     * Null until the first getSerialAdapter call; this method and resetAdapter are not
     * synchronized.
     */
    private static UPSConnection upc = null;

    public static UPSConnection getSerialAdapter() {
        if (upc == null) {
            resetAdapter();
            return upc;
        }
        return upc;
    }

    private static void resetAdapter() {
        FWToolApp.theLogger.debugMsg("AdapterFfactory.resetAdapter() - called");
        if (isUSBDevice()) {
            // case 1: USB & Microlink over Serial
            try {
                // case 3: USB & Microlink over USB
                upc = new USBConnection();
            } catch (FileTransferNotSupportedException fx) {
                // deviceFlag picks the message wording: 2 selects the UPS text, and any other
                // value selects the non-UPS text.
                if (USBConnection.deviceFlag == 2) {
                    FWToolApp.theLogger.debugMsg(Messages.getString(ConnectionInterface.DeviceType.UPS,
                            "FWToolInvalidMicrolinkIDPanel.2")); //$NON-NLS-1$
                } else {
                    FWToolApp.theLogger.debugMsg(Messages.getString(ConnectionInterface.DeviceType.NonUps,
                            "FWToolInvalidMicrolinkIDPanel.2")); //$NON-NLS-1$
                }
                upc = new UPSConnection();
                // Marks that this serial connection was chosen only because USBConnection
                // construction failed.
                upc.verificationflag = true;
            }
        } else {
            // case 2: NON-USB & Microlink over Serial
            upc = new UPSConnection();
        }
    }

    public static boolean isUSBDevice() {
        // A fresh accessor with no resource loader, so the native library is loaded through
        // System.loadLibrary if it is not already loaded.
        ApcUsb usbAccessor = new ApcUsb(null);
        // The list is cleared before enumeration, so only devices found in this call count.
        usbAccessor.resetPowerDeviceList();
        usbAccessor.enumPowerDevices();
        Vector<UsbUps> usbDevices = usbAccessor.getAllDevices();
        // A null or empty list means no USB device, and any non-empty list returns true.
        if (usbDevices == null || usbDevices.size() == 0) {
            FWToolApp.theLogger.debugMsg("No device with our VID found on the USB Port.");
            return false;
        } else {
            FWToolApp.theLogger.debugMsg("Found USB device with our VID");
            if (usbDevices.size() > 0) {
                return true;
            } else {
                return false;
            }
        }
    }
}
