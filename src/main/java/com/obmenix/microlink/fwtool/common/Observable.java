package com.obmenix.microlink.fwtool.common;

public interface Observable {

    /**
     * Registers a observer within the observable.
     * 
     * @param aObserver
     */
    void register(Observer aObserver);

    /**
     * Removes the observer from the observable.
     * 
     * @param aObserver
     */
    void unRegister(Observer aObserver);

    /**
     * Notifies the changes done in the observable to all listening observers.
     * 
     * @param aAction
     * @param aText
     */
    void notifyObservers(int aAction, String aText);
}
