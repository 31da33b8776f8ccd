/*
 * Sends firmware files to a device with XMODEM, over a serial stream pair or, when the
 * AdapterFactory adapter is a USBConnection, through USB packet reads and writes. sendImpl starts
 * a SndTask thread that runs sfile for each FileTransferObject in turn. sfile first calls
 * waitForCommunicationToStart, which watches device output for configured texts and learns
 * checksum or CRC mode; it then sends 128-byte blocks, retrying according to each reply, and
 * closes with EOT. Progress goes to XModemListener objects and to the ConnectToComm observer, and
 * a failure is stored as the transfer exception before transferDone fires. cancel() sends CAN
 * bytes and interrupts the worker threads.
 */
package com.obmenix.microlink.fwtool.xmodem;

import com.obmenix.microlink.fwtool.FWToolApp;
import com.obmenix.microlink.fwtool.common.AdapterFactory;
import com.obmenix.microlink.fwtool.common.FileTransferObject;
import com.obmenix.microlink.fwtool.common.Messages;
import com.obmenix.microlink.fwtool.common.UPSConnection;
import com.obmenix.microlink.fwtool.common.USBConnection;
import com.obmenix.microlink.fwtool.common.UtilType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Vector;

/**
 * Holds the state of one transfer at a time: streams, buffers, mode flags and worker threads are
 * instance fields read and written by both the caller's thread and the SndTask or RcvTask thread,
 * with no synchronization on them.
 */
public class XModemPort implements XModem, XMConstants {
    /**
     * Serial output; when isUSBConnection is true, frames go through write_usb and the up adapter
     * instead.
     */
    private OutputStream m_streamOut;
    /**
     * Serial input polled by zread, zread1 and zread2; over USB those methods read packets from up
     * instead.
     */
    private InputStream m_streamIn;
    /**
     * Threads started by receive() and sendImpl(); cancel() interrupts whichever of them is set.
     */
    private RcvTask reader;
    private SndTask writer;
    /**
     * Open source file of the current sfile call, kept in a field so SndTask's finally block can
     * close it when sfile throws part way through.
     */
    private RandomAccessFile m_fileInput;
    /**
     * Receive-side file that closeOutputFile closes when RcvTask fails.
     */
    private RandomAccessFile m_fileOutput;
    private String m_xModemFileName;
    /**
     * Staging area for one block's data before framing; sendImpl makes sure it holds at least 128
     * bytes, the size of every block sfile builds.
     */
    private byte[] m_txBuffer;
    private byte[] m_rxBuffer;
    private int m_fileSent;
    private int m_fileReceived;
    
    /**
     * Listeners get begin, data and done callbacks on the worker thread that runs the transfer,
     * not on the caller's thread.
     */
    private Vector<XModemListener> m_listeners;

    //
    // XModem input and output characters
    //
    private enum XModemEvent
    {
        /**
         * Control bytes as they arrive in byte 1 of a USB packet; getNextInterrupt turns each into
         * one of these constants, and sfile compares theIntValue against the XMConstants values.
         */
        ACK(0x06),
        CAN(0x18),
        NAK(0x15),
        CRC(0x43),
        EOT(0x04),
        /**
         * TIMEOUT covers both "no packet" and any byte not listed here, so it carries -1, which no
         * byte masked to 0..255 can equal.
         */
        TIMEOUT(-1),
        SKP(0x12);
        
        private int theIntValue = 0;
        private XModemEvent(int anIntValue)
        {
            theIntValue = anIntValue;
        }
        
        /**
         * Linear search over the constants; for example 0x43 gives CRC, while 0x41 matches none
         * and yields TIMEOUT rather than throwing as the String-based valueOf does.
         */
        public static XModemEvent valueOf(int anIntValue)
        {
            for(XModemEvent event : XModemEvent.values())
            {
                if(event.theIntValue == anIntValue)
                {
                    return event;
                }
            }
            
            return XModemEvent.TIMEOUT;
        }
    };
        
    //
    // Variables
    //
    private char m_xmitType = 'b'; // b - Binary, t - text
    /**
     * Set by waitForXMODEMToStart from the receiver's opening character: 'C' selects a two-byte
     * CRC, NAK a one-byte sum. sfile clears it before each handshake.
     */
    private boolean m_crcMode; // 0 - CHKSUM, 1- CRC
    private boolean m_longPack = false;
    /**
     * When true, a CAN reply aborts the send only if a second CAN follows within the short
     * kCAN_TIMEOUT read.
     */
    private boolean m_canCan;
    /**
     * Running total of bytes written, retransmissions included; it is reset when a task thread
     * starts and is reported through notifyTransferData.
     */
    private long m_currentBytes;
    /**
     * Makes cancel() also call close() after interrupting the threads.
     */
    private boolean closeOnCancel = false;
    /**
     * Failure recorded by SndTask or RcvTask; it is cleared when a new task object is constructed,
     * so callers should read it after transferDone.
     */
    private Exception transferException = null;
    /**
     * Receives percentage updates from sfile; only the three-argument constructor sets it.
     */
    private ConnectToComm m_commObject = null;
    /**
     * Adapter chosen when the object is created; field initializers run before the constructor
     * body, so initVars can test its type to set isUSBConnection. Every USB read and write goes
     * through it.
     */
    UPSConnection up = AdapterFactory.getSerialAdapter();
    boolean isUSBConnection = false;
    /**
     * Time of the previous USB packet write, used only to log the gap between writes; zero until
     * the first write.
     */
    private long writeTime = 0;
    
    // Constants

    private static final long kMAX_USB_ENUM_TIME = 60 * 1000;
    
    /**
     * Per-read wait for the EOT acknowledgement over USB.
     */
    private static final long kWAIT_FOR_ACK = 2 * 1000;
    
    /**
     * USB wait for the reply to block 1; later blocks use kPACKET_TIMEOUT.
     */
    private static final long kFIRST_PACKET_TIMEOUT = 15 * 1000;
    
    private static final long kPACKET_TIMEOUT = 101 * 1000;
    
    /**
     * Passed to zread, which counts it in 10 ms polls, so 2000 gives roughly 20 seconds per reply
     * on serial.
     */
    private static final int kREAD_TIMEOUT =  2 * 1000;

    /**
     * zread count of 10 ms polls, about 300 ms, allowed for a second CAN to arrive.
     */
    private static final int kCAN_TIMEOUT = 30;
    
    /**
     * About 2.5 seconds (250 polls of 10 ms) for each EOT reply on serial.
     */
    private static final int kEOT_TIMEOUT = 250;
    
    /**
     * Size of a block's data and of an embedded file header; also the alignment used when a SKP
     * reply makes sfile jump past a file inside the image.
     */
    private static final int kFILEHEADERSIZE = 128;
    
    /**
     * Offset, inside the header at the current block, of the 4-byte size field read on SKP.
     */
    private static final int kFILESIZEPOSITION = 6;
    
    private static final int kFILESIZELENGTH = 4;

    /**
     * Leaves the streams unset; setOutputStream and setInputStream supply them for serial
     * transfers.
     */
    public XModemPort() {
        initVars();
    }

    /**
     * Wires the streams and the progress observer after initVars has reset the counters and
     * detected the adapter type.
     */
    public XModemPort(OutputStream streamOut, InputStream streamIn, ConnectToComm comm) {
        initVars();

        m_streamOut = streamOut;
        m_streamIn = streamIn;
        m_commObject = comm;
    }
    //
    // Setters and Getters
    //

    @Override
    public void setOutputStream(OutputStream stream) {
        m_streamOut = stream;
    }

    @Override
    public OutputStream getOutputStream() {
        return (m_streamOut);
    }

    @Override
    public void setInputStream(InputStream stream) {
        m_streamIn = stream;
    }

    @Override
    public InputStream getInputStream() {
        return (m_streamIn);
    }

    @Override
    public void setTxBuffer(byte buffer[]) {
        m_txBuffer = buffer;
    }

    @Override
    public byte[] getTxBuffer() {
        return (m_txBuffer);
    }

    @Override
    public void setRxBuffer(byte buffer[]) {
        m_rxBuffer = buffer;
    }

    @Override
    public byte[] getRxBuffer() {
        return (m_rxBuffer);
    }

    public int getFileSent() {
        return (m_fileSent);
    }

    public int getFileReceived() {
        return (m_fileReceived);
    }

    /**
     * Only 't' turns on newline expansion in sfile; any other character sends the file bytes
     * unchanged.
     */
    public void setTransferMode(char mode) {
        m_xmitType = mode; // 'b' or 't'

    }

    public char getTransferMode() {
        return (m_xmitType);
    }

    public void setLongPack(boolean flag) {
        m_longPack = flag;
    }

    public boolean getLongPack() {
        return (m_longPack);
    }

    /**
     * sfile resets this to false and the handshake decides it, so a value set here before a send
     * does not survive into the transfer.
     */
    public void setMCRCMode(boolean flag) {
        m_crcMode = flag;
    }

    public boolean getMCRCMode() {
        return (m_crcMode);
    }

    public void setXModemFileName(String fname) {
        m_xModemFileName = fname;
    }

    public String getXModemFileName() {
        return (m_xModemFileName);
    }
    void setTransferException(Exception newValue) {
        this.transferException = newValue;
    }
    
