/*
 * Runs a UPS firmware-update session over a serial MicroLink link. It probes each listed serial
 * port by starting a slave engine and polling until the device is reported as started, then reads
 * and writes named usages through the callback client. Most status queries decode integers or
 * bitmasks from those usages, and they ask the device only once is_uLSlave_started is true.
 * Firmware files are checked by VerifyFileCompatibility, and the file and its index map are kept
 * for later steps. setSupportedUpsBaudrate must run before the XMODEM baud rate or the UPS
 * transfer setting is asked for, because both read the baud bit it stores.
 */
package com.obmenix.microlink.fwtool.common;

import com.obmenix.microlink.fwtool.FWToolApp;
import com.obmenix.microlink.fwtool.microlinkengine.MicroLinkTranslator;
import com.obmenix.microlink.fwtool.microlinkengine.SlaveEngine;
import com.obmenix.microlink.fwtool.microlinkengine.Usage;
import com.obmenix.microlink.fwtool.microlinkengine.interfaces.IMicroLinkSlaveClient;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.ICommParameters;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.CommParameters;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Implementation of ConnectionInterface.
 */
public class UPSConnection implements ConnectionInterface {

	/**
	 * Engine for the port being probed; initSlaveEngine builds a new one for each port and stops
	 * it again when that port fails.
	 */
	public SlaveEngine theSlaveEngine;		
	/**
	 * Created once by getCallback with a reference to this object; every read, write and
	 * comm-state query delegates to it.
	 */
	public CallbackSlaveUpdateClient theClient;	
	/**
	 * Replaced on every verifySerialPort call; its list is the set of ports that connect hands to
	 * initSlaveEngine.
	 */
	public VerifySerialPort thevfsp;
	public boolean verificationflag = false;
	private boolean isFirmwareUpgradeRequired = false;
	public boolean isSpecialRow = false;
	public boolean isAuthenticationRequired = false;
	public boolean isAuthenticationSuccessful = false;
	public boolean  isManualUpdateRequired = false;
	
	public boolean sendCadillaconefile = true;

	public boolean blockinput = false;
	
	/**
	 * Stays 0 unless assigned from outside; isUpdateWithOutputOnSupported inspects the bitmask
	 * only for ids of 1000 or more that are not in its excluded list.
	 */
	public int kMicrolinkId = 0;
	/**
	 * Default rating, also restored by setKApparentPowerRating when a value falls outside
	 * 0..65535.
	 */
	public int kApparentPowerRating = 750; 
	public String kSerialPortKey = "SerialPort";
	public String kProtocolID = "1"; 	
	/**
	 * Port under probe; after a successful initSlaveEngine it keeps the port where the device
	 * answered, because the loop breaks there.
	 */
	private String kSerialPort = null;
	public boolean automatic = false;
	
	public String[] theCommParametersList;
	public ICommParameters theCommParameters;
	/**
	 * Polled by initSlaveEngine and reset to false before each port; nothing in this class sets it
	 * to true.
	 */
	public boolean is_uLSlave_started = false;
	
	/**
	 * The setters store the caller's array itself, so later changes to that array show through
	 * these getters.
	 */
	private String[] currentVersion = new String[4]; //update current version of device here	
	private String[] newVersion = new String[4];
	/**
	 * Starts as an empty TreeMap but is replaced by the verifier's map on each successful file
	 * check.
	 */
	private Map<Integer, String> indexMap = new TreeMap<Integer, String>();
	
	public File firmwareFile;
	
	public MicroLinkTranslator theMicroLinkTranslator = null;
	
	/**
	 * Vector, so listeners are notified in the order they were added.
	 */
	private Vector<ProgressListener> m_listeners = new Vector<ProgressListener>();
	/**
	 * Null until isFileCompatible runs; isFileVersiontwo returns false while it is null.
	 */
	private VerifyFileCompatibility fileCompatible = null;
	FileXferMechanism theFileXferMechanism = FileXferMechanism.UNKNOWN;
	private boolean fileSkipEnabled = true; //File skip enabled by default 
	/**
	 * Bit 7 of the transfer setting flags file skip; it is masked out before the baud bit is
	 * derived.
	 */
	private static final int ENABLEDFILESKIPMASK = 0x80;
	/**
	 * Single-bit baud code; the default 0x01 maps to 9600 in getSupportedBaudrateForXMODEM.
	 */
	private int upsBaudrate = 0x01;
	
