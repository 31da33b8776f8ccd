package com.obmenix.microlink.fwtool.common;

import com.obmenix.microlink.fwtool.FWToolApp;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;

/**
 *  This class is used to provide a centralized location for utility
 *  methods for processing data
 **/
public class UtilType {

    /**
     * Converts a byte into an unsigned int. Java treats the byte type
     * as signed, so this provides an unsigned interpretation
     *
     * @param b  the byte to be converted
     * @return the byte as an unsigned int
     */
    public static int unsignedByteToInt(byte b) {
        // The mask undoes sign extension, so the byte -1 gives 255.
        return ((int) b) & 0xff;
    }

    /**
     * Converts a byte into an unsigned long. Java treats the byte type
     * as signed, so this provides an unsigned interpretation
     *
     * @param b  the byte to be converted
     * @return the byte as an unsigned long
     */
    public static long unsignedByteToLong(byte b) {
        return ((long) b) & 0xffL;
    }

    /**
     * Converts a 2 byte array to an unsigned int
     * @param byte[] twoBytes
     * @return int
     */
    public static int unsignedTwoByteArrayToInt(byte[] twoBytes) {
        int i = 0;
        int pos = 0;
        i += unsignedByteToInt(twoBytes[pos++]) << 8;
        i += unsignedByteToInt(twoBytes[pos++]);

        return i;
    }

    /**
     * Converst a 4 byte array into an unsigned int
     * @param byte[] fourBytes
     * @return int
     */
    public static int unsignedFourByteArrayToInt(byte[] fourBytes) {
        int i = 0;
        int pos = 0;
        // A first byte of 0x80 or more gives a negative int, since the result has only 32 bits.
        i += unsignedByteToInt(fourBytes[pos++]) << 24;
        i += unsignedByteToInt(fourBytes[pos++]) << 16;
        i += unsignedByteToInt(fourBytes[pos++]) << 8;
        i += unsignedByteToInt(fourBytes[pos++]);

        return i;
    }

    /**
     * Convert an unsigned byte array to an int based upon array length.
     * This method supports byte arrays of 2 or 4 bytes in length.
     *
     * @param the byte array to be converted
     * @return the byte array as an unsigned int
     * @exception if the array is of an invalid length
     */
    public static int unsignedByteArrayToInt(byte[] bytes) {
        // Only 2- and 4-byte arrays are accepted; any other length is logged and then rejected.
        switch (bytes.length) {
        case 2:
            return unsignedTwoByteArrayToInt(bytes);
        case 4:
            return unsignedFourByteArrayToInt(bytes);
        default:
            FWToolApp.theLogger.errorMsg("Byte array of unexpected length " + bytes.length);
            throw new IllegalArgumentException("Byte array of unexpected length");
        }
    }

    /**
     * Converts a 2 byte array to an unsigned int, then to a string
     * @param byte[] twoBytes
     * @return String
     */
    public static String unsignedTwoByteArrayToString(byte[] twoBytes) {
        return Integer.toString(unsignedTwoByteArrayToInt(twoBytes));
    }

    /**
     * Converts a 4 byte array to an unsigned int.
     *
     * @param fourBytes This is a big endian byte array (most significant byte first)
     * @return An int version of the <code>fourBytes</code> parameter
     */
    public static int unsignedBytesToInt(byte[] fourBytes) {
        int i = 0;
        int pos = 0;
        i += unsignedByteToInt(fourBytes[pos++]) << 24;
        i += unsignedByteToInt(fourBytes[pos++]) << 16;
        i += unsignedByteToInt(fourBytes[pos++]) << 8;
        i += unsignedByteToInt(fourBytes[pos++]);

        return i;
    }

    /**
     * Converts an offset byte array to an unsigned long.
     *
     * @param bytes This is a big endian byte array (most significant byte first)
     * @return A long version of the <code>bytes</code> parameter
     */
    public static long unsignedBytesToLong(byte[] bytes) {
        long l = 0;
        // The first byte gets the highest shift; {0x01,0x02,0x03} starts at 16 and gives 0x010203
        // = 66051. An empty array returns 0.
        int shift = (bytes.length - 1) * 8;

        for (int i = 0; i < bytes.length; i++, shift -= 8) {
            l += (unsignedByteToLong(bytes[i]) << shift);
        }

        return l;
    }

