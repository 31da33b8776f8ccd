/*
 * Part of the stand-in USB UPS (UsbStandIn), which stands in for a UPS behind the
 * maker's USB library: its MicroLink side over USB. The rows, descriptor, writes and
 * authentication are those of the stand-in MicroLink UPS (UpsDevice) of the serial
 * line, built from the same profiles, and so is what it does around a firmware transfer
 * (SerialTransfer); this only carries their bytes as USB reports.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;

/**
 * MicroLink over USB: a single-byte command or a write goes to the UpsDevice; its answer
 * (one row) waits for readMicrolinkRow as the report [0] report id, [1] row number,
 * [2..] the row's data and checksum. As on the serial line the host drops what it has not
 * read before it writes again.
 * <p>
 * The firmware transfer (SerialTransfer) runs on a {@link Line} that stands for the serial
 * line: it sees each MicroLink command first, as on the serial line, and the XMODEM packets
 * written to the USB device; what it sends goes out one byte a report on the interrupt pipe
 * (readUsbPacket), where a request 'C' waits only while no other byte does.
 */
final class UsbMicroLink
{
    static final long kRowTimeout = 1000;

    private final UpsDevice theDevice;
    private final ArrayDeque<byte[]> theAnswers = new ArrayDeque<byte[]>();
    private final Line theLine;

    UsbMicroLink(File aProfile) throws IOException
    {
        theDevice = new UpsDevice(aProfile);
        theLine = new Line();
        new SerialTransfer(theLine);
    }

    /**
     * The serial line as SerialTransfer uses it, without a port (SerialUps opens the path it
     * is given: /dev/null, never read). The packet being written is what read() returns.
     */
    private final class Line extends SerialUps
    {
        private final ArrayDeque<Integer> theInterrupts = new ArrayDeque<Integer>();
        private byte[] thePacket = new byte[0];
        private int thePosition;
        private volatile LineUser theUser;

        Line() throws IOException
        {
            super(theDevice, "/dev/null");
        }

        @Override
        public void setLineUser(LineUser aUser)
        {
            theUser = aUser;
        }

        /** Hands the first of aBytes to the line user, which reads the rest; true when it took it. */
        synchronized boolean feed(byte[] aBytes) throws IOException
        {
            LineUser user = theUser;
            thePacket = aBytes;
            thePosition = 1;
            return user != null && user.take(this, aBytes[0] & 0xFF);
        }

        @Override
        public int read(int aTimeout)
        {
            return thePosition < thePacket.length ? thePacket[thePosition++] & 0xFF : -1;
        }

        @Override
        public void write(byte[] aBytes)
        {
            synchronized (theInterrupts)
            {
                for (byte b : aBytes)
                {
                    if (b != UsbXmodemReceiver.kCRC || theInterrupts.isEmpty())
                    {
                        theInterrupts.add(b & 0xFF);
                    }
                }
                theInterrupts.notifyAll();
            }
        }

        Integer poll(long aTimeout) throws InterruptedException
        {
            synchronized (theInterrupts)
            {
                if (theInterrupts.isEmpty())
                {
                    theInterrupts.wait(aTimeout);
                }
                return theInterrupts.poll();
            }
        }
    }

    UpsDevice getDevice()
    {
        return theDevice;
    }

    /** A text usage without its padding, or null. */
    String text(String aFqun)
    {
        byte[] value = theDevice.get(aFqun);
        return value == null ? null : new String(value, java.nio.charset.StandardCharsets.ISO_8859_1).trim();
    }

    synchronized void command(int aCommand) throws IOException
    {
        if (!theLine.feed(new byte[] { (byte) aCommand }))
        {
            answer(theDevice.onCommand(aCommand & 0xFF));
        }
    }

    /** An XMODEM block, or a single byte, from the host. */
    void xmodem(byte[] aPacket) throws IOException
    {
        theLine.feed(aPacket);
    }

    /** The next byte of the transfer as the report [0] report id, [1] byte; null for none within aTimeout. */
    ByteBuffer readInterrupt(long aTimeout)
    {
        try
        {
            Integer b = theLine.poll(aTimeout);
            return b == null ? null : ByteBuffer.wrap(new byte[] { 0, (byte) b.intValue() });
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    synchronized void write(byte[] aMessage)
    {
        answer(theDevice.onWrite(aMessage));
    }

    private void answer(byte[] aRow)
    {
        theAnswers.clear();
        if (aRow != null)
        {
            theAnswers.add(aRow);
            notifyAll();
        }
    }

    /** The answer to the last command or write, waiting up to kRowTimeout; null for none. */
    synchronized ByteBuffer read()
    {
        long end = System.currentTimeMillis() + kRowTimeout;
        for (long left = kRowTimeout; theAnswers.isEmpty() && left > 0; left = end - System.currentTimeMillis())
        {
            try
            {
                wait(left);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
                break;
            }
        }
        byte[] row = theAnswers.poll();
        if (row == null)
        {
            return null;
        }
        byte[] report = new byte[row.length + 1];
        System.arraycopy(row, 0, report, 1, row.length);
        return ByteBuffer.wrap(report);
    }
}
