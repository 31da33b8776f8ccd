/*
 * Reads a firmware image file into memory, splits it into consecutive header-plus-payload blocks
 * aligned to 128 bytes, and checks each block against the adapter returned by
 * AdapterFactory.getSerialAdapter(). Both constructors run parseFile and then populateData, so
 * every check happens during construction. Problems are reported as InvalidImageFileException with
 * a numeric code, or as a plain Exception while parsing. When the adapter ID is 14, blocks may be
 * written out as separate files and their wait strings passed to a FileTransferHandler. For IDs 17
 * and 11, a handler is obtained when file creation is requested. Firmware version strings are
 * collected by block index for callers.
 */
package com.obmenix.microlink.fwtool.common;

import com.obmenix.microlink.fwtool.FWToolApp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

public class VerifyFileCompatibility {

    private File file;
    /**
     * Starts as four "N/A" entries; in the shown code it only changes through setParsedVersion.
     */
    private String[] parsedVersion = { "N/A", "N/A", "N/A", "N/A" }; //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * Keyed by the header's index byte, so iteration runs in ascending index order. A later block
     * with the same index replaces the earlier string.
     */
    private Map<Integer, String> mapIndex = new TreeMap<Integer, String>();
    /**
     * Reset for every block in populateData, so after construction it reflects only the last
     * non-null block's version.
     */
    private boolean isVersiontwo = false;
    /**
     * Blocks in file order, appended by parseFile and read by populateData and createSpecialFiles.
     */
    ArrayList<FileHeader> fileObject = new ArrayList<FileHeader>();

    /**
     * Shared cursor that the loops in populateData and createSpecialFiles reassign; after
     * construction it holds the last block they visited.
     */
    FileHeader fileheader;
    /**
     * One slot per block, allocated by createSpecialFiles. Slots are filled only for blocks
     * actually written; the others stay null. The array is passed to
     * FileTransferHandler.setToWaitFor.
     */
    private String[] specialfile1String;
    /**
     * Taken once per instance; its kMicrolinkId decides which branch of populateData runs.
     */
    UPSConnection up = AdapterFactory.getSerialAdapter();

    /**
     * Validates without writing special files or configuring transfer handlers.
     */
    public VerifyFileCompatibility(File verifiedFile) throws Exception {
        this.file = verifiedFile;
        parseFile();
        populateData();
    }

    /**
     * The flag becomes isFileCreationRequired. When true, special files are written for ID 14 and
     * transfer handlers are obtained or configured.
     */
    public VerifyFileCompatibility(File verifiedFile, boolean checkRequiredFlag) throws Exception {
        this.file = verifiedFile;
        parseFile();
        populateData(checkRequiredFlag);
    }

    private void populateData() throws Exception {
        populateData(false);
    }

