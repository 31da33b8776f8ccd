/*
 * Implements the device translator for a USB-attached UPS, turning MicroLink single-byte commands,
 * multi-byte messages and row reads into calls on a USBDeviceTranslator adaptor. Construction
 * starts a named Timer whose task polls for a device every 10 seconds until one is found and
 * records its address and IDs. It then tells the owning MicroLinkTranslator to start its row-read
 * timer and read a row. Reads and writes reach the adaptor only while deviceIsOpened is true, and
 * a single-byte write against a closed device attempts openDevice instead. Bytes pass to and from
 * chars in the range 0 to 255, and the row length learned from row 0 is kept for later rows.
 */
package com.obmenix.microlink.fwtool.microlinkengine;

import com.obmenix.microlink.fwtool.microlinkengine.interfaces.IDeviceTranslator;
import com.obmenix.microlink.fwtool.microlinkengine.protocols.usb.DeviceDetector;
import com.obmenix.microlink.fwtool.microlinkengine.protocols.usb.USBDeviceTranslator;
import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.ICommParameters;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceIdentity;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb.DeviceOpenException;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb.Interfaces.IDeviceDetector;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb.Interfaces.IUSBDeviceTranslator;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 * <p>This class implements the single byte and multi byte writes and row reads of the Translator interface for
 * USB devices.<p>
 */
public final class USBTranslator implements IDeviceTranslator
{
    //===============================================
    // Inner Classes

    /**
     * A task that repeatedly attempts to detect and initialise a USB UPS until one is found.
     */
    private class UPSDetectTimerTask extends TimerTask
    {

        /**
         * Parameters handed unchanged to every detection attempt made by this task.
         */
        ICommParameters theCommParameters;

        public UPSDetectTimerTask(ICommParameters aCommParameters)
        {
            this.theCommParameters = aCommParameters;
        }

        @Override
        public void run()
        {
            // Runs on the timer's thread and blocks it until a device is found; an interrupt
            // during the sleep is swallowed, so it never ends the polling.
            while (!detectAndIdentifyUPS(theCommParameters))
            {
                // kUPSDetectDelay / 1000 gives whole seconds, so the message reports 10 for the
                // 10000 ms delay.
                logger.debug("No USB Device detected, sleeping for " + kUPSDetectDelay / 1000 + " secs");
                try
                {
                    Thread.sleep(kUPSDetectDelay);
                }
                catch (InterruptedException ie)
                {
                    // Just sleep again
                }
            }

            //
            //  UPS detected - start reading rows.
            theMicroLinkTranslator.startReadRowTimer();
            // Reached only after a successful detection, so row reading begins only once the
            // adaptor has been given a device address; the read timer is started before this first
            // immediate read.
            theMicroLinkTranslator.doReadRow();
        }
    }

    //======================================================
    // Private Constants

    // Static Variables
    private static final Logger logger = Logger.getLogger(USBTranslator.class);
    private static final String kUPSDetectTimerName = "USB_UPS_DetectTimer";

    // Instance Variables
    private Timer theUPSDetectTimer; // Runs the UPS detection task
    private TimerTask theUPSDetectTimerTask;
    private boolean theIsUPSDetected = false; // Are we currently connected
    private static final long kUPSDetectDelay = 10000; // Sleep for 10 seconds

    /**
     * True only after openDevice found the adaptor open, and cleared by closeDevice; readRow and
     * both write methods check it before touching the adaptor.
     */
    private boolean deviceIsOpened;
    private IUSBDeviceTranslator usbAdaptor;
    /**
     * Data bytes per row. It starts at 8 and is replaced by byte 3 of every row-0 response, so
     * later rows are sized by the last row 0 seen.
     */
    private int theRowLength = 8; // Number of bytes in a row

    private short productID = 0;
    private short vendorID = 0;
    /**
     * Lock shared by the two write methods, so one write, or the open attempt it triggers, cannot
     * interleave with another write.
     */
    private Object theLockObject = new Object();

    /** The Microlink translator interfacing with this driver */
    private MicroLinkTranslator theMicroLinkTranslator;

    // ==================================================
    // USBTranslator

    public USBTranslator(ICommParameters commParameters, MicroLinkTranslator aMicroLinkTranslator)
    {
        theMicroLinkTranslator = aMicroLinkTranslator;
        // The adaptor must exist before detection is scheduled, because detectAndIdentifyUPS wraps
        // it in a DeviceDetector.
        usbAdaptor = new USBDeviceTranslator();

        //
        //  Create UPS detection task
        theUPSDetectTimer = new Timer(kUPSDetectTimerName);

        // Scheduled with zero delay on the timer's thread, so the constructor returns at once and
        // detection carries on in the background.
        doUPSDetect(commParameters);

    }