    /**
     * Converts a hex representation of a two's complement value
     * to a signed value in base 10.
     * The hex String should contain only 0..F values representing two's complement
     * binary values.
     * <br/><br/>
     * Numbers should be represented using 00-FF byte values (2 hex chars per byte).<br/>
     *
     * Some example values:<br/>
     * <ul>
     *    <li/>       FF   =  -1 (signed, base 10)
     *    <li/>     FF00   = -256
     *    <li/>     FFFE   =   -2
     *    <li/>     8000   = -32768
     *    <li/>   FFFFFF   = -1
     *    <li/>   00BD0C   = 48396
     *    <li/> FFFFFF00   = -256
     *    <li/> FFFFFFFF   = -1
     *    <li/> BE75B900   = -1099581184
     *    <li/> FFFFFFFFFF = -1
     * </ul>
     *
     * @param String the long value as a String of Hex bytes representing values to convert
     * @return a base-10 signed long value
     */
    public static long signedHexStringToLong(String hexString) {
        long value = 0;

        value = Long.parseUnsignedLong(hexString, 16);

        if (value >= Math.pow(2, ((hexString.length() / 2) * 8) - 1)) {
            // The width comes from the string length, so leading zeros matter: "FFFE" has 65534 >=
            // 2^15 and becomes -(65536 - 65534) = -2, while "00BD0C" is checked against 2^23 and
            // stays 48396.
            value = (long) (Math.pow(2, (hexString.length() / 2) * 8) - value) * -1;
        }

        return value;
    }

    /**
     * Does an equality comparison between a number of bytes in this array
     * with the same number of bytes in the other array starting at a specified
     * position.
     *
     * @param aFirstArray  the first array
     * @param aFirstPos  the position in the first array to start comparing
     * @param aSecondArray  the second array
     * @param aSecondPos  the position in the second array to start comparing
     * @param aLength  the number of bytes to examine
     * @return the result of the equality comparison
     */
    public static boolean equals(byte[] aFirstArray, int aFirstPos,
                                 byte[] aSecondArray, int aSecondPos,
                                 int aLength) {
        // When both arguments are the same array, only the start positions are compared; lengths
        // and bounds are not checked.
        if (aFirstArray == aSecondArray) {
            // If they point at the same array, then the equality of the
            // start indeces determines equality
            return (aFirstPos == aSecondPos);
        }

        if ((aFirstArray == null) || (aSecondArray == null)) {
            return false;
        }

        // A range that runs past either array compares as unequal rather than throwing.
        if ((aLength + aFirstPos > aFirstArray.length) ||
            (aLength + aSecondPos > aSecondArray.length)) {
            return false;
        }

        for (int i = aFirstPos, j = aSecondPos;
             i < aFirstPos + aLength;
             i++, j++) {
            if (aFirstArray[i] != aSecondArray[j]) {
                return false;
            }
        }

        return true;
    }

    // -----------------------------------------------
    //   Short manipulation methods
    // -----------------------------------------------

    /**
     * Converts two byte array to a signed short
     *
     * @param byte[] twoBytes
     * @return short signed short value
     */
    public static short unsignedTwoByteArrayToShort(byte[] twoBytes) {
        int i = 0;
        int pos = 0;
        i += unsignedByteToInt(twoBytes[pos++]) << 8;
        i += unsignedByteToInt(twoBytes[pos++]) << 0;

        // Despite the unsigned name, the result is signed: {0xFF,0xFE} gives -2.
        return (short) i;
    }

    /**
    * Converts an signed short to an unsigned byte
    *
    * @param short value to cast (signed)
    * @return byte byte value, upper 8 bits of short = truncated!
    */
    public static byte shortToUnsignedByte(short s) {
        return (byte) (0xff & s);
    }

    /**
     * Converts an int value into a 4 byte array
     *
     * @param intVal an int value to convert to a byte array
     * @return a 4 byte array
     */
    public static byte[] intToByteArray(int intVal) {
        byte[] b = new byte[4];

        for (int i = 0, shift = 24; i < 4; i++, shift -= 8) {
            b[i] = (byte) (0xFF & (intVal >> shift));
        }

        return b;
    }

    /**
     * Converts a long value into a 8 byte array
     *
     * @param longVal a long value to convert to a byte array
     * @return a 8 byte array
     */
    public static byte[] longToByteArray(long longVal) {
        byte[] b = new byte[8];

        for (int i = 0, shift = 56; i < 8; i++, shift -= 8) {
            b[i] = (byte) (0xFF & (longVal >> shift));
        }

        return b;
    }

