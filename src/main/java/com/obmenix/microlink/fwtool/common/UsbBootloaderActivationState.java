/*
 * Declares six plain enum constants, with no fields or methods.
 */
package com.obmenix.microlink.fwtool.common;

public enum UsbBootloaderActivationState {

    /**
     * Declaration order sets ordinal(): INIT is 0, INVALID is 5.
     */
    INIT, PENDING, WAIT_FOR_INT_TRAFFIC, WAIT_FOR_DIALOG, FINISH, INVALID 
}
