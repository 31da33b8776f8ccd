/*
 * Part of the stand-in USB UPS (UsbStandIn), which stands in for a UPS behind the
 * maker's USB library: its MicroLink side over USB. The rows, descriptor, writes and
 * authentication are those of the stand-in MicroLink UPS (UpsDevice) of the serial
 * line, built from the same profiles; this only carries its answers as USB reports.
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
 */
final class UsbMicroLink
{
    static final long kRowTimeout = 1000;

    private final UpsDevice theDevice;
    private final ArrayDeque<byte[]> theAnswers = new ArrayDeque<byte[]>();

    UsbMicroLink(File aProfile) throws IOException
    {
        theDevice = new UpsDevice(aProfile);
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

    synchronized void command(int aCommand)
    {
        answer(theDevice.onCommand(aCommand & 0xFF));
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