    /**
     * Converts a long value into a "<code>byteWidth</code>" byte array
     *
     * @param longVal a long value to convert to a byte array
     * @param byteWidth the number of bytes used to represent the long (1-8)
     * @return a "<code>byteWidth</code>" byte array
     */
    public static byte[] longToByteArray(long longVal, int byteWidth) {
        byte[] bytes = longToByteArray(longVal);
        byte[] valBytes = new byte[byteWidth];
        int base = Integer.SIZE / Byte.SIZE;

        // The base works out to 8 - byteWidth, so the low-order bytes are kept; for byteWidth 2 it
        // takes bytes 6 and 7. byteWidth must be 1 to 8 or the indexing goes out of bounds.
        base += ((Integer.SIZE / Byte.SIZE) - byteWidth);

        for (int i = 0; i < byteWidth; i++) {
            valBytes[i] = bytes[base + i];
        }

        return valBytes;
    }

    public static byte[] intToTwoByteArray(int intVal) {
        byte[] b = new byte[2];

        for (int i = 0, shift = 8; i < 2; i++, shift -= 8) {
            // Only the low 16 bits survive: 0x12345 gives {0x23,0x45}.
            b[i] = (byte) (0xFF & (intVal >>> shift));
        }

        return b;
    }

    /**
     * Converts a short value into a 2 byte array
     *
     * @param shortVal a short value to convert to a byte array
     * @return a 2 byte array
     */
    public static byte[] shortToByteArray(short shortVal) {
        byte[] b = new byte[2];

        for (int i = 0, shift = 8; i < 2; i++, shift -= 8) {
            // The unsigned shift of a short still sign-extends it to int first; the 0xFF mask
            // keeps the right byte, so -2 gives {0xFF,0xFE}.
            b[i] = (byte) (0xFF & (shortVal >>> shift));
        }

        return b;
    }

    public byte[] LSBytes(byte[] FourBytes) {
        byte[] twoBytes = new byte[2];
        // Takes the last two bytes, 2 and 3, so FourBytes needs at least 4 elements.
        twoBytes[1] = FourBytes[3];
        twoBytes[0] = FourBytes[2];
        return twoBytes;
    }
/**
 * Converts a hex representation (String) of a byte array into the equivalent byte array.
 * 
 * For an even length string, each pair is converted to a byte.
 * For odd-length strings, the String is padded by a leading 0 before converting.
 * All resultant bytes are stored in network byte order (big endian)
 *
 * @param String s the string as hex values to convert to a byte array
 * @return a byte array
 */
    public static byte[] getByteArrayFromHexString(String s) {
        if (s == null)
            return null;
        boolean pad = false;

        int stringLength = s.length();

        if (stringLength == 1)
            pad = true;
        if (stringLength % 2 != 0)
            pad = true;

        // An odd-length string gets a leading zero, so "ABC" becomes "0ABC" and gives {0x0A,0xBC}.
        // An empty string gives an empty array, and a non-hex character throws from charToNibble.
        if (pad) {
            String newStr = "0" + s;
            s = newStr;
            stringLength = newStr.length();
        }

        byte[] b = new byte[stringLength / 2];
        
        for (int i = 0, j = 0; i < stringLength; i += 2, j++) {
            int high = charToNibble(s.charAt(i));
            int low = charToNibble(s.charAt(i + 1));
            b[j] = (byte) ((high << 4) | low);
        }

        return b;
    }



    private static void convertToHexStringHelper(StringBuffer buffer,
                                                 byte aByte) {
        // Masking to 0..255 keeps a negative byte from printing as eight digits; -1 gives "FF"
        // rather than "FFFFFFFF".
        int unsignedValue = (aByte & 0xff);
        convertToHexStringHelper(buffer,unsignedValue);
    }

    private static void convertToHexStringHelper(StringBuffer buffer, int anInt) {        
        String tmp = Integer.toHexString(anInt).toUpperCase();
        assert tmp != null;
        assert tmp.length() > 0;

        // Output is padded only to an even digit count, not to a fixed width: 5 gives "05", 0xABC
        // gives "0ABC", and a negative int gives 8 digits.
        if ((tmp.length() % 2) != 0) {
            buffer.append("0");
        }

        buffer.append(tmp);
    }

