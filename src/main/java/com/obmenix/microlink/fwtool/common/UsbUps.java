/*
 * Wraps a natively implemented USB power-device object so Java code can open it, read and write
 * values by path, and exchange raw packets. The native library is loaded once per JVM on first
 * construction. Each instance then holds a handle returned by the native create call. Every public
 * operation first checks that the library loaded and the handle is nonzero, returning false, null,
 * 0 or an empty string otherwise. The expected order is construct, openPowerDevice, reads and
 * writes, closePowerDevice, then destroy.
 */
package com.obmenix.microlink.fwtool.common;

import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IProtocolResourceLoader;
import com.obmenix.microlink.fwtool.FWToolApp;

import java.nio.ByteBuffer;

public class UsbUps {

    /**
     * Used only for library-load failures; the instance methods log through FWToolApp.theLogger
     * instead.
     */
    private static final org.apache.log4j.Logger theLogger = org.apache.log4j.Logger.getLogger( UsbUps.class );

    private String theSerialNumber = null;
    private String theDevicePath   = null;
    /**
     * Handle to the native object; 0 means no native object exists, either because the library
     * failed to load or because destroy has run.
     */
    private long   theNativeObjPtr = 0;

    private IProtocolResourceLoader theResourceLoader;
    
    /**
     * Static, so one successful load serves every later instance; after a failed load it stays
     * false and the next constructor tries again.
     */
    private static boolean theLibraryIsLoaded=false;
    
    public static final int kValTypeStr  = 0;
    public static final int kValTypeInt  = 1;
    public static final int kValTypeBool = 2;
    /**
     * The mask is 3, which is 0 | 1 | 2, so it covers every bit used by the three type codes
     * above.
     */
    public static final int kValTypeMask = 3;

    public static final int kMinRangeVal = 0;
    public static final int kMaxRangeVal = 1;

    /**
     * Loads the library through the supplied loader when one is given, otherwise through the JVM
     * library path; both paths use the same name constant.
     */
    private static void loadLibrary(IProtocolResourceLoader aLibraryLoader) {
        if (! theLibraryIsLoaded) {
               try {
                   if(aLibraryLoader != null)
                   {
                       aLibraryLoader.loadProtocolLibrary(ApcUsb.kApcUsbDllName);
                   }
                   else
                   {
                       System.loadLibrary(ApcUsb.kApcUsbDllName);
                   }
                   theLibraryIsLoaded=true;
            } catch (UnsatisfiedLinkError e) {
                // A failed load is logged rather than thrown, so the constructor still returns an
                // object whose every operation reports failure.
                theLibraryIsLoaded=false;
                theLogger.error("UsbUps:", e);
            } catch (SecurityException sx) {
                theLibraryIsLoaded=false;
                theLogger.error("UsbUps:", sx);
            }
        }
    }

    public UsbUps(String aDevicePath,
            String aSerialNumber,
            IProtocolResourceLoader aResourceLoader) {
        this.theDevicePath=aDevicePath;
        this.theSerialNumber=aSerialNumber;
        this.theResourceLoader = aResourceLoader;
        // Runs before create because calling a native method without the loaded library would
        // throw UnsatisfiedLinkError.
        loadLibrary(this.theResourceLoader);
        if (theLibraryIsLoaded) {
            theNativeObjPtr=create(theDevicePath, theSerialNumber);
            FWToolApp.theLogger.debugMsg("USBUPS:  create:" + theDevicePath + "," + theSerialNumber );
        }

    }

    public String getDevicePath()
    {
        return this.theDevicePath;
    }

    public String getSerialNumber()
    {
        return this.theSerialNumber;
    }

    /**
     * The only place the native object is released, since finalize does nothing; zeroing the
     * handle makes every later call return its failure value.
     */
    public void destroy() {
        if (theLibraryIsLoaded) {
            destroy(theNativeObjPtr);
            theNativeObjPtr=0;
        }
    }

    public boolean openPowerDevice() {
        boolean ret_flag=false;
        if (theLibraryIsLoaded && theNativeObjPtr!=0) {
            FWToolApp.theLogger.debugMsg("USBUPS:  open Power Device");
            // When the device is already open this returns false, so a false result does not
            // always mean the device is closed; check isPowerDeviceOpen to tell the two apart.
            if( isPowerDeviceOpen(theNativeObjPtr)) {
                FWToolApp.theLogger.debugMsg("USBUPS:  already open");
            } else {
                ret_flag=openPowerDevice(theNativeObjPtr);
            }
        }
        return ret_flag;
    }

    public boolean closePowerDevice() {
        boolean ret_flag=false;
        if (theLibraryIsLoaded && theNativeObjPtr!=0) {
            ret_flag=closePowerDevice(theNativeObjPtr);
            FWToolApp.theLogger.debugMsg("USBUPS:  closePowerDevice");
        }
        return ret_flag;
    }

    public boolean isPowerDeviceOpen() {
        boolean ret_flag=false;
        if (theLibraryIsLoaded && theNativeObjPtr!=0) {    
            ret_flag=isPowerDeviceOpen(theNativeObjPtr);
        }
        return ret_flag;
    }

    public boolean isPowerDeviceConnected() {
        boolean ret_flag=false;
        if (theLibraryIsLoaded && theNativeObjPtr!=0) {
            // Connection is queried only on an open device, so false here can also mean not yet
            // opened.
            if( isPowerDeviceOpen(theNativeObjPtr)) {
                ret_flag=isPowerDeviceConnected(theNativeObjPtr);
            } else {
                FWToolApp.theLogger.debugMsg("USBUPS:  isPowerDeviceConnected : Not Open:");
            }
        }
        return ret_flag;
    }

