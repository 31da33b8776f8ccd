/*
 * Moves raw bytes between the PC and a serial port through the javax.comm API, knowing nothing of
 * the row protocol beyond how rows are framed. openDevice must succeed before any read or write
 * does work: it opens the named port at 9600 baud, 8 data bits, 1 stop bit, no parity and no flow
 * control, and fetches its streams. readRow reads one row a char at a time, using each row 0 to
 * learn the row size applied to later rows, while the write methods first discard pending input
 * and then send bytes. Port access in reads, writes and flushes goes through one lock object so
 * they do not overlap.
 */
package com.obmenix.microlink.fwtool.microlinkengine;

import com.obmenix.microlink.fwtool.microlinkengine.interfaces.IDeviceTranslator;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;

import org.apache.log4j.Logger;

/**
 * Encapsulate everything necessary to talk to the pnpPort.
 * Below handles transport level communication, but no protocol related communication
 * Supports RS232 protocol
 */
public final class SerialTranslator implements IDeviceTranslator
{
    //debug logging
    private static final Logger logger = Logger.getLogger(SerialTranslator.class);

    //Wait 200 ms for a row to be accessed before timeout
    private final Integer theReadTimeout = new Integer(200);

    /**
     * Input buffer size used only when the port reports a size of 0.
     */
    private final int kDefaultReadBufferSize = 10;

    /**
     * Each char after the first of a row gets this long to arrive; readCharacter polls in 10 ms
     * steps, so the real wait is 30 ms.
     */
    private static final int kInterCharacterTimeout = 25;       //25 ms
    private static final int kMaxPacketSize = 242;
    private static final int kMaximumPacketDuration = 6050;

    /**
     * Data chars in every non-zero row; it starts at 8 and is replaced by the size byte of each
     * row 0 read, so rows read before any row 0 are assumed to hold 8.
     */
    private int theRowSize = 8;
    //Signal whether the device is opened
    private boolean theDeviceIsOpened;

    /**
     * These attributes are associated with an open pnpPort
     */
    //The PortID of the pnpPort we are talking to
    private String thePortName;
    //Handle to the actual serial thePort
    private SerialPort thePort;
    private InputStream theInputStream;
    private Integer theReadBufferSize;
    private OutputStream theOutputStream;
    /**
     * Guards the streams and the open flag; readCharacter, flush and both write methods take it,
     * and the writes call flush while already holding it, which works because Java monitors are
     * reentrant.
     */
    private Object theLockObject = new Object();

    /**
     * Only stores the name; nothing touches the port until openDevice is called.
     */
    public SerialTranslator(String aPortName)
    {
        this.thePortName = aPortName;
    }

    @Override
    public boolean isMicrolinkSupported()
    {
        return true;
    }