    /**
     * The first loop checks each block in a fixed order: version support (code 1), then for
     * versions 3 and 4 the header checksum (code 2) and the file checksum (code 3), then the
     * device ID (code 4). It also records version strings. The remainder branches on the adapter
     * ID 14, 17 or 11. Other IDs finish after the loop.
     */
    private void populateData(boolean isFileCreationRequired) throws Exception {
        if (fileObject == null) {
            return;
        }

        for (int i = 0; i < fileObject.size(); i++) {
            fileheader = fileObject.get(i);
            if (fileheader == null) {
                continue;
            }
            // Cleared before each block so the flag describes the current block only.
            setVersiontwo(false);
            if (!fileheader.isversionvalid) {
                throw new InvalidImageFileException(MessageFormat.format(
                        Messages.getString("VerifyFileCompatibility.4"), Integer.valueOf(fileheader.version)), 1);//$NON-NLS-1$
            }
            // Version 2 blocks skip both checksum tests, even though FileHeader computed the flags
            // for them.
            if (fileheader.getVersion() == 2) {
                setVersiontwo(true);
            }

            else if ((fileheader.getVersion() == 3) || (fileheader.getVersion() == 4)) {
                if (!fileheader.isheadervalid) {
                    throw new InvalidImageFileException(
                            Messages.getString("VerifyFileCompatibility.6"), 2);//$NON-NLS-1$

                }
                if (!fileheader.isfilevalid) {
                    throw new InvalidImageFileException(
                            Messages.getString("VerifyFileCompatibility.7"), 3);//$NON-NLS-1$
                }

            }

            // Only block 0 is compared, and not at all when the adapter ID is 14, which gets its
            // own checks below. For example, with adapter ID 5 and block 0 carrying ID 7, code 4
            // is thrown; a block 1 carrying ID 7 would pass this test.
            if ((i == 0 && up.kMicrolinkId != 14)
                    && (fileheader.getDeviceID() != up.kMicrolinkId)) {
                // testCompatibility
                FWToolApp.theLogger
                        .debugMsg("File not for this device. File DeviceID:" + fileheader.getDeviceID() + " current DeviceID:" + up.kMicrolinkId);//$NON-NLS-1$

                // The adapter's ID is appended after the formatted localized message.
                throw new InvalidImageFileException(
                        MessageFormat.format(Messages.getString("VerifyFileCompatibility.8"), Integer.valueOf(fileheader.getDeviceID()))//$NON-NLS-1$
                                + up.kMicrolinkId, 4);

            }

            // Strings that trimmed to empty in setValueFromByteArray are left out of the map.
            if (!fileheader.getFwversionString().equalsIgnoreCase("")) {//$NON-NLS-1$
                mapIndex.put(fileheader.getIndex(), fileheader.getFwversionString());
            }

        }

        // check if device is 750 but if its file is not for 750 ..raise error
        if (up.kMicrolinkId == 14) {
            // The 750 flags are only collected below. They are raised after the device ID
            // handling, so an ID error takes precedence over a power-rating error.
            boolean imageNotFor750 = false;
            boolean imageNotForMoreThan750 = false;
            boolean microlinkidis4 = true;
            boolean microlinkidis14 = true;

            for (int i = 0; i < fileObject.size(); i++) {
                fileheader = fileObject.get(i);
                // Byte 64 must be 2 for a rating of exactly 750 and 1 for a rating above 750.
                // Ratings below 750 set neither flag, and the check is skipped entirely during a
                // required upgrade or a special row.
                if (!up.isFirmwareUpgradeRequired() && !up.isSpecialRow) {
                    if (up.getKApparentPowerRating() == 750 && fileheader.getByte64() != 2) {
                        imageNotFor750 = true;
                    } else if (up.getKApparentPowerRating() > 750 && fileheader.getByte64() != 1) {
                        imageNotForMoreThan750 = true;
                    }
                }

                // Together these tests leave microlinkidis4 true only when every block's device ID
                // is 4, and microlinkidis14 true only when every block's ID is 14. With no blocks,
                // both stay true and the ID 4 path is taken.
                if (fileheader.command != 1 && fileheader.deviceID != 4) {
                    microlinkidis4 = false;
                }

                if (fileheader.command == 1 && fileheader.deviceID != 14) {
                    microlinkidis14 = false;
                }
                if (fileheader.deviceID != 4) {
                    microlinkidis4 = false;
                }
                if (fileheader.deviceID != 14) {
                    microlinkidis14 = false;

                }

            }

            // All blocks carry ID 4. createSpecialFiles then demands 2 or 3 blocks, so an empty
            // list ends up as code 3.
            if (microlinkidis4) {
                // Names are relative to the working directory. Block i is written to entry i, so
                // at most three blocks can be written.
                String[] fileNameforSpecialFiles = { "File_1.enc", "File_2.enc", "File_3.enc" };

                try {
                    FWToolApp.theLogger.debugMsg("Creating the special files");
                    createSpecialFiles(fileNameforSpecialFiles, isFileCreationRequired);
                    if (isFileCreationRequired) {
                        FileTransferHandler ft = FileTransferHandler.getFT(up.kMicrolinkId, true);
                        ft.setToWaitFor(specialfile1String);
                    }

                } catch (Exception e) {
                        // Any failure inside the try is replaced by this code 3 exception,
                        // including the block-count exception from createSpecialFiles. The
                        // original message is not carried over.
                        throw new InvalidImageFileException("Error while parsing/writing Special update file", 3);//$NON-NLS-1$
                }
            } else {
                // Reached when not every block is ID 4. Unless every block is ID 14, the file is
                // rejected with code 3.
                if (!microlinkidis14) {
                    throw new InvalidImageFileException("UPS device id 14 and File microlink device id differ", 3);
                }
                else if (!microlinkidis14) {
                    throw new InvalidImageFileException("Incompatible File for ID 14 device", 4);
                }
                
                // For an all-14 file, the handler is obtained with the second argument false and
                // marked not special.
                if (isFileCreationRequired) {
                    FileTransferHandler ft = FileTransferHandler.getFT(up.kMicrolinkId, false);
                    ft.setSpecial(false);
                }

                FWToolApp.theLogger.debugMsg("Found a valid file for id 14");
            }

            // Each flag is used only under the same upgrade and special-row conditions under which
            // it was set: code 5 for the 750 case and code 6 for the above-750 case.
            if (!up.isFirmwareUpgradeRequired() && !up.isSpecialRow && imageNotFor750) {
                throw new InvalidImageFileException(Messages.getString("VerifyFileCompatibility.16"), //$NON-NLS-1$
                        5);

            }
            if (!up.isFirmwareUpgradeRequired() && !up.isSpecialRow && imageNotForMoreThan750) {

                throw new InvalidImageFileException(Messages.getString("VerifyFileCompatibility.17"), //$NON-NLS-1$
                        6);

            }
            // Processing for ID 14 ends here.
            return;

        }

        if (up.kMicrolinkId == 17) {
            // if not upgrade required or special row and id is 17 but board is not running
            // ignore this file and do not configure any file transfer handler.
            // For other devices create one filetransferhandler to read the file if
            // necessary before beginning the transfer.
            if (!up.isFirmwareUpgradeRequired() && !up.isSpecialRow && up.is_uLSlave_started) {

                String cbl = "";
                int count = 0;
                char[] chars = null;
                // Polls up to 10 times until getData returns non-null. If all 10 calls return
                // null, cbl stays empty and no handler is obtained.
                do {
                    chars = up.getData("2:4.9.3:10[3].2:4A");
                    count++;
                    
                } while ((chars == null) && (count < 10));
                
                if (chars != null) {
                    cbl = new String(chars);
                }
                // Only the exact strings "CBL 5.21" or "CBL_5.21", ignoring case, lead to a
                // handler. Surrounding spaces or other versions do not match.
                if (cbl != null && (cbl.equalsIgnoreCase("CBL 5.21") || cbl .equalsIgnoreCase("CBL_5.21"))) {
                    if (isFileCreationRequired) {

                        // The returned handler is not used further here.
                        FileTransferHandler.getFT(up.kMicrolinkId, true);
                    }
                    
                }
            }
            else if (!up.isFirmwareUpgradeRequired() && !up.isSpecialRow) {
                // nothing to prepare
            }
            else if(isFileCreationRequired){
                // Reached when an upgrade is required or the row is special; a handler is obtained
                // only if creation was requested.
                FileTransferHandler.getFT(up.kMicrolinkId, true);
            }

            return;
        }
        // For ID 11 nothing is checked beyond the first loop; the handler is only obtained and
        // marked not special.
        if(up.kMicrolinkId == 11) {
            if(isFileCreationRequired) {
            FileTransferHandler ft = FileTransferHandler.getFT(up.kMicrolinkId, false);
            ft.setSpecial(false);
            }
        }

    }

