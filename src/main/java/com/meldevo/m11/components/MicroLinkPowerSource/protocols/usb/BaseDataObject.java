package com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.Availability;
import com.meldevo.m11.components.MicroLinkPowerSource.ds;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb.Interfaces.IDataObject;

import java.util.Enumeration;
import java.util.Vector;

public class BaseDataObject implements IDataObject {
    
    private String baseDataObjectName;
    private Vector baseSupportedOids;
    private boolean baseDynamic;

    /**
     * Default template name.
     */
    private static final String kDefaultTemplateName = "template";

    /**
     * Fixed Availability used when value is available.
     */
    protected static final Availability kAvailable = new Availability( true );

    /**
     * Fixed Availability used when value isn't available.
     */
    protected static final Availability kNotAvailable = new Availability( false );

    /**
     * Default constructor.
     */
    protected BaseDataObject()
    {
    	baseSupportedOids = new Vector();
        baseDynamic = false;
    }

    /**
     * Lookup if anObjectId is on this objects list of supported OIDs.
     *
     * @param anObjectId
     * 
     * @return True if anObjectId is a supported OID, false otherwise.
     */
    protected boolean supportsOid( ObjectId anObjectId )
    {
        boolean ret_flag = false;

        if( (baseSupportedOids != null) && (anObjectId != null) ) {

            for( int i=0; i < baseSupportedOids.size(); i++ ) {

                if( anObjectId.equals( baseSupportedOids.elementAt( i )) ) {
                    ret_flag = true;
                    break;
                }
            }    
        }
        return ret_flag;
    }

    /**
     * Sets whether this IDataObject is dynamic.
     *
     * @param aValue true if dynamic, false if not
     */
    protected void setDynamic( boolean aValue )
    {
        baseDynamic = aValue;
    }

    /**
     * Returns whether this IDataObject is dynamic.
     *
     * @return true if dynamic, false if not
     */
    public boolean isDynamic()
    {
        return baseDynamic;
    }

    /**
     * Set the name of this Data Object.
     *
     * @param anObjectName
     */
    protected void setDataObjectName ( String anObjectName )
    {
        baseDataObjectName = anObjectName;
    }

    /**
     * Add a supported OID to this Data Object.
     *
     * @param anObjectId 
     */
    protected void addSupportedOid( ObjectId anObjectId )
    {
        baseSupportedOids.addElement( anObjectId );
    }

    /**
     * Return supported OIDS as an Enumeration.
     *
     * @return Enumeration of supported ObjectIds or null.
     */
    public Enumeration getSupportedOids()
    {
        Enumeration ret_value = null;

        if( baseSupportedOids != null ) {
            
            ret_value = baseSupportedOids.elements();
        }
        return ret_value;
    }

    /**
     * Get the name of this Data Object.
     *
     * @return dataObjectName member
     */
    public String getDataObjectName()
    {
        return baseDataObjectName;
    }

    /**
     * Get template name for a certain value
     * @param aValue 
     * 
     * @return kDefaultTemplateName
     */
    public String getTemplateNameForValue( Object aValue )
    {
        return kDefaultTemplateName;
    }

    /**
     * Check if the named data object is activated.
     *
     * @param anObjectId ObjectId to check
     *
     * @return always true
     *
     * @exception InvalidObjectIdException if anObjectId is not supported
     * @exception CommunicationException
     */
    public boolean isActivatedData( ObjectId anObjectId )
        throws InvalidObjectIdException, CommunicationException
    {
        if( !supportsOid( anObjectId )) {
            throw new InvalidObjectIdException();
        }        
        return true;
    }

    /**
     * Check if the data object is gettable.
     *
     * @param anObjectId ObjectId to check
     * @param aGetType type of get
     *
     * @return always true
     *
     * @exception InvalidObjectIdException if anObjectId is not supported
     * @exception CommunicationException UPS exception or transmission error
     */
    public boolean isGettableData( ObjectId anObjectId, int aGetType )
        throws InvalidObjectIdException, CommunicationException
    {
        if( !supportsOid( anObjectId )) {
            throw new InvalidObjectIdException();
        }
        return true;
    }

    /**
     * Check if value for the data object can be set using the setValueFor method.
     *
     * @param anObjectId ObjectId to check
     *
     * @return always false
     *
     * @exception InvalidObjectIdException if anObjectId is not supported
     * @exception CommunicationException
     */
    public boolean isSettableData( ObjectId anObjectId )
        throws InvalidObjectIdException, CommunicationException
    {
        if( !supportsOid( anObjectId )) {
            
            throw new InvalidObjectIdException( ds.SetValueErrorCodes.kInvalidOid );
        }
        return false;
    }

}
