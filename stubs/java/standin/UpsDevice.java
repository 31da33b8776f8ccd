/*
 * Stand-in for a MicroLink UPS: the device logic (rows, device descriptor, writes,
 * authentication) without any I/O, so that the serial runner (SerialUps) and other
 * links can answer with it. Everything it reports comes from a profile file
 * (stubs/profiles) and from what the host wrote to it.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A MicroLink UPS. The blob is rows 0..N-1 of R data bytes back to back; row 0 holds
 * [0] MicroLink version, [1] R, [2] N, [3..4] series id, [5] series data version,
 * [6] flags (0x01 authentication, 0x02 implicit stuffing, 0x08 descriptor, 0x10 firmware
 * update needed), [8] descriptor parsing version 1, [9..10] described-data offset,
 * [12..] the descriptor. On the wire a row is [k][R data][c0][c1].
 * <p>
 * Host commands: STOP (F7) gets no answer and locks the data again; NAK (FD) gets row 0;
 * ACK (FE) the next row (after the last row 1 again); three CAN (18) end the boot-loader
 * mode (a profile with specialRow and no flags) and get row 0. A write
 * [row][offset][len][data][c0][c1] is applied and answered with that row; one that touches
 * a usage of the profile's "readOnly" list (FQUNs, comma-separated) is answered unchanged.
 */
public class UpsDevice
{
    public static final int kSTOP = 0xF7;
    public static final int kNAK = 0xFD;
    public static final int kACK = 0xFE;
    public static final int kCAN = 0x18;

    public static final String kStatus = "2:4.A";
    public static final String kSlavePassword = "2:4.8.5";
    public static final String kMasterPassword = "2:4.8.6";
    public static final String kOutputCommand = "2:4.8.8";
    public static final String kAuthenticationStatus = "2:4.8.9";
    public static final String kSerialNumber = "2:4.9.40";

    private static final int kFlagAuthentication = 0x01;
    private static final int kFlagStuffing = 0x02;
    private static final int kFlagDescriptor = 0x08;
    private static final int kFlagUpdateNeeded = 0x10;
    private static final int kHeaderSize = 12;

    /** Told of each usage a host write touched, after the write is applied. */
    public interface Listener
    {
        void written(UpsDevice aDevice, String aFqun);
    }

    private final Map<String, String> theProfile = new LinkedHashMap<String, String>();
    private final Map<String, int[]> theUsages;
    private final byte[] theBlob;
    private final int theRowSize;
    private final int theRowCount;
    private final List<Listener> theListeners = new CopyOnWriteArrayList<Listener>();
    private boolean theSpecialRow;
    private boolean theSilent;
    private int theRow;
    private int theCanCount;

    /**
     * Builds the device from a profile: lines "key = value"; "include = other.properties"
     * reads another profile first; a key with ':' is a usage, "FQUN = size value [bitmask]"
     * with a number (big-endian over size bytes) or "text" (padded with spaces), or "-" to
     * leave out a usage an included profile has.
     */
    public UpsDevice(File aProfile) throws IOException
    {
        read(aProfile);
        theRowSize = number("rowSize");
        theSpecialRow = Boolean.parseBoolean(theProfile.get("specialRow"));
        boolean stuffing = !"false".equals(theProfile.get("stuffing"));
        Descriptor descriptor = new Descriptor();
        for (Map.Entry<String, String> e : theProfile.entrySet())
        {
            String[] spec = e.getKey().contains(":") ? usage(e.getValue()) : null;
            if (spec != null)
            {
                descriptor.add(e.getKey(), Integer.parseInt(spec[0]), spec[2] == null ? -1 : Long.decode(spec[2]));
            }
        }
        byte[] encoded = descriptor.encode();
        int start = kHeaderSize + encoded.length;
        theUsages = descriptor.layout(start, theRowSize, stuffing);
        int end = start;
        for (int[] place : theUsages.values())
        {
            end = Math.max(end, place[0] + place[1]);
        }
        theRowCount = (end + theRowSize - 1) / theRowSize;
        if (theRowCount > 0xF6)
        {
            throw new IOException("profile needs " + theRowCount + " rows, at most 246 fit the protocol");
        }
        theBlob = new byte[theRowCount * theRowSize];
        theBlob[0] = (byte) number("version");
        theBlob[1] = (byte) theRowSize;
        theBlob[2] = (byte) theRowCount;
        theBlob[3] = (byte) (number("seriesId") >> 8);
        theBlob[4] = (byte) number("seriesId");
        theBlob[5] = (byte) number("seriesDataVersion");
        theBlob[6] = (byte) (flag("authentication", kFlagAuthentication) | (stuffing ? kFlagStuffing : 0)
            | kFlagDescriptor | flag("updateNeeded", kFlagUpdateNeeded));
        theBlob[8] = 1;
        theBlob[9] = (byte) (start >> 8);
        theBlob[10] = (byte) start;
        System.arraycopy(encoded, 0, theBlob, kHeaderSize, encoded.length);
        for (Map.Entry<String, int[]> e : theUsages.entrySet())
        {
            String[] spec = usage(theProfile.get(e.getKey()));
            if (spec != null)
            {
                set(e.getKey(), value(spec[1], e.getValue()[1]));
            }
        }
        lock();
    }

