package com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb.DataObjects;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IAllowedValues;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.AllowedValuesList;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb.DataChange;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb.Interfaces.IUSBDeviceTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb.Interfaces.IUpdatableDataObject;

import java.util.Vector;

import org.apache.log4j.Logger;

/**
 *		This class implements a data object which respresents a device supported OID
 * which CANNOT be statically "put" to and CAN be statically "got" and is statically
 * polled.
 *		This class is designed for use with a device translator which supports the
 * IUSBDeviceTranslator interface.
 *		Instances scoped by this class implement the IUpdatableDataObject interface.
 *
 */

public class PollDataObject extends ReadDataObject implements IUpdatableDataObject
{
	private static final Logger theLogger = Logger.getLogger(PollDataObject.class);
	
	// the device translator
	protected IUSBDeviceTranslator			theDeviceTranslator = null;

	/**
	 * Constructor
	 * @param aDataObjectName	the name of the data object which names the OID.
	 * @param anObjectId				the ObjectId represented by this data object.
	 * @param aDeviceTranslator	the device translator which supports the 
	 *													IUSBDeviceTranslator interface (String OIDs/Values).
	 * @param aDynamicFlag			a flag which is true of this OID is considered a 
	 *													dynamic OID.  This will set the OID dynamic/static state.
	 * @param aValueClass				the class of the allowed values, a subclass of Object.
	 * @param anAllowedValuesList the list of allowable values in Object[] form.
	 */
	public PollDataObject( String aDataObjectName, ObjectId anObjectId, IUSBDeviceTranslator aDeviceTranslator, 
												 boolean aDynamicFlag, Class aValueClass, Object[] anAllowedValuesList ) 
	{
		super( aDataObjectName, anObjectId, aValueClass, anAllowedValuesList );
		
		theDeviceTranslator = aDeviceTranslator;
		setDynamic( aDynamicFlag );

		if( theLogger.isInfoEnabled() )
			theLogger.info( getDataObjectName( ) + ": exit 1" );

		return;
	}



	/**
	 * Constructor
	 * @param aDataObjectName	the name of the data object which names the OID.
	 * @param anObjectId				the ObjectId represented by this data object.
	 * @param aDeviceTranslator	the device translator which supports the 
	 *													IUSBDeviceTranslator interface (String OIDs/Values).
	 * @param aDynamicFlag			a flag which is true of this OID is considered a 
	 *													dynamic OID.  This will set the OID dynamic/static state.
	 */
	public PollDataObject( String aDataObjectName, ObjectId anObjectId, IUSBDeviceTranslator aDeviceTranslator, 
													boolean aDynamicFlag ) 
	{
		// initialize the object with the string value class and null value range
		this(	aDataObjectName, anObjectId, aDeviceTranslator, aDynamicFlag, 
					String.class, null );
		
		if( theLogger.isInfoEnabled( ) )
			theLogger.info( getDataObjectName( ) + ": exit 2"  );

		return;
	}



	/**
	 * Constructor
	 * @param aDataObjectName	the name of the data object which names the OID.
	 * @param anObjectId				the ObjectId represented by this data object.
	 * @param aDeviceTranslator	the device translator which supports the 
	 *													IUSBDeviceTranslator interface (String OIDs/Values).
	 * @param anAllowedValuesList the list of allowable values in Object[] form.
	 */
	public PollDataObject( String aDataObjectName, ObjectId anObjectId, 
													IUSBDeviceTranslator aDeviceTranslator, 
													Object[] anAllowedValuesList ) 
	{
		// initialize the object with the string value class, supplied value range and dynamic
		this(	aDataObjectName, anObjectId, aDeviceTranslator, true,
					String.class, anAllowedValuesList );
		
		if( theLogger.isInfoEnabled( ) )
			theLogger.info( getDataObjectName( ) + ": exit 3"  );

		return;
	}



	/**
	 * Constructor
	 * @param aDataObjectName	the name of the data object which names the OID.
	 * @param anObjectId				the ObjectId represented by this data object.
	 * @param aDeviceTranslator	the device translator which supports the 
	 *													IUSBDeviceTranslator interface (String OIDs/Values).
	 */
	public PollDataObject( String aDataObjectName, ObjectId anObjectId, IUSBDeviceTranslator aDeviceTranslator )
	{
		// initialize the object with type string, null value range and dynamic OID
		this(	aDataObjectName, anObjectId, aDeviceTranslator, 
					(Object[]) null );

		if( theLogger.isInfoEnabled( ) )
			theLogger.info( getDataObjectName( ) + ": exit 4"  );

		return;
	}

