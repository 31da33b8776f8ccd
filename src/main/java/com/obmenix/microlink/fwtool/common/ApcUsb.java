/*
 * Wraps a native library that enumerates, installs and uninstalls USB power devices, and keeps a
 * list of UsbUps objects for the devices added. The library is loaded at most once per JVM,
 * through the given resource loader or through System.loadLibrary. While it is unloaded, the
 * enumerate, install and uninstall methods skip the native call and return 0. A caller resets the
 * list, enumerates, and then reads all devices or looks one up by serial number, as main does.
 */
package com.obmenix.microlink.fwtool.common;

import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IProtocolResourceLoader;
import com.obmenix.microlink.fwtool.FWToolApp;

import java.util.Iterator;
import java.util.Vector;

public class ApcUsb
{
	private static final org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(ApcUsb.class);
	
	public static final String kApcUsbDllName = "ApcUsb_ul";

	private Vector<UsbUps> theUpsDevices = new Vector<UsbUps>();
	private IProtocolResourceLoader theResourceLoader;
	/**
	 * Shared by all instances and set only after a load succeeds, so a failed load is tried again
	 * by the next constructor.
	 */
	private static boolean theLibraryIsLoaded;

	private static void loadLibrary(IProtocolResourceLoader aLibraryLoader)
	{
		if (!theLibraryIsLoaded)
		{
			try
			{
					if (aLibraryLoader != null)
					{
						aLibraryLoader.loadProtocolLibrary(kApcUsbDllName);
					}
					else
					{
						System.loadLibrary(kApcUsbDllName);
					}

				// Reached only when neither load call threw.
				theLibraryIsLoaded = true;
			}
			catch (UnsatisfiedLinkError e)
			{
				// Load failures are logged, not rethrown, so construction still succeeds with
				// native calls disabled.
				theLibraryIsLoaded = false;
				logger.error(kApcUsbDllName, e);
			}
			catch (SecurityException sx)
			{
				theLibraryIsLoaded = false;
				logger.error(kApcUsbDllName, sx);
			}
		}
	}

	public ApcUsb(IProtocolResourceLoader aResourceLoader)
	{
		theResourceLoader = aResourceLoader;
		loadLibrary(theResourceLoader);
	}

	public int enumPowerDevices()
	{
		int ret_cnt=0;
		if (theLibraryIsLoaded)
		{
			ret_cnt = enumPowerDevicesNative();
		}
		return ret_cnt;
	}
	
	public int install(String anInfFileName)
	{
		int ret_cnt=0;
		// Unlike uninstall, install catches any Error or Exception from the native call, and
		// returns 0 when the throw comes before the assignment.
		try {
			if (theLibraryIsLoaded)
			{
				ret_cnt = installNative(anInfFileName);
			}
			logger.debug("installNative count="+ret_cnt);
		}catch(Error e) {
			logger.debug("installNative Error="+e);
		}
		catch(Exception x) {
			logger.debug("installNative Exception="+x);
		}
		return ret_cnt;
	}
	
	public int uninstall(String anInfFileName)
	{
		int ret_cnt=0;
		if (theLibraryIsLoaded)
		{
			ret_cnt = uninstallNative(anInfFileName);
		}
		return ret_cnt;
	}
	
	private native int enumPowerDevicesNative();
	private native int installNative(String anInfFileName);
	private native int uninstallNative(String anInfFileName);
	
	public void addPowerDevice(String aDevicePath,String aSerialNumber)
	{
		FWToolApp.theLogger.debugMsg("addPowerDevice"+aDevicePath+","+aSerialNumber);
		// Each added device gets this accessor's resource loader.
		theUpsDevices.add(new UsbUps(aDevicePath, aSerialNumber,theResourceLoader));
	}

	public void resetPowerDeviceList()
	{
		if (theUpsDevices!=null)
		{
			for (UsbUps UsbDevice:theUpsDevices)
			{
				// destroy is called on each old device, then a new Vector is assigned instead of
				// clearing the old one. A Vector returned earlier by getAllDevices therefore keeps
				// its old entries.
				UsbDevice.destroy();
			}
		}
		theUpsDevices=new Vector<UsbUps>();
	}

	/**
	 * Linear, exact serial-number match where the first match wins. A null serial or no match
	 * throws DeviceDoesNotExistException.
	 */
	public UsbUps getPowerDevice(String aSerialNumber) throws DeviceDoesNotExistException
	{
		if (aSerialNumber == null)
		{
			throw(new DeviceDoesNotExistException("NULL Serial Number"));
		}
		Iterator iterator = theUpsDevices.iterator();
		UsbUps UsbDevice = null;
		while (iterator.hasNext())
		{
			UsbDevice = (UsbUps) iterator.next();
			if (aSerialNumber.equals(UsbDevice.getSerialNumber()))
			{
				return UsbDevice;
			}
		}
		throw(new DeviceDoesNotExistException("Device " + aSerialNumber
				+ " cannot be found"));
	}

	public Vector<UsbUps> getAllDevices()
	{
		// Returns the live Vector, not a copy, so later addPowerDevice calls show up in it until
		// resetPowerDeviceList replaces it.
		return theUpsDevices;
	}

	@Override
	protected void finalize() {
	}

	public static void main(String[] args)
	{
		System.out.println("start");
		ApcUsb au=new ApcUsb(null);
		au.resetPowerDeviceList();
		au.enumPowerDevices();
		Vector<UsbUps> devs=au.getAllDevices();
		System.out.println("Detected: "+devs.size()+" devices");
		// With no devices found, main returns before opening anything.
		if (devs.size()<1) return;
		UsbUps ups=devs.get(0);
		ups.openPowerDevice();
		try
		{
			System.out.println(ups.getSerialNumber());
			System.out.printf("isUsageSupported(FF86:FD) -> %b\n",ups.isUsageSupported(""));
			System.out.printf("getPID() -> %d\n",ups.getPID());
			System.out.printf("getModelString() -> %s\n",ups.getModelString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Runs even if a print above threw an Exception, because the catch does not rethrow.
		ups.closePowerDevice();
	}
}