    /**
     * Open the serial pnpPort
     */
    @Override
    public void openDevice()
    {
        // isMicrolinkSupported always returns true here, so opening the port is always attempted.
        if(this.isMicrolinkSupported())
        {
            int databits = 8; //The number of data bits (5, 6, 7, 8, or 9) for the port.
            int stopbits = 1;//The number of stop bits (1, 1.5 or 2) for the port.
            int parity = SerialPort.PARITY_NONE;
            int baud = 9600;
            int flow_control = SerialPort.FLOWCONTROL_NONE;

            CommPortIdentifier portId = null;

            //retrieve the port
            try
            {
                // An unknown name throws NoSuchPortException, which is caught below and logged
                // only at debug level.
                portId = CommPortIdentifier.getPortIdentifier(thePortName);
                if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL)
                {
                    // A port owned by another program is not opened; its owner is logged instead.
                    if (!portId.isCurrentlyOwned())
                    {
                        // The open call waits up to 4000 ms for the port and registers the given
                        // name as its owner.
                        try
                        {
                            /**
                             * Returned is a CommPort object, which can be cast into a SerialPort object.
                             * In order to access the receive or transmit streams, you need to cast
                             * the port as a SerialPort, then call getInputStream() and/or getOutputStream()
                             * to return the streams which are used to communicate with the serial device.
                             */
                            this.thePort = (SerialPort) portId.open( "uLink Slave", 4000 );

                            if(logger.isDebugEnabled() )
                            {
                                logger.debug("Port("+thePortName+") opening serial port");
                            }

                            // Each setup step below runs only while the port is still non-null; a
                            // failing step closes the port and sets it to null, which skips every
                            // later step and leaves the device closed.
                            if ( this.thePort != null )
                            {
                                try
                                {
                                    this.thePort.setSerialPortParams(baud, databits,stopbits, parity );
                                    this.thePort.setFlowControlMode(flow_control);
                                }
                                catch ( UnsupportedCommOperationException e )
                                {
                                    if(logger.isDebugEnabled() )
                                    {
                                        logger.debug("Port("+thePortName+") UnsuppportedCommOperation");
                                    }
                                    try
                                    {
                                        this.thePort.close();
                                    }
                                    catch ( Throwable t )
                                    {
                                        // no-op
                                    }
                                    this.thePort = null;
                                }
                            }

                            if ( this.thePort != null )
                            {
                                try
                                {
                                    theInputStream = this.thePort.getInputStream();
                                }
                                catch ( IOException e )
                                {
                                    if(logger.isDebugEnabled() )
                                    {
                                        logger.debug("Port("+thePortName+") unable to open inputstream" );
                                    }
                                    try
                                    {
                                        this.thePort.close();
                                    }
                                    catch ( Throwable t )
                                    {
                                        // no-op
                                    }
                                    this.thePort = null;
                                }
                            }

                            if ( this.thePort != null )
                            {
                                // A reported input buffer size of 0 is replaced by 10, both on the
                                // port and in the stored size.
                                theReadBufferSize = new Integer( this.thePort.getInputBufferSize() );
                                if ( theReadBufferSize.intValue() == 0 )
                                {
                                    this.thePort.setInputBufferSize( kDefaultReadBufferSize );
                                    theReadBufferSize = new Integer( kDefaultReadBufferSize );
                                }

                                try
                                {
                                    theOutputStream = this.thePort.getOutputStream();
                                }
                                catch ( IOException e )
                                {
                                    if(logger.isDebugEnabled() )
                                    {
                                        logger.debug("Port("+thePortName+") Unable to open outputstream");
                                    }
                                    try
                                    {
                                        this.thePort.close();
                                    }
                                    catch ( Throwable t )
                                    {
                                        // no-op
                                    }
                                    this.thePort = null;
                                }
                            }

                            if ( this.thePort != null )
                            {
                                try
                                {
                                    // With 200 ms set, a blocking read on the input stream gives
                                    // up after that time instead of waiting indefinitely.
                                    int timeout = theReadTimeout.intValue();
                                    if ( timeout > 0 )
                                        this.thePort.enableReceiveTimeout( theReadTimeout );
                                }
                                catch ( UnsupportedCommOperationException e )
                                {
                                    if(logger.isDebugEnabled() )
                                    {
                                        logger.debug("Port("+thePortName+") UnsuppportedCommOperation");
                                    }
                                    try
                                    {
                                        this.thePort.close();
                                    }
                                    catch ( Throwable t )
                                    {
                                        // no-op
                                    }
                                    this.thePort = null;
                                }
                            }

                            // Only reaching here with every step passed marks the device open.
                            if ( this.thePort != null )
                            {
                                this.theDeviceIsOpened = true;
                            }
                        }
                        catch ( PortInUseException e )
                        {
                            // Thrown when the port is taken between the ownership check and the
                            // open call.
                            logger.error("Port("+thePortName+") in use by "+portId.getCurrentOwner());
                        }
                    }
                    else
                    {
                        logger.error("Port("+thePortName+") in use by "+portId.getCurrentOwner());
                    }

                }
                else
                {
                    logger.error("Port("+thePortName+") not a serial port. Type="+portId.getPortType());
                }
            }
            catch( NoSuchPortException a)
            {
                if(logger.isDebugEnabled() )
                {
                    logger.debug("Port("+thePortName+") does not exist.");
                }
            }
            catch ( Throwable t )
            {
                // Any other failure, such as the opened port not casting to SerialPort, ends up
                // here.
                logger.error( "Port("+thePortName+") bad problem opening serial port", t );
                this.theDeviceIsOpened = false;
            }
            finally
            {
                // Releases a port left open by an exception thrown after it was opened, so a
                // failed open does not keep holding the port.
                if ( !this.theDeviceIsOpened && this.thePort != null )
                {
                    try
                    {
                        this.thePort.close();
                    }
                    catch ( Throwable t )
                    {
                        // no-op
                    }
                    this.thePort = null;
                }
            }
        }
        else
        {
            if( logger.isDebugEnabled())
            {
                logger.debug("MicroLink over USB is not supported for device");
            }
        }