	/**
	 * Counted by the probe loop; nothing in this class sets it.
	 */
	public boolean lostConnection;
	public File revNoteFile = null;
	
	/**
	 * Creates the callback client up front, so theClient is non-null before any data method
	 * delegates to it.
	 */
	protected UPSConnection()
	{
		theFileXferMechanism = FileXferMechanism.UL_OVER_SERIAL;
		getCallback();
		
	}


	/**
	 * Returns true as soon as one port answers, leaving that port's engine running; otherwise it
	 * stops each engine and returns false. Probing covers 0–40% of overall progress, shared
	 * equally between ports.
	 */
	public boolean initSlaveEngine(ArrayList<String> comport)
	{
		theCommParametersList = new String[] { kSerialPortKey };

		theCommParameters = new CommParameters(kProtocolID,
				theCommParametersList);
		FWToolApp.theLogger.debugMsg("Available Serial Ports: " + comport);
		if(comport != null)
		{
			// With 4 ports each port gets 10 points. An empty list gives a float infinity here
			// without an exception, the loop never runs, and the method returns false.
			float progress = 40.0f/comport.size(); //range 0 to 40 since connection is 40% of the job  
			float beginValue = 0.0f;
			for (int i = 0; i < comport.size(); i++) 
			{
				if(comport.get(i) != null)
				{
					// Cleared per port so a previous port's result cannot count for this one.
					is_uLSlave_started = false;
					setkSerialPort(comport.get(i));
					FWToolApp.theLogger.debugMsg("searching for device on the port : "+getkSerialPort());
					
					updateStatus(MessageFormat.format(Messages.getString("UPSConnection.3"), comport.get(i)), beginValue); //$NON-NLS-1$
					theCommParameters.setCommProperty(kSerialPortKey, getkSerialPort());
					try 
					{
						theSlaveEngine = new SlaveEngine(theClient, null,new ComponentID("FWTool"));
						theSlaveEngine.startSlaveEngine(
								theCommParameters, null);
						// Fixed three-second pause after start, before the per-second polling
						// begins.
						Thread.sleep(3000);
						FWToolApp.theLogger.debugMsg("Waiting for device detection on " + getkSerialPort());
						
						int count = 0;
						int lostConnCount = 0;
						// Spreads this port's share over the timeout; for example, a 10-point
						// share with a 20-second timeout adds 0.5 per tick.
						float increment = progress/FWToolConstants.microlinkClientConnectTimeout;
						// poll once per second until the device answers, the attempts run out or the connection keeps dropping
						while ((is_uLSlave_started != true) && (count <= FWToolConstants.microlinkClientConnectTimeout) && (lostConnCount < 10))
						{
							FWToolApp.theLogger.debugMsg(".");
							count++;
							try
							{
								Thread.sleep(1000);
							}
							catch (InterruptedException e)
							{}
							updateStatus(MessageFormat.format(Messages.getString("UPSConnection.3"), getkSerialPort()), beginValue + (increment * count)); //$NON-NLS-1$
							if(lostConnection)
							{
								// The flag is never cleared inside the loop, so once it is true
								// every later tick counts, and ten ticks end the wait.
								lostConnCount ++;
							}
						}

						if(is_uLSlave_started == true)
						{
							FWToolApp.theLogger.debugMsg("Found a device on " + getkSerialPort());
							updateStatus(MessageFormat.format(Messages.getString("UPSConnection.11"), getkSerialPort())); //$NON-NLS-1$
							break;
						}
						else
						{
							FWToolApp.theLogger.debugMsg("Could not detect device");
							try
							{
								// Stops this port's engine before the next port gets a fresh one;
								// a failure here is only logged.
								theSlaveEngine.stopSlaveEngine();
							}
							catch (Exception e)
							{
								FWToolApp.theLogger.debugMsg("exception in terminating slave engine");
							}
							updateStatus(MessageFormat.format(Messages.getString("UPSConnection.9"), getkSerialPort())); //$NON-NLS-1$
						}
					} 
					catch (Exception e) 
					{	
						FWToolApp.theLogger.errorMsg("Error starting slave engine");						
						
						if(theSlaveEngine != null)
						{
							theSlaveEngine.stopSlaveEngine();
						}
						updateStatus(MessageFormat.format(Messages.getString("UPSConnection.13"), getkSerialPort())); //$NON-NLS-1$
					}
					// Advances on failure too, so each port keeps its own slice of the progress
					// bar.
					beginValue = beginValue + progress; 
				}
				else
				{
					FWToolApp.theLogger.errorMsg("The comport value is null ");
				}
			}
			
			return is_uLSlave_started; // return true,if we found the device
		}
		else
		{
			return false;
		}
		
					
	}
	