	/**
	 * getNonCachedData - queries the device for the current, uncached value of the
	 * OID and returns it in a GetResult, without changing the cached value.
	 *
	 * if the OID is non-gettable or the device returns an invalid value then an
	 * exception will be thrown.
	 *
	 * @param anObjectId					the ObjectId which identifies the data object
	 *														 which must be the OID which this object represents.
	 * @return the GetResult object which contains the OID's current value.
	 * @throws InvalidObjectIdException this exception is thrown if the OID is non-gettable.
	 * @throws CommunicationException this exception is thrown if communications
	 *					with the underlying hardware device fails for any reason.
	 * @throws InvalidValueException this exception is thrown if the value returned
	 *					from the device is not valid.
	 */
	public GetResult getNonCachedData( ObjectId anObjectId )
							throws InvalidObjectIdException, CommunicationException,
										 InvalidValueException
	{
		if( theLogger.isInfoEnabled( ) )
			theLogger.info( getDataObjectName( ) + ": enter" );


		// make sure that the OID is getable
		try
		{
			if( ! isGettableData( anObjectId, kValue ) )
			{
				if( theLogger.isDebugEnabled( ) )
					theLogger.debug( getDataObjectName() + ": getNonCached non-gettable oid" +
																						"(" + anObjectId + ")" );

				throw new InvalidObjectIdException( );
			}
		}
		catch( InvalidObjectIdException iox )
		{
			if( theLogger.isDebugEnabled( ) )
				theLogger.debug( getDataObjectName() + ": getNonCached non-gettable oid" +
																					"(" + anObjectId + ") " +
																					"invalid oid exception", iox );

			throw iox;
		}
		catch( CommunicationException cx )
		{
			if( theLogger.isDebugEnabled( ) )
				theLogger.debug( getDataObjectName() + ": getNonCached non-gettable oid" +
																					"(" + anObjectId + ") " +
																					"due to communication exception", cx );

			throw cx;
		}


		Object new_value = queryDevice( anObjectId );

		GetResult         result      = new GetResult( );

		if( isValidValue( anObjectId, new_value ) )
		{
			if( theLogger.isDebugEnabled( ) )
			{
				if( new_value == null )
					theLogger.debug( getDataObjectName() + ": oid" +
																							"(" + anObjectId + ") " +
																							"good value=(" + new_value + ")" );
				else
					theLogger.debug( getDataObjectName() + ": oid" +
																							"(" + anObjectId + ") " +
																							"good value=" +
																							new_value.getClass() + "(" + new_value + ")" );
			}

			result.setValue( new_value );

			if( theLogger.isInfoEnabled( ) )
				theLogger.info( getDataObjectName( ) + ": exit" );

			return( result );
		}
		else
		{
			if( theLogger.isDebugEnabled( ) )
			{
				if( new_value == null )
					theLogger.debug( getDataObjectName() + ": oid" +
																							"(" + anObjectId + ") " +
																							"invalid value=(" + new_value + ")" );
				else
					theLogger.debug( getDataObjectName() + ": oid" +
																							"(" + anObjectId + ") " +
																							"invalid value=" +
																							new_value.getClass() + "(" + new_value + ")" );
			}

			throw( new InvalidValueException( ) );
		}
	}