        if( logger.isDebugEnabled() )
        {
            logger.debug("Opening device at port: " + this.thePortName + (this.theDeviceIsOpened ? " Succeeded" : " Failed") );
        }
    }

    /**
     * Close the serial port and release its resources
     */
    @Override
    public void closeDevice()
    {
        // The port is closed only when marked open; the port reference and the flag are reset
        // either way, so a second call only resets them again.
        if ( this.theDeviceIsOpened )
        {
            if(logger.isDebugEnabled() )
            {
                logger.debug( "Closing serial port: " + this.thePortName );
            }

            if ( this.thePort != null )
            {
                try
                {
                    this.thePort.close();
                }
                catch ( Throwable t )
                {
                    // no-op
                }
            }
        }

        /**
         * Reset all resources
         */
         this.thePort = null;
         this.theDeviceIsOpened = false;
    }

    /**
     * Serial port is open
     */
    @Override
    public boolean isDeviceOpen()
    {
        return this.theDeviceIsOpened;
    }

    /**
     * ULink upstream communication, MicroLink ASIC sends Rows to PC.
     * Allocate a Row object and return it.
     */
    @Override
    public Row readRow() throws IOException, TimeoutException
    {
        char[] response;
        Row row=null;
        // The first char may take up to 1000 ms, far longer than later chars, because the device
        // may not be sending yet; a timeout here propagates as TimeoutException before any row is
        // built.
        char firstChar = 0xff;

        /**
         * Read first character.
         * Expected timeout may occur if it's not time to read the character.
         */
        firstChar = this.readCharacter(1000);

        /**
         * Read rest of an ULink message
         */
        //Check if the row we are going to read is row 0
        if(firstChar == '\0')
        {
            /**
             * Row 0 carries the row size, so read a default size row first
             * and then the remaining bytes if the row is larger.
             * */

            //Get a default size row
            response = new char[11];
            // Index 0 is the row number already read; indexes 1 to 10 hold the 8-char header and
            // two checksum chars, so response[2] is the header's row size byte, the same one Row0
            // reads as data index 1.
            for(int i = 1;i < response.length; ++i)
            {
                    response[i] = this.readCharacter(kInterCharacterTimeout);
            }

            //Save the row size
            theRowSize = response[2];

            //And now the rest of the data
            int remaining = theRowSize - 8;

            // Rows larger than the header need more data; e.g. size 12 grows the array to 15 and
            // reads chars 11 to 14, while a size of 8 or less keeps the 11 chars already read.
            if(remaining > 0)
            {
                char[] remaining_chars = new char[theRowSize + 2 + 1];
                System.arraycopy(response, 0, remaining_chars, 0, response.length);
                for(int i = response.length; i < remaining_chars.length; ++i)
                {
                    remaining_chars[i] = this.readCharacter(kInterCharacterTimeout);
                }
                response = remaining_chars;
            }
        }
        else
        {
            //Make a full size row, add 1 to create space for header which is already read in
            //also need to add 2 for checksum...
            response = new char[theRowSize + 2 + 1];

            // Reads theRowSize data chars plus two checksum chars; with the starting size of 8
            // that is 10 chars after the row number.
            for( int i = 1; i < response.length; i++ )
            {
                response[i] = this.readCharacter( kInterCharacterTimeout );
            }
        }

        //Add the header row number
        response[0] = firstChar;

        //Instantiate a row
        if(firstChar == '\0')
        {
            // Row0 checks the checksum and parses the header; a failing row is still returned,
            // marked invalid, for the caller to test.
            row = new Row0(response);
        }
        else
        {
            row = new Row(response);
        }

        return row;
    }

    /**
     * Downstream communication, MicroLink ASIC receives only 1 byte commands from PC.
     */
    @Override
    public boolean writeSingleByteCommand(char aCommand)
    {
        boolean result = true;
        synchronized(theLockObject)
        {
            if(theDeviceIsOpened)
            {
                try
                {
                    // Discards unread input first so a later read sees only what arrives after
                    // this command.
                    this.flush();
                    // Only the low 8 bits of the char are sent.
                    theOutputStream.write( (byte)aCommand );
                }
                catch ( IOException e )
                {
                    result = false;
                    logger.error(e);
                }
            }
            else
            {
                logger.debug("writeSingleByteCommand(" + MicroLinkTranslator.getPrintableChar(aCommand) + ") - the device is closed!");
                result = false;
            }
        }
        return result;
    }

    /**
    * MicroLink ASIC receives a complex multi-byte command from PC.
    * */
    @Override
    public boolean writeMultiByteMessage(char[] writeMessage)
    {
        // Returns false when the device is closed or any write fails; bytes written before the
        // failure have already gone out.
        boolean result = true;
        synchronized(theLockObject)
        {
            if(theDeviceIsOpened == true)
            {
                try
                {
                    this.flush();
                    int current_char = 0;
                    int chars_to_write = writeMessage.length;
                    for(current_char = 0; current_char < chars_to_write; ++current_char)
                    {
                        // Each char is sent as its low 8 bits, with one write call per byte.
                        theOutputStream.write( (byte)writeMessage[current_char] );
                    }
                }
                catch ( IOException e )
                {
                    result = false;
                    logger.error(e);
                }
            }
            else
            {
                logger.debug("writeMultiByteMessage(\"" + MicroLinkTranslator.getPrintableRow(writeMessage) +"\") - the device is closed!");
                result = false;
            }
        }
        return result;
    }

    /**
     * Flush data but not commands
     */
    private void flush()
    {
        synchronized(theLockObject)
        {
            if(theDeviceIsOpened == true)
            {
                // flush all data from input buffer before writing
                try
                {
                    // Reads and drops bytes one at a time while available() reports any, counting
                    // them for the debug log; an exception is only logged and leaves the rest
                    // unread.
                    int flushed = 0;
                    int numChars = theInputStream.available();
                    while(numChars > 0)
                    {
                        flushed++;
                        theInputStream.read();
                        numChars = theInputStream.available();
                    }
                    if(flushed > 0)
                    {
                        if(logger.isDebugEnabled() )
                        {
                            logger.debug("flushed " + flushed + " characters");
                        }
                    }
                }
                catch(Exception e)
                {
                    logger.error(e.toString());
                }
            }
        }
    }

    /**
     * Convenience function to read a character from the port
     *
     * The timeout is given in milliseconds
     */
    private char readCharacter(int aTimeout) throws IOException, TimeoutException
    {
        // Stays -1 when the device is closed or the wait was interrupted before data arrived,
        // which turns into an IOException below.
        int incomming_char = -1;

        synchronized(theLockObject)
        {
            if(theDeviceIsOpened == true)
            {
                int total_sleep = 0;
                // Polls every 10 ms while holding the lock, so writers wait until a char arrives
                // or the timeout ends; e.g. a 25 ms timeout sleeps three times, 30 ms in all.
                while((theInputStream.available() == 0) && (total_sleep < aTimeout))
                {
                    try
                    {
                        Thread.sleep(10);
                        total_sleep += 10;
                    }
                    catch( InterruptedException ie )
                    {
                        break;
                    }
                }

                // A timeout is reported only when the full time passed with nothing available; an
                // interrupt ends the wait early without a timeout.
                if(total_sleep >= aTimeout && theInputStream.available() == 0)
                {
                    throw new TimeoutException("timeout");
                }
                else
                {
                    if(theInputStream.available() > 0)
                    {
                        incomming_char = theInputStream.read();
                    }
                }
            }

            // Also -1 when the stream's read reports end of stream.
            if(incomming_char == -1)
            {
                    throw new IOException("-1 end of stream!");
            }
        }
        return (char)incomming_char;
    }
}
