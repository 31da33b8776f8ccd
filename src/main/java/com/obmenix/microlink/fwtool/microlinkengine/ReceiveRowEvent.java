/*
 * Event that carries a signal, passed to the QEvent base, plus the Row it delivers through getRow.
 */
package com.obmenix.microlink.fwtool.microlinkengine;

import com.obmenix.microlink.fwtool.codingknights.qf.QEvent;

public class ReceiveRowEvent extends QEvent
{
    private Row theRow;
    public ReceiveRowEvent(int aSignal, Row aRow)
    {
        super(aSignal);
        theRow = aRow;
    }

    public Row getRow()
    {
        return theRow;
    }
}