    /**
     * Allocates the wait-string array before checking the count, then rejects fewer than 2 or more
     * than 3 blocks with code 3 before anything is written. For example, 4 blocks throw at once.
     * When ProceedFurther is false, no file is touched and every wait-string slot stays null.
     */
    private void createSpecialFiles(String[] fileNameforSpecialFiles, boolean ProceedFurther) {

        if (fileObject == null) {
            return;
        }
        int size = fileObject.size();
        specialfile1String = new String[size];
        if ((size > 3) || (size < 2)) {
            FWToolApp.theLogger
                    .errorMsg("Invalid File number of header files can not be less than 2 or greater than 3");
            throw new InvalidImageFileException("Invalid File number of header files can not be less than 2 or greater than 3", 3);
        }

        if (ProceedFurther) {
            for (int i = 0; i < size; i++) {
                fileheader = fileObject.get(i);
                if (fileheader == null) {
                    continue;
                }

                try {

                    // The size check above keeps i within the three names passed in.
                    File target = new File(fileNameforSpecialFiles[i]);
                    BufferedOutputStream bos = null;
                    // After this first write, execution continues into the delete step below. A
                    // file written here is therefore deleted and written again with the same
                    // bytes.
                    if (!target.exists()) {
                        // File not present to begin with. We should not be
                        // concerned
                        FWToolApp.theLogger.debugMsg("File "+fileNameforSpecialFiles[i]+" not present to begin with!");
                        // Copies bytes 66–67 over bytes 12–13, the position parseData reads as the
                        // device ID, so the written block carries bytes 66–67 as its ID.
                        byte b66 = fileheader.dataToWrite[66];
                        byte b67 = fileheader.dataToWrite[67];

                        fileheader.dataToWrite[12] = b66;
                        fileheader.dataToWrite[13] = b67;

                        try {

                            FileOutputStream fos = new FileOutputStream(target);

                            bos = new BufferedOutputStream(fos);

                            bos.write(fileheader.dataToWrite);
                            FWToolApp.theLogger.debugMsg("File extracted");
                            // The wait string comes from header bytes 68–100. A null value,
                            // meaning the placeholder text, is stored as an empty string.
                            if ((fileheader.getStringToWaitfor()) != null) {
                                specialfile1String[i] = fileheader.getStringToWaitfor();
                            } else {
                                specialfile1String[i] = "";
                            }

                        } catch (FileNotFoundException fnfe) {

                            FWToolApp.theLogger.errorMsg("Specified file not found" + fnfe);
                            throw new InvalidImageFileException("Special update file not written: " + fnfe, 3);

                        } catch (IOException ioe) {
                            FWToolApp.theLogger.errorMsg("Error while writing file" + ioe);
                            throw new InvalidImageFileException("Special update file not written: " + ioe, 3);

                        } finally {

                            // Flush and close run even after a write error; exceptions raised by
                            // them are ignored.
                            if (bos != null) {
                                try {
                                    bos.flush();
                                    bos.close();

                                } catch (Exception e) {

                                }
                            }

                        }

                    }
                    // File delete
                    if (target.delete()) {
                        // The existing file was removed, so it is rewritten from the same block
                        // bytes with the same byte 66–67 substitution.
                        FWToolApp.theLogger.debugMsg("Cleaned "+fileNameforSpecialFiles[i]);
                        byte b66 = fileheader.dataToWrite[66];
                        byte b67 = fileheader.dataToWrite[67];

                        fileheader.dataToWrite[12] = b66;
                        fileheader.dataToWrite[13] = b67;

                        try {

                            FileOutputStream fos = new FileOutputStream(target);

                            bos = new BufferedOutputStream(fos);

                            bos.write(fileheader.dataToWrite);
                            FWToolApp.theLogger.debugMsg("File extracted");
                            if ((fileheader.getStringToWaitfor()) != null) {
                                specialfile1String[i] = fileheader.getStringToWaitfor();
                            } else {
                                specialfile1String[i] = "";
                            }

                        } catch (FileNotFoundException fnfe) {

                            FWToolApp.theLogger.errorMsg("Specified file not found" + fnfe);
                            throw new InvalidImageFileException("Special update file not written: " + fnfe, 3);

                        } catch (IOException ioe) {
                            FWToolApp.theLogger.errorMsg("Error while writing file" + ioe);
                            throw new InvalidImageFileException("Special update file not written: " + ioe, 3);

                        } finally {

                            if (bos != null) {
                                try {
                                    bos.flush();
                                    bos.close();

                                } catch (Exception e) {

                                }
                            }

                        }

                    } else {
                        // If deletion fails, the block is not rewritten and no exception is
                        // raised. The slot keeps whatever an earlier write in this pass stored, or
                        // null.
                        System.out.println("Failed to delete " + fileNameforSpecialFiles[i]);
                    }

                } catch (SecurityException e) {
                    // A SecurityException from any file operation in this block is printed, and
                    // the loop moves on to the next block.
                    System.out.println("Unable to delete " + fileNameforSpecialFiles[i] + "("
                            + e.getMessage() + ")");
                }

            }
        } else {
            System.out
                    .println("During file browsing not necessary to split the firmware files into 3 parts.");

        }

    }

