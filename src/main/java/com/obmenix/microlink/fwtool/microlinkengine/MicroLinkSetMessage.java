package com.obmenix.microlink.fwtool.microlinkengine;

import com.meldevo.m11.arch.datasource.SetResult;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * <p>
 * Title: MicroLinkSetMessage
 * </p>
 * <p/>
 * <p>
 * Description: This class represents a set of MultiByteMessages that are sent to the MicroLink device in order to write data to it.
 * </p>
 */

public class MicroLinkSetMessage extends SetResult
{

  // Error codes
  public static final int kErrorCodeNone = 0;
  public static final int kErrorCodeGeneral = 1;
  public static final int kErrorCodeNotMonitoring = 2;
  public static final int kErrorCodeReadRowMismatch = 3;

  // The starting row number for this message set
  private int theStartingRowNumber;

  // The starting byte offset for this message set
  private int theStartingByte;

  // The length of the usage being updated
  private int theRowLength;

  // The data bytes to be written
  private char[] theDataBytes;

  // Iterator that iterates over the multi byte messages generated for the usage to be written
  private Iterator theMessageIter;

  /**
   * The MicroLinkSetMessage constructor.
   *
   * @param aStartingRowNumber The starting row number
   * @param aStartingByte      The starting byte offset
   * @param aDataBytes         The data to write
   * @param aRowLength         The length of the usage containing the data to write
   * @throws MicroLinkMessageException Throws this exception to indicate various error conditions
   */
  public MicroLinkSetMessage(int aStartingRowNumber, int aStartingByte, char[] aDataBytes, int aRowLength) throws MicroLinkMessageException
  {

    if ((aStartingRowNumber > 0xFF) ||
        (aStartingByte > 0xFF) ||
        (aStartingRowNumber < 0) ||
        (aStartingByte < 0) ||
        (aDataBytes == null) ||
        aStartingByte >= aRowLength ||
        (aRowLength <= 0) ||
        (aRowLength > 0xFF))
    {
      throw new MicroLinkMessageException();
    }

    theStartingRowNumber = aStartingRowNumber;
    theStartingByte = aStartingByte;
    theRowLength = aRowLength;
    theDataBytes = aDataBytes;
    generateMultiByteMessages();
  }

  public MicroLinkSetMessage(Usage aUsage, char [] aDataBytes) throws MicroLinkMessageException {
      this(aUsage.getRowNumber(), aUsage.getRowOffset(), aDataBytes, aUsage.getRowSize());
  }

  /**
   * This method iterates over the parameters passed in to the constructor and generates the MultiByte messages to be sent to the MicroLink device.  The method handles Usages that span
   * row boundaries, so multiple MultiByteMessages may be generated.
   *
   * @throws MicroLinkMessageException Throws this exception to indicate various error conditions
   */
  private void generateMultiByteMessages() throws MicroLinkMessageException
  {
    // List to hold multi byte message objects
    ArrayList<MultiByteMessage> message_list = new ArrayList<MultiByteMessage>();

    // Holds the remaining data length to be written
    int data_length_remaining = theDataBytes.length;

    // The row number used to create the next set message
    int row_number = theStartingRowNumber;

    // The starting byte offset used to create the next set message
    int offset = theStartingByte;

    // Pointer to the current data byte being written
    int data_pointer = 0;

    while (data_length_remaining > 0)
    {
      int data_row_length;

      if ((data_length_remaining + offset) > theRowLength)
      {
        // The usage spans a row boundary
        data_row_length = theRowLength - offset;
      }
      else
      {
        // The remaining data does not span a row boundary
        data_row_length = data_length_remaining;
      }

      // Create the data array to be sent
      char[] data = new char[data_row_length];
      for (int i = 0; i < data_row_length; i++)
      {
        data[i] = theDataBytes[data_pointer + i];
      }

      // Add the multi byte message to the list
      message_list.add(new MultiByteMessage(row_number, offset, data));

      // Advance to the next row
      row_number++;

      // Start writing at the beginning of the next row
      offset = 0;

      // Adjust counters
      data_length_remaining -= data_row_length;
      data_pointer += data_row_length;
    }

    theMessageIter = message_list.iterator();
  }

  /**
   * Indicates whether additional MultiByteMessages exist.
   *
   * @return true if additional MultiByteMessages exist, otherwise false
   */
  public boolean hasNextMessage()
  {
    return theMessageIter.hasNext();
  }

  /**
   * Return the next MultiByteMessage.
   *
   * @return the multi byte message just fetched
   */
  public MultiByteMessage getNextMessage()
  {
    return (MultiByteMessage) theMessageIter.next();
  }
}
