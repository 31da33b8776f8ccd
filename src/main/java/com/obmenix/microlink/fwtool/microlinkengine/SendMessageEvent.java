/*
 * Event that pairs a signal, handed to the QEvent base, with a MicroLinkSetMessage that a receiver
 * reads back through getSetMessage.
 */
package com.obmenix.microlink.fwtool.microlinkengine;

import com.obmenix.microlink.fwtool.codingknights.qf.QEvent;

public class SendMessageEvent extends QEvent
{
    private MicroLinkSetMessage theSetMsg;

    public SendMessageEvent(int aSignal, MicroLinkSetMessage aSetMsg)
    {
        super(aSignal);
        theSetMsg = aSetMsg;
    }

    public MicroLinkSetMessage getSetMessage()
    {
        return theSetMsg;
    }
}