    public static String convertToHexString(byte aByte) {
        StringBuffer buffer = new StringBuffer(2);
        
        convertToHexStringHelper(buffer, aByte);
        return buffer.toString();
    }

    public static String convertToHexString(int anInt) {
        StringBuffer buffer = new StringBuffer(8);
        
        convertToHexStringHelper(buffer, anInt);
        return buffer.toString();
    }

    public static String convertToHexString(byte[] bytes) {
        if (bytes == null) return null;
        
        int size = bytes.length;
        StringBuffer buffer = new StringBuffer(size*2);

        for (int i=0; i < size; i++) {
            convertToHexStringHelper(buffer,bytes[i]);
        }

        return buffer.toString();
    }

    public static String convertToHexString(String aString) {
        // getBytes() uses the platform default charset, so non-ASCII text can give different hex
        // on different systems.
        return convertToHexString(aString.getBytes());
    }

    public static int charToNibble(char c) {
        if ('0' <= c && c <= '9') {
            return c - '0';
        } else if ('a' <= c && c <= 'f') {
            return c - 'a' + 10;
        } else if ('A' <= c && c <= 'F') {
            return c - 'A' + 10;
        } else {
            throw new IllegalArgumentException("Invalid hex character: " + c);
        }
    }

    
    /**
     * get two's complement of the long providing byte array
     * @param byte[] bytes
     * @return two's complement of byte array values converted to a long
     */
    public static long longTwosComplement(byte[] bytes) {
        int len = bytes.length;
        long l;

        bytes = bytes.clone(); // the caller's array stays as it is
        for (int i = 0; i < len; i++) {
            // XOR with all ones, cast back to a byte, flips each of the 8 bits. For example
            // {0xFF,0xFE} becomes {0x00,0x01}; adding 1 gives 2, the magnitude of -2.
            bytes[i] = (byte) (bytes[i] ^ 0xFFFFFFFF);
        }

        l = unsignedBytesToLong(bytes);
        l += 1;
        return l;
    }

    /**
    * converts Hex String of Referance Voltage input to signed short
    * Two byte hex string only.  ie 0xB967 => -18073 (decimal)
    * @param String hex string 
    * @return signed short value of input string
    * @throws Exception
    */
    public static short twoByteHexStringToShort(String hexStr) throws Exception {
        short totalBits = 0;

        if (hexStr == null) throw new NullPointerException("Parameter hexStr is null");
        if (hexStr.length() != 4)
            throw new Exception("Cant make short from hex String: " + hexStr);

        // The compound += narrows back to short, so "B967" (0xB967 = 47463) wraps to 47463 - 65536
        // = -18073.
        totalBits += (charToNibble(hexStr.charAt(0)) << 12);
        totalBits += (charToNibble(hexStr.charAt(1)) << 8);
        totalBits += (charToNibble(hexStr.charAt(2)) << 4);
        totalBits += (charToNibble(hexStr.charAt(3)) << 0);

        System.out.println("---> hexStringToShort: " + hexStr + " = " +
                           totalBits + "");
        System.out.println("--->" + Integer.toBinaryString(totalBits));

        return totalBits;
    }
        
        public static String byteArrayToHexString(byte[] bytes) {
        //Converts byte array to read able hex string
        // param bytes;
        //return string (of hex);
            byte ch = 0x00;
            int i = 0;
            if (bytes == null) throw new NullPointerException("Parameter bytes is null");

            // An empty array returns null, not an empty string.
            if (bytes.length <= 0)    return null;
            String[] hexset = {
                                    "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", 
                                    "A", "B", "C", "D", "E", "F"
            };
            StringBuffer out = new StringBuffer(bytes.length * 2);

            for (; i < bytes.length; i++) {
                    // grab high nibble first
                    ch = (byte)(bytes[i] & 0xF0); // keep only the high nibble
                    ch >>>= 4;                 // shift the bits down
                    // The byte is sign-extended before the shift, so 0xB0 becomes 0xFB and must be
                    // masked to 0x0B to stay a valid index into hexset.
                    ch &= 0x0F;                   // must do this is high order bit is on!
                    out.append(hexset[ch]);
                    // grab low nibble (next)
                    ch = (byte)(bytes[i] & 0x0F);
                    out.append(hexset[ch]);
            }
            System.out.println("byteArrayToHexString: " + out.toString());
            return out.toString();
        }
    