    @Override
    public Exception getTransferException() {
        return this.transferException;
    }
    
    public void setCloseOnCancel(boolean onOff)
    {
        closeOnCancel = onOff;
    }
    
    public boolean getCloseOnCancel()
    {
        return closeOnCancel;
    }
    
    
    //
    // Implement XModem interface
    //
    @Override
    public void close() throws IOException {
        // The streams are left open for USB connections
        if(!isUSBConnection)
        {
            if (m_streamOut != null) {
                m_streamOut.close();
            }
            if (m_streamIn != null) {
                m_streamIn.close();
            }
        }
    }

    /**
     * Wraps one object in an array so the single and batch paths share sendImpl.
     */
    public void send(FileTransferObject aObject) throws IOException {
        FileTransferObject aSendList[] = {aObject};
        sendImpl(aSendList);

    }
    @Override
    public void send(File source) throws IOException {
    }

    @Override
    public void send(String fname) throws IOException {
        send(new File(fname));
    } // end send(String fname)

    public void send(FileTransferObject[] aObjects) throws IOException {
        sendImpl(aObjects);
    }

    @Override
    public void send(File[] sources) throws IOException {
    }

    @Override
    public void send(String[] fnames) throws IOException {
    }
    //
    // Send file(s)
    //

    protected void sendImpl(FileTransferObject[] sources) throws IOException {
        int k;

        // Stream checks apply only to serial, since USB traffic goes through up.
        if(!isUSBConnection)
        {
            if (m_streamOut == null) {
                throw new XMException("Output stream is null");
            }

            if (m_streamIn == null) {
                throw new XMException("Responce stream is null");
            }
        }
        // Buffers shorter than one 128-byte block are replaced with DEF_BUFFER_LEN arrays;
        // caller-set buffers that are large enough are kept.
        if (m_txBuffer == null || m_txBuffer.length < kFILEHEADERSIZE) {
            m_txBuffer = new byte[DEF_BUFFER_LEN];
        }
        if (m_rxBuffer == null || m_rxBuffer.length < kFILEHEADERSIZE) {
            m_rxBuffer = new byte[DEF_BUFFER_LEN]; 
        }

        // Process file transfer in a thread

        for (k = 0; k < sources.length; k++) {
            // Each pass builds a SndTask over the whole array; writer keeps the last one, and only
            // that one is started, sending every entry in order.
            writer = new SndTask(this, sources);
        } // end for
        // Returns at once; completion or failure is reported later through transferDone and
        // getTransferException.
        writer.start();
    } // end sendImpl()

    /**
     * Worker that performs the send on its own thread, so the caller is not held up by the
     * device's long waits.
     */
    class SndTask extends Thread {
        private FileTransferObject[] m_sources;

        private XModemPort xmp = null;
        SndTask(XModemPort thisXMP, FileTransferObject[] sources) {
            m_sources = sources;
            this.xmp  = thisXMP; 
            // Clearing the exception here, before start(), lets the caller tell this run's failure
            // apart from an earlier one.
            this.xmp.setTransferException(null);
        } // end SndTask()

        @Override
        public void run() 
        {
            FWToolApp.theLogger.debugMsg("XModemPort SndTask is running");
            // Resetting here makes the byte count passed to transferData start from zero for each
            // batch.
            m_currentBytes = 0;
            try {
                // Send file(s)
                for (int k = 0; k < m_sources.length; k++) {
                    // A throw from any sfile call ends the batch; the remaining entries are not
                    // attempted.
                    sfile(m_sources[k]);
                    // Short pause before the next sfile starts waiting for the device.
                    Thread.sleep(100);
                } // end for
             } catch (Exception ex) {
                FWToolApp.theLogger.debugMsg("SndTask: " + ex);
                ex.printStackTrace();
                // An interrupt from cancel() during a serial poll arrives here as an IOException,
                // so a cancelled send normally ends with a stored exception.
                this.xmp.setTransferException(ex);
            } finally {
                try {
                    // Closes the file sfile left open when it threw; after a normal finish sfile
                    // has already closed it, and closing a RandomAccessFile a second time has no
                    // effect.
                    if (m_fileInput != null) {
                        m_fileInput.close();
                    } // end if
                    m_fileInput = null;
                } catch (Exception ee) {
                } // end try
            } // finally
            // Called on success and failure alike, after any exception has been stored.
            notifyTransferDone();
        } 
    } // end class SndTask