	/**
	 * Returns true when the check passes. Any DeviceNotSupportedException is logged by its reason
	 * code and replaced with a new one that carries a localized message, so a failure reaches
	 * callers as that exception, never as false.
	 */
	public boolean isCompatible()
	{
		boolean ret = true;
		try
		{
			VerifyUPSCompatibility v = new VerifyUPSCompatibility();
			v.isUPSUpdateSupported();
		}
		catch (DeviceNotSupportedException e) //variable e is used to get the reason of failure
		{
			ret = false;
			FWToolApp.theLogger.debugMsg("Device Invalid:"+e);
			switch(e.getReasonforexception())
			{
			case 1 : FWToolApp.theLogger.debugMsg(e.getMessage());
					break;
			case 2 : FWToolApp.theLogger.debugMsg(e.getMessage());
					break;
			case 3 : FWToolApp.theLogger.debugMsg(e.getMessage());
					break;
			default: FWToolApp.theLogger.debugMsg("some error while proceeding");
					break;
			}
			throw new DeviceNotSupportedException(Messages.getString("UPSConnection.17"));
		}
		return ret;
	}

	public boolean isFileCompatible(File ff) throws Exception
	{
		// Uses the stricter mode, in which verification errors are rethrown rather than swallowed.
		return isFileCompatible(ff,true);
	}
	
	/**
	 * On success it stores the verifier, its index map and the file. With isFileCreationRequired
	 * false, any error is logged and the method returns false. With it true, errors propagate.
	 */
	public boolean isFileCompatible(File ff, boolean isFileCreationRequired) throws Exception
	{
		boolean ret_Val = true;
		if(ff != null)
		{
			try{
				if(isFileCreationRequired){
					fileCompatible = new VerifyFileCompatibility(ff, isFileCreationRequired);
				}else{
					fileCompatible = new VerifyFileCompatibility(ff);
				}
				setIndexMap(fileCompatible.getMapIndex());
				// Reached only when both the verifier constructor and getMapIndex succeed, so a
				// rejected file never replaces the stored one.
				firmwareFile = ff; //control should come here only if the firmware files are valid
			}
			catch(Exception e)
			{
				ret_Val = false;
				FWToolApp.theLogger.debugMsg(e.getMessage());
				if(isFileCreationRequired){					
					FWToolApp.theLogger.debugMsg("File Invalid:"+e);
					if ((e instanceof InvalidImageFileException))
					{	
						
							// Cases fall through: reasons 1–3 end by throwing at case 3, and
							// reasons 4–6 at case 6. Any other reason leaves the switch and the
							// method returns false.
							switch (((InvalidImageFileException)e).getReasonforexception())
							{
							case 1: FWToolApp.theLogger.debugMsg(e.getMessage());
							
							case 2: FWToolApp.theLogger.debugMsg(e.getMessage());
							
							case 3: 
								FWToolApp.theLogger.debugMsg(e.getMessage()); 
								throw new InvalidImageFileException(Messages.getString(""));
								
							case 4: FWToolApp.theLogger.debugMsg(e.getMessage());
							
							case 5: FWToolApp.theLogger.debugMsg(e.getMessage());
							
							case 6: FWToolApp.theLogger.debugMsg(e.getMessage());
									throw new InvalidImageFileException(Messages.getString("UPSConnection.21"));
													
							default: 
								
							}
							return ret_Val;
						
					}
					FWToolApp.theLogger.debugMsg(e.getMessage());
					// Any exception other than InvalidImageFileException is rethrown unchanged.
					throw e;
				}
				
			}
		}
		return ret_Val;

	}
	
