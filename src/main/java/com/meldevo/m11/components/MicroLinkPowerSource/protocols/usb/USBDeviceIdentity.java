/*
 * Records the identity of a UPS seen over USB: its communication parameters, serial number, model
 * name and two firmware revision strings, plus an optional list of supported object ids. A UPS
 * counts as present only when a serial number was given. That test decides whether the identity
 * UID is set and which summary toString prints. Only the UPS device tag is recognised, and the EM
 * UPS is always reported absent.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb;

import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.ICommParameters;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceIdentity;

import java.util.List;

public class USBDeviceIdentity implements IDeviceIdentity {
    
    private ICommParameters theCommParameters;
    private String theUPSSerialNumber = null;
    private String theUPSModelName = null;
    private String theUPSOldFwRev = null;
    private String theUPSDecFWRev = null;
    /**
     * Stays 0 when no serial number was given; otherwise it holds the wall-clock milliseconds at
     * construction.
     */
    private long theUPSIdentityUID = 0L;
    /**
     * Stays null until setSupportedOids is called; while null, isValueSupported answers false for
     * every id.
     */
    private List theSupportedOids = null;
    
    
    
    public USBDeviceIdentity( ICommParameters aCommParameterBundle, 
                              String aUPSSerialNumber,
                              String aUPSModelName,
                              String aUPSOldFwRev
    , String aUPSDecFWRev) {
        theCommParameters = aCommParameterBundle;
        theUPSSerialNumber = aUPSSerialNumber;
        theUPSModelName = aUPSModelName;
        theUPSOldFwRev = aUPSOldFwRev;
        theUPSDecFWRev = aUPSDecFWRev;
         
        if (isUPSPresent()) theUPSIdentityUID = System.currentTimeMillis();
    }
    
    /**
     * Keeps the given list reference, so later changes made by the caller to that list show
     * through isValueSupported and toString.
     */
    public void setSupportedOids( List aSupportedOidList) {
        
        theSupportedOids = aSupportedOidList;
    }
    
    public boolean isUPSPresent() {
        
        return theUPSSerialNumber != null;
    }
    
    public boolean isEMUPSPresent() {
        
        return false;
    }
    
    public boolean isDevicePresent(ObjectId aDeviceTag) {
        
        boolean ret_flag = false; 
        // Any tag other than the UPS type falls through and returns false.
        if (IDeviceIdentity.kDeviceTypeUPS.equals(aDeviceTag)) {
            
            ret_flag=isUPSPresent();
        }        
        return ret_flag;
    }
    
    public ICommParameters getCommParameters() {
        
        return theCommParameters;
    }
    
    public String getUPSSerialNumber() {
    
        return theUPSSerialNumber;
    }
    
    public String getUPSModelName() {
    
        return theUPSModelName;
    }
    
    public boolean isValueSupported(ObjectId anOid) {
        
        boolean ret_flag = false ;
        if (theSupportedOids != null) {
            
            ret_flag = theSupportedOids.contains(anOid);
        }
        return ret_flag;
    }
    
    public long getUPSIdentityUID() {
    
        return theUPSIdentityUID;
    }
    
    public long getEMUPSIdentityUID() {
        
        return 0L;
    }
    public String toString() {
        
        StringBuffer ret_str = new StringBuffer();
        if (isUPSPresent()) {
        
            // With UID 123, serial ABC and model M1, this appends "UPS: 123/ABC/M1.".
            ret_str.append("UPS: ").append(getUPSIdentityUID()).append("/").append(getUPSSerialNumber()).append("/").append(getUPSModelName()).append(".");    
            
        } else {
            
            ret_str.append("no UPS found.");
        }    
        if (theSupportedOids != null && theSupportedOids.size() > 0) {
            ret_str.append("\t").append("theSupportedOids=");
            // Each id is written after ", ", so two ids a and b give "\ttheSupportedOids=, a, b".
            for (int i = 0; i < theSupportedOids.size(); i++) {
                
                ret_str.append(", ").append(theSupportedOids.get(i));
            }
        } else {
            
            // No separator is added, so with no UPS and no ids the whole result is "no UPS
            // found.no Supported Oids".
            ret_str.append("no Supported Oids"); 
        }    
    
        return ret_str.toString();
    }

    
    /**
     * Returns the aUPSOldFwRev constructor argument unchanged.
     */
    public String getUPSLegacyFWRev() {
        
        return theUPSOldFwRev;
    }
    
    public String getUPSDecimalFWRev() {
        
        return theUPSDecFWRev;
    }
}