    //
    // Send a file
    //
    protected void sfile(FileTransferObject fileSend) throws IOException 
    {
        int checksum;
        int k;
        int c;
        int bufctr;
        // Frame buffer: 3 header bytes, 128 data bytes and 1 or 2 check bytes, so 132 or 133 of
        // its bytes are used.
        byte b1[] = new byte[1030];
        RandomAccessFile inFile = null;
        int sectnum, attempts;
        boolean nlflag, sendfin, closeout, tmode, filepack;
        int bbufcnt, bufsize, sendresp;
        // Estimated block count, used only for the progress percentage.
        long expsect = 0;
        long sentsect;
        long start;
        // When true, one EOT is sent but no acknowledgement is awaited or retried.
        boolean doNotSendEOT = false;
        //
        // Send named file
        //
        filepack = false;
        // Cleared so that the mode comes only from this file's handshake in waitForXMODEMToStart.
        m_crcMode = false;
        closeout = false;
        // Text mode expands each LF to CR LF in the block data below.
        tmode = (m_xmitType == 't') ? true : false;
        //
        // Get the file name and open the file
        //
        if (fileSend.getFileToTransfer()== null) {
            // Missing file: four CAN bytes tell the receiver to abort before the exception ends
            // this send.
            sendbyte(CAN);
            sendbyte(CAN);
            sendbyte(CAN);
            sendbyte(CAN);
            throw new XMException("NULL file name in send");
        }

        if (!closeout) {
            FWToolApp.theLogger.debugMsg("XMODEM Send Function");

            try {
                // Opened read-only; the pointer advances with each read and is moved only by a SKP
                // reply.
                inFile = new RandomAccessFile(fileSend.getFileToTransfer(), "r");
                m_fileInput = inFile; // closed by SndTask when the send ends early
            } catch (Exception ex) {
                // Open failure cancels the receiver with three CAN bytes before throwing.
                sendbyte(CAN);
                sendbyte(CAN);
                sendbyte(CAN);
                throw new XMException("Can't open file " + fileSend.getFileToTransfer().getName());
            } //end catch
            // A file whose name contains this text skips the wait for the EOT acknowledgement
            // further down.
            if(fileSend.getFileToTransfer().getName().contains("UBL7_2.enc"))
            {
                doNotSendEOT = true;
            }
            else
            {
                doNotSendEOT =  false;
            }
            
            // Example: a 300-byte file gives 300/128 + 1 = 3, so blocks 1, 2 and 3 report 33, 66
            // and 100 percent.
            expsect = (fileSend.getFileToTransfer().length()/128) + 1;
            FWToolApp.theLogger.debugMsg("Expected sectors to be sent:" + expsect);
            // Listeners hear the name and byte length before the handshake starts.
            notifyTransferBegin(fileSend.getFileToTransfer().getName(), fileSend.getFileToTransfer().length());
        } else {
            FWToolApp.theLogger.debugMsg("XMODEM Send Function");
            FWToolApp.theLogger.debugMsg("Closing down Batch Transmission");
        } // end if
        // Every block sfile builds carries 128 data bytes, so sectdisp below always prints a
        // single block number.
        bufsize = 128;
        nlflag = false;
        sendfin = false;
        attempts = 0;
        
        // The handshake sets m_crcMode or throws ConnectionException; its boolean result is not
        // checked, so a false return still leads into the block loop.
        waitForCommunicationToStart(fileSend);

        // Block numbers start at 1 and go out modulo 256 through the byte casts below.
        sectnum = 1;
        attempts = 0;
        sentsect = 0;
        start = System.currentTimeMillis();
        int skipCounter = 0;
        do {
            // Position of this block's first byte, kept so a SKP reply can read the embedded
            // header that starts here.
            long currentPos = inFile.getFilePointer();
            if (sectnum > 0) {
            	FWToolApp.theLogger.infoMsg("notifying the progress");
                // Percent of expsect for the block about to go out; for example block 2 of 3 gives
                // 66.
                m_commObject.notifyObservers((int) (((sectnum * 1.0) / (expsect *1.0)) * 100), "% File Data Sent");

                if(sectnum % 50 == 0)
                {
                    FWToolApp.theLogger.debugMsg(((int) (((sectnum * 1.0) / (expsect *1.0)) * 100)) + "% File data sent. " + "Current Sector number " + sectnum + " " + 
                                                 "Bytes sent: " +  m_currentBytes );
                }
                
                // Fills exactly bufsize bytes, taken from the nlflag carry-over, from file data,
                // or from CTRLZ padding once the file has ended.
                for (bufctr = 0; bufctr < bufsize; ) {
                    // Completes a CR LF split across blocks: when CR took the last slot of the
                    // previous block, the LF opens this one.
                    if (nlflag) {
                        m_txBuffer[bufctr++] = '\n';
                        nlflag = false;
                        continue;
                    } // end if

                    c = inFile.read();
                    if (c != -1) {
                        // Example: an LF read at index 127 writes CR into slot 127 and sets
                        // nlflag, so the LF moves to the next block.
                        if (tmode && (c == '\n')) {
                            m_txBuffer[bufctr++] = '\r';
                            if (bufctr < bufsize) {
                                m_txBuffer[bufctr++] = '\n';
                            } else {
                                nlflag = true;
                            } // end if
                        } else {
                            m_txBuffer[bufctr++] = (byte) c;
                        } // end if
                        FWToolApp.theLogger.infoMsg(" " + UtilType.convertToHexString((byte)c));
                    } else {
                        // After end of file every further read also returns -1, so the loop keeps
                        // padding until the block is full; for example 44 remaining bytes give 44
                        // data bytes and 84 CTRLZ.
                        sendfin = true;
                        // End of file exactly on a block boundary: there is nothing to send, so
                        // the outer loop stops without an empty block and EOT follows.
                        if (bufctr == 0) {
                            break;
                        } // end if
                        // Pad the last sector with EOF characters
                        m_txBuffer[bufctr++] = CTRLZ;
                    } // end if
                } // end for
                if (bufctr == 0) {
                    break;
                } // end if
            } // end if
            //
            // Build block to transmit
            //
            bbufcnt = 0;
            // Header: SOH, the block number, and its ones' complement; block 1 gives 0x01 and
            // 0xFE, and block 256 wraps to 0x00 and 0xFF.
            b1[bbufcnt++] = SOH;
            b1[bbufcnt++] = (byte) sectnum;
            b1[bbufcnt++] = (byte) ~sectnum;
            checksum = 0;

            for (bufctr = 0; bufctr < bufsize; bufctr++) {
                b1[bbufcnt++] = m_txBuffer[bufctr];
                // CRC accumulates through CRCCalc.updateCRC over the 128 data bytes only, not over
                // the header.
                if (m_crcMode == true) { //CRC Mode
                    checksum = CRCCalc.updateCRC(m_txBuffer[bufctr], checksum);
                } else {
                    // Sum modulo 256; the mask makes signed bytes add correctly, e.g. 0x80 then
                    // 0x90 give 0x80 and then 0x10, the low byte of 0x110.
                    checksum = ((checksum + m_txBuffer[bufctr]) & 0xff);
                } // end if
            } // end for
            if (m_crcMode == true) {
                checksum &= 0xffff;
                // The CRC goes out high byte first, then low byte.
                b1[bbufcnt++] = (byte) ((checksum >> 8) & 0xff);
                b1[bbufcnt++] = (byte) (checksum & 0xff);
            } else {
                b1[bbufcnt++] = (byte) checksum;
            } // end if

            //
            // Send the built block
            //
            attempts = 0;
            // Seeding with ACK makes the first pass write the block.
            sendresp = ACK;
            int nakCounter = 0;
            do {
                    // A TIMEOUT left by the previous pass skips the rewrite and only waits again,
                    // while NAK, 'C' and CAN lead to a resend of the same frame.
                    if (sendresp != TIMEOUT) {
                        if(!isUSBConnection)
                        {
                            m_streamOut.write(b1, 0, bbufcnt);
                            m_streamOut.flush();
                        }
                        else
                        {
                        	// USB writes pass the block number for logging; a failed write is only
                        	// logged, so the reply wait that follows decides what happens next.
                        	write_usb(b1, 0, bbufcnt, sectnum);
                        }
                        // Counted on every write, so retries push the total above the file size.
                        m_currentBytes += bbufcnt;
                        notifyTransferData(m_currentBytes);
                        // sentsect is the block number minus one; sectdisp adds the 1 back for log
                        // messages.
                        sentsect = sectnum - 1;
                    } // end if
                    
                    // attempts counts passes, whether or not a write happened; ten passes end the
                    // block.
                    ++attempts;
                    
                    //
                    // Wait for response
                    //
                    if(isUSBConnection)
                    {
                        // The first packet gets a shorter timeout
                        if(sectnum < 2)
                        {
                            // Block 1 waits up to 15 s for its reply, later blocks up to 101 s.
                            sendresp = getNextInterrupt(kFIRST_PACKET_TIMEOUT).theIntValue;
                            }
                        else
                        {
                            sendresp = getNextInterrupt(kPACKET_TIMEOUT).theIntValue;
                            }
                        
                        // Up to 10 consecutive NAKs are treated as ACK over USB
                        if ((sendresp == XModemEvent.NAK.theIntValue) && (nakCounter < 10))
                        {
                            // nakCounter starts at zero for each block and the first NAK becomes
                            // ACK, which ends this loop, so over USB a NAK moves on to the next
                            // block instead of resending.
                            ++nakCounter;
                            sendresp = ACK; 
                            }
                        else
                        {
                            nakCounter = 0;
                        }
                    }
                    else
                    {
                        // Serial replies come one byte at a time through zread, about 20 s per
                        // pass.
                        sendresp = zread(kREAD_TIMEOUT);
                    }
                   
                    //
                    // Record the response in the debug log
                    //
                    switch (sendresp) {
                    // continue jumps to the loop condition; ACK leaves the loop and the next block
                    // is built.
                    case ACK:
                        continue;

                    case CRCCHR: // 'C'
                        FWToolApp.theLogger.debugMsg("UPS sent CRC on sector " + sectdisp(sentsect, bufsize, 1));
                        continue;

                    case NAK:
                        FWToolApp.theLogger.debugMsg("UPS sent NAK on sector " + sectdisp(sentsect, bufsize, 1));
                        continue;

                    case CAN:
                        if (m_canCan == true) {
                            // With m_canCan, a second CAN within about 300 ms aborts the send; a
                            // lone CAN, or one followed by another byte that zread consumes, leads
                            // to a resend.
                            if (zread(kCAN_TIMEOUT) == CAN) {
                                throw new XMException("Send Canceled by CAN-CAN");
                            } // end if
                            continue;
                        } else {
                            FWToolApp.theLogger.debugMsg("UPS sent CAN on sector" + sectdisp(sentsect, bufsize, 1));
                            continue;
                        } // end if

                    // Leaves sendresp at TIMEOUT, so the next pass waits without resending.
                    case TIMEOUT:
                        FWToolApp.theLogger.debugMsg("UPS Timed-out on sector " + sectdisp(sentsect, bufsize, 1));
                        continue;
                    // SKP ends the loop like ACK, but first moves the file pointer past the
                    // embedded file the receiver declined; the block number still advances.
                    case SKP:
                	//To skip the unused file
                	FWToolApp.theLogger.infoMsg("UPS skipped file contained in " + fileSend.getFileToTransfer().getName());
                	FWToolApp.theLogger.debugMsg("Skipped file's header started at position: " + currentPos);
                	// Read the skipped file's size from its header and move on to the
                	// next 128 byte boundary after its header and data
                	byte rawFileSizeBytes[] = new byte[4];
                	int rawFileSizeBytesCounter = 0;
                	
                	// Reads the 4 size bytes one at a time, from offsets 6 to 9 of the header at
                	// currentPos.
                	for(long filePointerPos = currentPos + kFILESIZEPOSITION; filePointerPos < currentPos + kFILESIZEPOSITION + kFILESIZELENGTH; filePointerPos++)
                	{
                		inFile.seek(filePointerPos);
                		int readByte = inFile.read();
                		rawFileSizeBytes[rawFileSizeBytesCounter++] = (byte)readByte;
                	}
                	long actualFileSize = UtilType.unsignedBytesToInt(rawFileSizeBytes);
                	// Rounds header plus data up to a 128-byte boundary: currentPos 256 with size
                	// 300 gives (256 + 128 + 300 + 127) & ~127 = 811 & ~127 = 768.
                	long newFilePointerPos = (currentPos + (kFILEHEADERSIZE + actualFileSize + (kFILEHEADERSIZE -1))) & ~(kFILEHEADERSIZE -1);
            		inFile.seek(newFilePointerPos);
            		skipCounter++;
                        continue;
                        
                    default:
                        FWToolApp.theLogger.debugMsg("UPS sent unexpected Response " + sendresp +
                                                     " on sector " +
                                                     sectdisp(sentsect, bufsize, 1));
                        // Unknown replies are treated as a timeout, so the next pass waits again
                        // rather than rewriting the block.
                        sendresp = TIMEOUT;
                        continue;
                    } // end switch

            } while ((sendresp != ACK)  && (sendresp != SKP) && (attempts < 10));
            //
            // Send next sector
            //

            ++sectnum;
            if (filepack == false) {

                filepack = false;

            } // end if

        } while ((sendfin == false) && (attempts < 10));

        // Ten passes on one block end the whole file: five CAN bytes, then an exception that
        // SndTask stores.
        if (attempts >= 10) {
            for (k = 0; k < 5; ++k) {
                sendbyte(CAN);
            } // end for
            throw new XMException("Cancelling the file transfer as attempts exceeded the max limit");
        } // end if

        // Sent after every completed data phase, including files for which doNotSendEOT is set.
        sendbyte(EOT);
        FWToolApp.theLogger.debugMsg("EOT sent");

        if (doNotSendEOT == false) 
        {
            attempts = 0;
            // Over USB each wait is 2 s, on serial about 2.5 s; up to ten more EOTs follow, so at
            // most eleven are sent.
            int readChar = isUSBConnection ? getNextInterrupt(kWAIT_FOR_ACK).theIntValue : zread(kEOT_TIMEOUT);
            // Post-increment makes the retry log start from the second resend.
            while ((readChar != ACK) && (attempts++ < 10)) {
                if (attempts > 1) {
                    FWToolApp.theLogger.debugMsg("EOT not ACKed by UPS, try " + attempts);
                } // end if

                sendbyte(EOT);
                readChar = isUSBConnection ? getNextInterrupt(kWAIT_FOR_ACK).theIntValue : zread(kEOT_TIMEOUT);
            } // end while
        
            // No ACK after the retries: the file is closed here because this path throws before
            // the normal close below.
            if (readChar != ACK) {
                inFile.close();
                throw new XMException("UPS Is Not Responding on Completion");
            } // end if
        } // end if
        
        inFile.close();
        
        // For device id 11, file 1: pause 4 s after completion, then send the byte '2' to the
        // device.
        if (fileSend.getUpsID() == 11 && fileSend.getFileNumber() == 1) {
            try {
                Thread.sleep(4000);
            } catch (InterruptedException ex) {

            } // end try
            sendbyte((byte) '2');

        }
        
        // Measured from the first block, so the handshake wait is not included.
        long delta = System.currentTimeMillis() - start;

        FWToolApp.theLogger.debugMsg("File Send Complete Time=" + delta + " ms");
        FWToolApp.theLogger.debugMsg("Number of file parts skipped by UPS: " + skipCounter);

    } // end sfile()