    /*
     * Reads the whole file and splits it into consecutive header/image blocks,
     * each aligned to 128 bytes.
     */

    public void parseFile() throws Exception {

        // Loads the whole file into one array, then repeatedly builds a FileHeader from the
        // remaining bytes and moves to the next 128-byte boundary. The loop ends when 128 bytes or
        // fewer are left. Each exit path closes the stream explicitly.
        FWToolApp.theLogger.debugMsg("__________________________________________________");
        FWToolApp.theLogger.debugMsg("Verify File Compatibility:" + file.getAbsolutePath());

        FileInputStream in = new FileInputStream(file);

        // Create the byte array to hold the data
        long fileLength = file.length();
        // Check if file is too big
        if (fileLength > Integer.MAX_VALUE) {
            // The array is indexed by int, so files longer than Integer.MAX_VALUE bytes cannot be
            // held.
            in.close();
            throw new IOException(Messages.getString("VerifyFileCompatibility.18"));//$NON-NLS-1$
        }

        byte[] bytes = new byte[(int) fileLength];

        // Read in the bytes
        int offset = 0;
        int numRead = 0;
        // read may return fewer bytes than asked. The loop keeps reading until the array is full
        // or read returns -1 at end of stream.
        while ((offset < bytes.length) && ((numRead = in.read(bytes, offset, bytes.length - offset)) >= 0)) {
            offset += numRead;
        }

        // Ensure all the bytes have been read in
        if (offset < bytes.length) {
            // A short read means the file ended before its reported length.
            if (in != null) {
                in.close();
            }

            throw new IOException(Messages.getString("VerifyFileCompatibility.20") //$NON-NLS-1$
                    + file.getName());
        }

        int j = 0;
        int k = 0;

        int len = bytes.length;
        FileHeader fh = null;
        int fileCount = 1;// file count
        // TODO: Optimization - does not have to read total file in memory. It
        // would be sufficient just to read headers at stream.
        while (true) {

            // FileHeader reads from index 0, so each block is copied into its own array starting
            // at offset k.
            byte[] subArray = new byte[bytes.length - k];
            System.arraycopy(bytes, k, subArray, 0, len - k);

            try {
                // Construction fails when fewer than 128 bytes remain, or when the declared size
                // reaches past the remaining bytes. Every such failure becomes the generic parsing
                // error.
                fh = new FileHeader(subArray);
            } catch (Exception e) {
                FWToolApp.theLogger.debugMsg("Caught exception while creating file header:" + e.getLocalizedMessage());
                in.close();
                throw new Exception("File Parsing Error");
               
            }

            if (fh != null) {
                fileObject.add(fh);
            }

            j = fh.getFileSize();

            // The declared size is checked against the whole file length, not the remaining bytes.
            // A size with the top bit set reads as negative and is rejected here.
            if ((j < 0) || (j > len)) {
                in.close();
                throw new Exception(Messages.getString("VerifyFileCompatibility.23") + len); //$NON-NLS-1$
            }

            // Advances by the 128-byte header plus the payload rounded up to a multiple of 128.
            // For example, j = 1000 gives (1128 + 127) & ~127 = 1152.
            k += (((j + FileHeader.kMINFILESIZE) + (FileHeader.kMINFILESIZE - 1)) & ~(FileHeader.kMINFILESIZE - 1));

            subArray = null;
            // For example, with len = 1280 and k = 1152, exactly 128 bytes remain, so parsing
            // stops. A trailing piece of 128 bytes or less is never parsed.
            if (k >= len || ((len - k) <= FileHeader.kMINFILESIZE))
            {
                break;
            }

        }

        if (in != null) {
            in.close();
        }

    }