    // ----------------------------------------------
    // doUPSDetect

    private void doUPSDetect(ICommParameters aCommParameters)
    {
        logger.debug("Starting USB Device detect task");
        theUPSDetectTimerTask = new UPSDetectTimerTask(aCommParameters);
        theUPSDetectTimer.schedule(theUPSDetectTimerTask, 0);
    }

    // ---------------------------------------------
    // detectAndIdentifyUPS

    /**
     * Attempts to detect a USB UPS.
     * @param aCommParameters
     * @return True if a UPS was detected and identified, false otherwise.
     */
    public boolean detectAndIdentifyUPS(ICommParameters aCommParameters)
    {
        boolean result = false;
        String device_id = "";

        logger.debug("Attempting to detect USB UPS");
        IDeviceDetector dd = new DeviceDetector(usbAdaptor);
        IDeviceIdentity deviceIdentity = dd.detect(aCommParameters, device_id);
        if (deviceIdentity != null)
        {
            String serialNumber = deviceIdentity.getUPSSerialNumber();
            // Tell the USB adaptor which device address to use
            usbAdaptor.setDeviceAddress(serialNumber);

            // The IDs are read only after the adaptor has been pointed at the detected device's
            // address; openDevice reads them again after opening.
            productID = usbAdaptor.getProductID();
            vendorID = usbAdaptor.getVendorID();
            if (logger.isInfoEnabled())
            {
                logger.info("Found device: " + serialNumber + ", product ID is " + "Hex " +
                    Integer.toHexString(productID).toUpperCase());
            }
            result = true;
        }
        else
        {
            logger.debug("No device detected");
        }
        return result;
    }

    // =================================================
    // IDeviceTranslator

    // --------------------------------------------
    // isMicrolinkSupported

    @Override
    public boolean isMicrolinkSupported()
    {
        return true;
    }

    // ---------------------------------------------
    // closeDevice

    @Override
    public void closeDevice()
    {
        usbAdaptor.closeDevice();
        deviceIsOpened = false;
        // Once cancelled, the Timer cannot schedule another detection task, so detection is not
        // restarted on this instance.
        theUPSDetectTimer.cancel();
    }

    // ---------------------------------------------
    // openDevice

    @Override
    public void openDevice()
    {
        try
        {
            // openDevice() returns if successful, or throws a DeviceOpenException
            usbAdaptor.openDevice();
            productID = usbAdaptor.getProductID();
            vendorID = usbAdaptor.getVendorID();

            if (!isMicrolinkSupported())
            {
                // This product doesn't support MicroLink
                // Close the device
                closeDevice();

            }
            else
            {
                // deviceIsOpened follows the adaptor's own report rather than being set to true,
                // and it is left unchanged when openDevice throws, which is only logged.
                deviceIsOpened = usbAdaptor.isDeviceOpen();
            }
        }
        catch (DeviceOpenException e)
        {
            logger.error("USBTranslator.openDevice() - Failed: " + e);
        }
        if (logger.isDebugEnabled())
        {
            logger.debug("Opening USB device " + (deviceIsOpened ? " Succeeded" : " Failed"));
        }
    }

    // --------------------------------------------
    // isDeviceOpen

    @Override
    public boolean isDeviceOpen()
    {
        return deviceIsOpened;
    }

    // ---------------------------------------------
    // readRow

    @Override
    public Row readRow() throws IOException, TimeoutException
    {

        if (deviceIsOpened)
        {
            byte[] response = null;
            // Only a USBDeviceTranslator adaptor is read from; any other adaptor type makes this
            // method return null.
            if (usbAdaptor instanceof USBDeviceTranslator)
            {
                response = ((USBDeviceTranslator) usbAdaptor).readMicrolinkRow();
                // At least 10 bytes are needed before the row number at index 1 and the length at
                // index 3 are read; shorter replies are logged and give null.
                if (response.length >= 10)
                {
                    // Row 0 carries the row length
                    if (response[1] == 0)
                    {
                        theRowLength = response[3] & 0xFF;
                    }
                    // The row keeps theRowLength + 3 bytes starting at index 1, so the response
                    // needs theRowLength + 4 bytes. With the default 8 it must hold 12 bytes, and
                    // indices 1 to 11 become an 11-char row.
                    if (response.length < theRowLength + 4)
                    {
                        logger.debug("readRow() FAIL - response length = " + response.length);
                        return null;
                    }

                    byte[] realResponse = new byte[theRowLength + 3];
                    System.arraycopy(response, 1, realResponse, 0, realResponse.length);
                    char[] realCharArray = createCharArrayFromByteArray(realResponse);
                    // Row number 0 builds a Row0; every other row number builds a plain Row from
                    // the same chars.
                    if (response[1] == 0)
                    {
                        return new Row0(realCharArray);

                    }
                    else
                    {
                        return new Row(realCharArray);
                    }
                }
                else
                {
                    logger.debug("readRow() FAIL - response length = " + response.length);
                }
            }
        }
        else
        {
            logger.debug("USBTranslator.readRow - failed because device is not open");
        }
        return null;
    }

