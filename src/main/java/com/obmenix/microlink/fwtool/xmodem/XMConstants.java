package com.obmenix.microlink.fwtool.xmodem;

public interface XMConstants {

    // ASCII Control characters
    public static final byte CAN = 0x18; // Cancel
    public final static byte SOH = 0x01; // Start of header
    public static final byte STX = 0x02; // Start of header; 1024 byte data
    // block
    public static final byte ETX = 0x03; // End of text
    public static final byte EOT = 0x04; // End of transmission
    public static final byte ENQ = 0x05; // Enquire
    public static final byte ACK = 0x06; // Positive acknowledge
    public final static byte LF = 0x0A; // Line Feed
    public static final byte CR = 0x0D; // Carriage return
    public final static byte NAK = 0x15; // Negative acknowledge
    public static final byte SYN = 0x16; // Synchronous idle
    public static final byte ESC = 0x1B; // Escape
    public static final byte SKP = 0x12; // Directive skip
    public static final byte ONE = 0x31; // 49 decimal values
    public static final byte TWO = 0x32; // 50 decimal values

    // XModem Constants
    public final static int TIMEOUT = -1; // Return value on a recv timeout
    public final static int ERRORMAX = 10;
    public final static int WAITFIRST = 1; // # retries to receive the first
    // packet
    public final static int PACKWAIT = 5; // normal receive timeout (seconds)
    public final static int NAKMAX = 120; // maximum # of nak's to send
    public final static int RETRYMAX = 5;
    public final static int KSWMAX = 5;
    public final static int EOTMAX = 10;

    public final static int SLEEPNUM = 100; // sleep n millisec

    public final static int BBUFSIZ = 1024; // Bulk packet buffer size
    public final static int NAMSIZ = 11;

    public final static byte CTRLZ = 0x1A; // Ctrl_Z file padding

    public final static byte CRCCHR = 67; // Using CRC (Ascii C)
    public final static byte KCHR = 75; // ASCII K
    public final static byte GCHR = 71; // ASCII G
    public final static byte BAD_NAME = 117;

    public final static byte TIPDELAY = 15; // Seconds

    public final static short CREATMODE = 0644; // 420, File creation mode attr

    public final static byte IGNOREFF = -1;

    public static final int DEF_BUFFER_LEN = 1024;
    public static final int kXMODEM_USB_PACKET_LENGTH = 133;
}
