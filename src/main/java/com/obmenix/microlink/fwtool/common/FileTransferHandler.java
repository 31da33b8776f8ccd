/*
 * Prepares and sends firmware image files to a UPS over a serial port, choosing the file set, baud
 * rates and wait strings from a model ID and a special-process flag. createFileList first fills a
 * list of FileTransferObject entries, extracting bundled images from the classpath into the
 * working directory where a model needs them. The probe and send methods then sort that list and
 * hand entries one at a time to a new ConnectToComm connection. Each connection has this handler
 * registered as its Observer, so refreshData receives progress callbacks and forwards status text
 * and values to the shared serial adapter. Results return as small integer codes built from put's
 * boolean result and ConnectionException reason codes. One instance is shared through getFT, and
 * the list, the progress fields and the two model-17 flags persist across calls.
 */
package com.obmenix.microlink.fwtool.common;

import com.obmenix.microlink.fwtool.FWToolApp;
import com.obmenix.microlink.fwtool.xmodem.ConnectToComm;
import com.obmenix.microlink.fwtool.xmodem.ConnectionException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Class definition for the FileTransferHandler class
 * 
 * 
 */
public class FileTransferHandler implements Observer {

    /**
     * Transfer plan. In non-special mode it holds at most one entry, because addFileToList empties
     * it before adding. In special mode it holds one entry per file number. Every probe and send
     * path except the entry-2-only wrapper sorts it first, using FileTransferObject's own
     * compareTo.
     */
    private ArrayList<FileTransferObject> fileInSequence;

    /**
     * Model ID fixed at construction. createFileList branches on 11, 14 and 17, and every other
     * value takes the generic single-file path. sendDataFile consults it only in special mode.
     */
    private int kUPSID = 0;

    /**
     * Selects the multi-file branches in createFileList and sendDataFile and the
     * replace-by-file-number rule in addFileToList. It can change after construction through
     * setSpecial.
     */
    private boolean isSpecial = false;

    /**
     * Wait strings supplied through setToWaitFor. Only the model-14 special branch of
     * createFileList reads them, and it reads the array length directly, so the array must be set
     * beforehand or that branch throws NullPointerException.
     */
    private String[] toWaitFor;

    /**
     * Together with sendnextfile, tracks the two-step model-17 special send across separate
     * sendDataFile calls. Both false means list entry 0 is next; both true means entry 1 is next.
     */
    private boolean UBL7_2sent = false;

    /**
     * Set only after entry 0 of the model-17 sequence is accepted; see UBL7_2sent.
     */
    private boolean sendnextfile = false;

    /**
     * Set from a localized message before each transfer and pushed to the adapter with every
     * progress callback.
     */
    private String status = ""; //Progress bar status message //$NON-NLS-1$

    /**
     * Last progress text built by refreshData from the reported number and its suffix string.
     */
    private String progress = ""; //$NON-NLS-1$
    
    /**
     * Value handed to the adapter for the progress bar. refreshData stores the raw reported figure
     * here, with -1 turned into 0.
     */
    private int progressValue = 0;
    
    /**
     * Second argument to the status message format, set by each send path before its transfer.
     */
    private int numberoffiles = 1;
    
    /**
     * First argument to the status message format, set alongside numberoffiles.
     */
    private int numberofcurrentfile = 1;
    
    /**
     * Length in bytes of the file currently being sent; with totalload it gives that file's share
     * of the weighted progress figure. The defaults of 1.0 keep the ratio at 1 if a callback
     * arrives before any send path has set them.
     */
    private double loadfactor = 1.0f;
    
    /**
     * Bytes in the whole run: one file's length for single-file sends, the sum of every entry for
     * the model-14 sequence, and the sum of entries 0 and 1 when the two bundled images go out
     * together.
     */
    private double totalload = 1.0f;
    
    /**
     * Bytes of the files already sent in this run, e.g. the first file's length while the second
     * is in flight. It stays 0 for single-file sends.
     */
    private double offset = 0.0f;

    /**
     * Serial adapter used by every probe and send. It supplies the port and the generic XMODEM
     * baud rate and receives each status update.
     */
    UPSConnection up = AdapterFactory.getSerialAdapter();

    /**
     * Single shared instance, created lazily by getFT.
     */
    private static FileTransferHandler ft = null;

    /**
     * Returns an instance of FileTransferHandler. A singleton instance of the FileTransferHandler is returned
     * 
     * @param upsID
     *                  Model ID of UPS to which firmware needs to be sent
     * @param isSpecialProcess
     *                  Whether or not special transfer protocol needs to be used
     * @return FileTransferHandler
     *                  Instance of the FileTransferHandler 
     */
    public static FileTransferHandler getFT(int upsID, boolean isSpecialProcess) {
        // Once an instance exists, the arguments of later calls have no effect. Only setSpecial
        // can change the special flag afterwards; no shown code changes the model ID.
        if (FileTransferHandler.ft != null) {
            return FileTransferHandler.ft;
        }
        FileTransferHandler.ft = new FileTransferHandler(upsID, isSpecialProcess);

        return FileTransferHandler.ft;
    }

    /**
     * Private constructor for the FileTransferHandler class
     * 
     * @param upsID
     * @param isSpecialProcess
     */
    private FileTransferHandler(int upsID, boolean isSpecialProcess) {
        // Stores the model and mode that createFileList and sendDataFile branch on. The list
        // starts empty, so the probe methods and sendDataFile return 1 until createFileList has
        // added an entry.
        this.kUPSID = upsID;
        this.isSpecial = isSpecialProcess;
        this.fileInSequence = new ArrayList<FileTransferObject>(5);

    }