    /**
     * Parses one block. Its 128-byte header holds the version at byte 0, the command at 1, a
     * big-endian size at 6–9, the device ID at 12–13, the file checksum at 16–17, the index at 18,
     * a string length at 19, the version string from 20, a flag at 64, a wait string at 68–100 and
     * the header checksum at 126–127. The payload follows the header, padded to 128 bytes.
     */
    final class FileHeader {

        /**
         * Header plus padded payload, later written out by createSpecialFiles after bytes 12–13
         * are overwritten.
         */
        private byte[] dataToWrite;
        private String stringToWaitfor = null;
        /**
         * The remaining bytes of the whole file from this block's start, not just this block.
         */
        private byte[] data;

        private int version = 0;
        /**
         * Versions accepted by isSupportedVersion; populateData applies extra checksum checks only
         * to 3 and 4.
         */
        private int[] kversionsupported = { 2, 3, 4 };
        private int command = 0;
        private int fileSize = 0;
        private int deviceID = 0;
        private int fileChecksum = 0;
        private int index = 0;
        private int fwversionStringSize = 0;
        private String fwversionString = "0.0";//$NON-NLS-1$
        private int byte64 = 0;
        private int headerChecksum = 0;

        // TODO: Consider having getters for these.. to identify if
        // there are errors. Leaving them public for now.

