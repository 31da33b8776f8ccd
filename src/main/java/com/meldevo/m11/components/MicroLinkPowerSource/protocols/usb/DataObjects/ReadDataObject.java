package com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb.DataObjects;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.IFormatter;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.Availability;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IAllowedValues;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.AllowedValuesList;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb.BaseDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb.NotInitializedException;

import org.apache.log4j.Logger;

/**
 *		This class implements a data object which respresents a device supported OID
 * which CANNOT be statically "put" to and CAN be statically "got".
 *		This class is designed for use with cached values.
 *		Instances scoped by this class implement the IReadableDataObject interface.
 *
 */

public abstract class ReadDataObject extends BaseDataObject implements IReadableDataObject
{
	private static final Logger theLogger = Logger.getLogger(ReadDataObject.class);
	
	// the object identifier represented by this data object instance
	protected ObjectId 						theObjectId;

	// this value contains the cached value of the data object that this class 
	// represents as field theObjectId.
	// this may be null if the data has not yet been initialized (if it doesn't
	// need to be.
	protected Object 							theCachedValue = null;
	
	// this is the class of object which the theCachedValue object is an
	// implementation of.  The value used should be "String".
	protected Class 							theValueClass;
	
	// this contains the allowed values which may be applicable
	protected IAllowedValues			theAllowedValues;
	
	/**
	 * Constructor
	 * @param aDataObjectName	the name of the data object which names the OID.
	 * @param anObjectId				the ObjectId represented by this data object.
	 * @param aValueClass				the class of the allowed values, a subclass of Object.
	 * @param anAllowedValuesList the list of allowable values in Object[] form.
	 */
	public ReadDataObject( String aDataObjectName, ObjectId anObjectId, Class aValueClass, Object[] anAllowedValuesList ) 
	{
		if( theLogger.isInfoEnabled( ) )
			theLogger.info( aDataObjectName + ": enter" );

		theObjectId 		 = anObjectId;
		theValueClass 	 = aValueClass;
		if( theValueClass == null )
			theValueClass  = String.class;
		
		if( anAllowedValuesList != null )
		{
			AllowedValuesList av_list = new AllowedValuesList( );
			av_list.setList( anAllowedValuesList );
			theAllowedValues = av_list;
		}
		setDataObjectName( aDataObjectName );
		
		// this class only supports read only operations.  So the only
		// operation which will be handled is the getData method.
		// so the oid that this class will handle is the only oid which will be
		// allowed and that is the theObjectId.
		if( theObjectId != null )
			addSupportedOid( theObjectId );

		if( theLogger.isInfoEnabled( ) )
			theLogger.info( getDataObjectName( ) + ": exit 1" );

		return;
	}

	/**
	 * Constructor
	 * @param aDataObjectName	the name of the data object which names the OID.
	 * @param anObjectId				the ObjectId represented by this data object.
	 */
	public ReadDataObject( String aDataObjectName, ObjectId anObjectId ) 
	{
		this( aDataObjectName, anObjectId, String.class, null );
		
		if( theLogger.isInfoEnabled( ) )
			theLogger.info( getDataObjectName( ) + ": exit 2"  );

		return;
	}



	/**
	 * Constructor
	 * @param aDataObjectName	the name of the data object which names the OID.
	 * @param anObjectId				the ObjectId represented by this data object.
	 * @param anAllowedValuesList the list of allowable values in Object[] form.
	 */
	public ReadDataObject( String aDataObjectName, ObjectId anObjectId, Object[] anAllowedValuesList ) 
	{
		// initialize the object with the string value class and supplied value range
		this(	aDataObjectName, anObjectId, String.class, anAllowedValuesList );
		
		if( theLogger.isInfoEnabled( ) )
			theLogger.info( getDataObjectName( ) + ": exit 3"  );

		return;
	}


