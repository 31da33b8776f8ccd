package com.obmenix.microlink.fwtool.microlinkengine.interfaces;

import com.obmenix.microlink.fwtool.microlinkengine.Blob;
import com.obmenix.microlink.fwtool.microlinkengine.Usage;
import com.obmenix.microlink.fwtool.microlinkengine.xml.IMicrolinkValue;

import java.util.Map;
import java.util.Set;

/**
 * <p>Title: <code>IMicrolinkUpdate</code></p>
 * <p>Description:
 * <br>This interface stores a notification for
 * the MicroLink Slave user to consume.
 *
 */
public interface IMicrolinkUpdate
{

// - Public methods 'n' constants. --------------------------------------------

	/**
	 * Get the device's serial number.
	 * @return the serial number
	 */
	String getSerialNumber();

	/**
	 * Get the device's model name.
	 * @return the model name
	 */
	String getModelName();

	/**
	 * Get one value from the deltas block.
	 * @param aKey - key into the deltas
	 * @return the value
	 */
	IMicrolinkValue getUpdateValue( String aKey );

	/**
	 * Get one value from the snapshot block.
	 * @param aKey - key into the snapshot
	 * @return the value
	 */
	char[] getSnapshotValue( String aKey );

	/**
	 * Get one usage from the device.
	 * @param aKey - key into the usages
	 * @return the usage
	 */
	Usage getUsage( String aKey );

	/**
	 * Get the current communications state of the Microlink feature of the device.
	 * @return one of:
	 * <br><code>kCommStateUnknown<br>kCommStateLost<br>kCommStateEstablished</code>
	 */
	int getCommState ();

	/**
	 * Get the binary large object (<code>Blob</code>).
	 * @return the object
	 */
	Blob getBlob();

	/**
	 * Get the Set containing the keys to the usage map.
	 * @return the Set
	 * @see #getUsage
	 */
	Set<String> getUsageMapKeys();

	/**
	 * Get the map of all usages.
	 * @return the map
	 */
	Map<String, Usage> getUsages();

// Public Constants
	/**
	 * Communications state - unknown
	 */
	int kCommStateUnknown = 1;
	/**
	 * Communications state - lost
	 */
	int kCommStateLost = 2;
	/**
	 * Communications state - established
	 */
	int kCommStateEstablished = 3;

}
