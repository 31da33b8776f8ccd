/*
 * Callback interface reporting a transfer's start with its name and byte total, running byte
 * counts, and completion.
 */
package com.obmenix.microlink.fwtool.xmodem;

import java.util.EventListener;

public interface XModemListener extends EventListener {

    public abstract void transferBegin(String nameOfTransfer, long bytesToTransfer);

    public abstract void transferData(long numberOfByteReceivedSoFar);

    public abstract void transferDone();

}
