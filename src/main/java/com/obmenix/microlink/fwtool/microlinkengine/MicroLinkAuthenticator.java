package com.obmenix.microlink.fwtool.microlinkengine;

import org.apache.log4j.Logger;

import java.security.SecureRandom;
import java.util.Arrays;

/**
 * <p/>
 * Title: MicroLinkAuthenticator
 * Description: This class is responsible for generating the slave password and MVR for communications with a MicroLink device.
 */

public class MicroLinkAuthenticator
{
    // Logger
    private static final Logger theLogger = Logger.getLogger(MicroLinkAuthenticator.class);

    // Usage object for the master password location in the device descriptor
    private Usage theMasterPasswordUsage = null;

    // Usage object for the slave password location in the device descriptor
    private Usage theSlavePasswordUsage = null;

    // Usage object for the serial number location in the device descriptor
    private Usage theSerialNumberUsage = null;

    // The slave password
    private char[] theSlavePassword = null;

    // The calculated MVR
    private char[] theCalculatedMVR = null;

    /**
     * The Authenticator constructor.
     * @param aMasterPasswordUsage Usage object for the master password location in the device descriptor
     * @param aSlavePasswordUsage Usage object for the slave password location in the device descriptor
     * @param aSerialNumberUsage Usage object for the serial number location in the device descriptor
     * @param aBlob A reference to the parsed device descriptor information
     */
    public MicroLinkAuthenticator(Usage aMasterPasswordUsage, Usage aSlavePasswordUsage, Usage aSerialNumberUsage, Blob aBlob)
    {
        // The usages are stored before the derivation below because both helpers read the master
        // password and serial number through them.
        theMasterPasswordUsage = aMasterPasswordUsage;
        theSlavePasswordUsage = aSlavePasswordUsage;
        theSerialNumberUsage = aSerialNumberUsage;
        // A failure is logged, not thrown, so the object is still built; a null slave password or
        // MVR then makes verifyMVR return false.
        try
        {
            theSlavePassword = createSlavePassword(aBlob);
            // Must follow the slave password step, since the MVR is computed over its first two
            // bytes; a null slave password makes this throw and leaves the MVR null.
            theCalculatedMVR = calculateMVR(theSlavePassword, aBlob);
        }
        catch (Exception e)
        {
            theLogger.error(e.toString());
        }
    }

    /**
     * Create the slave password message.
     * @return returns the slave password message (MultiByteMessage)
     */
    public MultiByteMessage getMessage()
    {
        MultiByteMessage message = null;
        try
        {
            // Any exception while building the message is logged, and null is returned to the
            // caller.
            message = new MultiByteMessage(theSlavePasswordUsage.getRowNumber(), theSlavePasswordUsage.getRowOffset(), theSlavePassword);
        }
        catch (Exception e)
        {
            theLogger.error(e.toString());
        }
        return message;
    }

    /**
     * Verifies that the MVR contained in the slave password device descriptor matches what the MicroLink Authenticator calculated.
     * @param aBlob  A reference to the parsed device descriptor information
     * @return Returns true if the MVR matches, else false
     */
    public boolean verifyMVR(Blob aBlob)
    {
        assert(aBlob != null && theMasterPasswordUsage != null && theCalculatedMVR != null);
        if (!aBlob.isAuthenticationRequired())
        {
            // no authentication occurred, all is good
            return true;
        }
        // With assertions disabled, this is the only guard against a failed construction.
        if (theCalculatedMVR == null)
        {
            // the slave password could not be built, so nothing can match
            return false;
        }

        // get the master password from the blob
        char[] master_password = aBlob.copyDeviceDescriptorCharArray(theMasterPasswordUsage.getOffset(), theMasterPasswordUsage.getSize());
        assert(master_password != null);
        assert(master_password.length == 4);
        assert(theCalculatedMVR.length == 2);

        // Chars are compared by exact value, so both sides must be in the 0..255 range;
        // calculateMVR masks its output for that reason.
        if (master_password[2] == theCalculatedMVR[0] &&
            master_password[3] == theCalculatedMVR[1])
        {
            // MVR matched (the MVR is in the last 2 bytes of the master password)
            return true;
        }
        else
        {
            // MVR did not match
            return false;
        }
    }