	public boolean isFileVersiontwo()
	{
		if(fileCompatible != null)
		{
			return fileCompatible.isVersiontwo();
		}

		return false;
	}
	
	/**
	 * verifySerialPort throws when no port exists, so the false branch here is reached only when
	 * the list accessor returns null.
	 */
	public boolean connect() throws Exception
	{
		FWToolApp.theLogger.debugMsg("UPSConnection.connect() ");
		verifySerialPort();
		if (thevfsp.getListData() != null)
		{
			return initSlaveEngine(thevfsp.getListData()) ;
		}
		else
		{
			FWToolApp.theLogger.debugMsg("UPSCompatibilityPanelDsrc run(): No Ports");
			return false ;//connection failed
		}

	}


	/**
	 * Lazy creation: one client per connection, and the same instance is returned on every later
	 * call.
	 */
	public IMicroLinkSlaveClient getCallback() {

		if (theClient == null) 
		{
			theClient = new CallbackSlaveUpdateClient(this);
			return theClient;
		} 
		else
		{
			return theClient;
		}
	}
	
	public char[] getData(String u) {
		return theClient.getData(u);
	}
	
	/**
	 * Turns the response into an unsigned integer by its byte count: 2 bytes for 16 bits, 4 bytes
	 * for 32. A null response or any other length yields 0.
	 */
	public int getUsageData(String usage)
	{
		int fileTransferSetting = 0;
		char[] usageData = getData(usage);
		String usageDataString = "";
		if(usageData != null)
		{
			usageDataString = new String(usageData);
			FWToolApp.theLogger.debugMsg("resp of command : "+usageDataString);
		}
		
		byte[] usageDataBytes = usageDataString.getBytes();
		if(usageDataBytes.length == 2)
		{
			fileTransferSetting = UtilType.unsignedTwoByteArrayToInt(usageDataBytes);
		}
		else if(usageDataBytes.length == 4)
		{
			fileTransferSetting = UtilType.unsignedBytesToInt(usageDataBytes);
		}

		return fileTransferSetting;
	}
	
	/**
	 * Returns false or throws; a port list of size zero raises the exception.
	 */
	public boolean verifySerialPort() throws Exception 
	{
		thevfsp = new VerifySerialPort();
		if (thevfsp.listData.size() == 0)
		{
			FWToolApp.theLogger.debugMsg("No COM port found");
			throw new Exception("No COM port found");
		}
		return false;
	}
	
	public int getCommState()
	{
		return theClient.getCommState();
	}

	public Usage getUsage(String usage) {
		return theClient.getUsage(usage);
	}
	
	public Map<String, Usage> getUsages() {
		return theClient.getUsages();
	}

	public boolean writeData(Usage u, char[] dt) {
		return theClient.writeData(u, dt);
	}
	
	public String[] getCurrentVersion() {
		FWToolApp.theLogger.debugMsg("getCurrentVersion()"+currentVersion);
		return currentVersion;
	}
	
	public void setCurrentVersion(String[] currentVersion) 
	{		
		this.currentVersion = currentVersion;
	}
	
	public String[] getNewVersion() {
		return newVersion;
	}

	public void setNewVersion(String[] newVersion) 
	{		
		this.newVersion = newVersion;
	}
	
	/**
	 * Bit 4 of the status word; for example, status 0x0014 reports output on here and also on
	 * battery in isUPSOutputOnFromBattery.
	 */
	public boolean isUPSOutputOn()
	{
		boolean retVal = false;
		// Returns false without asking the device while no device has been found.
		final int kOnLoadMask = 0x0010;
		int kUPSStatus = 0x0000;
		if (is_uLSlave_started == true)
		{	
			kUPSStatus = getUsageData("2:4.A");
			retVal = ((kUPSStatus & kOnLoadMask)!=0);
			FWToolApp.theLogger.debugMsg("UPS output On:"+retVal);
		}
		return retVal;
	}
	
