package com.obmenix.microlink.fwtool.common;

import java.io.File;

/**
 * One file of a firmware transfer: the file, the speed it is sent at (or a
 * negative mode for the checks before a transfer), the banner to wait for
 * before sending it and the one that must not be seen, the UPS it is for and
 * its place in the sequence. Sorted by file number.
 */
public class FileTransferObject implements Comparable<FileTransferObject> {

    private File fileToTransfer;
    private char[] bytesTowait;
    private int baudRate;
    private int upsID;
    private int fileNumber;
    private char[] bytesNotToWait;
    private boolean special;

    public FileTransferObject(File file, char[] bytesTowait, int baudRate, int upsID, int fileNumber,
            char[] bytesNotToWait, boolean isSpecial) {
        this.fileToTransfer = file;
        this.bytesTowait = bytesTowait;
        this.baudRate = baudRate;
        this.upsID = upsID;
        this.fileNumber = fileNumber;
        this.bytesNotToWait = bytesNotToWait;
        this.special = isSpecial;
    }

    public File getFileToTransfer() {
        return fileToTransfer;
    }

    public char[] getBytesTowait() {
        return bytesTowait;
    }

    public void setBytesTowait(char[] bytesTowait) {
        this.bytesTowait = bytesTowait;
    }

    public char[] getBytesNotToWait() {
        return bytesNotToWait;
    }

    public int getBaudRate() {
        return baudRate;
    }

    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }

    public int getUpsID() {
        return upsID;
    }

    public int getFileNumber() {
        return fileNumber;
    }

    public boolean isSpecial() {
        return special;
    }

    public int compareTo(FileTransferObject other) {
        return Integer.compare(fileNumber, other.fileNumber);
    }
}