    private void read(File aProfile) throws IOException
    {
        BufferedReader in = new BufferedReader(new FileReader(aProfile));
        try
        {
            for (String line = in.readLine(); line != null; line = in.readLine())
            {
                int eq = line.indexOf('=');
                if (line.trim().startsWith("#") || eq < 0)
                {
                    continue;
                }
                String key = line.substring(0, eq).trim();
                String value = line.substring(eq + 1).trim();
                if (key.equals("include"))
                {
                    read(new File(aProfile.getParentFile(), value));
                }
                else
                {
                    theProfile.put(key.contains(":") ? key.toUpperCase() : key, value);
                }
            }
        }
        finally
        {
            in.close();
        }
    }

    private int number(String aKey) throws IOException
    {
        String value = theProfile.get(aKey);
        if (value == null)
        {
            throw new IOException("profile has no " + aKey);
        }
        return Integer.decode(value);
    }

    private int flag(String aKey, int aFlag)
    {
        return Boolean.parseBoolean(theProfile.get(aKey)) ? aFlag : 0;
    }

    /** A usage entry "size value [bitmask]" as {size, value, bitmask or null}; null for "-" or none. */
    private static String[] usage(String aSpec)
    {
        if (aSpec == null || aSpec.equals("-"))
        {
            return null;
        }
        String[] size = aSpec.split("\\s+", 2);
        String rest = size[1].trim();
        int end = rest.startsWith("\"") ? rest.indexOf('"', 1) + 1 : rest.split("\\s+")[0].length();
        String mask = rest.substring(end).trim();
        return new String[] { size[0], rest.substring(0, end), mask.isEmpty() ? null : mask };
    }

    /** A profile value: "text" padded with spaces, or a number, big-endian. */
    private static byte[] value(String aSpec, int aSize)
    {
        byte[] value = new byte[aSize];
        if (aSpec.startsWith("\""))
        {
            String text = aSpec.substring(1, aSpec.indexOf('"', 1));
            for (int i = 0; i < aSize; i++)
            {
                value[i] = (byte) (i < text.length() ? text.charAt(i) : ' ');
            }
        }
        else
        {
            long number = Long.decode(aSpec);
            for (int i = 0; i < aSize; i++)
            {
                value[aSize - 1 - i] = (byte) (number >> (8 * i));
            }
        }
        return value;
    }

    /** A profile entry (header keys as written, usages by upper-case FQUN), or null. */
    public String getProperty(String aKey)
    {
        return theProfile.get(aKey);
    }

    public void addListener(Listener aListener)
    {
        theListeners.add(aListener);
    }

    /** A silent device answers nothing (unplugged, switched off, or another link owns it). */
    public synchronized void setSilent(boolean aSilent)
    {
        theSilent = aSilent;
    }

    /** Row 0 only, with no descriptor (firmware update needed, or boot loader when no flags). */
    public synchronized void setSpecialRow(boolean aSpecialRow)
    {
        theSpecialRow = aSpecialRow;
    }

    /** Sets a row-0 header byte, e.g. 5 (series data version, the install progress). */
    public synchronized void setHeader(int aIndex, int aValue)
    {
        theBlob[aIndex] = (byte) aValue;
    }

    public synchronized int getRowCount()
    {
        return theSpecialRow ? 1 : theRowCount;
    }

