/*
 * Stand-in for a UPS on a serial line: runs the stand-in MicroLink UPS (UpsDevice) on one
 * end of a pty pair (socat), so the program can open the other end as its serial port.
 * Used by stubs/start-ups.sh and the tests.
 */
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The serial link of the stand-in UPS: splits what arrives into single-byte commands and
 * writes [row][offset][len][data][c0][c1], hands them to the device and sends each answer
 * in one write. The pty is opened as a plain file (socat made it raw).
 */
public class SerialUps implements Runnable
{
    /** Longest gap inside a host write (the host sends it at once). */
    private static final int kByteTimeout = 100;

    /**
     * Something else on the line (e.g. a file transfer after the host left MicroLink):
     * it sees every byte first and keeps the ones it takes.
     */
    public interface LineUser
    {
        boolean take(SerialUps aLine, int aByte) throws IOException;
    }

    private final UpsDevice theDevice;
    private final InputStream theIn;
    private final OutputStream theOut;
    private volatile LineUser theLineUser;

    public SerialUps(UpsDevice aDevice, String aPtyPath) throws IOException
    {
        theDevice = aDevice;
        theIn = new FileInputStream(aPtyPath);
        theOut = new FileOutputStream(aPtyPath);
    }

    /** Usage: SerialUps profile pty-path */
    public static void main(String[] aArgs) throws IOException
    {
        if (aArgs.length != 2)
        {
            System.err.println("usage: java standin.SerialUps <profile> <pty path>");
            System.exit(2);
        }
        UpsDevice device = new UpsDevice(new File(aArgs[0]));
        System.err.println("ups: " + aArgs[0] + " on " + aArgs[1] + ", " + device.getRowCount() + " rows");
        SerialUps line = new SerialUps(device, aArgs[1]);
        SerialTransfer transfer = new SerialTransfer(line);
        CadillacUps.attach(line, transfer, new File(aArgs[1] + ".control"));
        line.run();
    }

    public UpsDevice getDevice()
    {
        return theDevice;
    }

    public void setLineUser(LineUser aUser)
    {
        theLineUser = aUser;
    }

    /** Serves the line until it closes. */
    public void run()
    {
        try
        {
            for (int b = theIn.read(); b >= 0; b = theIn.read())
            {
                LineUser user = theLineUser;
                if (user != null && user.take(this, b))
                {
                    continue;
                }
                if (theDevice.isCommand(b))
                {
                    write(theDevice.onCommand(b));
                    continue;
                }
                int offset = read(kByteTimeout);
                int length = read(kByteTimeout);
                if (offset < 0 || length < 0)
                {
                    continue;
                }
                byte[] message = new byte[length + 5];
                message[0] = (byte) b;
                message[1] = (byte) offset;
                message[2] = (byte) length;
                int i = 3;
                for (int c = 0; i < message.length && (c = read(kByteTimeout)) >= 0; i++)
                {
                    message[i] = (byte) c;
                }
                if (i == message.length)
                {
                    write(theDevice.onWrite(message));
                }
            }
        }
        catch (IOException e)
        {
            System.err.println("ups: line closed: " + e.getMessage());
        }
    }

    /** @return the next byte, or -1 when none comes within aTimeout ms */
    public int read(int aTimeout) throws IOException
    {
        long end = System.currentTimeMillis() + aTimeout;
        while (theIn.available() == 0)
        {
            if (System.currentTimeMillis() >= end)
            {
                return -1;
            }
            try
            {
                Thread.sleep(1);
            }
            catch (InterruptedException e)
            {
                return -1;
            }
        }
        return theIn.read();
    }

    /** Sends aBytes (if any) in one write. */
    public synchronized void write(byte[] aBytes) throws IOException
    {
        if (aBytes != null)
        {
            theOut.write(aBytes);
            theOut.flush();
        }
    }
}
