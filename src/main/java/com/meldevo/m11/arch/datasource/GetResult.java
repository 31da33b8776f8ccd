package com.meldevo.m11.arch.datasource;

/**
 * The result of reading a data object: a value, or an error.
 */
public class GetResult
{
    private Object theValue = null;
    private boolean theErrorFlag = false;

    public GetResult()
    {
    }

    public void setValue(Object aValue)
    {
        theValue = aValue;
    }

    public Object getValue()
    {
        return theValue;
    }

    public void setError()
    {
        theErrorFlag = true;
    }

    public boolean hasError()
    {
        return theErrorFlag;
    }
}
