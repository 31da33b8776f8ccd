/*
 * Interprets row 0 of the device's row stream as a header describing the other rows. Both
 * constructors let Row store the chars and check the checksum, then parseRow0 clears the valid
 * flag unless the row is valid, numbered 0 and carries at least 8 data chars. When it passes, the
 * version, row size, row count, series id, data version and flag byte are copied into fields. The
 * getters log each value at info level before returning it, and the flag queries each test one bit
 * of the flag byte.
 */
package com.obmenix.microlink.fwtool.microlinkengine;

import org.apache.log4j.Logger;

public class Row0 extends Row
{
    private static final Logger logger = Logger.getLogger(Row0.class);

    private static final int kRowZeroOffset = 0;
    //Row0 has an 8 byte header which may then be followed by a descriptor
    private static final int kMicrolinkHeaderSize = 8;
    /**
     * Bits of the flag byte at header index 6: bits 0, 1, 3 and 4; bit 2 and the upper bits are
     * not tested here.
     */
    private static final int kAuthenticationRequiredMask   = 0x01;
    private static final int kImplicitStuffingMask         = 0x02;
    private static final int kDescriptorPresentMask        = 0x08;
    private static final int kFirmwareUpdateNeededMask     = 0x10;

    /**
     * These defaults stay when parsing fails, so a version, series id and data version of -1, and
     * zero size, rows and flags, mark a row 0 that was not parsed.
     */
    private int  theMicrolinkVersion = -1;
    private int  theRowSize = 0;
    private int  theNumRows = 0;
    private int  theSeriesId = -1;
    private int  theSeriesDataVersion = -1;
    private int  theMicrolinkFlags = 0;

    /*
    * Copy constructor
    */
    public Row0(Row0 aCopyRow0)
    {
        super(aCopyRow0);
        // The header fields are parsed again from the copied chars rather than copied from the
        // source object.
        parseRow0();
    }

    public Row0(char[] aRow)
    {
        super(aRow);
        parseRow0();
    }

    public int getMicrolinkFlags()
    {
        if(logger.isInfoEnabled())
        {
            logger.info("Microlink Flag: " + theMicrolinkFlags);
        }
        return theMicrolinkFlags;
    }

    public int getMicroLinkVersion()
    {
        if(logger.isInfoEnabled())
        {
            logger.info("Microlink Version: " + theMicrolinkVersion);
        }
        return theMicrolinkVersion;
    }

    public int getRowSize()
    {
        if(logger.isInfoEnabled())
        {
            logger.info("Row Size: " + theRowSize);
        }
        return theRowSize;
    }

    public int getNumberOfRows()
    {
        if(logger.isInfoEnabled())
        {
            logger.info("Number of Rows: " + theNumRows);
        }
        return theNumRows;
    }

    public int getSeriesId()
    {
        if(logger.isInfoEnabled())
        {
            logger.info("Series ID: " + theSeriesId);
        }
        return theSeriesId;
    }

    public int getSeriesDataVersion()
    {
        if(logger.isInfoEnabled())
        {
            logger.info("Series Data Version: " + theSeriesDataVersion);
        }
        return  theSeriesDataVersion;
    }

    public boolean isAuthenticationRequired()
    {
        boolean retVal = (theMicrolinkFlags & kAuthenticationRequiredMask) != 0;
        if(logger.isInfoEnabled())
        {
            logger.info("Is Authentication Required: " + retVal);
        }
        return retVal;
    }

    public boolean isImplicitStuffingUsed()
    {
        boolean retVal = (theMicrolinkFlags & kImplicitStuffingMask) != 0;
        if(logger.isInfoEnabled())
        {
            logger.info("Is Implicit Stuffing Used: " + retVal);
        }
        return retVal;
    }

    public boolean isDescriptorPresent()
    {
        boolean retVal = (theMicrolinkFlags & kDescriptorPresentMask) != 0;
        if(logger.isInfoEnabled())
        {
            logger.info("Is Descriptor Present: " + retVal);
        }
        return retVal;
    }

    public boolean isFirmwareUpdateNeeded()
    {
        boolean retVal = (theMicrolinkFlags & kFirmwareUpdateNeededMask) != 0;
        if(logger.isInfoEnabled())
        {
            logger.info("Is Firmware Needed: " + retVal);
        }
        return retVal;
    }

    private void parseRow0()
    {
        if(!isValid() || getRowNumber() != 0)
        {
            theIsValidFlag = false;
        }
        else
        {
            char[] row0_blob = getRowDataOnly();

            // The header needs 8 data chars; index 7 is not read, and any chars past the first 8
            // are not parsed here.
            if(row0_blob == null || row0_blob.length < kMicrolinkHeaderSize)
            {
                theIsValidFlag = false;
            }
            else
            {
                theMicrolinkVersion = row0_blob[0];
                theRowSize          = row0_blob[1];
                theNumRows          = row0_blob[2];
                // The series id is two bytes, high byte first; e.g. 0x12 and 0x34 give 0x1234,
                // which is 4660.
                theSeriesId         = (row0_blob[3] << 8) + row0_blob[4];
                theSeriesDataVersion = row0_blob[5];
                theMicrolinkFlags   = row0_blob[6];
            }
        }
    }
}