    /**
     * Writes one frame through USBConnection.writeXmodemPacket; nothing is written when up is not
     * a USBConnection or len exceeds kXMODEM_USB_PACKET_LENGTH, and no error is raised in either
     * case.
     */
    private void write_usb(byte[] b, int off, int len, int aPacketNum) throws IOException {
        
        if(up instanceof USBConnection)
        {            
            //Packet size is limited to 133 bytes
            if(len <= kXMODEM_USB_PACKET_LENGTH)
            {
                // The first write therefore logs a gap of 0 ms.
                if(writeTime == 0)
                {
                    writeTime = System.currentTimeMillis();
                }
                
                long oldTime = writeTime;
                writeTime = System.currentTimeMillis();
                long lapsed = writeTime - oldTime;
                
                FWToolApp.theLogger.infoMsg("Writing XMODEM packet: " + aPacketNum + " lapsed:" + lapsed);
                
                // Copying through the stream yields an array of exactly len bytes, e.g. 133 for a
                // CRC frame or 1 for sendbyte.
                ByteArrayOutputStream xmodem_packet = new ByteArrayOutputStream(kXMODEM_USB_PACKET_LENGTH);
                xmodem_packet.write(b, 0, len);
                
                if(((USBConnection)up).writeXmodemPacket(xmodem_packet.toByteArray(), aPacketNum) == false)
                {
                    FWToolApp.theLogger.debugMsg("Write of XMODEM packet FAILED");
                }
            }
        }
    }
    
