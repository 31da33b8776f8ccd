/*
 * Builds the framed byte sequence for writing several data bytes into one device row, and checks a
 * row read back from the device against it. The constructor checks the row number, start byte and
 * data, then generateMessage lays them out once as row number, start byte, data length, the data
 * and two checksum chars. getMessage returns that frame for sending, and compare later matches a
 * received Row's number and data window, logging both sides in hex when they differ.
 */
package com.obmenix.microlink.fwtool.microlinkengine;

import com.obmenix.microlink.fwtool.FWToolApp;

public class MultiByteMessage
{
    private char theRowNumber;
    private char theStartByte;
    //Data length == theDataBytes.Length
    private char[] theDataBytes;
    /**
     * Built once by the constructor; for two data bytes it is 7 chars long: row, start, length 2,
     * the two bytes and the two checksum chars.
     */
    private char[] theGeneratedMessage;

    public MultiByteMessage(int aRowNumber, int aStartByte, char[] aDataBytes) throws MicroLinkMessageException
    {
        // Every value must fit in one byte, 0 to 255, and a null data array is refused, so the
        // frame only ever holds byte-sized chars.
        if( (aRowNumber > 255) || (aStartByte > 255) ||
            (aRowNumber < 0 ) || (aStartByte < 0) ||
            aDataBytes == null || !verifyDataBytes(aDataBytes) )
        {
            throw new MicroLinkMessageException();
        }

        theRowNumber = (char)aRowNumber;
        theStartByte = (char)aStartByte;
        theDataBytes = aDataBytes;
        generateMessage();
    }

    private boolean verifyDataBytes(char[] dataBytes)
    {
        boolean result = true;
        for(int i = 0; i < dataBytes.length; i++)
        {
            char c = dataBytes[i];
            if( c > 0xff)
            {
                result = false;
                break;
            }
        }
        return result;
    }

    public boolean compare(Row aRow)
    {
        boolean ret_value = false;

        char[] row_data = aRow.getRowDataOnly();
        // Takes the data-only chars from theStartByte for as many chars as were sent; e.g. start 3
        // with two data bytes reads indexes 3 and 4, and a row too short for that window,
        // including an invalid row whose data is empty, yields an empty string.
        String row_received = row_data.length < theStartByte + theDataBytes.length ? ""
            : String.valueOf(row_data, theStartByte, theDataBytes.length);
        String row_sent = String.valueOf(theDataBytes);

        // A match needs both the same row number and the same chars in the window; otherwise both
        // windows are formatted in hex and logged when debug logging is on.
        if((aRow.getRowNumber() == theRowNumber) &&
           (row_received.equals(row_sent)))

        {
            ret_value = true;
        }
        else
        {
            String msg = createStringFromRowData(row_sent);
            String row = createStringFromRowData(row_received);
            if(FWToolApp.theLogger.logDebugMessages)
            {
                FWToolApp.theLogger.debugMsg("Data sent: " + msg);
                FWToolApp.theLogger.debugMsg("Data rcvd: " + row);
            }
        }
        return ret_value;
    }

    private String createStringFromRowData(String aRowData)
    {
        StringBuffer result = new StringBuffer();

        // ISO-8859-1 turns each char from 0 to 255 into exactly one byte, so byte i matches char
        // i; e.g. char 0xA5 becomes "0xA5 " with a trailing space.
        byte[] bytes = aRowData.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
        for(int i = 0; i < aRowData.length(); i++)
        {
            result.append("0x");
            int int_value = (bytes[i] & 0xf0) >> 4;
            if(int_value > 9)
            {
                result.append( (char)((int)'A' + int_value -10) );
            }
            else
            {
                result.append((char)((int)'0' + int_value));
            }

            int_value = bytes[i] & 0x0f;
            if(int_value > 9)
            {
                result.append( (char)((int)'A' + int_value - 10) );
            }
            else
            {
                result.append( (char)((int)'0' + int_value));
            }
            result.append(" ");
        }

        return  result.toString();
    }


    public char[] getMessage()
    {
        return theGeneratedMessage;
    }

    private void generateMessage()
    {
        int data_length = theDataBytes.length;
        theGeneratedMessage = new char[data_length + 5];

        theGeneratedMessage[0] = theRowNumber;
        theGeneratedMessage[1] = theStartByte;
        theGeneratedMessage[2] = (char)data_length;

        for(int i = 0; i < data_length; i++)
        {
            theGeneratedMessage[i + 3] = theDataBytes[i];
        }

        // The checksum covers everything before the last two slots, and its two parts then fill
        // those slots.
        short[] cs_val = Checksum.calcChecksum(theGeneratedMessage, theGeneratedMessage.length - 2);

        theGeneratedMessage[theGeneratedMessage.length - 2] = (char)cs_val[0];
        theGeneratedMessage[theGeneratedMessage.length - 1] = (char)cs_val[1];

    }

}
