/*
 * First-in, first-out queue of MicroLinkSetMessage objects kept in an ArrayList; each public
 * method is synchronized on the queue instance, so threads adding and removing at once see
 * consistent contents.
 */
package com.obmenix.microlink.fwtool.microlinkengine;

import java.util.ArrayList;

//Class to implement the MicroLink set message queue

public class SetMessageQueue
{
    ArrayList<MicroLinkSetMessage> theElements = new ArrayList<MicroLinkSetMessage>();

    public synchronized void enqueue(MicroLinkSetMessage aMessage)
    {
        theElements.add(aMessage);
    }

    public synchronized MicroLinkSetMessage dequeue()
    {
        MicroLinkSetMessage message = null;
        try
        {
            // On an empty queue this returns null instead of blocking or throwing, so callers must
            // check for null.
            if(this.size() > 0)
            {
                message = theElements.remove(0);
            }
        }catch(Exception e){}

        return message;
    }

    public synchronized void clear()
    {
        theElements.clear();
    }

    public synchronized int size()
    {
        return theElements.size();
    }

    public synchronized boolean isEmpty()
    {
        return theElements.isEmpty();
    }
}
