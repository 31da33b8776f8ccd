package com.obmenix.microlink.fwtool.microlinkengine.interfaces;

/**
 * <p>Title: <b>IMicroLinkSlaveClient</b></p>
 * <p>Description:
 * <br>This interface provides event callback mechanism
 * for a communications specialist.
 * <br></p>
 */
public interface IMicroLinkSlaveClient
{

// - Public methods 'n' constants. --------------------------------------------

	/**
	 * Handle MicroLink Engine update notification.
	 * @param aUpdate - the notification itself
	 */
	void microlinkUpdate (IMicrolinkUpdate aUpdate);

}