    /**
     * Method to construct a list of FileTransferObject(s). The FileTransferObject has two key fields: the 
     * File to Transfer and an flag to indicate whether or not special transfer protocol needs to be 
     * used. 
     * 
     * @param fileimage
     *                  Java reference to the name of the firmware bin/enc file 
     * @throws IOException
     *                  If a temporary file cannot be written
     */
    public void createFileList(File fileimage) throws IOException {
        // Branches on model ID, then the special flag. Every non-special case adds just the
        // caller's image as file number 5, while special cases add several entries numbered from 1
        // upward.
        if (this.kUPSID == 11) {
            if (this.isSpecial) {
                // The two strings are used crosswise. Entry 1 gets the first as its second
                // constructor argument and the second as its sixth; entry 2 gets them the other
                // way round. Entry 3 gets neither.
                String strtowait = new String("Version 1.0.0"); //$NON-NLS-1$
                String strtowait1 = new String("DLM 1.0 Upgrader"); //$NON-NLS-1$

                // Opening the FileOutputStream creates or truncates this file in the current
                // working directory before the resource is read. A missing resource therefore
                // still leaves an empty file, and that file is listed anyway.
                File file = new File(
                        "Cadillac_CBL_0.1__updater.img"); //create a temporary file to transmit //$NON-NLS-1$
                FileOutputStream fos = new FileOutputStream(file);
                BufferedOutputStream outBuf = new BufferedOutputStream(fos);

                // The resource path is resolved relative to FWToolApp's package, as
                // Class.getResourceAsStream does for names without a leading slash.
                InputStream is = null;
                try {
                    is = FWToolApp.class
                        .getResourceAsStream("resources/Cadillac_CBL_0.1__updater.img"); //Grab the image from the Jar file //$NON-NLS-1$
                    if (is != null) {
                        byte[] buf = new byte[1024];
                        int len;
                        // read returns -1 at end of stream, which ends the copy. Each chunk of up
                        // to 1024 bytes goes through the buffered stream.
                        while ((len = is.read(buf)) > 0) {
                            outBuf.write(buf, 0, len);
                        }
                    } else {
                        FWToolApp.theLogger
                            .errorMsg("InputStream is null for resources/Cadillac_CBL_0.1__updater.img"); //$NON-NLS-1$
                    }
                } catch (Exception e) {
                    // Failures while reading or writing are only logged, and the method carries on
                    // and lists the possibly partial file. An IOException from opening the output
                    // file or from close in finally does propagate to the caller.
                    FWToolApp.theLogger.errorMsg("Exception while reading cadillac file #1 : " //$NON-NLS-1$
                            + file.getName());
                } finally {
                    // Closing the buffered stream flushes it and closes the underlying
                    // FileOutputStream, so the copied bytes are on disk before the entry is
                    // listed.
                    if (outBuf != null) {
                        outBuf.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                }

                // File number 1 at 115200 baud; the final true marks the entry for the special
                // protocol.
                FileTransferObject f1 = new FileTransferObject(file, strtowait.toCharArray(), 115200,
                        this.kUPSID, 1, strtowait1.toCharArray(), true);
                addFileToList(f1);

                // Second bundled image, extracted with the same pattern as the first.
                File file1 = new File("Cadillac_IAP_XMODEM_2.1.enc"); //create a temporary file to transmit //$NON-NLS-1$

                FileOutputStream fos1 = new FileOutputStream(file1);
                BufferedOutputStream outBuf1 = new BufferedOutputStream(fos1);

                InputStream is1 = null;
                try {
                    is1 = FWToolApp.class
                        .getResourceAsStream("resources/Cadillac_IAP_XMODEM_2.1.enc"); //Grab the image from the Jar file //$NON-NLS-1$
                    if (is1 != null) {
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = is1.read(buf)) > 0) {
                            outBuf1.write(buf, 0, len);
                        }
                    } else {
                        FWToolApp.theLogger
                            .errorMsg("InputStream is null for resources/Cadillac_IAP_XMODEM_2.1.enc"); //$NON-NLS-1$
                    }
                } catch (Exception e) {
                    FWToolApp.theLogger.errorMsg("Exception while reading cadillac file #2 : " //$NON-NLS-1$
                            + file1.getName());
                } finally {
                    if (outBuf1 != null) {
                        outBuf1.close();
                    }
                    if (is1 != null) {
                        is1.close();
                    }
                }

                // File number 2, also at 115200 baud, with the wait strings swapped relative to
                // file 1.
                FileTransferObject f2 = new FileTransferObject(file1, strtowait1.toCharArray(),
                        115200, this.kUPSID, 2, strtowait.toCharArray(), true);
                addFileToList(f2);

                // Third bundled image, extracted the same way.
                File file2 = new File("Cadillac_COMb02.6__UNPz02.6.enc"); //create a temporary file to transmit //$NON-NLS-1$

                FileOutputStream fos2 = new FileOutputStream(file2);
                BufferedOutputStream outBuf2 = new BufferedOutputStream(fos2);

                InputStream is2 = null;
                try {
                    is2 = FWToolApp.class
                        .getResourceAsStream("resources/Cadillac_COMb02.6__UNPz02.6.enc"); //Grab the image from the Jar file //$NON-NLS-1$
                    if (is2 != null) {
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = is2.read(buf)) > 0) {
                            outBuf2.write(buf, 0, len);
                        }
                    } else {
                        FWToolApp.theLogger
                            .errorMsg("InputStream is null for resources/Cadillac_COMb02.6__UNPz02.6.enc"); //$NON-NLS-1$
                    }
                } catch (Exception e) {
                    FWToolApp.theLogger.errorMsg("Exception while reading cadillac file #3 : " //$NON-NLS-1$
                            + file2.getName());
                } finally {
                    if (outBuf2 != null) {
                        outBuf2.close();
                    }
                    if (is2 != null) {
                        is2.close();
                    }
                }
                // File number 3 at 9600 baud with no wait strings. The three-flag sender reaches
                // it only when both of its skip flags are set.
                FileTransferObject f3 = new FileTransferObject(file2, null, 9600, this.kUPSID, 3,
                        null, true);
                addFileToList(f3);
            } else {
                // Plain mode sends only the caller's file, numbered 5, at 9600 baud and not marked
                // for the special protocol.
                FileTransferObject fileObject = new FileTransferObject(fileimage, null, 9600,
                        this.kUPSID, 5, null, false);
                addFileToList(fileObject);
            }
        } else if (this.kUPSID == 14) {
            if (this.isSpecial) {
                // With exactly three wait strings, entries are built only for File_1.enc,
                // File_2.enc and File_3.enc that already exist in the working directory. A missing
                // file leaves a gap in the numbering and makes the list shorter.
                if (this.toWaitFor.length == 3) {
                    for (int i = 0; i < this.toWaitFor.length; i++) {
                        File target = new File("File_" + (i + 1) + ".enc"); //$NON-NLS-1$ //$NON-NLS-2$
                        if (target.exists()) {
                            if (i == 2) { //third file
                                FileTransferObject fileObject = null;
                                // A null or empty wait string becomes a null char array. The third
                                // file also takes toWaitFor[1] as its sixth argument. For example,
                                // {"A","B",""} gives file 3 a null second argument and the
                                // characters of "B" as its sixth.
                                if (this.toWaitFor[i] == null || this.toWaitFor[i].equals("")) {
                                    fileObject = new FileTransferObject(target, null, 9600,
                                            this.kUPSID, i + 1, this.toWaitFor[1] == null ? null : this.toWaitFor[1].toCharArray(), true);
                                } else {
                                    fileObject = new FileTransferObject(target, this.toWaitFor[i].toCharArray(),
                                            9600, this.kUPSID, i + 1, this.toWaitFor[1] == null ? null : this.toWaitFor[1].toCharArray(),
                                            true);
                                }
                                addFileToList(fileObject);
                            } else { //first or second file
                                FileTransferObject fileObject1 = null;
                                if (this.toWaitFor[i] == null || this.toWaitFor[i].equals("")) {
                                    fileObject1 = new FileTransferObject(target, null, 9600,
                                            this.kUPSID, i + 1, null, true);
                                } else {
                                    fileObject1 = new FileTransferObject(target, this.toWaitFor[i].toCharArray(),
                                            9600, this.kUPSID, i + 1, null, true);
                                }
                                addFileToList(fileObject1);
                            }

                        }
                    }
                } else {

                    // For any other array length each string is converted directly, so every entry
                    // must be non-null. The number of files checked follows the array length; a
                    // two-element array checks File_1.enc and File_2.enc.
                    for (int i = 0; i < this.toWaitFor.length; i++) {
                        File target = new File("File_" + (i + 1) + ".enc"); //$NON-NLS-1$ //$NON-NLS-2$
                        if (target.exists()) {
                            FileTransferObject fileObject = null;
                            fileObject = new FileTransferObject(target, this.toWaitFor[i].toCharArray(),
                                    9600, this.kUPSID, i + 1, null, true);
                            addFileToList(fileObject);
                        }
                    }
                }
            } else {
                FileTransferObject file = new FileTransferObject(fileimage, null, 9600, this.kUPSID,
                        5, null, false);

                addFileToList(file);

            }
        } else if (this.kUPSID == 17) {
            if (this.isSpecial) {
                // Bundled loader image extracted to the working directory. Unlike the other
                // extractions, a missing resource or a read failure is not logged here.
                File file = new File("UBL7_2.enc"); //create a temporary file to transmit //$NON-NLS-1$

                FileOutputStream fos = new FileOutputStream(file);
                BufferedOutputStream outBuf = new BufferedOutputStream(fos);

                InputStream is = null;
                try {
                    is = FWToolApp.class.getResourceAsStream("resources/UBL7_2.enc"); //Grab the image from the Jar file //$NON-NLS-1$
                    if (is != null) {
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = is.read(buf)) > 0) {
                            outBuf.write(buf, 0, len);
                        }
                    }
                } catch (Exception e) { //Do nothing here

                } finally {
                    if (outBuf != null) {
                        outBuf.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                }

                // The loader goes in as file number 1 and the caller's image as file number 5.
                // sendid17Files later sends list positions 0 and 1 in two separate calls.
                FileTransferObject fileObject = new FileTransferObject(file, null, 9600, this.kUPSID,
                        1, null, true);
                addFileToList(fileObject);

                FileTransferObject filetwo = new FileTransferObject(fileimage, null, 9600,
                        this.kUPSID, 5, null, false);
                addFileToList(filetwo);
            } else {
                FileTransferObject file = new FileTransferObject(fileimage, null, 9600, this.kUPSID,
                        5, null, false);
                addFileToList(file);
            }
        } else {

            // Every other model uses the adapter's XMODEM baud rate instead of a fixed one.
            FWToolApp.theLogger.debugMsg("Setting baud rate for XMODEM file transfer to: " //$NON-NLS-1$
                    + up.getSupportedBaudrateForXMODEM());
            FileTransferObject file = new FileTransferObject(fileimage, null, up.getSupportedBaudrateForXMODEM(),
                    this.kUPSID, 5, null, false);

            addFileToList(file);
        }
    }

    /**
     * Adds an instance of FileTransferObject to the list of FileTransferObject(s)
     * 
     * 
     * @param f
     *                  Instance of the FileTransferObject class
     * @return boolean
     *                  Whether or not the addition of the FileTransferObject to the list of 
     *                  FileTransferObject(s) succeeded
     */
    private boolean addFileToList(FileTransferObject f) {
        // Returns false only when the list or the entry is null; otherwise the entry is always
        // stored.
        boolean added = false;
        if (this.fileInSequence != null && f != null) {
            // Non-special mode: removing index 0 once per existing entry empties the list, so the
            // new entry becomes the only one. Calling createFileList twice in plain mode leaves
            // just the latest image.
            if (!this.isSpecial) {

                int size = this.fileInSequence.size();
                FWToolApp.theLogger.debugMsg("The filelist size is:" + size); //$NON-NLS-1$
                for (int i = 0; i < size; i++) {
                    this.fileInSequence.remove(0);
                    FWToolApp.theLogger.debugMsg("Removed from sequence file number:" + i); //$NON-NLS-1$
                }
                FWToolApp.theLogger.debugMsg("Adding file in sequence: " + f.getFileToTransfer().getName()); //$NON-NLS-1$
                this.fileInSequence.add(f);

                added = true;
            } else {
                // replace an entry with the same file number

                for (int i = 0; i < this.fileInSequence.size(); i++) {
                    // Special mode: an entry with the same file number is removed and the new one
                    // appended at the end, so list order can change, and the send methods sort
                    // before use. Because the loop breaks, at most one match is replaced.
                    if (f.getFileNumber() == this.fileInSequence.get(i).getFileNumber()) {
                        this.fileInSequence.remove(i);
                        FWToolApp.theLogger.debugMsg("Adding file from sequence:" //$NON-NLS-1$
                                + f.getFileToTransfer().getName());
                        this.fileInSequence.add(f);
                        added = true;
                        break;
                    }
                }
                if (!added) { //add it then because it could be a new special file in which case this is the first file
                    FWToolApp.theLogger.debugMsg("Adding file from sequence:" + f.getFileToTransfer().getName()); //$NON-NLS-1$
                    this.fileInSequence.add(f);
                    added = true;
                }
            }

        }
        return added;
    }

    /**
     * Gets the list of strings the UPS is waiting for
     * 
     * @return String []
     *                  List of strings the UPS is waiting for 
     */
    public String[] getToWaitFor() {
        // Returns the stored array reference itself, so the caller's changes to its elements show
        // up here.
        return this.toWaitFor;
    }

    /**
     * Sets the list of strings the UPS is (to) waiting for
     * 
     * 
     * @param toWaitFor
     *                  String []
     */
    public void setToWaitFor(String[] toWaitFor) {
        // Keeps the caller's array reference. It must be set before createFileList runs for model
        // 14 in special mode.
        this.toWaitFor = toWaitFor;
    }

    /**
     * Probes for the unit with the lowest-sorted entry. Returns 1 when the list is empty or put
     * completes without an exception, 2 for ConnectionException reason 5, and 3 for every other
     * reason.
     */
    public int waitForUPSCommtoStart() {
        FWToolApp.theLogger.infoMsg("waitForUPSCommtoStart-Attempting to locate UPS"); //$NON-NLS-1$
        if (this.fileInSequence == null || this.fileInSequence.size() == 0) {
            return 1;
        }
        Collections.sort(this.fileInSequence);
        FileTransferObject f = this.fileInSequence.get(0);
        int orgbaud = f.getBaudRate();
        ConnectToComm xp = new ConnectToComm(up.getkSerialPort(), f.getBaudRate());

        xp.register(this);
        // The entry carries -3 as its baud rate only for this put call, and the original is
        // restored on both exit paths so later sends use the real rate. The connection itself is
        // opened at the original rate.
        f.setBaudRate(-3);
        try {
            xp.put(f);
            // unRegister runs only after a normal return from put. When put throws, the handler
            // stays registered with that connection object.
            xp.unRegister(this);
            f.setBaudRate(orgbaud);
            return 1; // unit was found
        } catch (ConnectionException c) {
            f.setBaudRate(orgbaud);

            switch (c.getReasonforexception()) {
            case 5:
                return 2; // Wrong UPS attached to serial cable

            case 6:
                return 3; //No connection could be made. Check serial/USB cable

            default:
                return 3; //No connection could be made. Check serial/USB cable

            }
        }
    }

    /**
     * Asks the unit which file to send, using the lowest-sorted entry. Without timeout the entry
     * carries -1 during put, with timeout -2, and either way its original rate is restored
     * afterwards. An empty list returns 1.
     */
    public int getFilenumberToSend(boolean withTimeout) {
        FWToolApp.theLogger.debugMsg("getFilenumberToSend: Determine which file to send Timeout: " + withTimeout); //$NON-NLS-1$
        if (this.fileInSequence == null || this.fileInSequence.size() == 0) {
            return 1;
        }
        Collections.sort(this.fileInSequence);
        if (!withTimeout) {
            FileTransferObject f = this.fileInSequence.get(0);
            int orgbaud = f.getBaudRate();
            ConnectToComm xp = new ConnectToComm(up.getkSerialPort(), f.getBaudRate());

            xp.register(this);
            f.setBaudRate(-1);
            try {
                xp.put(f);
                xp.unRegister(this);
                f.setBaudRate(orgbaud);
                return 1; // unit was tested for which file to send
            } catch (ConnectionException c) {
                f.setBaudRate(orgbaud);

                // Reason 1 maps to 2 and reason 2 to 3; any other reason counts as a usable
                // connection and returns 1.
                switch (c.getReasonforexception()) {
                case 1:
                    return 2; // UPS found, but does not contain required information.

                case 2:
                    return 3; //No connection could be made. Check serial/USB cable

                default:
                    return 1; //connection could be made

                }
            }
        } else {
            FileTransferObject f = this.fileInSequence.get(0);
            int orgbaud = f.getBaudRate();
            ConnectToComm xp = new ConnectToComm(up.getkSerialPort(), f.getBaudRate());

            xp.register(this);
            f.setBaudRate(-2);
            try {
                xp.put(f);
                xp.unRegister(this);
                f.setBaudRate(orgbaud);
                return 1; // unit was tested for which file to send
            } catch (ConnectionException c) {
                f.setBaudRate(orgbaud);

                switch (c.getReasonforexception()) {
                case 1:
                    return 2; // UPS found, but does not contain required information.

                case 2:
                    return 3; //No connection could be made. Check serial/USB cable

                // Reason 14, which only the timeout branch handles, retries once with both the
                // connection and the entry at 9600 baud. Success returns 1, reason 5 returns 11
                // and reason 6 returns 10. Any other reason leaves the inner switch, continues
                // into default and returns 1.
                case 14: {
                    FileTransferObject f1 = this.fileInSequence.get(0);
                    int orgbaudrate = f1.getBaudRate();
                    ConnectToComm xp1 = new ConnectToComm(up.getkSerialPort(), 9600);
                    xp1.register(this);
                    f1.setBaudRate(9600);
                    try {
                        xp1.put(f1);
                        xp1.unRegister(this);
                        f1.setBaudRate(orgbaudrate);
                        return 1; // unit was found
                    } catch (ConnectionException cc) {
                        f1.setBaudRate(orgbaudrate);
                        switch (cc.getReasonforexception()) {
                        case 5:
                            return 11; // Wrong UPS attached to serial cable

                        case 6:
                            return 10; //No connection could be made. Check serial/USB cable

                        default:
                        }
                    }

                }
                default:
                    return 1;
                }
            }

        }

    }

    /**
     * Sends only list entry 2 in the list's current order, since no sort happens first, and its
     * wait bytes are not cleared. The codes come from the three-flag sender: 6 on success, 9 for
     * reason 1, otherwise 1.
     */
    public int sendThirdCadillacFile() {
        FWToolApp.theLogger.debugMsg("sendcadillacFile 3(true,true,true)"); //$NON-NLS-1$
        return sendcadillacFiles(true, true, true);

    }

    /**
     * Sorts, then sends only entry 1 with its wait bytes cleared. Returns 13 on success and 8 on
     * failure or ConnectionException reason 4.
     */
    public int sendSecondCadillacFile() {
        FWToolApp.theLogger.debugMsg("sendcadillacFile 2(true,true,false)"); //$NON-NLS-1$
        Collections.sort(this.fileInSequence);
        return sendcadillacFiles(true, true, false);

    }

    /**
     * Sorts, then sends entry 0 with its wait bytes cleared and, if it is accepted, entry 1.
     * Reasons 2 and 3 on entry 0 take the fallback paths of the three-flag sender.
     */
    public int sendTwoCadillacfiles() {
        FWToolApp.theLogger.debugMsg("sendcadillacFiles (2 Only)(true,false,false)"); //$NON-NLS-1$
        Collections.sort(this.fileInSequence);
        return sendcadillacFiles(true, false, false);
    }

    /**
     * Main send entry point. It returns 0 on success and 1 on an empty list, after three failed
     * plain attempts, or on any exception thrown inside. That includes index errors from short
     * lists and ConnectionException, which must be unchecked because sendid17Files calls put
     * without declaring it.
     */
    public int sendDataFile() {
        boolean value = false;
        if (this.fileInSequence == null || this.fileInSequence.size() == 0) {
            return 1;
        }
        try {
            Collections.sort(this.fileInSequence);
            // Special models 17 and 14 return their own sender's code directly. A special handler
            // with any other model sends nothing in this block, so value stays false and control
            // goes straight to the second attempt.
            if (this.isSpecial) {
                if (this.kUPSID == 17) {
                    return sendid17Files();
                } else if (this.kUPSID == 14) {
                    return sendsmtFiles();
                }
            } else {
                FWToolApp.theLogger.debugMsg("Generic module sending the file"); //$NON-NLS-1$
                FileTransferObject f = this.fileInSequence.get(0);
                FWToolApp.theLogger.debugMsg("File to send " + f.getFileToTransfer().getName()); //$NON-NLS-1$
                ConnectToComm xp = new ConnectToComm(up.getkSerialPort(), f.getBaudRate());
                xp.register(this);
                this.numberoffiles = 1;
                this.numberofcurrentfile = 1;
                String msg = java.text.MessageFormat.format(Messages
                    .getString("FileTransferHandler.1"), //$NON-NLS-1$
                        Integer.valueOf(this.numberofcurrentfile), Integer.valueOf(this.numberoffiles));
                setStatus(msg);
                // Single file: the load equals the total and the offset is 0, so refreshData's
                // weighted factor is (length/length)*80 = 80.
                this.loadfactor = f.getFileToTransfer().length();
                this.totalload = f.getFileToTransfer().length();
                this.offset = 0.0f;

                // put returns true when the transfer completes. A false result leads to the second
                // attempt with the same entry.
                value = xp.put(f);
                xp.unRegister(this);
            }

            if (value) {
                return 0;
            }
            // make another attempt
            FileTransferObject f = this.fileInSequence.get(0);
            // Attempts 2 and 3 repeat the transfer on fresh connections with the same entry and
            // the same progress setup, using message key FileTransferHandler.3 for the status text
            // instead of .1.
            FWToolApp.theLogger.debugMsg("Generic module Sending the file-Attempt 2"); //$NON-NLS-1$
            ConnectToComm xp = new ConnectToComm(up.getkSerialPort(), f.getBaudRate());
            xp.register(this);
            this.numberoffiles = 1;
            this.numberofcurrentfile = 1;
            String msg1 = java.text.MessageFormat.format(Messages
                .getString("FileTransferHandler.3"), //$NON-NLS-1$
                    Integer.valueOf(this.numberofcurrentfile), Integer.valueOf(this.numberoffiles));
            setStatus(msg1);
            this.loadfactor = f.getFileToTransfer().length();
            this.totalload = f.getFileToTransfer().length();
            this.offset = 0.0f;

            value = xp.put(f);
            xp.unRegister(this);
            if (value) {
                return 0;
            } else {
                xp = null; // try again

                FWToolApp.theLogger.debugMsg("Generic module Sending the file-Attempt 3"); //$NON-NLS-1$
                // The final attempt again registers the handler on a new connection so that its
                // progress callbacks also reach refreshData.
                xp = new ConnectToComm(up.getkSerialPort(), f.getBaudRate());
                xp.register(this);
                this.numberoffiles = 1;
                this.numberofcurrentfile = 1;
                String msg2 = java.text.MessageFormat.format(Messages
                    .getString("FileTransferHandler.3"), //$NON-NLS-1$
                        Integer.valueOf(this.numberofcurrentfile), Integer.valueOf(this.numberoffiles));
                setStatus(msg2);
                this.loadfactor = f.getFileToTransfer().length();
                this.totalload = f.getFileToTransfer().length();
                this.offset = 0.0f;

                value = xp.put(f);
                xp.unRegister(this);
                if (value) {
                    return 0;
                } else {
                    // Three false results in a row end with 1.
                    return 1;
                }

            }
        } catch (Exception e) {
            FWToolApp.theLogger.errorMsg("Exception in Generic module case" + e.getMessage()); //$NON-NLS-1$
            return 1;
        }

    }

    /**
     * Two-call sequence for model 17 in special mode. The first call sends entry 0; on success it
     * sets both flags and returns 7, and the next call sends entry 1 and returns 0 or 1. If entry
     * 0 fails, UBL7_2sent is cleared so the next call retries entry 0. Any other flag combination
     * returns 1.
     */
    private int sendid17Files() {
        boolean value = false;
        if (!this.UBL7_2sent && !this.sendnextfile) {
            FWToolApp.theLogger.debugMsg("Number of files in sequence are: " + this.fileInSequence.size()); //$NON-NLS-1$
            FileTransferObject f = this.fileInSequence.get(0);
            FWToolApp.theLogger.debugMsg("got ubl file " + f.getFileToTransfer().getName()); //$NON-NLS-1$
            ConnectToComm xp = new ConnectToComm(up.getkSerialPort(), f.getBaudRate());
            xp.register(this);
            this.numberoffiles = 1;
            this.numberofcurrentfile = 1;
            String msg = java.text.MessageFormat.format(Messages
                .getString("FileTransferHandler.2"), //$NON-NLS-1$
                    Integer.valueOf(this.numberofcurrentfile), Integer.valueOf(this.numberoffiles));
            setStatus(msg);
            this.loadfactor = f.getFileToTransfer().length();
            this.totalload = f.getFileToTransfer().length();
            this.offset = 0.0f;
            
            // A ConnectionException from put is not caught here. It propagates to sendDataFile,
            // which returns 1 with both flags unchanged, so the next call starts again at entry 0.
            value = xp.put(f);
            xp.unRegister(this);
            FWToolApp.theLogger.debugMsg("File " + f.getFileToTransfer().getName() + " transfer result : " + value); //$NON-NLS-1$ //$NON-NLS-2$
            // The flag is set before the result is checked, then cleared again on failure, so only
            // a successful send leaves it true.
            this.UBL7_2sent = true;
            if (value && this.UBL7_2sent) {
                this.sendnextfile = true;
                return 7;
            } else if (!value) { // the special processs failed
                // reset the boolean
                this.UBL7_2sent = false;
                System.out.println("Could not send " + f.getFileToTransfer().getName()); //$NON-NLS-1$
                FWToolApp.theLogger.debugMsg("Could not send " + f.getFileToTransfer().getName()); //$NON-NLS-1$
                return 1;
            }
            return 1;

        } else if (this.UBL7_2sent && this.sendnextfile) {
            // Needs a second list entry, which createFileList provides for model 17 in special
            // mode. The file goes out at that entry's own baud rate.
            FileTransferObject f = this.fileInSequence.get(1);
            FWToolApp.theLogger.debugMsg("Sending the selected file " + f.getFileToTransfer().getName()); //$NON-NLS-1$
            ConnectToComm xp = new ConnectToComm(up.getkSerialPort(), f.getBaudRate());
            this.numberoffiles = 1;
            this.numberofcurrentfile = 2;
            String msg = java.text.MessageFormat.format(Messages.getString("FileTransferHandler.2"), //$NON-NLS-1$
                        Integer.valueOf(this.numberofcurrentfile), Integer.valueOf(this.numberoffiles));
            setStatus(msg);
            this.loadfactor = f.getFileToTransfer().length();
            this.totalload = f.getFileToTransfer().length();
            this.offset = 0.0f;
            xp.register(this);
            value = xp.put(f);
            xp.unRegister(this);
            FWToolApp.theLogger.debugMsg("File " + f.getFileToTransfer().getName() + " transfer result : " + value); //$NON-NLS-1$ //$NON-NLS-2$
            if (value) {
                return 0;
            } else {
                FWToolApp.theLogger.debugMsg("Could not send file " + f.getFileToTransfer().getName()); //$NON-NLS-1$
                return 1;
            }

        } else {
            return 1;
        }

    }

    /**
     * Model-14 special sequence over the sorted entries 0, 1 and optionally 2. totalload is the
     * sum of every entry's length; lengths 10000, 20000 and 5000 give 35000, and while file 2 is
     * sent loadfactor is 20000 and offset 10000. Returns 0 when all are sent, 2 if entry 0 fails,
     * 3 if entry 1 fails three times, and 4 if entry 2 fails.
     */
    private int sendsmtFiles() {
        boolean value = false;
        this.totalload = 0.0f;
        for (int i = 0; i < this.fileInSequence.size(); i++) {
            this.totalload += this.fileInSequence.get(i).getFileToTransfer().length();
        }

        // Entry 0 gets a single attempt. A ConnectionException here, or a list with fewer than two
        // entries later on, propagates to sendDataFile, which returns 1.
        FileTransferObject f = this.fileInSequence.get(0);
        ConnectToComm xp = new ConnectToComm(up.getkSerialPort(), f.getBaudRate());
        this.numberoffiles = 1;
        this.numberofcurrentfile = 1;
        String msg = java.text.MessageFormat.format(Messages.getString("FileTransferHandler.2"), //$NON-NLS-1$
                        Integer.valueOf(this.numberofcurrentfile), Integer.valueOf(this.numberoffiles));
        setStatus(msg);
        this.loadfactor = f.getFileToTransfer().length();
        this.offset = 0.0f;

        xp.register(this);
        value = xp.put(f);
        xp.unRegister(this);
        if (value) { // file got sent so now send the next file
            FWToolApp.theLogger.debugMsg("sending file " + f.getFileToTransfer().getName() + " passed"); //$NON-NLS-1$ //$NON-NLS-2$
            int count = 0;
            boolean flag = false;
            boolean value1 = false;
            FileTransferObject f1 = null;
            // Up to three attempts for entry 1; the loop ends at the first true result.
            while (!flag && (count < 3)) {
                count++;
                f1 = this.fileInSequence.get(1);
                ConnectToComm xp1 = new ConnectToComm(up.getkSerialPort(), f1.getBaudRate());
                this.numberoffiles = 1;
                this.numberofcurrentfile = 2;
                String msg1 = java.text.MessageFormat.format(Messages
                    .getString("FileTransferHandler.2"), //$NON-NLS-1$
                        Integer.valueOf(this.numberofcurrentfile), Integer.valueOf(this.numberoffiles));
                setStatus(msg1);
                this.loadfactor = f1.getFileToTransfer().length();
                // The offset is entry 0's length, so the weighted progress continues from where
                // the first file ended.
                this.offset = this.fileInSequence.get(0).getFileToTransfer().length();
                xp1.register(this);
                value1 = xp1.put(f1);
                xp1.unRegister(this);
                if (value1) {
                    flag = true;
                } else {
                    FWToolApp.theLogger
                        .debugMsg("sending file " + f1.getFileToTransfer().getName() + " failed...retrying"); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
            if (value1) {
                FWToolApp.theLogger.debugMsg("sending file " + f1.getFileToTransfer().getName() + " passed"); //$NON-NLS-1$ //$NON-NLS-2$
                boolean value3 = false;
                // Entry 2 is sent only when the list holds exactly three entries; any other size
                // ends with 6 once entries 0 and 1 are through.
                if (this.fileInSequence.size() == 3) { //send the third file
                    FileTransferObject f2 = this.fileInSequence.get(2);
                    ConnectToComm xp2 = new ConnectToComm(up.getkSerialPort(), f2.getBaudRate());
                    this.numberoffiles = 1;
                    this.numberofcurrentfile = 3;
                    String msg2 = java.text.MessageFormat.format(Messages
                        .getString("FileTransferHandler.2"), //$NON-NLS-1$
                        Integer.valueOf(this.numberofcurrentfile), Integer.valueOf(this.numberoffiles));
                    setStatus(msg2);
                    this.loadfactor = f2.getFileToTransfer().length();
                    // The offset covers both earlier files, e.g. 10000 + 20000 = 30000 for the
                    // example lengths.
                    this.offset = this.fileInSequence.get(0).getFileToTransfer().length()
                                + this.fileInSequence.get(1).getFileToTransfer().length();
                    xp2.register(this);
                    try {
                        value3 = xp2.put(f2);
                        xp2.unRegister(this);
                    } catch (ConnectionException cc) {
                        switch (cc.getReasonforexception()) {

                        // Reason 12 while sending entry 2 restarts from entry 1: up to three more
                        // attempts on it, then one attempt on entry 2, where reason 12 again
                        // returns 1. Success returns 0, failure of entry 2 returns 4, and three
                        // failures on entry 1 return 3.
                        case 12: { //found during special file
                            //2nd file sent once again and if it fails the return an error code
                            // there is no baudrate change stuff here
                            FWToolApp.theLogger
                                .debugMsg("sending file " + f.getFileToTransfer().getName() + " passed"); //$NON-NLS-1$ //$NON-NLS-2$
                            int count1 = 0;
                            boolean flag1 = false;
                            boolean value11 = false;
                            FileTransferObject f11 = null;
                            while (!flag1 && (count1 < 3)) {
                                count1++;
                                f11 = this.fileInSequence.get(1);
                                ConnectToComm xp11 = new ConnectToComm(up.getkSerialPort(), f11.getBaudRate());
                                this.numberoffiles = 1;
                                this.numberofcurrentfile = 2;
                                String msg11 = java.text.MessageFormat.format(Messages
                                    .getString("FileTransferHandler.2"), //$NON-NLS-1$
                                        Integer.valueOf(this.numberofcurrentfile), Integer
                                            .valueOf(this.numberoffiles));
                                setStatus(msg11);
                                this.loadfactor = f11.getFileToTransfer().length();
                                this.offset = this.fileInSequence.get(0).getFileToTransfer().length();
                                xp11.register(this);
                                value11 = xp11.put(f11);
                                xp11.unRegister(this);
                                if (value11) {
                                    flag1 = true;
                                } else {
                                    FWToolApp.theLogger.debugMsg("sending file " //$NON-NLS-1$
                                            + f11.getFileToTransfer().getName() + " failed...retrying"); //$NON-NLS-1$ 
                                }
                            }
                            if (value11) {
                                FWToolApp.theLogger.debugMsg("sending file " + f11.getFileToTransfer().getName() //$NON-NLS-1$
                                        + " passed"); //$NON-NLS-1$ 
                                boolean value33 = false;
                                if (this.fileInSequence.size() == 3) { //send the third file
                                    FileTransferObject f22 = this.fileInSequence.get(2);

                                    ConnectToComm xp22 = new ConnectToComm(up.getkSerialPort(), f22.getBaudRate());
                                    this.numberoffiles = 1;
                                    this.numberofcurrentfile = 3;
                                    String msg21 = java.text.MessageFormat.format(Messages
                                        .getString("FileTransferHandler.2"), //$NON-NLS-1$
                                            Integer.valueOf(this.numberofcurrentfile), Integer
                                                .valueOf(this.numberoffiles));
                                    setStatus(msg21);
                                    this.loadfactor = f22.getFileToTransfer().length();
                                    this.offset = this.fileInSequence.get(0).getFileToTransfer().length()
                                                + this.fileInSequence.get(1).getFileToTransfer().length();
                                    xp22.register(this);
                                    try {
                                        value33 = xp22.put(f22);
                                        xp22.unRegister(this);
                                    } catch (ConnectionException ccc) {
                                        switch (ccc.getReasonforexception()) {

                                        case 12: { //found during special file
                                            return 1;
                                        }

                                        default: { //connection could be made
                                            break;

                                        }

                                        }
                                    }

                                    // This is the only way out of the restarted sequence with 0;
                                    // other reasons on the retried entry 2 leave value33 false and
                                    // return 4.
                                    if (value33) {
                                        FWToolApp.theLogger.debugMsg("sending file " //$NON-NLS-1$
                                                + f22.getFileToTransfer().getName() + " passed"); //$NON-NLS-1$
                                        return 0;
                                    } else {
                                        FWToolApp.theLogger.debugMsg("sending file " //$NON-NLS-1$
                                                + f22.getFileToTransfer().getName() + " failed"); //$NON-NLS-1$
                                        return 4;
                                    }

                                } else {
                                    break;

                                }

                            } else {
                                FWToolApp.theLogger.debugMsg("sending of the MCU application failed"); //$NON-NLS-1$
                                return 3;
                            }
                        }

                        // Other reasons leave value3 false, which gives 4 below.
                        default: { //connection could be made
                            break;

                        }

                        }
                    }

                    if (value3) {
                        FWToolApp.theLogger.debugMsg("sending file " + f2.getFileToTransfer().getName() + " passed"); //$NON-NLS-1$ //$NON-NLS-2$
                        return 0;
                    } else {
                        FWToolApp.theLogger.debugMsg("sending file " + f2.getFileToTransfer().getName() + " failed"); //$NON-NLS-1$ //$NON-NLS-2$
                        return 4;
                    }

                } else {
                    // Reached when the list has a size other than three after entries 0 and 1 were
                    // sent.
                    return 6;
                }

            } else {
                FWToolApp.theLogger.debugMsg("sending of the MCU application failed"); //$NON-NLS-1$
                return 3;
            }
        } else {
            FWToolApp.theLogger.debugMsg("sending of the Special MCU loader application failed"); //$NON-NLS-1$
            return 2;

        }
    }

    /**
     * Shared sender for the three bundled images, steered by two skip flags. With neither set it
     * sends entries 0 then 1; with skipfirstfile alone it sends entry 1; with both it sends entry
     * 2. stripBytesTowait clears the wait bytes of the first file sent in the first two modes.
     * Entry 1 results give 13 or 8, entry 2 results give 6, 9 or 1, and the 9600 re-probe gives 10
     * or 11.
     */
    private int sendcadillacFiles(boolean stripBytesTowait, boolean skipfirstfile, boolean skipsecondfile) {

        boolean value = false;

        if (!skipfirstfile) {
            // The total covers entries 0 and 1 only. Lengths 4000 and 12000 give 16000, so the
            // first file fills a quarter of the weighted span.
            this.totalload = 0.0f;
            for (int i = 0; i < 2; i++) {
                this.totalload += this.fileInSequence.get(i).getFileToTransfer().length();
            }
            //send the first file
            FileTransferObject f = this.fileInSequence.get(0);
            FWToolApp.theLogger
                .debugMsg("File:" + f.getFileToTransfer() + "baudrate:" + f.getBaudRate()); //$NON-NLS-1$ //$NON-NLS-2$
            ConnectToComm xp = new ConnectToComm(up.getkSerialPort(), f.getBaudRate());
            this.numberoffiles = 2;
            this.numberofcurrentfile = 1;
            String msg = java.text.MessageFormat.format(Messages
                .getString("FileTransferHandler.1"), //$NON-NLS-1$
                    Integer.valueOf(this.numberofcurrentfile), Integer.valueOf(this.numberoffiles));
            setStatus(msg);
            this.loadfactor = f.getFileToTransfer().length();
            this.offset = 0.0f;
            xp.register(this);
            // The wait bytes are cleared on the list entry itself, so the change also holds for
            // later calls that use this entry.
            if (stripBytesTowait) {
                f.setBytesTowait(null);
            }
            try {
                value = xp.put(f);
                xp.unRegister(this);
            } catch (ConnectionException c) {
                switch (c.getReasonforexception()) {
                // Reason 2 on entry 0 skips it and sends entry 1 alone, with its wait bytes always
                // cleared and progress reset to a one-file run. Returns 13 on success, 8 on
                // failure or reason 4.
                case 2: {

                    //send the second file
                    FileTransferObject f1 = this.fileInSequence.get(1);
                    FWToolApp.theLogger.debugMsg("File:" + f1.getFileToTransfer() + "baudrate:" + f1.getBaudRate()); //$NON-NLS-1$ //$NON-NLS-2$
                    f1.setBytesTowait(null);
                    ConnectToComm xp1 = new ConnectToComm(up.getkSerialPort(), f1.getBaudRate());
                    this.numberoffiles = 1;
                    this.numberofcurrentfile = 1;
                    String msg1 = java.text.MessageFormat.format(Messages
                        .getString("FileTransferHandler.1"), //$NON-NLS-1$
                            Integer.valueOf(this.numberofcurrentfile), Integer.valueOf(this.numberoffiles));
                    setStatus(msg1);
                    this.loadfactor = f1.getFileToTransfer().length();
                    this.totalload = f1.getFileToTransfer().length();
                    this.offset = 0.0f;
                    xp1.register(this);

                    try {
                        value = xp1.put(f1);
                        xp1.unRegister(this);
                    } catch (ConnectionException cc) {
                        switch (cc.getReasonforexception()) {
                        case 4: {
                            return 8;

                        }

                        default: { //connection could be made
                            break;

                        }

                        }

                    }
                    if (value) {
                        return 13;
                    } else {
                        return 8;
                    }

                }
                // Reason 3 re-runs entry 0 on a 9600-baud connection without changing the entry's
                // own rate. Reason 5 returns 11 and 6 returns 10. Success or any other reason
                // continues into default, value stays false, and the method returns 8.
                case 3: {
                    FileTransferObject ftemp = this.fileInSequence.get(0);

                    ConnectToComm xptemp = new ConnectToComm(up.getkSerialPort(), 9600);

                    xptemp.register(this);

                    try {
                        xptemp.put(ftemp);
                        xptemp.unRegister(this);

                    } catch (ConnectionException cx) {
                        switch (cx.getReasonforexception()) {

                        case 5:
                            return 11; // Wrong UPS attached to serial cable

                        case 6:
                            return 10; //No connection could be made. Check serial/USB cable

                        default:
                        }

                    }
                }
                default: { //connection could be made
                    break;

                }

                }
            }

            // Entry 0 accepted: entry 1 follows, with the offset set to entry 0's length and its
            // wait bytes left as stored.
            if (value) {
                //send the 2nd file
                FileTransferObject f1 = this.fileInSequence.get(1);
                FWToolApp.theLogger.debugMsg("File:" + f1.getFileToTransfer() + "baudrate:" + f1.getBaudRate()); //$NON-NLS-1$ //$NON-NLS-2$

                ConnectToComm xp1 = new ConnectToComm(up.getkSerialPort(), f1.getBaudRate());
                this.numberoffiles = 2;
                this.numberofcurrentfile = 2;
                String msg1 = java.text.MessageFormat.format(Messages
                    .getString("FileTransferHandler.1"), //$NON-NLS-1$
                        Integer.valueOf(this.numberofcurrentfile), Integer.valueOf(this.numberoffiles));
                setStatus(msg1);
                this.loadfactor = f1.getFileToTransfer().length();
                this.offset = this.fileInSequence.get(0).getFileToTransfer().length();
                xp1.register(this);

                try {
                    value = xp1.put(f1);
                    xp1.unRegister(this);
                } catch (ConnectionException cc) {
                    switch (cc.getReasonforexception()) {
                    case 4: {
                        return 8;

                    }

                    default: { //connection could be made
                        break;

                    }

                    }

                }

                // 13 is returned only when both entries went through in this call.
                if (value) {
                    return 13;
                } else {
                    return 8;
                }

            } else {
                return 8;
            }

        } else { //begin 2nd file

            // skipfirstfile set: entry 1 is sent as a standalone one-file run, with reason 4
            // returning 8.
            if (!skipsecondfile) {
                FileTransferObject f1 = this.fileInSequence.get(1);
                FWToolApp.theLogger.debugMsg("File:" + f1.getFileToTransfer() + "baudrate:" + f1.getBaudRate()); //$NON-NLS-1$ //$NON-NLS-2$
                ConnectToComm xp1 = new ConnectToComm(up.getkSerialPort(), f1.getBaudRate());
                this.numberoffiles = 1;
                this.numberofcurrentfile = 1;
                String msg1 = java.text.MessageFormat.format(Messages
                    .getString("FileTransferHandler.1"), //$NON-NLS-1$
                        Integer.valueOf(this.numberofcurrentfile), Integer.valueOf(this.numberoffiles));
                setStatus(msg1);
                this.loadfactor = f1.getFileToTransfer().length();
                this.totalload = f1.getFileToTransfer().length();
                this.offset = 0.0f;
                xp1.register(this);
                if (stripBytesTowait) {
                    f1.setBytesTowait(null);
                }
                try {
                    value = xp1.put(f1);
                    xp1.unRegister(this);
                } catch (ConnectionException cc) {
                    switch (cc.getReasonforexception()) {
                    case 4: {
                        return 8;

                    }

                    default: { //connection could be made
                        break;

                    }

                    }

                }

                if (value) {
                    return 13;
                } else {
                    return 8;
                }
            } else { //begin special case

                // Both skips set: only entry 2 is sent, and its wait bytes are never cleared here.
                // Reason 1 returns 9, success returns 6, and any other failure returns 1.
                FileTransferObject f2 = this.fileInSequence.get(2);
                FWToolApp.theLogger
                    .debugMsg("File:" + f2.getFileToTransfer() + "baudrate:" + f2.getBaudRate()); //$NON-NLS-1$ //$NON-NLS-2$

                ConnectToComm xp2 = new ConnectToComm(up.getkSerialPort(), f2.getBaudRate());
                this.numberoffiles = 1;
                this.numberofcurrentfile = 1;
                String msg2 = java.text.MessageFormat.format(Messages
                    .getString("FileTransferHandler.1"), //$NON-NLS-1$
                        Integer.valueOf(this.numberofcurrentfile), Integer.valueOf(this.numberoffiles));
                setStatus(msg2);
                this.loadfactor = f2.getFileToTransfer().length();
                this.totalload = f2.getFileToTransfer().length();
                this.offset = 0.0f;
                xp2.register(this);
                try {
                    value = xp2.put(f2);
                    xp2.unRegister(this);
                } catch (ConnectionException cx) {
                    switch (cx.getReasonforexception()) {
                    //found during special file
                    case 1: {

                        return 9;

                    }
                    default: {
                        break;

                    }

                    }
                }
                if (value) {
                    return 6;
                } else {

                    return 1;
                }

            }

        }

    }

    public boolean isSpecial() {
        return this.isSpecial;
    }

    /**
     * @param isSpecial
     */
    public void setSpecial(boolean isSpecial) {
        // Changes which branches createFileList, addFileToList and sendDataFile take. Entries
        // already in the list are not rebuilt.
        this.isSpecial = isSpecial;

    }

    /**
     * Method to refresh the data displayed on the GUI
     * 
     * @param subject
     *                  Observable that reported the change
     * @param i
     *                  Current percentage of file that has been sent over COM port
     * @param s
     *                  Text appended to the progress value
     * 
     */
    @Override
    public void refreshData(Observable subject, int i, String s)
    {
        FWToolApp.theLogger.infoMsg("Refreshing the data"); //$NON-NLS-1$
        // The progress text is the reported number followed by the suffix, e.g. 42 and "%" give
        // "42%". It is built before -1 is turned into 0, so the text can still show -1.
        setProgress(i + s);

        float progress;
        // Weighted figure: the current file's share of total bytes scaled to 80, e.g. 20000 of
        // 35000 gives about 45.7. It and the offset term only reach the log, while the adapter
        // receives the raw reported figure. Zero totals give NaN or Infinity in double arithmetic
        // rather than an exception.
        progress = (float) ((this.loadfactor / this.totalload) * 80.0);
        FWToolApp.theLogger.infoMsg("progressvalue" + progress); //$NON-NLS-1$
        // A reported -1 is stored as 0 for the progress value.
        if (i == -1) {
            i = 0;
        }
        FWToolApp.theLogger.infoMsg("file 1 progressvalue" + Math.round(i * progress / 100f) + 10 //$NON-NLS-1$
            + Math.round(((float) this.offset / this.totalload) * 75.0));

        // Each callback immediately pushes the current status, value and text to the adapter.
        setProgressValue(i);
        updatestatus();

    }

    private void updatestatus() {
        // Reads the three fields through their getters, so the status set by the last send path
        // goes with every progress update.
        up.updateStatus(getStatus(), getProgressValue(), getProgress());
    }

    public String getStatus() {
        return this.status;
    }

    public void setStatus(String status) {
        // The status is only stored here; it reaches the display with the next refreshData
        // callback.
        this.status = status;
    }

    public String getProgress() {
        return this.progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }

    public int getProgressValue() {
        return this.progressValue;
    }

    public void setProgressValue(int progressValue) {
        this.progressValue = progressValue;
    }
}