    /**
     * Returns null when the library or handle is unavailable, so callers must null-check before
     * casting the result.
     */
    public Object get(String aPath, int aType) {
        Object ret_data=null;
        if (theLibraryIsLoaded && theNativeObjPtr!=0) {
            ret_data=get(theNativeObjPtr, aPath, aType);
        }
        return ret_data;
    }

    public boolean isUsageSupported(String aPath) {
        boolean ret_flag=false;
        if (theLibraryIsLoaded && theNativeObjPtr!=0) {
            ret_flag=isUsageSupported(theNativeObjPtr, aPath);
        }
        // Logs on every call, including when the guard skipped the native query and the result is
        // false by default.
        FWToolApp.theLogger.debugMsg("USBUPS isUsageSupported: Path" + aPath + ", returns:" + ret_flag);
        return ret_flag;
    }

    public ByteBuffer readMicrolinkRow() {
        ByteBuffer ret_data=null;
        if (theLibraryIsLoaded && theNativeObjPtr!=0) {
            ret_data=readMicrolinkRow(theNativeObjPtr);
        }
        return ret_data;
    }

    public boolean writeSingleByteCommand(byte aCommand) {
        boolean result=false;
        if (theLibraryIsLoaded && theNativeObjPtr!=0) {
            result = writeSingleByteCommand(theNativeObjPtr,aCommand);
        }
        return result;
    }

    public boolean writeMultiByteMessage(byte[] aMessage) {
        boolean result=false;
        if (theLibraryIsLoaded && theNativeObjPtr!=0) {
            result = writeMultiByteMessage(theNativeObjPtr,aMessage);
        }
        return result;

    }

    public boolean set(String aPath, String aData, int aType) {
        boolean ret_flag=false;
        if (theLibraryIsLoaded && theNativeObjPtr!=0) {
            ret_flag=set(theNativeObjPtr, aPath, aData, aType);
        } else {
            // Logs both guard values, so the log shows which one blocked the write.
            FWToolApp.theLogger.debugMsg("USBUPS set failed" + theLibraryIsLoaded + "," + theNativeObjPtr);
        }
        return ret_flag;
    }

    public Object getRange(String aPath, int anEndPoint) {
        Object ret_data=null;
        if (theLibraryIsLoaded && theNativeObjPtr!=0) {
            ret_data=getRange(theNativeObjPtr, aPath, anEndPoint);
        }
        return ret_data;
    }

    public ByteBuffer readUsbPacket() {
        ByteBuffer ret_data=null;
        if (theLibraryIsLoaded && theNativeObjPtr!=0) {
            ret_data=readUsbPacket(theNativeObjPtr);
        }
        return ret_data;
    }

    /**
     * The packet number is passed through to the native side unchanged; this method neither counts
     * nor checks it.
     */
    public boolean writeXmodemPacket(byte[] aMessage, int aPacketNumber) {
        boolean result=false;
        if (theLibraryIsLoaded && theNativeObjPtr!=0) {
            result = writeXmodemPacket( theNativeObjPtr, aMessage,
                                        aPacketNumber);
        }
        return result;
    }

    @Override
    protected void finalize() {
        // Native resources are released only through destroy().
    }
    /**
     * Returns 0 when unavailable, so a zero product ID cannot be told apart from a missing device.
     */
    public int getPID() {
        int ret_data=0;
        if (theLibraryIsLoaded && theNativeObjPtr!=0) {
            ret_data=getProductID(theNativeObjPtr);          
        } 
        return ret_data;
    }
    /**
     * Returns an empty string rather than null when unavailable, unlike get and the read methods.
     */
    public String getModelString() {
        String ret_data="";
        if (theLibraryIsLoaded && theNativeObjPtr!=0) {
            ret_data=getModelString(theNativeObjPtr);          
        } 
        return ret_data;
    }

    /**
     * Every native method takes the handle from create as its first argument and is bound to the
     * library loaded in loadLibrary.
     */
    private native long create(String aDevicePath, String aSerialNumber);
    private native void destroy(long aNativeObjPtr);
    private native boolean openPowerDevice(long aNativeObjPtr);
    private native boolean closePowerDevice(long aNativeObjPtr);
    private native boolean isPowerDeviceOpen(long aNativeObjPtr);
    private native boolean isPowerDeviceConnected(long aNativeObjPtr);
    private native Object get(long aNativeObjPtr, String aPath, int aType);
    private native boolean set(long aNativeObjPtr, String aPath, String aData,
                                                   int aType);
    private native Object getRange(long aNativeObjPtr, String aPath, int anEndPoint);
    private native boolean isUsageSupported(long aNativeObjPtr, String aPath);
    private native boolean writeMultiByteMessage(long aNativeObjPtr,byte[] aMessage);
    private native boolean writeSingleByteCommand(long aNativeObjPtr,byte aCommand);
    private native ByteBuffer readMicrolinkRow(long aNativeObjPtr);
    private native int getProductID(long aNativeObjPtr);
    private native String getModelString(long aNativeObjPtr);
    private native ByteBuffer readUsbPacket(long aNativeObjPtr);
    private native boolean writeXmodemPacket(long aNativeObjPtr,byte[] aMessage, int aPacketNumber);

}  // class UsbUps
