/*
 * Part of the stand-in UPS (UsbStandIn behind the maker's USB library, SerialTransfer
 * on the serial line): the XMODEM receiver of its boot loader, fed with the blocks the
 * program sends and answering with the bytes it takes from poll().
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.util.ArrayDeque;

/**
 * XMODEM receiver: asks for CRC mode with 'C' until the first block, checks each
 * block's number and CRC-16 (or 8-bit sum for 132-byte blocks), ACKs or NAKs it,
 * ACKs a repeated block, ACKs the EOT; a CAN starts over.
 */
final class UsbXmodemReceiver
{
    static final int kSOH = 0x01;
    static final int kEOT = 0x04;
    static final int kACK = 0x06;
    static final int kNAK = 0x15;
    static final int kCAN = 0x18;
    static final int kCRC = 'C';
    static final long kCrcRequestInterval = 1000;

    private final ArrayDeque<Integer> theOutput = new ArrayDeque<Integer>();
    private final ByteArrayOutputStream theData = new ByteArrayOutputStream();
    private int theExpected = 1;
    private boolean theStarted;
    private boolean theEnded;
    private long theLastRequest;

    /** The next byte to the host, or null. */
    Integer poll()
    {
        long now = System.currentTimeMillis();
        if (theOutput.isEmpty() && !theStarted && !theEnded && now - theLastRequest >= kCrcRequestInterval)
        {
            theLastRequest = now;
            return kCRC;
        }
        return theOutput.poll();
    }

    /** The EOT was received and its ACK handed out. */
    boolean isComplete()
    {
        return theEnded && theOutput.isEmpty();
    }

    void accept(byte[] aPacket)
    {
        if (aPacket.length == 1)
        {
            int b = aPacket[0] & 0xFF;
            if (b == kEOT && theStarted)
            {
                theEnded = true;
                theOutput.add(kACK);
            }
            else if (b == kCAN)
            {
                theStarted = false;
                theEnded = false;
                theExpected = 1;
                theData.reset();
            }
            return;
        }
        theOutput.add(block(aPacket) ? kACK : kNAK);
    }

    private boolean block(byte[] aPacket)
    {
        int length = aPacket.length;
        if ((length != 133 && length != 132) || aPacket[0] != kSOH || ((aPacket[1] ^ aPacket[2]) & 0xFF) != 0xFF)
        {
            return false;
        }
        int sum = 0;
        for (int i = 3; i < 131; i++)
        {
            int b = aPacket[i] & 0xFF;
            if (length == 133)
            {
                sum ^= b << 8;
                for (int k = 0; k < 8; k++)
                {
                    sum = (sum & 0x8000) != 0 ? (sum << 1) ^ 0x1021 : sum << 1;
                }
                sum &= 0xFFFF;
            }
            else
            {
                sum = (sum + b) & 0xFF;
            }
        }
        int expected_sum = length == 133 ? ((aPacket[131] & 0xFF) << 8) | (aPacket[132] & 0xFF) : aPacket[131] & 0xFF;
        if (sum != expected_sum)
        {
            return false;
        }
        int number = aPacket[1] & 0xFF;
        if (number == (theExpected & 0xFF))
        {
            theData.write(aPacket, 3, 128);
            theExpected++;
            theStarted = true;
            return true;
        }
        return theStarted && number == ((theExpected - 1) & 0xFF);
    }

    /** The data received so far (whole blocks, the last one's padding included). */
    byte[] data()
    {
        return theData.toByteArray();
    }

    /** The version string of the received file's first header (offset 19: length, 20: text), or null. */
    String version()
    {
        byte[] data = theData.toByteArray();
        if (!theEnded || data.length < 128 || data[0] < 2 || data[0] > 4)
        {
            return null;
        }
        int length = Math.min(data[19] & 0xFF, 128 - 20);
        StringBuilder text = new StringBuilder();
        for (int i = 20; i < 20 + length; i++)
        {
            int c = data[i] & 0xFF;
            text.append(c >= 32 && c < 127 ? (char) c : ' ');
        }
        String version = text.toString().trim();
        return version.isEmpty() ? null : version;
    }
}