    /**
     * This method creates the slave password.  It does this by using the following operations:
     * <ul>
     *     <li>Generate 2 random bytes</li>
     *     <li>Make sure the master password's first 2 bytes do not match these bytes</li>
     *     <li>Calculate a checksum value over the concatenation of the Microlink header, serial number, and master password first 2 bytes
     * </ul>
     *
     * @param aBlob A reference to the parsed device descriptor information
     * @return Returns a character array containing the slave password
     */
    private char[] createSlavePassword(Blob aBlob)
    {
        // Layout is two random bytes followed by two checksum bytes; on any failure the whole
        // array becomes null instead.
        char[] slave_password = new char[4];

        try
        {
            // generate 2 random bytes
            byte spc[] = new byte[2];
            SecureRandom randgen = new SecureRandom();
            // populates bytes of array of random values
            randgen.nextBytes(spc);

            // get master password from Blob
            char[] master_password = aBlob.copyDeviceDescriptorCharArray(theMasterPasswordUsage.getOffset(), theMasterPasswordUsage.getSize());
            // The casts keep only the low 8 bits, so the comparison matches the width of the
            // random bytes.
            byte mpc[] = new byte[2];
            mpc[0] = (byte)master_password[0];
            mpc[1] = (byte)master_password[1];

            // check to ensure slave password random values do not equal the master password
            // in case they do, increment then second byte by 1 to make them not equal
            if (Arrays.equals(spc, mpc))
            {
                // This always makes the pair differ; a byte at 127 wraps to -128, which is still
                // different.
                spc[1]++;
            }

            // create the first 2 bytes of the slave password using the random values
            slave_password[0] = (char) spc[0];
            // Casting a negative byte to char sign-extends, e.g. byte -1 becomes 0xFFFF; the mask
            // brings it back to 0xFF.
            slave_password[0] &= 0x00FF;
            slave_password[1] = (char) spc[1];
            slave_password[1] &= 0x00FF;

            // Get the Microlink header information and calculate the first and second
            // checksum bytes based on this info
            char[] header = aBlob.getMicroLinkHeader();
            byte[] checksum = new byte[2];

            // initialize the checksum accumulator from the header
            checksum[1] = (byte)header[3]; // header index 3
            // Seeding from header[4] and header[3] happens before the loop adds those same chars
            // again. A header shorter than 5 chars throws here and yields a null password.
            checksum[0] = (byte)header[4]; // header index 4

            // read and do checksum of the entire header
            for (int i=0 ; i < header.length ; i++)
            {
                int chksum0 = checksum[0] & 0xFF;
                int chksum1 = checksum[1] & 0xFF;
                // This checksum is modulo 255
                chksum0 = (chksum0 + header[i]) % 0xFF;
                // The modulus is 255, not 256: e.g. 200 + 100 = 300 gives 45. Each step leaves
                // both sums in 0..254.
                chksum1 = (chksum1 + chksum0) % 0xFF;
                checksum[0] = (byte)chksum0;
                checksum[1] = (byte)chksum1;
            }

            // get the serial number bytes from the Blob
            char[] serial_number = aBlob.copyDeviceDescriptorCharArray(theSerialNumberUsage.getOffset(), theSerialNumberUsage.getSize());

            // checksum the serial number bytes
            for (int i=0 ; i<theSerialNumberUsage.getSize() ; i++)
            {
                int serialbyte = serial_number[i] & 0xFF;
                int chksum0 = checksum[0] & 0xFF;
                int chksum1 = checksum[1] & 0xFF;
                // This checksum is modulo 255
                chksum0 = (chksum0 + serialbyte) % 0xFF;
                chksum1 = (chksum1 + chksum0) % 0xFF;
                checksum[0] = (byte)chksum0;
                checksum[1] = (byte)chksum1;
            }

            // read and do checksum of first 2 master password bytes
            for (int i=0 ; i<2 ; i++)
            {
                // Order matters: header, then serial number, then these bytes. calculateMVR
                // repeats the same order over the slave password bytes.
                int mpci = master_password[i] & 0xFF;
                int chksum0 = checksum[0] & 0xFF;
                int chksum1 = checksum[1] & 0xFF;
                // This checksum is modulo 255
                chksum0 = (chksum0 + mpci) % 0xFF;
                chksum1 = (chksum1 + chksum0) % 0xFF;
                checksum[0] = (byte)chksum0;
                checksum[1] = (byte)chksum1;

            }

            // set 3rd and 4th byte checksums
            slave_password[2] = (char) checksum[0];
            // Masked for the same sign-extension reason as the random bytes.
            slave_password[2] &= 0x00FF;
            slave_password[3] = (char) checksum[1];
            slave_password[3] &= 0x00FF;
        }
        catch (Exception e)
        {
            theLogger.error(e.toString());
            // Returning null makes the constructor's MVR step throw, so the MVR stays null too.
            slave_password = null;
        }

        return slave_password;
    }