    /**
     * Method to wait for EVB/UPS to send XMODEM related start of transmission byte to either send
     * the next file or the current file
     */
    private boolean waitForCommunicationToStart(FileTransferObject fileSend) throws IOException 
    {
        // A result is returned only for plain handshake waits; every other outcome is a
        // ConnectionException whose message and number tell the caller the next step, e.g. 2 when
        // the not-to-wait text appears.
        boolean comstatusConnected = false;
            // Non-special files, and special files for ids other than 11 and 14, go straight to
            // waitForXMODEMToStart.
            if (fileSend.isSpecial()) {
                if (fileSend.getUpsID() == 11) {
                    if (fileSend.getFileNumber() == 1) {
	                	// Repeats while the baud rate is -1 or -2; any other value breaks out to
	                	// the branches below.
	                	while(true) {
	                		// Watch mode -1: look for the wanted text or the alternative text in
	                		// device output for up to 5 minutes, stopping early when up.blockinput
	                		// is set.
	                		if(fileSend.getBaudRate() == -1) {
	        							long start = 0;
	        							start = System.currentTimeMillis();
	        							// inBuf is a sliding window the size of getBytesTowait;
	        							// notToWaitBuf is filled by index with the first
	        							// characters read.
	        							Buffer inBuf = new Buffer(fileSend.getBytesTowait().length);
	        							Buffer notToWaitBuf = new Buffer(fileSend.getBytesNotToWait().length);
	        			
	        							// Buffer.length is capacity minus one, so offset is the
	        							// difference in capacities, e.g. 8 and 5 give 3.
	        							int offset = notToWaitBuf.length - inBuf.length;
	        			
	        							char c;
	        							for (int i = 0; i < notToWaitBuf.getlength(); i++) {
	        								c = zread2(100);
	        								notToWaitBuf.addInt(c, i);
	        								if (i < inBuf.length) {
	        									inBuf.addInt(c);
	        								} else {
	        									inBuf.addInt(c);
	        									if (inBuf.checkArrayFound(fileSend.getBytesTowait())) {
	        										FWToolApp.theLogger.debugMsg("Found the bytes matching ");
	        										try {
	        											Thread.sleep(2000);
	        										} catch (InterruptedException pIE) {
	        											FWToolApp.theLogger.errorMsg("Exception while sleeping" + pIE.getMessage());
	        										}
	        										// A match here is reported as exception code 1,
	        										// after a 2 s pause, rather than as a return value.
	        										throw new ConnectionException("Send file number one", 1);
	        									}
	        								}
	        			
	        							}
	        							// Priming ended without the wanted text; the alternative
	        							// text among the first characters gives code 2.
	        							if (notToWaitBuf.checkArrayFound(fileSend.getBytesNotToWait())) {
	        								FWToolApp.theLogger.debugMsg("Found the bytes matching not to wait for ");
	        								throw new ConnectionException("Send file number two", 2);
	        							} else {
	        			
	        								// Reading goes on while offset is positive or the
	        								// window does not match; while offset lasts,
	        								// characters go through the indexed addInt and success
	        								// cannot be reported.
	        								if (offset > 0 || (!inBuf.checkArrayFound(fileSend.getBytesTowait()))) {
	        									int counter = notToWaitBuf.length;
	        			
	        									// Each pass reads one character with a 100 ms limit
	        									// and slides notToWaitBuf.
	        									while (!((System.currentTimeMillis() - start) >= 300000) && !up.blockinput) {
	        										c = zread2(100);
	        										if (offset > 0) {
	        											inBuf.addInt(c, counter++);
	        											offset--;
	        										} else {
	        											inBuf.addInt(c);
	        										}
	        										notToWaitBuf.addInt(c);
	        			
	        										if (offset > 0 || (!inBuf.checkArrayFound(fileSend.getBytesTowait()))) {
	        			
	        											if (notToWaitBuf.checkArrayFound(fileSend.getBytesNotToWait())) {
	        												throw new ConnectionException("Send file number two", 2);
	        											}
	        										} else {
	        											throw new ConnectionException("Send file number one", 1);
	        										}
	        			
	        									}
	        			
	        									// Five minutes without either text gives code 14.
	        									throw new ConnectionException("TimeOut occurred", 14);
	        								} else {
	        									// Restarts the while(true) loop with fresh buffers.
	        									continue;
	        								}
	        			
	        							}
	                		}else if(fileSend.getBaudRate() == -2 ) {
	                				long start = 0;
	                				start = System.currentTimeMillis();
	                				Buffer inBuf = new Buffer(fileSend.getBytesTowait().length);
	                				Buffer notToWaitBuf = new Buffer(fileSend.getBytesNotToWait().length);

	                				int offset = notToWaitBuf.length - inBuf.length;
	                				char c;
	            							for (int i = 0; i < notToWaitBuf.getlength(); i++) {
	            								c = zread2(100);
	            								notToWaitBuf.addInt(c, i);
	            								if (i < inBuf.length) {
	            									inBuf.addInt(c);
	            								} else {
	            									inBuf.addInt(c);
	            									if (inBuf.checkArrayFound(fileSend.getBytesTowait())) {
	            										FWToolApp.theLogger.debugMsg("Found the bytes matching ");
	            										throw new ConnectionException("Send file number one", 1);
	            									}
	            								}

	            							}
	            							if (notToWaitBuf.checkArrayFound(fileSend.getBytesNotToWait())) {
	            								FWToolApp.theLogger.debugMsg("Found the bytes matching not to wait for ");
	            								throw new ConnectionException("Send file number two", 2);
	            							} else {
	            								if (offset > 0 || (!inBuf.checkArrayFound(fileSend.getBytesTowait()))) {
	            									int counter = notToWaitBuf.length;

	            									while (!((System.currentTimeMillis() - start) >= 15000)) {
	            										c = zread2(100);
	            										if (offset > 0) {
	            											inBuf.addInt(c, counter++);
	            											offset--;
	            										} else {
	            											inBuf.addInt(c);
	            										}
	            										notToWaitBuf.addInt(c);
	            										if (offset > 0 || (!inBuf.checkArrayFound(fileSend.getBytesTowait()))) {

	            											if (notToWaitBuf.checkArrayFound(fileSend.getBytesNotToWait())) {
	            												throw new ConnectionException("Send file number two", 2);
	            											}
	            										} else {
	            											throw new ConnectionException("Send file number one", 1);
	            										}
	            									}
	            									throw new ConnectionException("TimeOut occurred", 14);
	            								} else {
	            									continue;
	            								}
	            							}
	                		} else {
	                			break;
	                		}
	                	}

	                		// Mode -3: any byte within 10 s means the device is talking; codes 5
	                		// and 6 report yes and no.
	                		if(fileSend.getBaudRate() == -3)
		                	{
		                		FWToolApp.theLogger.debugMsg("Waiting for connection detection to find A.C is connected");
		                		comstatusConnected = waitForUPSCommunicationToStart(10000);
		                		if(comstatusConnected)
		                		{
		                			throw new ConnectionException("go to step 17", 5);
		                		}
		                		else
		                		{
		                			throw new ConnectionException("go back to step 15", 6);
		                		}
		                	}
	                		else if (fileSend.getBaudRate() == 9600) {
	                			// Baud 9600: the XMODEM handshake itself is the test, reported as
	                			// code 5 on success or 6 on failure.
	                			comstatusConnected = waitForXMODEMToStart();
	                			if (comstatusConnected) {
	                				throw new ConnectionException("go to step 18", 5);
	                			} else {
	                				throw new ConnectionException("go back to step 4", 6);
	                			}

	                		} else {

	                			// Other baud rates: wait up to 30 s for the wanted text; on a
	                			// match, pause 2 s, send '1' and run the handshake, returning its
	                			// result.
	                			long start = 0;
	                			start = System.currentTimeMillis();
	                			if (fileSend.getBytesTowait() != null) {

	                				Buffer inBuf = new Buffer(fileSend.getBytesTowait().length);
	                				Buffer notToWaitBuf = new Buffer(fileSend.getBytesNotToWait().length);

	                				int offset = notToWaitBuf.length - inBuf.length;
	                				boolean found = false;
	                				char c;
	                				for (int i = 0; i < notToWaitBuf.getlength(); i++) {
	                					c = zread2(100);
	                					notToWaitBuf.addInt(c, i);
	                					if (i < inBuf.length) {
	                						inBuf.addInt(c);
	                					} else {
	                						inBuf.addInt(c);
	                						if (inBuf.checkArrayFound(fileSend.getBytesTowait())) {
	                							FWToolApp.theLogger.debugMsg("Found Special String Match");
	                							try {
	                								Thread.sleep(2000);
	                							} catch (InterruptedException pIE) {
	                								FWToolApp.theLogger.errorMsg("Exception while sleeping" + pIE.getMessage());
	                							}
	                							// The byte '1' goes to the device before waiting for
	                							// its XMODEM start character.
	                							sendbyte((byte) '1');
	                							comstatusConnected = waitForXMODEMToStart();
	                							found = true;
	                							break;
	                						}
	                					}

	                				}
	                				if (found) {
	                					return comstatusConnected;
	                				}
	                				// Alternative text seen while priming: code 2 after a 2 s
	                				// pause.
	                				if (notToWaitBuf.checkArrayFound(fileSend.getBytesNotToWait())) {
	                					FWToolApp.theLogger.debugMsg("Found the bytes matching not to wait for ");

	                					try {
	                						Thread.sleep(2000);
	                					} catch (InterruptedException pIE) {
	                						FWToolApp.theLogger.errorMsg("Exception while sleeping" + pIE.getMessage());
	                					}
	                					throw new ConnectionException("Send file number two", 2);

	                				} else {
	                					if (offset > 0 || (!inBuf.checkArrayFound(fileSend.getBytesTowait()))) {
	                						int counter = notToWaitBuf.length;

	                						while (!((System.currentTimeMillis() - start) >= 30000)) {
	                							c = zread2(100);
	                							if (offset > 0) {
	                								inBuf.addInt(c, counter++);
	                								offset--;
	                							} else {
	                								inBuf.addInt(c);
	                							}
	                							notToWaitBuf.addInt(c);
	                							if (offset > 0 || (!inBuf.checkArrayFound(fileSend.getBytesTowait()))) {

	                								if (notToWaitBuf.checkArrayFound(fileSend.getBytesNotToWait())) {
	                									try {
	                										Thread.sleep(2000);
	                									} catch (InterruptedException pIE) {
	                										FWToolApp.theLogger.errorMsg("Exception while sleeping" + pIE.getMessage());
	                									}
	                									throw new ConnectionException("Send file number two", 2);
	                								}
	                							} else {
	                								try {
	                									Thread.sleep(2000);
	                								} catch (InterruptedException pIE) {
	                									FWToolApp.theLogger.errorMsg("Exception while sleeping" + pIE.getMessage());
	                								}
	                								FWToolApp.theLogger.debugMsg("Launch Special Cadillac Bootloader");
	                								sendbyte((byte) '1');
	                								comstatusConnected = waitForXMODEMToStart();
	                								return comstatusConnected;
	                							}
	                						}
	                						// 30 s with neither text gives code 3.
	                						throw new ConnectionException("Check the alternate setting", 3);
	                					} else {
	                						// Window already matched with no offset: the same 2 s
	                						// pause, '1' and handshake.
	                						try {
	                							Thread.sleep(2000);
	                						} catch (InterruptedException pIE) {
	                							FWToolApp.theLogger.errorMsg("Exception while sleeping" + pIE.getMessage());
	                						}
	                						FWToolApp.theLogger.debugMsg("Launch Special Cadillac Bootloader");
	                						sendbyte((byte) '1');
	                						comstatusConnected = waitForXMODEMToStart();
	                					}
	                				}

	                			} else {

	                				// No wanted text configured: send '1' and wait for the
	                				// handshake at once.
	                				FWToolApp.theLogger.debugMsg("Launch Special Cadillac Bootloader");
	                				sendbyte((byte) '1');
	                				comstatusConnected = waitForXMODEMToStart();
	                			}
	                		}
	        			
	                } else if (fileSend.getFileNumber() == 2) {
	                	// File 2 of id 11: the wanted text leads to the handshake after 2 s
	                	// without sending '1'; the alternative text, or 30 s of neither, gives
	                	// code 4.
	                	long start = 0;
	        			start = System.currentTimeMillis();
	        			if (fileSend.getBytesTowait() != null) {
	        				Buffer inBuf = new Buffer(fileSend.getBytesTowait().length);
	        				Buffer notToWaitBuf = new Buffer(fileSend.getBytesNotToWait().length);
	        			
	        				int offset = notToWaitBuf.length - inBuf.length;
	        				boolean found = false;
	                        char c;
	        				for (int i = 0; i < notToWaitBuf.getlength(); i++) {
	        					c = zread2(100);
	        					notToWaitBuf.addInt(c, i);
	        					if (i < inBuf.length) {
	        						inBuf.addInt(c);
	        					} else {
	        						inBuf.addInt(c);
	        						if (inBuf.checkArrayFound(fileSend.getBytesTowait())) {
	        							FWToolApp.theLogger.debugMsg("Found the bytes matching ");
	        							try {
	        								Thread.sleep(2000);
	        							} catch (InterruptedException pIE) {
	        								FWToolApp.theLogger.errorMsg("Exception while sleeping" + pIE.getMessage());
	        							}
	        							comstatusConnected = waitForXMODEMToStart();
	        							found = true;
	        							break;
	        						}
	        					}
	        				}
	        				if (found == true) {
	        					return comstatusConnected;
	        				}
	        				if (notToWaitBuf.checkArrayFound(fileSend.getBytesNotToWait())) {
	        					throw new ConnectionException("Start the sequence again", 4);
	        				} else {
	        					if (offset > 0 || (!inBuf.checkArrayFound(fileSend.getBytesTowait()))) {
	        			            int counter = notToWaitBuf.length;
	        		                boolean flagtimeout  = false;
	        						while (!((System.currentTimeMillis() - start) >= 30000)) {
	        							c = zread2(100);
	        							if (offset > 0) {
	        								inBuf.addInt(c, counter++);
	        								offset--;
	        							} else {
	        								inBuf.addInt(c);
	        							}
	        							notToWaitBuf.addInt(c);
	        							if (notToWaitBuf.checkArrayFound(fileSend.getBytesNotToWait())) {
	        								FWToolApp.theLogger.debugMsg("Found the bytes matching not to wait for ");
	        								throw new ConnectionException("Start the sequence again", 4);
	        							}else if(offset > 0 || (!inBuf.checkArrayFound(fileSend.getBytesTowait()))){
	        								continue;
	        							}
	        							else
	        							{
	        								FWToolApp.theLogger.debugMsg("Found the bytes matching ");
	        									try {
	        										Thread.sleep(2000);
	        									} catch (InterruptedException pIE) {
	        										FWToolApp.theLogger.errorMsg("Exception while sleeping" + pIE.getMessage());
	        									}
	        									comstatusConnected = waitForXMODEMToStart();
	        									flagtimeout =true;
	        								    break;
	        							}
	        						}
	        						if(flagtimeout)
	        						{
	        							return comstatusConnected;
	        						}
	        				        throw new ConnectionException("Start the sequence again", 4);	
	        						
	        					} else {
	        						try {
	        							Thread.sleep(2000);
	        						} catch (InterruptedException pIE) {
	        							FWToolApp.theLogger.errorMsg("Exception while sleeping" + pIE.getMessage());
	        						}
	        						comstatusConnected = waitForXMODEMToStart();
	        					}
	        				}
	        			} else {
	        				comstatusConnected = waitForXMODEMToStart();
	        			}
	                } else if (fileSend.getFileNumber() == 3) {
	                		// File 3 waits up to 90 s for the handshake; failure is code 1.
	                		comstatusConnected = waitForXMODEMToStart(90000);
	        				if(!comstatusConnected)
	        				{
	        					throw new ConnectionException("Try resending the file again", 1);
	        				}
	                } else if (fileSend.getFileNumber() == 4) {
	                		comstatusConnected = waitForXMODEMToStart();
				}
			} // end if
            else if (fileSend.getUpsID() == 14) {
                // Id 14, files 1 and 2: fill a window by index with the first characters, then
                // slide it for up to 15 s; the handshake runs whether or not the wanted text
                // appeared.
                if (fileSend.getFileNumber() == 1) {
                    if (fileSend.getBytesTowait() != null) {

                        long start = 0;
                        start = System.currentTimeMillis();
                        Buffer inBuf = new Buffer(fileSend.getBytesTowait().length);

                        for (int i = 0; i < inBuf.getlength(); i++) {

                            inBuf.addInt(zread2(100), i);

                        }

                        if (inBuf.checkArrayFound(fileSend.getBytesTowait())) {
                            FWToolApp.theLogger.debugMsg("Found the bytes matching ");

                            comstatusConnected = waitForXMODEMToStart();
                            return comstatusConnected;
                        } else {
                            char c;
                            while (!((System.currentTimeMillis() - start) >= 15000)) {
                                c = zread2(100);
                                inBuf.addInt(c);

                                if (inBuf.checkArrayFound(fileSend.getBytesTowait())) {
                                    FWToolApp.theLogger.debugMsg("Found the bytes matching ");
                                    comstatusConnected = waitForXMODEMToStart();
                                    return comstatusConnected;

                                }
                            }

                            comstatusConnected = waitForXMODEMToStart();
                            return comstatusConnected;
                        }

                    } else {
                        comstatusConnected = waitForXMODEMToStart();
                    }

                } else if (fileSend.getFileNumber() == 2) {
                    if (fileSend.getBytesTowait() != null) {

                        long start = 0;
                        start = System.currentTimeMillis();
                        Buffer inBuf = new Buffer(fileSend.getBytesTowait().length);

                        for (int i = 0; i < inBuf.getlength(); i++) {

                            inBuf.addInt(zread2(100), i);

                        }

                        if (inBuf.checkArrayFound(fileSend.getBytesTowait())) {
                            FWToolApp.theLogger.debugMsg("Found the bytes matching ");

                            comstatusConnected = waitForXMODEMToStart();
                            return comstatusConnected;
                        } else {
                            char c;
                            while (!((System.currentTimeMillis() - start) >= 15000)) {
                                c = zread2(100);
                                inBuf.addInt(c);

                                if (inBuf.checkArrayFound(fileSend.getBytesTowait())) {
                                    FWToolApp.theLogger.debugMsg("Found the bytes matching ");
                                    comstatusConnected = waitForXMODEMToStart();
                                    return comstatusConnected;

                                }
                            }

                            comstatusConnected = waitForXMODEMToStart();
                            return comstatusConnected;
                        }

                    } else {
                        comstatusConnected = waitForXMODEMToStart();
                    }

                } else if (fileSend.getFileNumber() == 3) {

                    // Id 14, file 3 reports the alternative text as code 12; a timeout still falls
                    // through to the handshake.
                    if (fileSend.getBytesNotToWait() != null) {
                        if (fileSend.getBytesTowait() != null) {
                            long start = 0;
                            start = System.currentTimeMillis();
                            Buffer inBuf = new Buffer(fileSend.getBytesTowait().length);
                            Buffer notToWaitBuf = new Buffer(fileSend.getBytesNotToWait().length);

                            int offset = notToWaitBuf.length - inBuf.length;
                            boolean found = false;
                            char c;
                            for (int i = 0; i < notToWaitBuf.getlength(); i++) {
                                c = zread2(100);
                                notToWaitBuf.addInt(c, i);
                                if (i < inBuf.length) {
                                    inBuf.addInt(c);
                                } else {
                                    inBuf.addInt(c);
                                    if (inBuf.checkArrayFound(fileSend.getBytesTowait())) {
                                        FWToolApp.theLogger.debugMsg("Found the bytes matching ");
                                        comstatusConnected = waitForXMODEMToStart();

                                        found = true;
                                        break;
                                    }
                                }

                            }
                            if (found == true) {
                                return comstatusConnected;
                            }
                            if (notToWaitBuf.checkArrayFound(fileSend.getBytesNotToWait())) {
                                FWToolApp.theLogger.debugMsg("Found the bytes matching not to wait for ");

                                throw new ConnectionException("Resend Previous file", 12);

                            } else {
                                if (offset > 0 || (!inBuf.checkArrayFound(fileSend.getBytesTowait()))) {
                                    int counter = notToWaitBuf.length;

                                    while (!((System.currentTimeMillis() - start) >= 15000)) {
                                        c = zread2(100);
                                        if (offset > 0) {
                                            inBuf.addInt(c, counter++);
                                            offset--;
                                        } else {
                                            inBuf.addInt(c);
                                        }
                                        notToWaitBuf.addInt(c);

                                        if (notToWaitBuf.checkArrayFound(fileSend.getBytesNotToWait())) {
                                            FWToolApp.theLogger.debugMsg("Found the bytes matching not to wait for ");

                                            throw new ConnectionException("Resend Previous file", 12);

                                        } else {
                                            if (offset > 0 || (!inBuf.checkArrayFound(fileSend.getBytesTowait()))) {
                                                continue;
                                            } else {
                                                FWToolApp.theLogger.debugMsg("Found the bytes matching ");
                                                comstatusConnected = waitForXMODEMToStart();
                                                return comstatusConnected;
                                            }
                                        }

                                    }
                                    comstatusConnected = waitForXMODEMToStart();
                                    return comstatusConnected;
                                } else {
                                    FWToolApp.theLogger.debugMsg("Found the bytes matching ");
                                    comstatusConnected = waitForXMODEMToStart();
                                }
                            }

                        } else {
                            // Only the alternative text is configured: a 15 s watch for it, then
                            // the handshake.
                            long start = 0;
                            start = System.currentTimeMillis();

                            Buffer inBuf = new Buffer(fileSend.getBytesNotToWait().length);

                            for (int i = 0; i < inBuf.getlength(); i++) {

                                inBuf.addInt(zread2(100), i);

                            }

                            if (inBuf.checkArrayFound(fileSend.getBytesNotToWait())) {
                                FWToolApp.theLogger.debugMsg("Found the bytes matching not to wait for ");

                                throw new ConnectionException("Resend Previous file", 12);
                            } else {
                                char c;
                                while (!((System.currentTimeMillis() - start) >= 15000)) {
                                    c = zread2(100);
                                    inBuf.addInt(c);
                                    if (inBuf.checkArrayFound(fileSend.getBytesNotToWait())) {
                                        FWToolApp.theLogger.debugMsg("Found the bytes matching not to wait for ");

                                        throw new ConnectionException("Resend Previous file", 12);
                                    }

                                }

                                comstatusConnected = waitForXMODEMToStart();
                                return comstatusConnected;

                            }

                        }

                    } else if (fileSend.getBytesTowait() != null) {
                        // Only the wanted text is configured: the same 15 s watch as files 1 and
                        // 2.
                        long start = 0;
                        start = System.currentTimeMillis();
                        Buffer inBuf = new Buffer(fileSend.getBytesTowait().length);

                        for (int i = 0; i < inBuf.getlength(); i++) {

                            inBuf.addInt(zread2(100), i);

                        }

                        if (inBuf.checkArrayFound(fileSend.getBytesTowait())) {
                            FWToolApp.theLogger.debugMsg("Found the bytes matching ");
                            comstatusConnected = waitForXMODEMToStart();
                            return comstatusConnected;
                        } else {
                            char c;
                            while (!((System.currentTimeMillis() - start) >= 15000)) {
                                c = zread2(100);
                                inBuf.addInt(c);

                                if (inBuf.checkArrayFound(fileSend.getBytesTowait())) {
                                    FWToolApp.theLogger.debugMsg("Found the bytes matching ");
                                    comstatusConnected = waitForXMODEMToStart();
                                    return comstatusConnected;

                                }

                            }

                            comstatusConnected = waitForXMODEMToStart();
                            return comstatusConnected;

                        }

                    } else {
                        comstatusConnected = waitForXMODEMToStart();
                    }

                }
            } else {
                    comstatusConnected = waitForXMODEMToStart();
            		}
        	} // end if
        else {
        	comstatusConnected = waitForXMODEMToStart();
        		}
         // Reached with false when id 11 or 14 gets a file number that none of the branches
         // handle.
         return comstatusConnected;
        }
    