    /** The value of a usage, or null when the device has not got it. */
    public synchronized byte[] get(String aFqun)
    {
        int[] place = theUsages.get(aFqun);
        if (place == null)
        {
            return null;
        }
        byte[] value = new byte[place[1]];
        System.arraycopy(theBlob, place[0], value, 0, value.length);
        return value;
    }

    /** The value of a usage of up to 8 bytes as an unsigned big-endian number, or -1. */
    public synchronized long getNumber(String aFqun)
    {
        byte[] value = get(aFqun);
        if (value == null)
        {
            return -1;
        }
        long number = 0;
        for (byte b : value)
        {
            number = (number << 8) | (b & 0xFF);
        }
        return number;
    }

    /** Sets a usage the device has (value cut or zero-filled to its size). */
    public synchronized void set(String aFqun, byte[] aValue)
    {
        int[] place = theUsages.get(aFqun);
        if (place != null)
        {
            for (int i = 0; i < place[1]; i++)
            {
                theBlob[place[0] + i] = i < aValue.length ? aValue[i] : 0;
            }
        }
    }

    /** Sets a usage the device has to a big-endian number. */
    public synchronized void setNumber(String aFqun, long aNumber)
    {
        int[] place = theUsages.get(aFqun);
        if (place != null)
        {
            set(aFqun, value(Long.toString(aNumber), place[1]));
        }
    }

    /** True when aByte opens a single-byte command rather than a write to a row. */
    public synchronized boolean isCommand(int aByte)
    {
        return aByte == kSTOP || aByte == kNAK || aByte == kACK || (aByte == kCAN && aByte >= getRowCount());
    }

    /** @return the answer to a single-byte command, or null for none */
    public synchronized byte[] onCommand(int aCommand)
    {
        if (theSilent)
        {
            return null;
        }
        if (aCommand == kCAN && ++theCanCount < 3)
        {
            return null;
        }
        theCanCount = 0;
        switch (aCommand)
        {
            case kSTOP:
                lock();
                return null;
            case kCAN:
                theSpecialRow = false;
                theRow = 0;
                return row(0);
            case kNAK:
                theRow = 0;
                return row(0);
            case kACK:
                theRow = theRow + 1 < getRowCount() ? theRow + 1 : Math.min(1, getRowCount() - 1);
                return row(theRow);
            default:
                return null;
        }
    }

    /**
     * Applies a host write [row][offset][len][data][c0][c1] (it may run on into the next
     * rows) and answers with that row; a write that does not check is not applied.
     * @return the answer, or null for none
     */
    public synchronized byte[] onWrite(byte[] aMessage)
    {
        int row = aMessage[0] & 0xFF;
        if (theSilent || row >= getRowCount() || aMessage.length < 5)
        {
            return null;
        }
        int start = row * theRowSize + (aMessage[1] & 0xFF);
        int length = aMessage.length - 5;
        int[] sum = checksum(aMessage, aMessage.length - 2);
        theCanCount = 0;
        theRow = row;
        if ((aMessage[2] & 0xFF) != length || start + length > theBlob.length
            || sum[0] != (aMessage[aMessage.length - 2] & 0xFF) || sum[1] != (aMessage[aMessage.length - 1] & 0xFF)
            || isReadOnly(start, length))
        {
            System.err.println("ups: write to row " + row + " refused");
            return row(row);
        }
        System.arraycopy(aMessage, 3, theBlob, start, length);
        for (Map.Entry<String, int[]> e : theUsages.entrySet())
        {
            int[] place = e.getValue();
            if (place[0] < start + length && start < place[0] + place[1])
            {
                System.err.println("ups: host wrote " + e.getKey() + " = " + hex(get(e.getKey())));
                react(e.getKey());
                for (Listener listener : theListeners)
                {
                    listener.written(this, e.getKey());
                }
            }
        }
        return row(row);
    }

    /** True when the bytes from aStart on touch a usage of the profile's readOnly list. */
    private boolean isReadOnly(int aStart, int aLength)
    {
        for (String fqun : theProfile.getOrDefault("readOnly", "").split(","))
        {
            int[] place = theUsages.get(fqun.trim().toUpperCase());
            if (place != null && place[0] < aStart + aLength && aStart < place[0] + place[1])
            {
                return true;
            }
        }
        return false;
    }