    public static byte[] copyByteArray(byte[] bytes) {
        int len = bytes.length;
        int i=0;
        byte[] copy = new byte[len];
        for (i=0; i<len; i++) {
            copy[i] = bytes[i];
        }
        return copy;
    }


    public static byte[] bigEndianCopyByteArray(byte[] src, int size) {
        byte empty = 0x00;
        byte[] dest = new byte[size];
        
        for(int i=0; i<size; i++) {
            dest[i] = empty;
        }
        
        // src.length must not exceed size; src is copied to the front of dest and the remaining
        // bytes stay zero.
        for(int index=0; index<(src.length); index++) {
            dest[index] = src[index]; 
        }
        
        return dest;
    }
    
    public static void bigEndianCopyIntoByteArray(byte[] src, 
                                                  byte[] dest, 
                                                  int aNumBytesToCopy) 
    throws Exception {
        if (src == null) throw new Exception("parameter byte[] src is null");
        if (dest == null) throw new Exception("Parameter byte[] dest is null");
        if (aNumBytesToCopy <= 0 || aNumBytesToCopy > src.length) throw new Exception("aNumBytesToCopy must be > 0 and < src.length: " +
                                                                                      "aNumBytesToCopy=" + aNumBytesToCopy + 
                                                                                      ", src.length="+src.length);
        if (dest.length < aNumBytesToCopy) {
            throw new Exception("dest.length < aNumBytesToCopy : " + dest.length + " < " + aNumBytesToCopy);
        }
    
        //Fill dest byte[] with zeros
        //
        for (int i=0; i<dest.length; i++) {
            dest[i] = (byte)0x00;
        }
        
        //Copy last 'aNumBytesToCopy' bytes 
        //
        System.arraycopy(src, src.length-aNumBytesToCopy, dest, 0, aNumBytesToCopy);
    }
        
    /** 
     * Copy sections of byte arrays
     * @param src 
     * @param base  src offset
     * @param len   bytes to copy
     * @return byte[]
     */
    public static byte[] byteCopy( byte[] src, int base, int len) 
    throws Exception {
        // base equal to src.length is allowed, which only works with len 0; any index past the end
        // throws inside the loop, is logged and rethrown. A negative len throws before the loop.
        if (base > src.length) {
            String msg = "byteCopy: base greater than src lenght";
            throw new Exception(msg);
        }

        byte[] dest = new byte[len];
        
        try {
            for (int i = 0; i < len; i++) {
                dest[i] = src[base+i];
            }
        } catch (Exception e) {
            System.out.println("byteCopy: failed");
            throw e;
        }

        return dest;
    }
    
    /**
     * getBitString(byte[] bytes)
     * @param byte [] bytes
     * @return  String  "1"'s and "0"'s
     * @throws Exception 
     */
      public static String getBitString(byte[] bytes)
      throws Exception {
          // BigInteger reads the bytes as signed two's complement and drops leading zeros: {0x05}
          // gives "101" and {0x80} gives "-10000000". An empty array throws NumberFormatException.
          BigInteger bi  = new BigInteger(bytes);
          return (bi.toString(2));
          
      }  
    /**
     * Converts a byte into an unsigned String.
     *
     * @param b  the byte to be converted
     * @return the byte as an unsigned String
     */
    public static String unsignedByteToString(byte b) {
        return(Integer.toString(unsignedByteToInt(b)));
    }
    public static boolean isIdSupportUpdateWithOutputOn(int id)
    {
        Integer [] idsSupportUpgradeWithtOutputOn = { 1015, 1017, 1018, 1019, 1024, 1025,
                                                      1029, 1030, 1031, 1037, 5008 };
        ArrayList<Integer> ids = new ArrayList<Integer>();
        ids.addAll(Arrays.asList(idsSupportUpgradeWithtOutputOn));
        // id is autoboxed, so contains compares by value.
        if(ids.contains(id))
        {
            return true;
        }
        return false;
    }
    /**
     * This is static, so a single device ID is shared across the whole process.
     */
    private static int deviceID=0; 

    public static  int getDeviceId() {
        return deviceID;
    }
    public static void setDeviceId(int aDeviceId)
    {
        deviceID = aDeviceId;
    }
}  // class UtilType