    // -------------------------------
    // createCharArrayfromByteArray

    private static char[] createCharArrayFromByteArray(byte[] aByteArray)
    {
        if (aByteArray == null)
        {
            return null;
        }

        char[] realCharArray = new char[aByteArray.length];
        for (int i = 0; i < aByteArray.length; i++)
        {
            // Masking with 0xFF keeps each byte unsigned, so byte -1 becomes char 255 rather than
            // char 65535.
            int realChar = aByteArray[i] & 0xFF;
            realCharArray[i] = (char) realChar;
        }

        return realCharArray;
    }

    // ---------------------------
    // createByteArrayFromCharArray

    private static byte[] createByteArrayFromCharArray(char[] aCharArray)
    {
        if (aCharArray == null)
        {
            return null;
        }

        byte[] realByteArray = new byte[aCharArray.length];
        for (int i = 0; i < aCharArray.length; i++)
        {
            // Only the low 8 bits of each char survive; for example, char 0x1FF is written as byte
            // 0xFF.
            int realByte = aCharArray[i] & 0xFF;
            realByteArray[i] = (byte) (realByte & 0xFF);
        }

        return realByteArray;
    }

    // -----------------------------------------
    // writeSingleByteCommand

    @Override
    public boolean writeSingleByteCommand(char aCommand)
    {
        boolean result = false;
        synchronized (theLockObject)
        {
            if (deviceIsOpened)
            {
                try
                {
                    if (usbAdaptor instanceof USBDeviceTranslator)
                    {
                        int realByte = aCommand & 0xFF;
                        ((USBDeviceTranslator) usbAdaptor).writeSingleByteCommand((byte) (realByte & 0xFF));
                        // result becomes true only when the adaptor call returned without throwing
                        // a CommunicationException.
                        result = true;
                    }
                }
                catch (CommunicationException e)
                {
                    logger
                        .debug("USBTranslator.writeSingleByteCommand(" + MicroLinkTranslator.getPrintableChar(aCommand) +
                            ") - failed" + e);
                }
            }
            else
            {
                logger.debug("USBTranslator.writeSingleByteCommand(" + aCommand + ") - failed because device is not open" +
                    ", opening device");
                // The command itself is not sent and false is returned, so the caller must send it
                // again once the device is open.
                openDevice();
            }
        }
        return result;
    }

    // --------------------------------------------
    // writeMultiByteMessage

    @Override
    public boolean writeMultiByteMessage(char[] writeMessage)
    {
        boolean result = false;
        synchronized (theLockObject)
        {
            if (deviceIsOpened)
            {
                try
                {
                    logger.debug("USBTranslator.writeMultiByteMessage(\"" + MicroLinkTranslator.getPrintableRow(writeMessage) +
                        "\")");
                    if (usbAdaptor instanceof USBDeviceTranslator)
                    {
                        // Each char is narrowed to its low byte before the adaptor writes the
                        // whole message in one call.
                        byte[] bytesToWrite = createByteArrayFromCharArray(writeMessage);
                        ((USBDeviceTranslator) usbAdaptor).writeMultiByteMessage(bytesToWrite);
                        result = true;
                    }
                }
                catch (CommunicationException e)
                {
                    logger.debug("USBTranslator.writeMultiByteMessage(\"" + MicroLinkTranslator.getPrintableRow(writeMessage) +
                        "\") - failed: " + e);
                }
            }
            else
            {
                // Unlike writeSingleByteCommand, this path logs the failure but does not try to
                // open the device.
                logger.debug("USBTranslator.writeMultiByteMessage(\"" + MicroLinkTranslator.getPrintableRow(writeMessage) +
                    "\") - failed because device is not open");
            }
        }
        return result;
    }
}