	/**
	 * updateData is used by the device component to make sure that
	 * the data in the data object is the most recent.  The data may be
	 * UNCHANGED and remain so for which a null may be returned.  But 
	 * it is up to the data object to determine this fact.  For example
	 * a zero length or null response may be returned or a value which is 
	 * the same as the cached value.  For read only data objects, there 
	 * is no concept of getting updated data the implementation may also
	 * not be defined.  A non-pollable data object should not need to
	 * throw exceptions unless the underlying hardware is no longer 
	 * capable of communication or is non existant.
	 * @return	a Vector of DataChange objects
	 *					which contains objects for each piece of data 
	 *					that has changed.  Or null if nothing changed.
	 * @throws InvalidValueException	this exception is thrown if the
	 *						value returned from the device for this data object
	 *					is not valid.
	 * @throws CommunicationException this exception is thrown if communications
	 *					with the underlying hardware device fails for any reason.
	 */
	public Vector updateData( ) throws InvalidValueException, CommunicationException
	{
		if( theLogger.isInfoEnabled( ) )
			theLogger.info( getDataObjectName( ) + ": enter" );

		Vector        changes = null;
		DataChange data_change;
		
		// get the updated cached value
		data_change = updateCachedValue( theObjectId );
		
		// if the data has changed then create the changes vector and DataChange object
		if( data_change != null )
		{
			changes = new Vector<DataChange>( );
			changes.addElement( data_change );
		}
		
		if( theLogger.isInfoEnabled( ) )
			theLogger.info( getDataObjectName( ) + ": exit" );

		return( changes );
	}

	/**
	 * updateCachedValue will update the cached value of the supplied ObjectId.
	 *	 For data objects which maintain only one OID value, this will be quite
	 * simple.  But for data objects which support more than one OID, this will
	 * not be possible and this call should be overriden to do the value update.
	 * @param anObjectId		the ObjectId which for which the value is being
	 *											obtained.  For OIDS with multiple values, this OID
	 *											may be used later to access the virtual database to
	 *											obtain multiple values.
	 * @return a DataChange object which represents one change which was made in 
	 *					the data.  The data object may return more than one change but
	 *					must have them in a Vector.  This method will only return one
	 *					change so the DataChange object is simply returned if the
	 *					value is different than the cached value.  A null value will 
	 *					be returned if the value is not different from the current value.
	 * @throws InvalidValueException	this exception is thrown if the
	 *						value returned from the device for this data object
	 *					is not valid.
	 * @throws CommunicationException this exception is thrown if communications
	 *					with the underlying hardware device fails for any reason.
	 */
	protected DataChange updateCachedValue( ObjectId anObjectId )
								throws InvalidValueException, CommunicationException
	{
		if( theLogger.isInfoEnabled( ) )
			theLogger.info( getDataObjectName( ) + ": enter" );


		GetResult        result;
		DataChange changes = null;
		try
		{
			result = getNonCachedData( anObjectId );
			
			if( result.hasError() )
				throw( new InvalidValueException( ) );
			else
			{
				// obtain the new value from the result object
				Object new_value = result.getValue( );
				
				// check to see if the new value is different from the cached
				// value and if so then create the DataChange object
				if( isCachedValueChanged( anObjectId, new_value ) )
				{
					// change the cached value
					theCachedValue = new_value;
					
					// set the cached value to the updated data change object
					changes	= new DataChange( theObjectId, theCachedValue );
				}
			}
		}
		catch( InvalidObjectIdException wontHappen )
		{
			theLogger.error( getDataObjectName() + " getNonCachedData exception from updateData", wontHappen );
		}
		
		if( theLogger.isInfoEnabled( ) )
			theLogger.info( getDataObjectName( ) + ": exit" );

		return( changes );
	}


	/**
	 * getAllowedValues is used by the getData method to obtain the allowable
	 * values for an OID represented by this data object.  If no allowable values
	 * are set for this OID then the device translator is asked for them.  A null
	 * value will cause the getData to return an error result.
	 * @param anObjectId			the ObjectId which for which the allowed values
	 *											 are obtained.
	 * @return the set of allowable values for the OID.  If no allowable values are 
	 *					available a null will be returned.
	 */
	@Override
	protected IAllowedValues getAllowedValues( ObjectId anObjectId )
	{
		if( theLogger.isInfoEnabled( ) )
			theLogger.info( getDataObjectName( ) + ": enter" );

		// check to see if the allowed values were supplied in the constructor.
		IAllowedValues ret_set = super.getAllowedValues( anObjectId );

		// if the allowed values were not obtained then query the device
		// to see if we can determine the allowed values
		if( ( ret_set == null ) && ( theDeviceTranslator != null ) )
		{
			try
			{
				Vector av_vector = theDeviceTranslator.getAllowedValues( anObjectId.toString( ) );
				
				if( av_vector != null )
				{
					Object model_av_prototype[] = new Object[av_vector.size()];
					
					AllowedValuesList av_list = new AllowedValuesList( );
					av_list.setList( av_vector.toArray( model_av_prototype ) );
					ret_set = av_list;

					if( theLogger.isDebugEnabled( ) )
						theLogger.debug( getDataObjectName() + ": " +
																				"allowed values from DT=" + av_vector );
				}
			}
			catch( Exception x )
			{
				// no allowed values are available from the device
			}
		}
		
		if( theLogger.isInfoEnabled( ) )
			theLogger.info( getDataObjectName( ) + ": exit" );

		return( ret_set );
	}
	