	/**
	 * getData - this method is used by the component to obtain specific data about a
	 * data object.  This method can be used to "get" the value and supported get types
	 * used in the data objects arch interface.
	 * For example a valid getType is kAvailability, then the availability
	 * will be returned.
	 * If the getType is kValue, then the returned GetResult will contain the current 
	 * value.
	 *
	 * if the OID is non-gettable for some reason then an exception will be thrown.
	 *
	 * @param anObjectId					the ObjectId which identifies the data object
	 *														 which must be the OID which this object represents.
	 * @param aGetType						the type of get which is being requested.
	 *														 This must be one of the following values:
	 *															kValue					(0) or the current value is requested,
	 *															kAvailability		(1) or the current availability is requested,
	 *															kAllowedValues	(2) or the allowed values for this OID are requested,
	 *															kValueFormat		(3) or the formatter for the value data is requested.
	 *														 Any other value will return an error result.
	 * @return the GetResult object which contains the OID's value, availability, allowed 
	 *					values or value formatter.
	 * @throws InvalidObjectIdException this exception is thrown if the OID is non-gettable.
	 * @throws NotInitializedException this exception is thrown if kValue is specified
	 *					and the data has not been initialized.
	 */
	public GetResult getData( ObjectId anObjectId, int aGetType )
									throws InvalidObjectIdException, NotInitializedException
	{
		if( theLogger.isInfoEnabled( ) )
			theLogger.info( getDataObjectName( ) + ": enter" );


		// make sure that the OID is getable
		try
		{
			if( ! isGettableData( anObjectId, aGetType ) )
			{
				if( theLogger.isDebugEnabled( ) )
					theLogger.debug( getDataObjectName() + ": getCached non-gettable oid" +
																						"(" + anObjectId + ")" );

				throw new InvalidObjectIdException( );
			}
		}
		catch( InvalidObjectIdException iox )
		{
			if( theLogger.isDebugEnabled( ) )
				theLogger.debug( getDataObjectName() + ": getCached non-gettable oid" +
																					"(" + anObjectId + ") " +
																					"invalid oid exception", iox );

			throw iox;
		}
		catch( CommunicationException cx )
		{
			if( theLogger.isDebugEnabled( ) )
				theLogger.debug( getDataObjectName() + ": getCached non-gettable oid" +
																					"(" + anObjectId + ") " +
																					"due to communication exception", cx );

			throw new InvalidObjectIdException( cx );
		}


		// initialize the variables before use
		GetResult         result      = new GetResult( );

		switch( aGetType )
		{
			case kValue:
				result.setValue( getCachedValue( anObjectId ) );
				break;
			
			case kAvailability:
				result.setValue( getAvailability( anObjectId ) );
				break;
			case kAllowedValues:
				IAllowedValues allowed_values = getAllowedValues( anObjectId );
				
				// if the allowed values is null then set the result to failure
				if( allowed_values == null )
					result.setError( );
				else
					result.setValue( allowed_values );
				break;
			
			case kValueFormat:
				IFormatter data_formatter = getValueFormatter( anObjectId );

				// if the data formatter is null then set the result to failure
				if( data_formatter == null )
					result.setError( );
				else
					result.setValue( data_formatter );
				break;
			
			default:
				result.setError( );
				break;
		}

		if( theLogger.isInfoEnabled( ) )
			theLogger.info( getDataObjectName( ) + ": exit" );

		return( result );
	}

	/**
	 * getCachedValue will return the cached value or throw an exception if the
	 * value has not been initialized.
	 */
	protected Object getCachedValue( ObjectId anObjectId ) 
								throws NotInitializedException
	{
		if( theLogger.isInfoEnabled( ) )
			theLogger.info( getDataObjectName( ) + ": enter" );


		if( theCachedValue == null )
			throw new NotInitializedException( );

		if( theLogger.isInfoEnabled( ) )
			theLogger.info( getDataObjectName( ) + ": exit" );

		return( theCachedValue );
	}

	/**
	 * getAvailability is used by the getData method to obtain the availability
	 * for an OID represented by this data object.
	 * @return the availability of the OID for this data object.
	 */
	protected Availability getAvailability( ObjectId anObjectId )
	{
		if( theLogger.isInfoEnabled( ) )
			theLogger.info( getDataObjectName( ) + ": enter" );

		if( theLogger.isInfoEnabled( ) )
			theLogger.info( getDataObjectName( ) + ": exit" );

		return( ( theCachedValue == null ) ? kNotAvailable : kAvailable );
	}

	/**
	 * getValueFormatter is used by the getData method to obtain the 
	 * formatter object for the OID value represented by this data object.
	 * @return the value formatter class used to format or interpret the value.  If no
	 *					value formatter class is set null will be returned.
	 */
	protected IFormatter getValueFormatter( ObjectId anObjectId )
	{
		if( theLogger.isInfoEnabled( ) )
			theLogger.info( getDataObjectName( ) + ": enter" );


		// this class does not support the getFormatter.  Subclasses may and the
		// only requirement is to override this method and supply a formatter.
		
		if( theLogger.isInfoEnabled( ) )
			theLogger.info( getDataObjectName( ) + ": exit" );

		return( null );
	}

	/**
	 * getAllowedValues is used by the getData method to obtain the allowable
	 * values for an OID represented by this data object.  If no allowable values
	 * are set for this OID then null is returned.  A null
	 * value will cause the getData to return an error result.
	 * @return the set of allowable values for the OID.  If no allowable values
	 *					are available a null will be returned.
	 */
	protected IAllowedValues getAllowedValues( ObjectId anObjectId )
	{
		if( theLogger.isInfoEnabled( ) )
			theLogger.info( getDataObjectName( ) + ": enter" );

		// return the static allowed values if supplied
		IAllowedValues ret_set = null;
		if( theAllowedValues != null )
		{
			ret_set = theAllowedValues;
			
			if( theLogger.isDebugEnabled( ) )
			{
				if( ret_set.isList( ) )
					theLogger.debug( getDataObjectName() + ": static allowed values" +
																						" list=" + ret_set.getList( ) );
				else
					theLogger.debug( getDataObjectName() + ": static allowed values" +
																						" range=" + ret_set.getRangeMin( ) + "-" +
																						ret_set.getRangeMax( ) );
			}
		}
		
		if( theLogger.isInfoEnabled( ) )
			theLogger.info( getDataObjectName( ) + ": exit" );

		return( ret_set );
	}
}