    /**
     * Fixed-size character window compared as a whole against a target array.
     */
    private class Buffer {

        char buf[] = new char[33];
        /**
         * Index of the last slot (capacity minus one), where the sliding addInt places each new
         * character.
         */
        int length = 0;

        Buffer(int length) {
            this.length = length - 1;
            buf = new char[length];
        }

        /**
         * Writes at an index; an index outside the array makes the write throw inside the try,
         * which is logged and reported as false.
         */
        boolean addInt(char c, int ind) {
            try {
                if (ind > buf.length && ind < 0) {
                    return false;

                } else {
                    buf[ind] = c;

                    return true;
                }
            } catch (Exception e) {

                FWToolApp.theLogger.errorMsg("addInt(" + c + "," + ind + "Unable to add to to bytes to wait for Buffer");

                return false;
            }

        }

        /**
         * Shifts left one place and stores c last, e.g. "abc" plus 'd' becomes "bcd"; a
         * zero-capacity buffer throws, which is only logged.
         */
        void addInt(char c) {
            try {
                System.arraycopy(buf, 1, buf, 0, buf.length - 1);
                buf[length] = c;
            } catch (Exception e) {
                FWToolApp.theLogger.errorMsg("addInt(" + c + "Unable to add to bytes to wait for Buffer");
            }
        }