	public boolean isUPSOutputOnFromBattery()
	{
		boolean retVal = false;
		final int kOnLoadMask = 0x0004;//At bit 2
		int kUPSStatus = 0x0000;
		FWToolApp.theLogger.debugMsg("isUPSOutputOnFromBattery:");
		if (is_uLSlave_started == true)
		{	
			kUPSStatus = getUsageData("2:4.A");
			retVal = ((kUPSStatus & kOnLoadMask)!=0);
			FWToolApp.theLogger.debugMsg("UPS output On From Battery:"+retVal);
		}
		return retVal;
	}
	
	/**
	 * Requires both bits 0x04 and 0x20 in the usage bitmask. For example, 0x24 gives true and 0x20
	 * gives false. A missing usage leaves the mask 0, which also gives false.
	 */
	public boolean isUpdateWithOutputOnSupported()
	{
		boolean retWithOutputOnSupported = false;
		int fwUploadXmodemMask = 0x00000004;// fwUploadXmodem bit
		int fwInstallMask = 0x00000020; // fwInstall bit - update with output on
		long updateOutputOn  = 0x00;
		Usage transfertomastercommand = null;
		 
		// Ids listed here are excluded from the bitmask check and always report false.
		Integer idsHavingWrongBitmap[] =
		      {  1001,
		    	 1002,
		    	 1010,
		    	 1013,
		    	 1014,
		    	 1026,
		    	 1033
		      };
		ArrayList<Integer> ids = new ArrayList<Integer>();
		ids.addAll(Arrays.asList(idsHavingWrongBitmap));
		
		FWToolApp.theLogger.debugMsg("isUpdateWithOutputOnSupported");
		if (is_uLSlave_started == true)
		{	
			if(kMicrolinkId >= 1000 && !ids.contains(kMicrolinkId))
			{
				transfertomastercommand = getUsage("2:4.8.3C");
				if(transfertomastercommand != null)
				{
					updateOutputOn  = getUsage("2:4.8.3C").getBitMask();
				}
				FWToolApp.theLogger.debugMsg("FileTransferToMasterCommand_BF BitMask"+updateOutputOn);
				retWithOutputOnSupported = ((updateOutputOn & fwUploadXmodemMask)!=0x0) && ((updateOutputOn & fwInstallMask)!=0x0);
				FWToolApp.theLogger.debugMsg("UPS upgrade with output on supported:"+retWithOutputOnSupported);
			}
		}
		return retWithOutputOnSupported;
	}
	
