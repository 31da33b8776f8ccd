package com.obmenix.microlink.fwtool.microlinkengine;

/**
 * The two-byte Fletcher checksum of MicroLink rows and messages.
 * <p>
 * Over the bytes b before it, modulo 255: <code>c0 = c1 = 0</code>; for each b:
 * <code>c0 = (c0 + b) % 255; c1 = (c1 + c0) % 255</code>. The checksum follows the bytes
 * as <code>[c0][c1]</code>: a row on the wire is <code>[row#][R data bytes][c0][c1]</code>,
 * with the checksum over the first R+1 bytes.
 */
public final class Checksum
{
    private static final int kModulus = 255;

    private Checksum()
    {
    }

    /**
     * Calculates the checksum of <code>aBuffer[0..aLength)</code>.
     * @return <code>{c0, c1}</code>, to be stored at <code>[aLength]</code> and <code>[aLength + 1]</code>
     */
    public static short[] calcChecksum(char[] aBuffer, int aLength)
    {
        int c0 = 0;
        int c1 = 0;
        for (int i = 0; i < aLength; i++)
        {
            c0 = (c0 + (aBuffer[i] & 0xFF)) % kModulus;
            c1 = (c1 + c0) % kModulus;
        }
        return new short[] { (short) c0, (short) c1 };
    }

    /**
     * Checks that the last two bytes of a row or message are the checksum of all bytes before them.
     */
    public static boolean checkCheckSum(char[] aRow)
    {
        if (aRow == null || aRow.length < 2)
        {
            return false;
        }
        int length = aRow.length - 2;
        short[] checksum = calcChecksum(aRow, length);
        return aRow[length] == checksum[0] && aRow[length + 1] == checksum[1];
    }
}
