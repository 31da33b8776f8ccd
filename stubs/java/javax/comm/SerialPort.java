/*
 * Stand-in for javax.comm.SerialPort (Java Communications API), which no registry
 * serves. Only the members this program calls; the port work is handed on to
 * jSerialComm. Reads return -1 when the receive timeout passes, as javax.comm's do.
 */
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPort extends CommPort
{
    public static final int DATABITS_8 = 8;
    public static final int STOPBITS_1 = 1;
    public static final int PARITY_NONE = 0;
    public static final int FLOWCONTROL_NONE = 0;

    private final CommPortIdentifier theIdentifier;
    private final com.fazecast.jSerialComm.SerialPort thePort;
    private int theInputBufferSize;
    private int theReceiveTimeout;
    private boolean theClosed;

    SerialPort(CommPortIdentifier aIdentifier, com.fazecast.jSerialComm.SerialPort aPort)
    {
        theIdentifier = aIdentifier;
        thePort = aPort;
        thePort.setComPortTimeouts(com.fazecast.jSerialComm.SerialPort.TIMEOUT_NONBLOCKING, 0, 0);
    }

    public void setSerialPortParams(int aBaud, int aDataBits, int aStopBits, int aParity)
        throws UnsupportedCommOperationException
    {
        if (!thePort.setComPortParameters(aBaud, aDataBits, aStopBits, aParity))
        {
            throw new UnsupportedCommOperationException("serial parameters refused");
        }
    }

    public void setFlowControlMode(int aMode) throws UnsupportedCommOperationException
    {
        if (!thePort.setFlowControl(aMode))
        {
            throw new UnsupportedCommOperationException("flow control refused");
        }
    }

    public void enableReceiveTimeout(int aTimeout) throws UnsupportedCommOperationException
    {
        if (!thePort.setComPortTimeouts(com.fazecast.jSerialComm.SerialPort.TIMEOUT_READ_SEMI_BLOCKING, aTimeout, 0))
        {
            throw new UnsupportedCommOperationException("receive timeout refused");
        }
        theReceiveTimeout = aTimeout;
    }

    public void setDTR(boolean aOn)
    {
        if (aOn)
        {
            thePort.setDTR();
        }
        else
        {
            thePort.clearDTR();
        }
    }

    public int getInputBufferSize()
    {
        return theInputBufferSize;
    }

    /**
     * This stub only stores the size, so the port's real buffer never changes and
     * getInputBufferSize returns the last value set (0 before any call). In javax.comm the size is
     * a hint to the driver, and getInputBufferSize reports the size the driver actually uses.
     */
    public void setInputBufferSize(int aSize)
    {
        theInputBufferSize = aSize;
    }

    public InputStream getInputStream() throws IOException
    {
        return new InputStream()
        {
            @Override
            public int read() throws IOException
            {
                byte[] one = new byte[1];
                return read(one, 0, 1) == 1 ? one[0] & 0xFF : -1;
            }

            @Override
            public int read(byte[] aBuffer, int aOffset, int aLength) throws IOException
            {
                checkOpen();
                if (aLength == 0)
                {
                    return 0;
                }
                // Until enableReceiveTimeout is called, theReceiveTimeout stays 0, so a read with
                // no bytes waiting returns -1 at once. In javax.comm, a read blocks until data
                // arrives when neither a receive timeout nor a threshold is enabled.
                long end = System.currentTimeMillis() + theReceiveTimeout;
                while (true)
                {
                    int ready = thePort.bytesAvailable();
                    int n = ready > 0 ? thePort.readBytes(aBuffer, Math.min(ready, aLength), aOffset) : 0;
                    if (n < 0)
                    {
                        throw new IOException("serial port read failed");
                    }
                    if (n > 0 || System.currentTimeMillis() >= end)
                    {
                        return n > 0 ? n : -1;
                    }
                    try
                    {
                        Thread.sleep(1);
                    }
                    catch (InterruptedException e)
                    {
                        Thread.currentThread().interrupt();
                        return -1;
                    }
                }
            }

            @Override
            public int available() throws IOException
            {
                checkOpen();
                int n = thePort.bytesAvailable();
                if (n < 0)
                {
                    throw new IOException("serial port lost");
                }
                return n;
            }
        };
    }

    public OutputStream getOutputStream() throws IOException
    {
        return new OutputStream()
        {
            @Override
            public void write(int aByte) throws IOException
            {
                write(new byte[] { (byte) aByte }, 0, 1);
            }

            @Override
            public void write(byte[] aBuffer, int aOffset, int aLength) throws IOException
            {
                checkOpen();
                if (thePort.writeBytes(aBuffer, aLength, aOffset) != aLength)
                {
                    throw new IOException("serial port write failed");
                }
            }
        };
    }

    private void checkOpen() throws IOException
    {
        if (theClosed)
        {
            throw new IOException("serial port closed");
        }
    }

    @Override
    public void close()
    {
        if (!theClosed)
        {
            theClosed = true;
            thePort.closePort();
            theIdentifier.release();
        }
    }
}