    /**
     * This method calculates the MVR, used to verify that the slave password read into the authenticator was correct.  It does this by:
     * <ul>
     *     <li>calculating a checksum over the concatenation of the Microlink header, s/n, and 1st & 2nd slave password bytes</li>
     * </ul>
     * @param aSlavePassword The character array containing the slave password
     * @param aBlob A reference to the parsed device descriptor information
     * @return Returns the calculated Message Validation Response (MVR character array)
     */
    private char[] calculateMVR(char [] aSlavePassword, Blob aBlob)
    {
        // Get the Microlink header information and calculate the first and second
        // checksum bytes based on this info
        char[] header = aBlob.getMicroLinkHeader();
        byte[] checksum = new byte[2];
        char[] mvr = new char[2];

        // initialize the checksum accumulator from the header
        checksum[1] = (byte)header[3]; // header index 3
        // The seeding and header loop must stay identical to createSlavePassword.
        checksum[0] = (byte)header[4]; // header index 4

        // read and do checksum of the entire header
        for (int i=0 ; i < header.length ; i++)
        {
            int chksum0 = checksum[0] & 0xFF;
            int chksum1 = checksum[1] & 0xFF;
            // This checksum is modulo 255
            chksum0 = (chksum0 + header[i]) % 0xFF;
            chksum1 = (chksum1 + chksum0) % 0xFF;
            checksum[0] = (byte)chksum0;
            checksum[1] = (byte)chksum1;
        }

        // get the serial number bytes from the Blob
        char[] serial_number = aBlob.copyDeviceDescriptorCharArray(theSerialNumberUsage.getOffset(), theSerialNumberUsage.getSize());

        // checksum the serial number bytes
        for (int i=0 ; i<serial_number.length ; i++)
        {
            int serialbyte = serial_number[i] & 0xFF;
            int chksum0 = checksum[0] & 0xFF;
            int chksum1 = checksum[1] & 0xFF;
            // This checksum is modulo 255
            chksum0 = (chksum0 + serialbyte) % 0xFF;
            chksum1 = (chksum1 + chksum0) % 0xFF;
            checksum[0] = (byte)chksum0;
            checksum[1] = (byte)chksum1;
        }

        // read and do checksum of first 2 slave password bytes
        for (int i=0 ; i<2 ; i++)
        {
            // Only the two random bytes of the slave password enter the MVR; its checksum half
            // does not.
            int spci = aSlavePassword[i] & 0xFF;
            int chksum0 = checksum[0] & 0xFF;
            int chksum1 = checksum[1] & 0xFF;
            // This checksum is modulo 255
            chksum0 = (chksum0 + spci) % 0xFF;
            chksum1 = (chksum1 + chksum0) % 0xFF;
            checksum[0] = (byte)chksum0;
            checksum[1] = (byte)chksum1;

        }

        // set the MVR char array to the checksum bytes
        if (checksum != null)
        {
            // The masks keep values in 0..254, comparable with the descriptor chars in verifyMVR.
            mvr[0] = (char)checksum[0];
            mvr[0] &= 0x00FF;
            mvr[1] = (char)checksum[1];
            mvr[1] &= 0x00FF;
        }
        return mvr;
    }

}
