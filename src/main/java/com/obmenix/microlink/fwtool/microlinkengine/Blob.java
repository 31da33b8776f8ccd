package com.obmenix.microlink.fwtool.microlinkengine;

import org.apache.log4j.Logger;

/**
 * The MicroLink blob: the data bytes of rows 0..N-1 back to back, as row 0 announces them
 * (row k's R data bytes at blob offset k*R, R = row size, N = number of rows).
 * <p>
 * Layout of row 0's data bytes (= blob offsets):
 * <pre>
 *  [0]      MicroLink version (0x0A or 0x14)
 *  [1]      row size R
 *  [2]      number of rows N
 *  [3..4]   series id, big-endian
 *  [5]      series data version
 *  [6]      flags: 0x01 authentication required, 0x02 implicit stuffing,
 *                  0x08 descriptor present, 0x10 firmware update needed
 *  [7]      reserved, 0
 *  [8]      descriptor parsing version (1)
 *  [9..10]  described-data offset, big-endian: the blob offset where the usages' values start
 *  [11]     reserved, 0
 *  [12..]   device descriptor, ending with 0xF6 (may go on in the next rows)
 * </pre>
 * Bytes 0..7 are the MicroLink header ({@link #getMicroLinkHeader()}). Usage offsets are blob
 * offsets: a usage lies in row offset / R at offset % R.
 */
public class Blob
{
    private static final Logger logger = Logger.getLogger(Blob.class);

    private static final int kMicroLinkHeaderSize = 8;
    private static final int kDescriptorParsingVersionIndex = 8;
    private static final int kDescribedDataOffsetIndex = 9;
    private static final int kDescriptorIndex = 12;
    private static final int kAuthenticationRequiredMask = 0x01;
    private static final int kImplicitStuffingMask = 0x02;

    // The data bytes of all rows, null until row 0 arrives
    private char[] theData;
    private int theRowSize;
    private int theNumRows;
    private int theFlags;

    public Blob()
    {
    }

    /**
     * Copy constructor: a snapshot that later rows do not change.
     */
    public Blob(Blob aBlob)
    {
        if (aBlob.theData != null)
        {
            theData = aBlob.theData.clone();
        }
        theRowSize = aBlob.theRowSize;
        theNumRows = aBlob.theNumRows;
        theFlags = aBlob.theFlags;
    }

    /**
     * Starts a new blob of R*N bytes from row 0: its data bytes go to offset 0.
     */
    public void init(Row0 aRow0)
    {
        theRowSize = aRow0.getRowSize();
        theNumRows = aRow0.getNumberOfRows();
        theFlags = aRow0.getMicrolinkFlags();
        theData = new char[theRowSize * theNumRows];
        char[] row_data = aRow0.getRowDataOnly();
        System.arraycopy(row_data, 0, theData, 0, Math.min(row_data.length, theData.length));
    }

    /**
     * Stores the data bytes of row k at offset k*R.
     */
    public void setRow(Row aRow)
    {
        int row_number = aRow.getRowNumber();
        if (theData == null || row_number >= theNumRows)
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("Row " + row_number + " is not part of the blob");
            }
            return;
        }
        char[] row_data = aRow.getRowDataOnly();
        System.arraycopy(row_data, 0, theData, row_number * theRowSize, Math.min(row_data.length, theRowSize));
    }

    /**
     * @return true if the row is row N-1, the last one of the blob
     */
    public boolean isLastRow(Row aRow)
    {
        return aRow.getRowNumber() == theNumRows - 1;
    }

    /**
     * @return a copy of the whole blob, the device descriptor starting at index 12;
     * null if no row 0 with room for a descriptor has arrived
     */
    public char[] copyDeviceDescriptorCharArray()
    {
        if (theData == null || theData.length <= kDescriptorIndex)
        {
            return null;
        }
        return theData.clone();
    }

    /**
     * @return a copy of <code>aSize</code> bytes from blob offset <code>anOffset</code> (a usage's value);
     * null if they are not within the blob
     */
    public char[] copyDeviceDescriptorCharArray(int anOffset, int aSize)
    {
        if (theData == null || anOffset < 0 || aSize < 0 || anOffset + aSize > theData.length)
        {
            return null;
        }
        char[] value = new char[aSize];
        System.arraycopy(theData, anOffset, value, 0, aSize);
        return value;
    }

    /**
     * @return the blob offset where the usages' values start (bytes 9..10, big-endian)
     */
    public int getDescribedDataOffset()
    {
        return (theData[kDescribedDataOffsetIndex] << 8) + theData[kDescribedDataOffsetIndex + 1];
    }

    /**
     * @return the descriptor parsing version (byte 8)
     */
    public int getDescriptorParsingVersion()
    {
        return theData[kDescriptorParsingVersionIndex];
    }

    public int getRowSize()
    {
        return theRowSize;
    }

    public boolean isImplicitStuffingUsed()
    {
        return (theFlags & kImplicitStuffingMask) != 0;
    }

    public boolean isAuthenticationRequired()
    {
        return (theFlags & kAuthenticationRequiredMask) != 0;
    }

    /**
     * @return a copy of the MicroLink header, blob bytes 0..7
     */
    public char[] getMicroLinkHeader()
    {
        return copyDeviceDescriptorCharArray(0, kMicroLinkHeaderSize);
    }
}
