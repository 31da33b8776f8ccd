package com.meldevo.m11.components.MicroLinkPowerSource.protocols;

import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.ICommParameters;

import java.util.HashMap;
import java.util.Map;

/**
 * Communication settings.
 *
 */
public class CommParameters implements ICommParameters
{	
	/** The protocol Id */
	protected int theProtocolId = 0;
	/** property values */
	protected  Map thePropertyValuesMap = new HashMap();
    
    /**
     * Shared by every instance, and null until setSupportedProtocols is called.
     */
    protected static transient int[] kSupportedProtocolIds;
    
	public static void setSupportedProtocols( int aSupportedProtocolIdList[] ) {
	    // Stores the caller's array itself, so later edits to that array show through
	    // getSupportedProtocols.
	    kSupportedProtocolIds = aSupportedProtocolIdList; 
	}
	
	/**
	 * Make a CommParameters object with supprted properties.
	 * this.getProtocolId returns result of Integer.parseInt(aProtocolId).
	 * propertycan support normal and smart communication protocols.
	 * Parameters must be set with the setCommProperty method.
	 * @param aProtocolId
	 * @param aCommParametersList
	 * @return ICommParameters
	 */
	public static ICommParameters getInstance( String aProtocolId, String[] aCommParametersList ) {
        
        ICommParameters ret_cb = new CommParameters(aProtocolId, aCommParametersList);
        return ret_cb;
	}
	
	
	/**
	 * For the constructor use getInstance.
	 * @param aProtocolId
	 * @param aSupportedPropertyList
	 */
	public CommParameters( String aProtocolId, String[] aSupportedPropertyList ){
    	
        // Throws NumberFormatException if the id is not a decimal integer.
        theProtocolId = Integer.parseInt(aProtocolId);
        for (int i = 0; i < aSupportedPropertyList.length; i++) {
        	
        	// Every supported name starts as "", so an unset supported property reads as "" while
        	// an unsupported name reads as null. Duplicate names collapse to one key.
        	thePropertyValuesMap.put(aSupportedPropertyList[i], "");	
        }
    }
    /**
     * @return theProtocolId
     */
    public int getProtocolId() {
    
        return theProtocolId;
    }
	
    /**
     * @return thePropertyValuesMap key set.
     */
    public String[] getSupportedCommProperties() {
        
        String[] comm_props = 
            new String[thePropertyValuesMap.size()];
        // The order follows HashMap iteration, not the order given to the constructor.
        return 
            (String[])thePropertyValuesMap.keySet().toArray(comm_props);
    }
    
    /**
     * get the specific property value
     * @param aPropertyName the name of the property to get value for
     * @return String value for given property
     */
    
    public String getCommProperty( String aPropertyName ) {

        return (String)thePropertyValuesMap.get(aPropertyName);
    }
    /**
     * set the value for specified property
     * @param aPropertyName
     * @param aPropertyValue
     */
	public void setCommProperty(String aPropertyName, String aPropertyValue) {
        // The key set is fixed at construction, and names not listed then are silently ignored.
        if (thePropertyValuesMap.containsKey(aPropertyName)) {
            thePropertyValuesMap.put(aPropertyName, aPropertyValue);
        }
    }
    
   /**
    * get list of protocol IDs that this comm parameters Object can support
	* @return int array containing supported protocol IDs.
	*/
    public int[] getSupportedProtocols() {
        
        return kSupportedProtocolIds;
    }
    
    
    /**
     * Compares CommParameters Obj.
     * @param anObject another CommParameters
     */
    public boolean equals(Object anObject) {
        
        boolean ret_flag = false;
        if (anObject != null && anObject instanceof CommParameters) {
                
            CommParameters other_cp = (CommParameters)anObject;
            if (other_cp.theProtocolId == this.theProtocolId) {
                    
                String[] supported_props = this.getSupportedCommProperties();
                // Only the counts are compared here. Each of this object's names is then looked up
                // in the other, where a missing name reads as null.
                if (supported_props.length == 
                    other_cp.getSupportedCommProperties().length) {
                    
                    ret_flag = true;
                    for (int i = 0; i < supported_props.length; i++) {
                        
                        Object this_prop_val = this.getCommProperty(supported_props[i]);
                        Object other_prop_val = other_cp.getCommProperty(supported_props[i]);
                        
                        // The reference test lets two null values count as equal.
                        if(! (this_prop_val == other_prop_val) ) {
                            if(this_prop_val != null) {
                                if(!this_prop_val.equals(other_prop_val)) {
                                    
                                    ret_flag = false;
                                    break;
                                }
                            } else {
                                ret_flag = false;
                                break;
                            }
                        }    
                    }
                }    
            
            }
        }    
        
        return ret_flag;
    }

    /**
     * Hash code that agrees with {@link #equals(Object)}.
     */
    public int hashCode() {

        // Uses the protocol id and every name and value. For id 4 this is 124 plus the map's hash.
        return 31 * theProtocolId + thePropertyValuesMap.hashCode();
    }
    
    /**
	 * @return true if this communication parameters object does not support smart signaling
	 */
	public boolean isSimpleSignaling() {
        
        return ! isSmartSignaling();
    }
	
	 /**
		 * @return true if this communication parameters object supports smart signaling
		 */
		public boolean isSmartSignaling() {
	        
			boolean ret_flag = false;
	        // Only protocol ids 1 and 4 count as smart, and every other id is simple signaling.
	        if( 1 == this.theProtocolId || 4 == this.theProtocolId ){
	        	ret_flag = true;
	        }
			return ret_flag;
	    }
}