	/**
	 * True only when neither the unindexed nor the index-0 form of the usage exists; it does not
	 * check is_uLSlave_started.
	 */
	public boolean isUpdateAsArrives()
	{
		if((getUsage("2:4.2C.C4")==null) && (getUsage("2:4.2C[0].C4")==null))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * XOR with 1 is zero only when a value equals exactly 1. For example, 0x01 passes and 0x03
	 * does not. Any of the three usage forms can satisfy it.
	 */
	public boolean isFileSystemUpdateInstalled()
	{
		boolean updateSuccess = false;
		int fwValidMask = 0x00000001;

		if (is_uLSlave_started == true)
		{	
			updateSuccess = ((getUsageData("2:4.2C.C4")^ fwValidMask) == 0
							 || ((getUsageData("2:4.2C[0].C4")^ fwValidMask) == 0)
							 || ((getUsageData("2:4.2C[1].C4")^ fwValidMask) == 0));
		} 
		
		FWToolApp.theLogger.debugMsg("FileSystemStatus_BF test returns: " + updateSuccess);
		return updateSuccess;
	}
	
	/**
	 * Output must go off when it is on and the update cannot run with output on, and also whenever
	 * the UPS reports running on battery.
	 */
	public boolean isOutputOffNeeded()
	{
		boolean retOutputOff = false;
		retOutputOff = ((isUPSOutputOn() && !isUpdateWithOutputOnSupported()));
		if(isUPSOutputOnFromBattery()) //a UPS running on battery always needs its output turned off
		{
			retOutputOff = true;
		}
		FWToolApp.theLogger.debugMsg("UPS output off needed:"+retOutputOff);
		return retOutputOff;
	}

	
	/**
	 * Returns true (loaded) when either reading is nonzero, and false only when both are zero. It
	 * also returns true when no device has been found.
	 */
	public boolean getrealappCurrent()
	{
		boolean retVal = true;//success
		int kApparentPower = 0x0000;
		int kRealpower = 0x0000;
		String apparentPowerString = "0"; //$NON-NLS-1$
		String realPowerString = "0";//$NON-NLS-1$
		if (is_uLSlave_started == true)
		{
			char[] appower =  getData("2:4.7.49");
			char[] rpower = getData("2:4.7.28");

			
			if(appower != null)
			{
				apparentPowerString = new String(appower);
			}
			if(rpower != null)
			{
				realPowerString = new String(rpower);
			}

			kApparentPower = UtilType.unsignedTwoByteArrayToInt(apparentPowerString.getBytes());
			kRealpower = UtilType.unsignedTwoByteArrayToInt(realPowerString.getBytes());
				
			if(kApparentPower ==0 && kRealpower == 0)//If either kaparent power or realpower is not zero then the ups has load
			{
				retVal = false;//UPS output not loaded
			}
			else
			{
				retVal = true; //UPS output loaded
			}
		}
		FWToolApp.theLogger.debugMsg("OutputLoaded:"+retVal);
		return retVal;
	}
	
	/**
	 * Reads the rating and caches it through the range-checked setter when a device is found;
	 * otherwise it returns the cached value, initially 750.
	 */
	public int getKApparentPowerRating()
	{
		String ratingString = "750"; //$NON-NLS-1$
		if (is_uLSlave_started == true)
		{
			char[] rating = this.getData("2:4.7.2B");
			
			if(rating !=null)
			{
				ratingString = new String(rating);
			}

			byte[] bytearray = ratingString.getBytes();
			UtilType.byteArrayToHexString(ratingString.getBytes());
			setKApparentPowerRating(UtilType.unsignedTwoByteArrayToInt(bytearray));
		}
		return kApparentPowerRating;
	}
	
	public void setKApparentPowerRating(int apparentPowerRating)
	{
		// Keeps only values that fit in an unsigned 16-bit field.
		if(apparentPowerRating <= 65535 && apparentPowerRating >= 0)
		{
			kApparentPowerRating = apparentPowerRating;
		}
		else
		{
			kApparentPowerRating = 750;// this is the default rating
		}
	}
	
	/**
	 * Refreshes the translator from the current engine; with no engine it returns the last cached
	 * one, which is null at first.
	 */
	public MicroLinkTranslator getTheMicroLinkTranslator()	
	{
		if (theSlaveEngine != null)
		{
			theMicroLinkTranslator = theSlaveEngine.getTheMicroLinkTranslator();
		}
		return theMicroLinkTranslator;
	}
		
	public void addProgressListener ( ProgressListener listener )
    {
        m_listeners.addElement ( listener );
    }

    public void removeProgressListener ( ProgressListener listener )
    {
        m_listeners.removeElement ( listener );
    }

    /**
     * Status-only notification with no progress value.
     */
    public void updateStatus ( String status )
    {
        for ( int k = 0; k < m_listeners.size (); k++ )
        {
            ProgressListener listener = m_listeners.elementAt ( k );
            listener.updateStatus ( status );
        }
    }

    public void updateStatus ( String status, float progress )
    {
                for ( int k = 0; k < m_listeners.size (); k++ )
                {
                    ProgressListener listener = m_listeners.elementAt ( k );
                    listener.updateStatus ( status, progress );
                }
    }
    
    public void updateStatus ( String status, int value, String progress )
    {
            for ( int k = 0; k < m_listeners.size(); k++ ) 
            {
                ProgressListener listener = m_listeners.elementAt ( k );
                listener.updateStatus(status, value, progress);
            }
    }
    
    public boolean isFirmwareUpgradeRequired() {
		return isFirmwareUpgradeRequired;
	}

	public void setFirmwareUpgradeReqired(boolean isFirmwareUpgradeRequired) {
		this.isFirmwareUpgradeRequired = isFirmwareUpgradeRequired;
	}
	
	/**
	 * @return the kSerialPort
	 */
	public String getkSerialPort() {
		return kSerialPort;
	}

	/**
	 * @param kSerialPort the kSerialPort to set
	 */
	public void setkSerialPort(String kSerialPort) {
		this.kSerialPort = kSerialPort;
	}
	
	public DeviceType getDeviceType()
	{
		return ConnectionInterface.DeviceType.UPS;
	}
	
	public FileXferMechanism getFileXferMechanism()
	{
		return theFileXferMechanism;
	}

	public Map<Integer,String> getIndexMap() {
		return indexMap;
	}

	/**
	 * @param indexMap
	 */
	public void setIndexMap(Map<Integer,String> indexMap) {
		this.indexMap = indexMap;
	}
	
	/**
	 * Returns 0 when the response is neither 2 nor 4 bytes long.
	 */
	public int getFileTransferSetting()
	{
		int fileTransferSetting = 0x01;
		fileTransferSetting = getUsageData("2:4.8.3E");
		return fileTransferSetting;
	}
	
	/**
	 * Uses the usage's bitmask when its size is 2 or less; otherwise it falls back to 0x01.
	 */
	public int getSupportedFileTransferSetting()
	{
		int transferSettingBitMask = 0x01;
		Usage transferSetting = getUsage("2:4.8.3E");
		FWToolApp.theLogger.debugMsg("bitmask for FileTransferSetting_BF: "+Long.toBinaryString(transferSetting.getBitMask())+"("+Long.toHexString(transferSetting.getBitMask())+")");
		if(transferSetting.getSize() <= 2)
		{
			transferSettingBitMask = (int)transferSetting.getBitMask();
		}
		else
		{
			FWToolApp.theLogger.errorMsg("bitmask size greater than expected 2 bytes, set default bitmask: "+transferSettingBitMask);
		}
		return transferSettingBitMask;
	}
	
	public boolean isFileSkipSupported()
	{
		boolean fileSkipSupported = false;
		
		// For example, a bitmask of 0x89 has bit 0x80 set, so skip is supported.
		fileSkipSupported = ((getSupportedFileTransferSetting() & ENABLEDFILESKIPMASK) != 0 );
		return fileSkipSupported;
	}
	
	public int getSupportedBaudrateForMicrolink() {
		return upsBaudrate;
	}
	
	/**
	 * Maps the single-bit code to a rate; a code of 0 or one with several bits falls back to 9600.
	 * For example, 0x08 gives 19200.
	 */
	public int getSupportedBaudrateForXMODEM() {
		int baudrate = 9600;  
		Map<Integer, Integer> baudMap = new HashMap<Integer, Integer>();
		baudMap.put(0x01, 9600);
		baudMap.put(0x02, 2400);
		baudMap.put(0x04, 4800);
		baudMap.put(0x08, 19200);
		baudMap.put(0x10, 38400);
		baudMap.put(0x20, 57600);
		baudMap.put(0x40, 115200);
		if(baudMap.containsKey(upsBaudrate))
		{
			baudrate = baudMap.get(upsBaudrate);
		}
		return baudrate;
	}
	
	/**
	 * Returns two chars: index 0 stays '\0', and index 1 holds the baud bit, plus 0x80 when both
	 * this tool and the UPS allow skipping. For example, baud 0x08 with skip gives 0x88.
	 */
	public char[] getFileTransferSettingForUps() {
		char[] transferSettingData = new char[2];
		int fileTransferSetting = 0x81;
		fileTransferSetting = upsBaudrate;
		if (fileSkipEnabled && isFileSkipSupported()) {
			fileTransferSetting = (fileTransferSetting | ENABLEDFILESKIPMASK);
		}
		transferSettingData[1] = (char)fileTransferSetting;
		FWToolApp.theLogger.debugMsg("File skip supported by UPS: "+isFileSkipSupported() +", by FUW: "+fileSkipEnabled+", UPS FileTransferSetting_BF: "+new String(transferSettingData));
		return transferSettingData;
	}
	
	/**
	 * Keeps only the highest remaining bit. For example, bitmask 0x9B becomes 0x1B and then 0x10,
	 * which is 38400. A bitmask of 0x80 alone leaves 0, so XMODEM falls back to 9600.
	 */
	public void setSupportedUpsBaudrate() {
		// Disable file skip bit to get baud rate
		int baudrateSetting = (getSupportedFileTransferSetting() & ~ENABLEDFILESKIPMASK);
		upsBaudrate = Integer.highestOneBit(baudrateSetting);
		FWToolApp.theLogger.debugMsg("Set supported UPS baud rate usage to 0x"+Integer.toHexString(upsBaudrate));
	}
}
