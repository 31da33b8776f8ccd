package com.obmenix.microlink.fwtool.microlinkengine;

public class Row
{
    protected char[] theRow;
    protected boolean theIsValidFlag;
    //Store the row number for use by row0
    private int theRowNumber;

    public Row(Row aRowCopy)
    {
        if(aRowCopy != null)
        {
            theRow = new char[aRowCopy.theRow.length];
            System.arraycopy(aRowCopy.theRow, 0, theRow, 0, theRow.length);
            theIsValidFlag = aRowCopy.theIsValidFlag;
            theRowNumber = aRowCopy.theRowNumber;
        }
    }

    public Row(char[] aRow)
    {
        //Keep the given row and verify its checksum
        if(aRow != null && aRow.length >= 3)
        {
            theRow=aRow;
            //Parse the rest of the row
            parseRow();
            theIsValidFlag = Checksum.checkCheckSum(theRow);
        }
        else
        {
            theIsValidFlag = false;
        }
    }

    public char[] getRow()
    {
        return theRow;
    }

    /**
    *Return only the data field of the row.
    * e.g., the length of the data being returned is the length of the whole row - 3.  This removes the row number and the two checksum bytes.
    **/
    public char[] getRowDataOnly()
    {
        char data[];
        if(theIsValidFlag)
        {
            data = new char[theRow.length - 3];
            System.arraycopy(theRow, 1, data, 0, data.length);
        }
        else
        {
            data = new char[0];
        }
        return data;
    }
    /*
     * Return if the row is valid or not
     */
    public boolean isValid()
    {
        return theIsValidFlag;
    }

    /*
    * This is a utility function that may be useful by those deriving from Row
    */
    public int getRowNumber()
    {
        return theRowNumber;
    }

    private void parseRow()
    {
        theRowNumber = theRow[0];
    }

}