        public boolean isfilevalid = true;
        /**
         * These flags are set in the constructor and read directly by populateData. isfilevalid is
         * also forced false when the declared size is under 128.
         */
        public boolean isheadervalid = true;
        public boolean isversionvalid = true;

        /**
         * Serves as both the header length and the alignment unit. The mask rounding
         * ~(kMINFILESIZE - 1) works only because 128 is a power of two.
         */
        private final static int kMINFILESIZE = 128;

        /**
         * Parses the fields first, because the payload length used for the checksum and the copy
         * depends on the parsed size.
         */
        public FileHeader(byte[] byteArray) throws Exception {

            if ((byteArray == null) || (byteArray.length < kMINFILESIZE)) {
                throw new Exception(Messages.getString("VerifyFileCompatibility.30"));//$NON-NLS-1$
            }

            data = byteArray;
            parseData(this.data);

            // The payload is rounded up to a multiple of 128; for example, a size of 300 gives
            // 384. The file checksum then covers the padding bytes as well. The copy throws if
            // fewer than 128 + nextoffset bytes are available.
            int nextoffset = ((this.getFileSize() + (kMINFILESIZE - 1)) & ~(kMINFILESIZE - 1));
            byte[] filesize = new byte[nextoffset];
            System.arraycopy(this.data, kMINFILESIZE, filesize, 0, nextoffset);
            this.isfilevalid = calculatefilechecksum(filesize);

            // Covers bytes 0–125, leaving out the stored checksum at 126–127.
            byte[] headersize = new byte[kMINFILESIZE - 2];
            System.arraycopy(this.data, 0, headersize, 0, kMINFILESIZE - 2);
            this.isheadervalid = calculateheaderchecksum(headersize);

            this.isversionvalid = isSupportedVersion(this.version);

            dataToWrite = new byte[nextoffset + kMINFILESIZE];

            System.arraycopy(this.data, 0, dataToWrite, 0, kMINFILESIZE + nextoffset);

            // A declared size under 128 has already passed the copies above. It only marks the
            // file invalid, which populateData reports for versions 3 and 4.
            if (fileSize < FileHeader.kMINFILESIZE) {
                this.isfilevalid = false;
                FWToolApp.theLogger
                        .debugMsg("File size in header less than 128 bytes (" + fileSize + ")");
                // TODO: This will be a cause of no message if
                // something is amiss - but, the fileheader parsing should already have failed in
                // size - so this may be redundant anyway. Stronger assertions instead?
            }

        }

        public int getByte64() {
            return byte64;
        }

        public void setByte64(int byte64) {
            this.byte64 = byte64;
        }

        public int getDeviceID() {
            return deviceID;
        }

        public void setDeviceID(int deviceID) {
            this.deviceID = deviceID;
        }

        public int getFileSize() {
            return fileSize;
        }

        public void setFileSize(int fileSize) {
            this.fileSize = fileSize;
        }

        public String getFwversionString() {
            return fwversionString;
        }

        public void setFwversionString(String fwversionString) {
            this.fwversionString = fwversionString;
        }

        public int getFwversionStringSize() {
            return fwversionStringSize;
        }