    /** What the UPS itself does when a usage is written. */
    private void react(String aFqun)
    {
        if (aFqun.equals(kSlavePassword) && isAuthenticationRequired() && get(kMasterPassword) != null)
        {
            byte[] slave = get(kSlavePassword);
            byte[] master = get(kMasterPassword);
            int[] expected = authenticationSum(master[0], master[1]);
            boolean match = (slave[2] & 0xFF) == expected[0] && (slave[3] & 0xFF) == expected[1];
            if (match)
            {
                int[] mvr = authenticationSum(slave[0], slave[1]);
                master[2] = (byte) mvr[0];
                master[3] = (byte) mvr[1];
                set(kMasterPassword, master);
            }
            setUnlocked(match);
            System.err.println("ups: slave password " + (match ? "accepted" : "refused"));
        }
        else if (aFqun.equals(kOutputCommand) && (getNumber(kOutputCommand) & 0x02) != 0)
        {
            setNumber(kStatus, getNumber(kStatus) & ~0x10);
            setNumber("2:4.7.49", 0);
            setNumber("2:4.7.28", 0);
        }
    }

    private boolean isAuthenticationRequired()
    {
        return (theBlob[6] & kFlagAuthentication) != 0;
    }

    /** Locks the data when the profile asks for authentication, else leaves it open. */
    private void lock()
    {
        setUnlocked(!isAuthenticationRequired());
    }

    private void setUnlocked(boolean aUnlocked)
    {
        byte[] status = get(kAuthenticationStatus);
        if (status != null && status.length > 1)
        {
            status[1] = (byte) (aUnlocked ? status[1] | 1 : status[1] & ~1);
            set(kAuthenticationStatus, status);
        }
    }

    /**
     * The authentication sum F(x0, x1): Fletcher modulo 255 over the MicroLink header
     * (row-0 data 0..7), the serial number, x0 and x1, started from header bytes 4 and 3.
     */
    private int[] authenticationSum(byte aX0, byte aX1)
    {
        byte[] header = rowData(0);
        byte[] serial = get(kSerialNumber);
        byte[] all = new byte[8 + serial.length + 2];
        System.arraycopy(header, 0, all, 0, 8);
        System.arraycopy(serial, 0, all, 8, serial.length);
        all[all.length - 2] = aX0;
        all[all.length - 1] = aX1;
        return checksum(all, all.length, header[4] & 0xFF, header[3] & 0xFF);
    }

    /** The data bytes of row k as the host sees them now. */
    private byte[] rowData(int aRow)
    {
        byte[] data = new byte[theRowSize];
        System.arraycopy(theBlob, aRow * theRowSize, data, 0, theRowSize);
        if (aRow == 0 && theSpecialRow)
        {
            java.util.Arrays.fill(data, 7, data.length, (byte) 0);
            data[2] = 1;
            data[6] &= ~(kFlagDescriptor | kFlagStuffing);
        }
        return data;
    }

    /** Row k on the wire: [k][R data][c0][c1]. */
    public synchronized byte[] row(int aRow)
    {
        byte[] row = new byte[theRowSize + 3];
        row[0] = (byte) aRow;
        System.arraycopy(rowData(aRow), 0, row, 1, theRowSize);
        int[] sum = checksum(row, theRowSize + 1);
        row[theRowSize + 1] = (byte) sum[0];
        row[theRowSize + 2] = (byte) sum[1];
        return row;
    }

    /** Fletcher sum modulo 255 over aBytes[0..aLength): {c0, c1}. */
    public static int[] checksum(byte[] aBytes, int aLength)
    {
        return checksum(aBytes, aLength, 0, 0);
    }

    /** Fletcher sum modulo 255 over aBytes[0..aLength), started from aC0 and aC1. */
    private static int[] checksum(byte[] aBytes, int aLength, int aC0, int aC1)
    {
        int c0 = aC0;
        int c1 = aC1;
        for (int i = 0; i < aLength; i++)
        {
            c0 = (c0 + (aBytes[i] & 0xFF)) % 255;
            c1 = (c1 + c0) % 255;
        }
        return new int[] { c0, c1 };
    }

    public static String hex(byte[] aBytes)
    {
        StringBuilder text = new StringBuilder();
        for (byte b : aBytes)
        {
            text.append(String.format("%02X ", b & 0xFF));
        }
        return text.toString().trim();
    }
}