	/**
	 * isValidValue is used to determine if the new value that was obtained from the 
	 * device component is valid.  All of the data for this class's data object must
	 * be of the value class set in the constructor.  This method may be overriden by
	 * sub classes to add more value check codes.
	 * @param anObjectId			the ObjectId for which the allowed value is
	 *												being checked.
	 * @param aNewValue				the value to be checked.
	 * @return true if the new value for the specified ObjectId is a valid value.
	 *					This does not consider the allowed values for then OID but only
	 *					the type safeness of the new value.
	 */
	protected boolean isValidValue( ObjectId anObjectId, Object aNewValue )
	{
		if( theLogger.isInfoEnabled( ) )
			theLogger.info( getDataObjectName( ) + ": enter" );

		boolean ret_flag = false;

		// the object must not be null and it must be the class type specified in the
		// constructor (should be String unless over ridden)
		if( ( aNewValue != null ) && theValueClass.isAssignableFrom( aNewValue.getClass( ) ) )
				ret_flag = true;
		else
			if( theLogger.isDebugEnabled( ) )
			{
				if( aNewValue == null )
					theLogger.debug( getDataObjectName( ) + ": null value not allowed" );
				else
					theLogger.debug( getDataObjectName( ) + ": value is type " +
																aNewValue.getClass( ) + ". " +
																"expected to be type " +
																theValueClass.getName( ) );
			}

		if( theLogger.isInfoEnabled( ) )
			theLogger.info( getDataObjectName( ) + ": exit" );

		return( ret_flag );
	}
	
	/**
	 * isCachedValueChanged determines whether the new value differs from the
	 * cached value.
	 * @param anObjectId			the ObjectId for which the value is checked.
	 * @param aNewValue				the new value.
	 * @return true if the new value is different from the cached value.
	 */
	protected boolean isCachedValueChanged( ObjectId anObjectId, Object aNewValue )
	{
		if( theLogger.isInfoEnabled( ) )
			theLogger.info( getDataObjectName( ) + ": enter" );

		boolean ret_flag = false;
		
		if( ( theCachedValue != aNewValue ) && 
				( ( theCachedValue == null ) || ( ! theCachedValue.equals( aNewValue ) ) ) )
			ret_flag = true;

		if( theLogger.isInfoEnabled( ) )
			theLogger.info( getDataObjectName( ) + ": exit" );

		return( ret_flag );
	}
	

	/**
	 * queryDevice asks the device translator for the current value of the OID.
	 * @param anObjectId			the ObjectId which is queried.
	 * @return the value from the device, or null if there is no device translator.
	 * @throws InvalidValueException	this exception is thrown if the
	 *						value returned from the device for this data object
	 *					is not valid.
	 * @throws InvalidObjectIdException this exception is thrown if the device
	 *					does not accept the OID.
	 * @throws CommunicationException this exception is thrown if communications
	 *					with the underlying hardware device fails for any reason.
	 */
	protected Object queryDevice( ObjectId anObjectId )
								throws InvalidValueException, InvalidObjectIdException,
										 CommunicationException
	{
		if( theLogger.isInfoEnabled( ) )
			theLogger.info( getDataObjectName( ) + ": enter" );
		
		Object new_value = null;
		
		if( theDeviceTranslator != null )
		{
			try
			{
				new_value	= theDeviceTranslator.queryDevice( anObjectId.toString( ) );
			}
			catch( InvalidValueException ivx )
			{
				throw ivx;
			}
			catch( InvalidObjectIdException iox )
			{
				throw iox;
			}
			catch( CommunicationException cx )
			{
				throw cx;
			}
			catch( Exception any )
			{
				throw new CommunicationException( any );
			}
		}
		
		if( theLogger.isInfoEnabled( ) )
			theLogger.info( getDataObjectName( ) + ": exit" );
		
		return( new_value );
	}
}