        /**
         * True only for the same length and the same characters in order, so a target of another
         * length never matches; both arrays are logged at info level.
         */
        boolean checkArrayFound(char[] toCompare) {
            FWToolApp.theLogger.infoMsg(new String(buf).toString() + "<>" + new String(toCompare).toString());
            return Arrays.equals(buf, toCompare);

        }

        /**
         * Returns the capacity, unlike the length field.
         */
        int getlength() {

            return buf.length;
        }

    }

    /**
     * Waits up to 30 s for two qualifying start characters: the first only arms found_one, and the
     * second sets m_crcMode, NAK meaning checksum and 'C' meaning CRC. Example: 'C' then NAK gives
     * checksum mode.
     */
    private boolean waitForXMODEMToStart() throws IOException {
        FWToolApp.theLogger.debugMsg("Waiting for the xmodem communication");

        boolean comstatusConnected = false;
        int firstchar = 0;

        long start = 0;
        start = System.currentTimeMillis();

        boolean found_one = false;
        do {
            if(isUSBConnection)
            {
                // Over USB each read may wait up to 60 s, so one call can run past the 30 s window
                // before the loop checks the time.
                firstchar = getNextInterrupt(kMAX_USB_ENUM_TIME).theIntValue;

                if (firstchar == -1) {
                    continue;
                }
            }
            else {
                // A byte already waiting is discarded
                if (zread1(10) != -1) {
                    // A character arriving within about 10 ms is thrown away, so only a character
                    // that follows a short quiet spell counts.
                    continue;
                }
                // Then up to about 10 s for the candidate character.
                firstchar = zread1(10000);
                if (firstchar == -1) {
                    continue;
                }
            }
            FWToolApp.theLogger.debugMsg(String.format("waitForXMODEMToStart() - Received: 0x%02x", firstchar));

            // 'C' (CRC mode) or NAK (checksum mode), not followed by further data
            if ((firstchar == CRCCHR || firstchar == NAK) && (isUSBConnection || zread1(100) == -1)) {
                // On serial the character qualifies only if nothing follows within about 100 ms;
                // that check also consumes any byte that does follow.
                if ((firstchar == CRCCHR || firstchar == NAK) && !found_one) {
                    if (!(found_one)) {
                        found_one = true;

                    }

                } else if (firstchar == NAK) {
                    m_crcMode = false;
                    comstatusConnected = true;
                    break;

                }

                else {

                    m_crcMode = true;
                    comstatusConnected = true;
                    break;
                }
            }
        } while (!((System.currentTimeMillis() - start) >= 30000));

        return comstatusConnected;
    }


    /**
     * Same two-character rule with a caller-given limit, used with 90000 for file 3 of id 11;
     * received characters are not logged here.
     */
    private boolean waitForXMODEMToStart(int durationMilli) throws IOException {
        FWToolApp.theLogger.debugMsg("Waiting for the xmodem communication");

        boolean comstatusConnected = false;
        int firstchar = 0;

        long start = 0;
        start = System.currentTimeMillis();
        boolean found_one = false;
        do {
            if(isUSBConnection)
            {
                firstchar = getNextInterrupt(kMAX_USB_ENUM_TIME).theIntValue;

                if (firstchar == -1) {
                    continue;
                }
            } else {
                // A byte already waiting is discarded
                if (zread1(10) != -1) {
                    continue;
                }
                firstchar = zread1(10000);
                if (firstchar == -1) {
                    continue;
                }
            }

            // 'C' (CRC mode) or NAK (checksum mode), not followed by further data
            if ((firstchar == CRCCHR || firstchar == NAK) && (isUSBConnection || zread1(100) == -1)) {
                if ((firstchar == CRCCHR || firstchar == NAK) && !found_one) {
                    if (!(found_one)) {
                        found_one = true;

                    }
                    continue;
                }

                if (firstchar == NAK) {
                    m_crcMode = false;
                    comstatusConnected = true;
                    break;
                } else {
                    m_crcMode = true;
                    comstatusConnected = true;
                    break;
                }
            }
        } while (!((System.currentTimeMillis() - start) >= durationMilli));

        return comstatusConnected;
    }
    
    /**
     * Reports true on the first character of any value within durationMilli, read in 100 ms
     * slices; over USB each read returns at once, so the loop polls packets until one arrives.
     */
    private boolean waitForUPSCommunicationToStart(int durationMilli) throws IOException {
        FWToolApp.theLogger.debugMsg("wait For UPS Communication To Start");

        boolean comstatusConnected = false;
        long start = System.currentTimeMillis();

        while(!((System.currentTimeMillis() - start) >= durationMilli))
        {
            char c = (char) zread1(100);
            
            if(c != (char)-1) 
            {
                comstatusConnected = true;
                break;
            }
        }
        return comstatusConnected;
    }

    //
    // Not implemented for this version
    //
    protected int send_name(String fname) throws IOException {
        return (0);
    }

    //
    // Format sector number for display
    //
    String sectdisp(long recvsectcnt,
                    int bufsize,
                    int plus1) {
        // With plus1 the count is shown 1-based; for a size other than 128 it prints an 8-block
        // range, e.g. sectdisp(15, 1024, 1) gives "9-16", while with 128 it prints just the
        // number.
        String str;

        if (plus1 > 0) {
            ++recvsectcnt;
        } // end if

        if (bufsize != 128) {
            if (recvsectcnt != 0L) {
                str = (recvsectcnt - 7L) + "-" + recvsectcnt;
            } // end if
            else {
                str = Long.toString(recvsectcnt);
            } // end else
        } else {
            str = Long.toString(recvsectcnt);
        } // end else

        return (str);
    } // end sectdisp()
    
    @Override
    public void receive() throws IOException {
        // Defaults to the current working directory.
        receive(new File("."));
    }

    @Override
    public void receive(File dir) throws IOException {
        if(!isUSBConnection)
        {
            if (m_streamIn == null) {
                throw new XMException("Input stream is null");
            }

            if (m_streamOut == null) {
                throw new XMException("Output stream is null");
            }
        }
        // Unlike sendImpl, existing buffers are kept whatever their size.
        if (m_txBuffer == null) {
            m_txBuffer = new byte[DEF_BUFFER_LEN];
        }
        if (m_rxBuffer == null) {
            m_rxBuffer = new byte[DEF_BUFFER_LEN]; 
        }

            // Process file transfer in a thread

            reader = new RcvTask(this, dir);
            reader.start();
    }

    /**
     * Three CAN bytes go out first, then both task threads are interrupted; an interrupted serial
     * poll throws IOException, which ends the task and stores the exception.
     */
    public void cancel() throws IOException {
        if (m_streamOut != null || isUSBConnection) {
            sendbyte(CAN);
            sendbyte(CAN);
            sendbyte(CAN);

            if (reader != null) {
                FWToolApp.theLogger.debugMsg("reader.interrupt()");

                reader.interrupt();
            }

            if (writer != null) {
                writer.interrupt();
            }

            // close() leaves the streams open over USB, so this step only affects serial.
            if (closeOnCancel) {
                close();
            }
        }
    }

    //
    // Receive thread
    //
    class RcvTask extends Thread {
        private File m_dir;
        private XModemPort xmp = null;
        RcvTask(XModemPort thisXMP, File dir) {
            m_dir = dir;
            this.xmp = thisXMP;
            this.xmp.setTransferException(null);
        } // end RcvTask()

        @Override
        public void run() {
            FWToolApp.theLogger.debugMsg("XModemPort RcvTask is running");
            m_currentBytes = 0;

            try {
                // Counted once per task start, not once per file.
                ++m_fileReceived;
                boolean moreToReceive = false;
                do {

                    // Wait for start of next file
                    moreToReceive = rfile(m_dir);
                    // rfile runs again while it returns true, with a 1 s pause between calls; an
                    // interrupt during that pause lands in the catch below.
                    if (moreToReceive) {
                        Thread.sleep(1000);
                    } // end if

                } while (moreToReceive);

            } catch (Exception ex) {
                // Closes a partial output file before recording the failure.
                closeOutputFile();

                FWToolApp.theLogger.debugMsg("RcvTask: " + ex);

                ex.printStackTrace();
                this.xmp.setTransferException(ex);                
            } // end try
            notifyTransferDone();
        } // end run()
    } // end class RcvTask

