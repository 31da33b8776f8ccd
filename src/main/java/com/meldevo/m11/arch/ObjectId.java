package com.meldevo.m11.arch;

/**
 * Identifies a data point of a component by a dotted string such as "3.1.1.5".
 * <p>
 * {@link #toString()} gives the dotted string back, so that the id of a child can be
 * built as <code>aParentOid + "." + aUniqueOid</code>; two ids are equal when their
 * dotted strings are.
 */
public class ObjectId
{
    private final String theOid;

    public ObjectId(String anOid)
    {
        theOid = anOid;
    }

    @Override
    public boolean equals(Object anObject)
    {
        return (anObject instanceof ObjectId) && theOid.equals(((ObjectId) anObject).theOid);
    }

    @Override
    public int hashCode()
    {
        return theOid.hashCode();
    }

    @Override
    public String toString()
    {
        return theOid;
    }
}
