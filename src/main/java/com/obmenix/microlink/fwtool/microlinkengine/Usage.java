package com.obmenix.microlink.fwtool.microlinkengine;

import java.lang.reflect.Field;

import org.apache.log4j.Logger;

public final class Usage
{
    private static final Logger logger = Logger.getLogger(Usage.class);

    // ==============================
    // Public Usage Access Constants
    // ==============================
    public static final String kReadWrite = "readWrite";

    public static final String kReadOnly = "readOnly";

    public static final String kReadFactoryWrite = "ReadFactoryWrite";

    // Credentials Namespace
    public static final String kSlavePasswordUsageID = "2:4.8.5";
    public static final String kMasterPasswordUsageID = "2:4.8.6";
    public static final String kAuthenticationUsageID = "2:4.8.9";

    // PowerSource
    public static final String kSerialNumberUsageID = "2:4.9.40";
    public static final String kModelNameUsageID = "2:4.9.44";

    // =====================================================
    // Instance Variables
    // =====================================================
    /** Size of a cell in MicroLink */
    private int theSize = 2;

    /** The fully qualified usage name */
    private String theFQUN;

    /** Offset into the blob where the data is */
    private int theBlobOffset = -1;

    /** The number of bytes in a blobRow */
    private int theRowSize = -1;

    /** Bit mask of the usage */
    private char[] theBitMask;

    // The usage default value.
    private char[] theDefaultValue;

    /** usage's maximum value as expressed in MicroLink row. */
    private char[] theMaxValue;

    /** usage's minimum value as expressed in MicroLink row. */
    private char[] theMinValue;

    private char theID;

    // ===============================================================
    // Usage

    /** Constructor */
    public Usage(StringBuffer aUsagePath, char aUid, int aBlobOffset, int aRowSize)
    {
        StringBuffer sb = new StringBuffer();
        sb.append(aUsagePath);
        theID = aUid;
        sb.append(Integer.toHexString(aUid));
        theFQUN = sb.toString().toUpperCase();

        theBlobOffset = aBlobOffset;
        theRowSize = aRowSize;

        if (logger.isDebugEnabled())
        {
            logger.debug("===== New Usage =====");
            logger.debug("UsageName:  " + getName());
            logger.debug("UsagePath:  " + aUsagePath.toString());
            logger.debug("Uid:        " + Integer.toHexString(aUid));
            logger.debug("BlobOffset: " + aBlobOffset);
            logger.debug("RowSize:    " + aRowSize);
            logger.debug("");
        }
    }

    // ==========================================
    // getID

    public char getID()
    {
        return theID;
    }

    /** Sets the usage default value as expressed in MicroLink row. */
    public void setDefaultValue(char[] aDefaultValue)
    {
        theDefaultValue = aDefaultValue;
    }

    // ====================================
    // setBitMask

    /** Sets the usage bit mask as expressed in MicroLink row. */
    public void setBitMask(char[] aBitMask)
    {
        theBitMask = aBitMask;
    }

    // ------------------------------------------
    // setMaxValue

    /** Sets the usage maximum value as expressed in MicroLink row. */
    public void setMaxValue(char[] aMaxValue)
    {
        theMaxValue = aMaxValue;
    }

    // ---------------------------------------
    // setMinValue

    /** Sets the usage minimum value as expressed in MicroLink row. */
    public void setMinValue(char[] aMinValue)
    {
        theMinValue = aMinValue;
    }

    // ----------------------------------
    // setSize

    /** Sets the usage size */
    public void setSize(int aSize)
    {
        theSize = aSize;
    }

    // ---------------------------------
    // getSize

    /** Gets the usage size */
    public int getSize()
    {
        return theSize;
    }

    // -----------------------------------
    // getFQUN

    /** Get the fully qualified usage name */
    public String getFQUN()
    {
        return theFQUN;
    }

    // -----------------------------------
    // getOffset

    /** Get the BlobOffset */
    public int getOffset()
    {
        return theBlobOffset;
    }

    // -----------------------------------
    // setOffset

    /** Set the BlobOffset */
    public void setOffset(int aBlobOffset)
    {
        theBlobOffset = aBlobOffset;
    }

    // -----------------------------------
    // toString

    @Override
    public String toString()
    {
        return getFQUN();
    }

    // =======================================
    // getRowNumber

    /** Get the row number for this cell */
    public int getRowNumber()
    {
        return theBlobOffset / theRowSize;
    }

    // ---------------------------------------
    // getRowOffset

    /** Get the row offset for this cell */
    public int getRowOffset()
    {
        return theBlobOffset % theRowSize;
    }

    // ---------------------------------------
    // getRowSize

    /** Get the row size */
    public int getRowSize()
    {
        return theRowSize;
    }

    // -------------------------------------------------
    // getBitMask

    /** Get the usage bit mask as expressed in MicroLink row. */
    public long getBitMask()
    {
        long result = 0;
        if (theBitMask != null)
        {
            for (int i = 0; i < theBitMask.length; i++)
            {
                int b = theBitMask[theBitMask.length - i - 1];
                result += ((long) b << (i * 8));
            }
            return result;
        }
        else
        {
            return result;
        }
    }

    // ---------------------------------------------
    // getMaxValue

    /** Get the usage maximum value as expressed in MicroLink row. */
    public char[] getMaxValue()
    {
        return theMaxValue;
    }

    // --------------------------------------------
    // getMinValue

    /** Get the usage minimum value as expressed in MicroLink row. */
    public char[] getMinValue()
    {
        return theMinValue;
    }

    // -------------------------------------------
    // getName

    /**
     * Get the name of this usage by looking it up from the constants defined
     * in this class. We can do this because all usages are defined as static
     * final in this class.
     */
    public String getName()
    {
        Field[] fields = this.getClass().getFields();
        String name = "undefined";
        String temp;
        try
        {
            for (int i = 0; i < fields.length; i++)
            {
                temp = (String) fields[i].get(null);
                if (temp.equals(theFQUN))
                {
                    name = fields[i].getName();
                    if (name.endsWith("Usage"))
                    {
                        name = name.replace("Usage", "");
                    }
                    if (name.startsWith("k"))
                    {
                        name = name.substring(1);
                    }
                }
            }
            return name;
        }
        catch (Exception e)
        {
            logger.error(e.getMessage());
        }
        return name;
    }

    // ------------------------------------------
    // printUsageDetails

    public String printUsageDetails()
    {
        String result = "Error printing details";
        try
        {
            StringBuilder builder = new StringBuilder("Usage FQUN: " + theFQUN);

            builder.append("\n\ttheID = " + theID);

            builder.append("\n\ttheBlobOffset = " + theBlobOffset);

            builder.append("\n\ttheSize = " + theSize);

            builder.append("\n\ttheDefaultValue = ");
            if (theDefaultValue != null)
            {
                builder.append(theDefaultValue);
            }

            builder.append("\n\ttheMinValue = ");
            if (theMinValue != null)
            {
                builder.append(getMinValue());
            }
            else
            {
                builder.append("null");
            }

            builder.append("\n\ttheMaxValue = ");
            if (theMaxValue != null)
            {
                builder.append(getMaxValue());

            }
            else
            {
                builder.append("null");
            }

            result = builder.toString();
        }
        catch (Exception e)
        {

        }
        return result;
    }
}