    //
    // Receive a file
    //
    protected boolean rfile(File dir) throws IOException {
        return true;
    } // end rfile()

    //
    // Read a byte from the remote system
    //
    protected int zread(int timeout) throws IOException {
        // Over USB the timeout is ignored: one packet read, returning -1 when none arrived.
        if (isUSBConnection) {
            return readUSBPacket();
        } // end if

        // Polls every 10 ms and counts timeout in polls, so 250 is about 2.5 s.
        do {
            if (m_streamIn.available() != 0) {
                if (m_streamIn.available() == -1) {
                    return (-1);
                } // end if

                int c = m_streamIn.read();
                // ACK bytes are not logged, leaving log lines only for other replies.
                if (c != ACK)
                    FWToolApp.theLogger.debugMsg("zread: " + c);

                // Masked so a received byte lies in 0..255, apart from the -1 timeout result.
                return (c & 0xff);
            } // end if

            try {
                Thread.sleep(10);
            } catch (InterruptedException ex) {
                // An interruption from cancel() becomes an IOException that unwinds sfile.
                throw new IOException("zread Interrupted");
            } // end try
        } while (--timeout != 0);

        return (-1);
    } // end zread()

    /**
     * Polls every 2 ms and subtracts 2 per poll, so 10000 is about 10 s and 100 about 100 ms.
     */
    protected int zread1(int timeout) throws IOException {
        if (isUSBConnection) {
            return readUSBPacket();
        } // end if

        do {
            if (m_streamIn.available() != 0) {
                int i = m_streamIn.read();
                FWToolApp.theLogger.debugMsg("zread1: " + i);

                return (i & 0xff);
            } // end if

            try {
                Thread.sleep(2);
            } catch (InterruptedException ex) {
                throw new IOException("zread1 Interrupted");
            } // end try

            timeout -= 2;
        } while (timeout != 0);

        return (-1);
    } // end zread1()

    protected char zread2(int timeout) throws IOException {
        if (isUSBConnection) {
            return (char) readUSBPacket();
        } // end if

        do {
            if (m_streamIn.available() != 0) {
                int i = m_streamIn.read();
                FWToolApp.theLogger.debugMsg("zread2: " + i);

                return (char) i;
            } // end if

            try {
                Thread.sleep(2);
            } catch (InterruptedException ex) {
                throw new IOException("zread2 Interrupted");
            } // end try

            timeout -= 2;
        } while (timeout != 0);

        return '\uffff';
    } // end zread2()

    //
    // Send a byte to the remote system
    //
    protected void sendbyte(byte b) throws IOException {
        FWToolApp.theLogger.debugMsg("sendbyte " + b);
        // Over USB a single byte is sent as its own packet, tagged with block number 0.
        if(isUSBConnection)
        {
            write_usb(new byte[]{b}, 0, 1, 0);
        }
        else
        {
            // Serial bytes are written without a flush.
            m_streamOut.write(b);
        }
    } // end sendbyte()

    protected void reallyflush() throws IOException {
        if(!isUSBConnection)
        {
            m_streamOut.flush();
        }
    } // end reallyflush()

    public void addXModemListener(XModemListener list) {
        m_listeners.addElement(list);        
    } // end addXModemListener()

    public void removeXModemListener(XModemListener list) {
        m_listeners.removeElement(list);
    } // end removeXModemListener()

    /**
     * Called on the sending thread from sfile, before the handshake.
     */
    public void notifyTransferBegin(String fname, long size) {
        XModemListener list;

        for (int i = 0; i < m_listeners.size(); ++i) {
            list = m_listeners.elementAt(i);
            list.transferBegin(fname, size);
        } // end for
    } // end notifyTransferBegin()

    /**
     * Called after each block write, retries included, with the running m_currentBytes.
     */
    public void notifyTransferData(long currentBytes) {
    	FWToolApp.theLogger.infoMsg("notifyTransferData");
        XModemListener list;

        for (int i = 0; i < m_listeners.size(); ++i) {
        	FWToolApp.theLogger.infoMsg("-");

            list = m_listeners.elementAt(i);

            list.transferData(currentBytes);
        } // end for
        FWToolApp.theLogger.infoMsg("notifyTransferData DONE");
    } // end notifyTransferData()

    /**
     * Fired once per task run whatever the outcome; listeners check getTransferException to tell
     * failure from success.
     */
    public void notifyTransferDone() {
        for (int i = 0; i < m_listeners.size(); ++i) {
            XModemListener listener = m_listeners.elementAt(i);
            listener.transferDone();
        } // end for
    } // end notifyTransferDone() 

    /**
     * Swallows interrupts, so a cancel() during getNextInterrupt's 5 s pause does not cut it
     * short.
     */
    public synchronized void sleep(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }

    //
    // Init class variables
    //
    protected void initVars() {
        FWToolApp.theLogger.debugMsg(Messages.getString("FWToolApp.AppTitle"));
        m_fileSent = 0;
        m_fileReceived = 0;
        m_listeners = new Vector<XModemListener>();
        // Runs after the field initializers, so up is already set when the USB decision is made.
        isUSBConnection = up instanceof USBConnection;
    } // end initVars()

    /**
     * When no file is open it only logs and leaves the field null; close errors are ignored.
     */
    protected void closeOutputFile() {
        FWToolApp.theLogger.debugMsg("closeOutputFile");
        if (m_fileOutput != null) {
            try {
                m_fileOutput.close();
            } catch (IOException ex) {
            } // end try
        } // end if
        m_fileOutput = null;
    } // end closeOutputFile()

    /**
     * Polls the USB connection for the next XMODEM control byte until a known
     * one is received or the timeout elapses.
     * 
     * @param aTimeOut - The timeout to iterate for.
     * 
     * @return the {@link XModemEvent} received, or TIMEOUT.
     */
    private XModemEvent getNextInterrupt(long aTimeOut)
    {
        // Starts as TIMEOUT, so the loop runs until a listed byte arrives or aTimeOut ms pass; the
        // time is checked only at the top, so a 5 s reinit pause can overrun it.
        XModemEvent result = XModemEvent.TIMEOUT;
        ByteBuffer temp = null;
        int retry_count = 0;
        long start = System.currentTimeMillis();

        while(result == XModemEvent.TIMEOUT && (System.currentTimeMillis() - start) < aTimeOut) 
        {
            FWToolApp.theLogger.infoMsg("getNextInterrupt:" + aTimeOut);
            if(up instanceof USBConnection)
            {
                temp = ((USBConnection)up).readUSBpacket();
            }

            // No packet: for USB retry_count reaches 1 and is reset, otherwise continue is taken;
            // either way the loop simply polls again.
            if(temp == null)
            {
                FWToolApp.theLogger.debugMsg("readUSBpacket() -> null");
                retry_count++;
                result = XModemEvent.TIMEOUT;
                
                if((up instanceof USBConnection == false) || (retry_count < 1))
                {
                    continue;
                }
                else
                {
                    retry_count = 0;
                }
            }
            else
            {
                byte[] data = new byte[temp.capacity()];
                temp.get(data);

                if(data.length > 1)
                {
                    // Byte 1 of the packet carries the control character; a packet shorter than
                    // two bytes is logged and ignored.
                    result = XModemEvent.valueOf(data[1] & 0xff);

                    if(result == XModemEvent.TIMEOUT)
                    {
                        // Unknown byte: reinitialise the device and wait
                        FWToolApp.theLogger.debugMsg("readUSBpacket() -> -1 (TIMEOUT)");
                        result = XModemEvent.TIMEOUT;
                        if(up instanceof USBConnection)
                        {
                            ((USBConnection)up).reInitUSBDevice();
                        }
                        
                        // The 5 s pause counts against aTimeOut; with a 15 s limit, three unknown
                        // bytes can use all of it.
                        sleep(5000);
                    }

                }
                else
                {
                    FWToolApp.theLogger.debugMsg("readUSBpacket() - byte[] < 2");
                }
            }
        }

        return result;
    }
    
    /**
     * Reads the next USB packet and returns its control byte.
     * 
     * @return the control byte, or -1 if none was read
     */
    private int readUSBPacket()
    {
        // Single read that does not wait: -1 when up is not a USBConnection, when no packet
        // arrived, or when the packet is shorter than two bytes.
        int result = -1;
        ByteBuffer temp = null;
        
        if(up instanceof USBConnection)
        {
            temp = ((USBConnection)up).readUSBpacket();
        }
        
        if(temp != null)
        {
            byte[] data = new byte[temp.capacity()];
            temp.get(data);

            if(data.length > 1)
            {
                result = data[1] & 0xff;
            }
            else
            {
                FWToolApp.theLogger.debugMsg("zread1: readUSBpacket() - byte[] < 2");
            }
        }

        return result;
    }
    
} // end class XModemPort
