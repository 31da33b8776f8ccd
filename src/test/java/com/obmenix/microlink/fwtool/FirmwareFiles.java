package com.obmenix.microlink.fwtool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;

/**
 * Writes firmware files in the format VerifyFileCompatibility reads: sections of
 * a 128-byte header (version, command, payload size, device id, payload checksum,
 * index, version string, byte 64, second device id, wait string, header checksum)
 * and a payload padded to a multiple of 128 bytes.
 */
public final class FirmwareFiles {

    private static final int kHEADER = 128;

    private FirmwareFiles() {
    }

    /** One section of a firmware file; the setters return the section. */
    public static final class Section {
        int theVersion = 3;
        int theCommand = 0;
        final int theDeviceId;
        final int theIndex;
        final String theVersionString;
        int theByte64 = 0;
        int theSecondDeviceId = 0;
        String theWaitString = "";
        int thePayloadSize = 256;
        boolean isPayloadChecksumBad = false;
        boolean isHeaderChecksumBad = false;

        public Section(int aDeviceId, int anIndex, String aVersionString) {
            theDeviceId = aDeviceId;
            theIndex = anIndex;
            theVersionString = aVersionString;
        }

        /** Header version: 2 (no checksums checked), 3 or 4. */
        public Section version(int aVersion) {
            theVersion = aVersion;
            return this;
        }

        public Section command(int aCommand) {
            theCommand = aCommand;
            return this;
        }

        /** ID 14: 2 for 750 VA, 1 for more. */
        public Section byte64(int aByte64) {
            theByte64 = aByte64;
            return this;
        }

        /** Bytes 66-67: the id copied over 12-13 when ID-14 parts are split. */
        public Section secondDeviceId(int anId) {
            theSecondDeviceId = anId;
            return this;
        }

        /** Bytes 68-100: the banner an ID-14 part waits for. */
        public Section waitString(String aText) {
            theWaitString = aText;
            return this;
        }

        public Section payloadSize(int aSize) {
            thePayloadSize = aSize;
            return this;
        }

        public Section badPayloadChecksum() {
            isPayloadChecksumBad = true;
            return this;
        }

        public Section badHeaderChecksum() {
            isHeaderChecksumBad = true;
            return this;
        }

        byte[] bytes() {
            // Rounds the payload up to a multiple of 128: 256 stays 256, and 300 becomes 384.
            int padded = (thePayloadSize + kHEADER - 1) / kHEADER * kHEADER;
            byte[] b = new byte[kHEADER + padded];
            // Seeding with the device id and index keeps the payload random but the same on every
            // run.
            new Random(theDeviceId * 31 + theIndex).nextBytes(b);
            // Bytes past the payload size, up to the padded end, are filled with 0x1A.
            for (int i = kHEADER + thePayloadSize; i < b.length; i++) {
                b[i] = 0x1A;
            }
            // The header starts from zeros, so only the payload keeps random bytes.
            java.util.Arrays.fill(b, 0, kHEADER, (byte) 0);
            b[0] = (byte) theVersion;
            b[1] = (byte) theCommand;
            // put writes big-endian. The size goes in bytes 6-9 and the device id in bytes 12-13.
            put(b, 6, thePayloadSize, 4);
            put(b, 12, theDeviceId, 2);
            b[18] = (byte) theIndex;
            byte[] text = theVersionString.getBytes(StandardCharsets.ISO_8859_1);
            // Byte 19 holds the length of the version string, which starts at byte 20.
            b[19] = (byte) text.length;
            System.arraycopy(text, 0, b, 20, text.length);
            b[64] = (byte) theByte64;
            put(b, 66, theSecondDeviceId, 2);
            byte[] wait = theWaitString.getBytes(StandardCharsets.ISO_8859_1);
            // The wait string is cut to 33 bytes, so it fills at most bytes 68-100.
            System.arraycopy(wait, 0, b, 68, Math.min(33, wait.length));
            // The payload checksum covers the padding as well and is stored in bytes 16-17. The
            // flag flips its low bit to make it wrong. It must be written before the header
            // checksum, which covers bytes 16-17.
            put(b, 16, checksum(b, kHEADER, padded) ^ (isPayloadChecksumBad ? 1 : 0), 2);
            // The header checksum covers bytes 0-125, so it is computed last, after every other
            // header field.
            put(b, 126, checksum(b, 0, kHEADER - 2) ^ (isHeaderChecksumBad ? 1 : 0), 2);
            return b;
        }
    }

    /** Writes aFile with one section per version string (index 0, 1, ...), all for aDeviceId. */
    public static File write(File aFile, int aDeviceId, String... aVersions) throws IOException {
        Section[] sections = new Section[aVersions.length];
        for (int i = 0; i < aVersions.length; i++) {
            sections[i] = new Section(aDeviceId, i, aVersions[i]);
        }
        return write(aFile, sections);
    }

    /** Writes aFile with the sections given, back to back. */
    public static File write(File aFile, Section... aSections) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Section s : aSections) {
            out.write(s.bytes());
        }
        Files.write(aFile.toPath(), out.toByteArray());
        return aFile;
    }

    /** The sum VerifyFileCompatibility checks: s1, s2 mod 256, as s2 << 8 | s1. */
    static int checksum(byte[] aBytes, int aStart, int aLength) {
        int s1 = 0;
        int s2 = 0;
        for (int i = aStart; i < aStart + aLength; i++) {
            // For the bytes 1, 2: s1 is 1 then 3, s2 is 1 then 4, and the result is 0x0403.
            s1 = (s1 + (aBytes[i] & 0xFF)) % 256;
            s2 = (s2 + s1) % 256;
        }
        return s2 << 8 | s1;
    }

    private static void put(byte[] aBytes, int anOffset, long aValue, int aSize) {
        for (int i = 0; i < aSize; i++) {
            // Most significant byte first: put(b, 12, 0x1234, 2) sets b[12] = 0x12 and b[13] =
            // 0x34.
            aBytes[anOffset + aSize - 1 - i] = (byte) (aValue >> (8 * i));
        }
    }
}