        public void setFwversionStringSize(int fwversionStringSize) {
            this.fwversionStringSize = fwversionStringSize;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public int getVersion() {
            return version;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        /**
         * Single-byte fields are read as signed values. A version byte of 0x80 or above becomes
         * negative and fails the supported-version test.
         */
        public void parseData(byte[] data) {
            this.version = data[0];
            this.command = data[1];
            byte[] size = new byte[4];
            System.arraycopy(data, 6, size, 0, 4);
            this.fileSize = unsignedBytesToInt(size);
            byte[] id = new byte[2];
            System.arraycopy(data, 12, id, 0, 2);
            this.deviceID = unsignedTwoByteArrayToInt(id);
            // Called for every header parsed, so the last call passes the last block's ID.
            UtilType.setDeviceId(deviceID);
            FWToolApp.theLogger.debugMsg("deviceID:" + this.deviceID);
            byte[] filecheck = new byte[2];
            System.arraycopy(data, 16, filecheck, 0, 2);
            this.fileChecksum = unsignedTwoByteArrayToInt(filecheck);
            this.index = data[18];
            this.fwversionStringSize = data[19];
            // The length byte is signed. A negative length, or one reaching past the end of the
            // data, makes setValueFromByteArray throw, and parseFile reports that as a parsing
            // error.
            this.fwversionString = setValueFromByteArray(data, fwversionStringSize, 20);
            FWToolApp.theLogger.debugMsg("fw version String:" + this.fwversionString);
            this.byte64 = data[64];
            byte[] check = new byte[2];

            System.arraycopy(data, 126, check, 0, 2);
            this.headerChecksum = unsignedTwoByteArrayToInt(check);
            byte[] xmodemstring = new byte[33];
            System.arraycopy(data, 68, xmodemstring, 0, 33);
            this.stringToWaitfor = setValueFromByteArray(xmodemstring, 33, 0);
            // Text equal to the localized placeholder string is treated as no wait string.
            if (this.stringToWaitfor.equals(Messages.getString("VerifyFileCompatibility.45"))) {
                this.stringToWaitfor = null;
            }

        }

        /**
         * Copies size bytes starting at index and replaces each byte outside the printable range
         * with a space, keeping tab, LF and CR. It then decodes the result as UTF-8 and trims it.
         * Because byte is signed, ch < 253 always holds, and every byte at 0x80 or above is
         * negative and replaced. For example, "1.02" followed by zero bytes becomes "1.02".
         */
        public String setValueFromByteArray(byte[] aByteArray, int size, int index) {
            byte[] cleaned = new byte[size];
            System.arraycopy(aByteArray, index, cleaned, 0, size);
            // Excluding Control Chararchers while checking the bounds of byte array.
            for (int i = 0; i < cleaned.length; i++) {
                byte ch = cleaned[i];
                if ((ch > 31 && ch < 253)
                        || (ch == 9 || ch == 10 || ch == 13)) {
                    continue;
                } else {
                    cleaned[i] = 32; // Replacing byte beyond bounds with space.
                }
            }
            String theCachedReadableString = Messages.getString("VerifyFileCompatibility.45");
            try {
                theCachedReadableString = new String(cleaned, "UTF-8");
                theCachedReadableString = theCachedReadableString.trim();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // If UTF-8 decoding is unavailable, the placeholder is returned; parseData then
                // turns it into null for the wait string.
                theCachedReadableString = Messages.getString("VerifyFileCompatibility.45");
            }

            return theCachedReadableString;
        }

        /**
         * Keeps two running sums modulo 256: the byte sum, and the sum of those byte sums. The
         * result is packed as (second << 8) | first and compared with fileChecksum. For example,
         * bytes {1, 2} give first 1 then 3, second 1 then 4, so 0x0403.
         */
        public boolean calculatefilechecksum(byte[] bytes) {

            byte[] checksum = new byte[2];
            checksum[1] = 0;
            checksum[0] = 0;

            for (int i = 0; i < bytes.length; i++) {
                int ulHeader = unsignedByteToInt(bytes[i]);
                int chksum0 = unsignedByteToInt(checksum[0]);
                int chksum1 = unsignedByteToInt(checksum[1]);

                chksum0 = (chksum0 + ulHeader) % 256;
                chksum1 = (chksum1 + chksum0) % 256;

                checksum[0] = (byte) chksum0;
                checksum[1] = (byte) chksum1;

            }

            byte[] check = new byte[2];

            check[0] = checksum[1];
            check[1] = checksum[0];

            int valid = unsignedTwoByteArrayToInt(check);
            if (valid == this.fileChecksum) {
                return true;
            } else {
                FWToolApp.theLogger
                        .debugMsg("calculated file checksum is valid:" + false);
                return false;
            }

        }

        /**
         * Uses the same two-sum method as the file checksum, compared with the header's stored
         * value at bytes 126–127.
         */
        public boolean calculateheaderchecksum(byte[] bytes) {
            byte[] checksum = new byte[2];
            checksum[1] = 0;
            checksum[0] = 0;

            for (int i = 0; i < bytes.length; i++) {
                int ulHeader = unsignedByteToInt(bytes[i]);

                int chksum0 = unsignedByteToInt(checksum[0]);
                int chksum1 = unsignedByteToInt(checksum[1]);

                chksum0 = (chksum0 + ulHeader) % 256;
                chksum1 = (chksum1 + chksum0) % 256;

                checksum[0] = (byte) chksum0;
                checksum[1] = (byte) chksum1;

            }

            byte[] check = new byte[2];

            check[0] = checksum[1];
            check[1] = checksum[0];
            int valid = unsignedTwoByteArrayToInt(check);
            if (valid == this.headerChecksum) {
                return true;
            } else {
                FWToolApp.theLogger
                        .debugMsg("calculated header checksum is valid:" + false);
                return false;
            }

        }

        /**
         * Reads a big-endian pair as an unsigned value; for example, {0x12, 0x34} gives 0x1234,
         * which is 4660.
         */
        public int unsignedTwoByteArrayToInt(byte[] twoBytes) {
            int i = 0;
            int pos = 0;
            i += (unsignedByteToInt(twoBytes[pos++]) << 8);
            i += (unsignedByteToInt(twoBytes[pos++]) << 0);
            return i;

        }

        /**
         * Linear search through kversionsupported; an unsupported version is logged before false
         * is returned.
         */
        private boolean isSupportedVersion(int afileVersion) {
            boolean supported = false;
            for (int i = 0; i < this.kversionsupported.length; i++) {
                if (afileVersion == this.kversionsupported[i]) {
                    supported = true;
                    break;
                }
            }
            if (supported != true) {
                FWToolApp.theLogger.debugMsg("file version: " + afileVersion + " is not in supported versions:"
                        + Arrays.toString(this.kversionsupported));
            }
            return supported;
        }

        /**
         * Masks off sign extension, so byte -1 becomes 255.
         */
        public int unsignedByteToInt(byte b) {
            return (int) b & 0xFF;
        }

        /**
         * Reads a big-endian four-byte value. A first byte of 0x80 or more produces a negative
         * int.
         */
        public int unsignedBytesToInt(byte[] d) {
            int i = 0;
            int pos = 0;
            i += (unsignedByteToInt(d[pos++]) << 24);
            i += (unsignedByteToInt(d[pos++]) << 16);
            i += (unsignedByteToInt(d[pos++]) << 8);
            i += (unsignedByteToInt(d[pos++]) << 0);
            return i;
        }

        private void convertToHexStringHelper(StringBuffer buffer, byte aByte) {
            int unsignedValue = aByte & 0x0FF;
            convertToHexStringHelper(buffer, unsignedValue);
        }

        /**
         * Pads to an even number of digits; for example, 0x5 becomes "05" and 0xABC becomes
         * "0ABC".
         */
        private void convertToHexStringHelper(StringBuffer buffer, int anInt) {
            String tmp = Integer.toHexString(anInt).toUpperCase();

            assert (tmp != null);
            assert (tmp.length() > 0);

            if (tmp.length() % 2 != 0) {
                buffer.append("0");
            }

            buffer.append(tmp);
        }

        public String convertToHexString(byte aByte) {
            StringBuffer buffer = new StringBuffer(2);
            convertToHexStringHelper(buffer, aByte);
            return buffer.toString();
        }

        public int getFileChecksum() {
            return fileChecksum;
        }

        public void setFileChecksum(int fileChecksum) {
            this.fileChecksum = fileChecksum;
        }

        public int getHeaderChecksum() {
            return headerChecksum;
        }

        public void setHeaderChecksum(int headerChecksum) {
            this.headerChecksum = headerChecksum;
        }

        public String getStringToWaitfor() {
            return stringToWaitfor;
        }

        public int getCommand() {
            return command;
        }

        public void setCommand(int command) {
            this.command = command;
        }

    }

    public String[] getParsedVersion() {
        return parsedVersion;
    }

    public void setParsedVersion(String[] parsedVersion) {
        this.parsedVersion = parsedVersion;
    }

    public boolean isVersiontwo() {
        return isVersiontwo;
    }

    public void setVersiontwo(boolean isVersiontwo) {
        this.isVersiontwo = isVersiontwo;
    }

    /**
     * The map filled by populateData, from block index to firmware version string.
     */
    public Map<Integer, String> getMapIndex() {
        return mapIndex;
    }

    public void setMapIndex(Map<Integer, String> mapIndex) {
        this.mapIndex = mapIndex;
    }

}
