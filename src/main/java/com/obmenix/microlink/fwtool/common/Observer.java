package com.obmenix.microlink.fwtool.common;

/**
 * A component that can dynamically update its content and itself.
 * <p>
 * Every observer need to be (un)registered within <code>Observable</code>
 * objects to get informed about the state of the communication progress.
 * </p>
 */
public interface Observer
{
   /**
    * Method called by an <code>Observable</code>-instance to inform it about a
    * progress change.
    * 
    * @param aObservable
    *            The observable object.
    * @param aAction
    *            The performed action.
    * @param aText
    *            Might be <code>null</code>, otherwise it might provide
    *            additional information about that action.
    */
   void refreshData(Observable aObservable, int aAction, String aText);
}
