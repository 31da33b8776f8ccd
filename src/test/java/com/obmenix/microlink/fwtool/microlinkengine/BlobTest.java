/*
 * Builds rows with row(), which appends a checksum from Checksum, and checks that Row and Row0
 * accept only rows whose checksum matches. It then feeds a row 0 and two more rows into a Blob and
 * parses it with DeviceDescriptorParser into usages with their offsets, sizes and row positions. A
 * blob whose row 0 is changed at index 8 is then expected to parse to null.
 */
package com.obmenix.microlink.fwtool.microlinkengine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

/**
 * Tests the row checksum and the blob that rows build up, as the device descriptor parser reads it.
 */
public class BlobTest
{
    /** Row 0 data of a 3-row blob (R = 16): header, parsing version 1, values at 32, descriptor start. */
    private static final int[] kRow0 = { 0x14, 16, 3, 0x00, 0x15, 0x05, 0x0B, 0, 1, 0x00, 0x20, 0,
        0xF8, 0x02, 0xFE, 0x04 };
    /** Rest of the descriptor: usage A, collection 8 { usage 6, size 4 }, end, end, end of descriptor. */
    private static final int[] kRow1 = { 0x0A, 0xFE, 0x08, 0x06, 0xFC, 0x04, 0xFF, 0xFF, 0xF6, 0, 0, 0, 0, 0, 0, 0 };
    /** Values: 2:4.A = 12 34, 2:4.8.6 = 01 02 03 04. */
    private static final int[] kRow2 = { 0x12, 0x34, 1, 2, 3, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    /** [row#][data][c0][c1] with the checksum made by Checksum. */
    private static char[] row(int aRowNumber, int[] aData)
    {
        // The layout is the row number, then the data, then two checksum chars, hence length plus
        // 3.
        char[] row = new char[aData.length + 3];
        row[0] = (char) aRowNumber;
        for (int i = 0; i < aData.length; i++)
        {
            row[i + 1] = (char) aData[i];
        }
        // The checksum covers the row number and the data, which is aData.length + 1 chars.
        short[] checksum = Checksum.calcChecksum(row, aData.length + 1);
        row[aData.length + 1] = (char) checksum[0];
        row[aData.length + 2] = (char) checksum[1];
        return row;
    }

    @Test
    public void rowsWithAGoodChecksumAreValidOthersNot()
    {
        // c0: 5, 245, 265 % 255 = 10; c1: 5, 250, 260 % 255 = 5
        assertTrue(new Row(new char[] { 5, 0xF0, 0x14, 0x0A, 0x05 }).isValid());
        // One data char changed, so the checksum no longer matches.
        assertFalse(new Row(new char[] { 5, 0xF0, 0x15, 0x0A, 0x05 }).isValid());
        // The same two checksum chars in swapped order are also rejected, so their order matters.
        assertFalse(new Row(new char[] { 5, 0xF0, 0x14, 0x05, 0x0A }).isValid());

        char[] row0 = row(0, kRow0);
        Row0 good = new Row0(row0);
        assertTrue(good.isValid());
        assertEquals(0x15, good.getSeriesId());
        // row0[7] is data byte 6; raising it by one breaks the checksum.
        row0[7]++;
        assertFalse(new Row0(row0).isValid());
    }

    @Test
    public void blobOfRowsParsesIntoNamedUsagesAtTheirOffsets()
    {
        Blob blob = new Blob();
        blob.init(new Row0(row(0, kRow0)));
        Row row1 = new Row(row(1, kRow1));
        blob.setRow(row1);
        assertFalse(blob.isLastRow(row1));
        Row row2 = new Row(row(2, kRow2));
        blob.setRow(row2);
        assertTrue(blob.isLastRow(row2));
        assertTrue(blob.isAuthenticationRequired() && blob.isImplicitStuffingUsed());
        // The header is the first 8 data chars of row 0.
        assertArrayEquals(new char[] { 0x14, 16, 3, 0x00, 0x15, 0x05, 0x0B, 0 }, blob.getMicroLinkHeader());

        Map<String, Usage> usages = new DeviceDescriptorParser().parse(blob);
        // The keys come out in the order the descriptor lists the usages.
        assertEquals(Arrays.asList("2:4.A", "2:4.8.6"), Arrays.asList(usages.keySet().toArray()));
        assertEquals(32, usages.get("2:4.A").getOffset());
        Usage password = usages.get("2:4.8.6");
        assertEquals(34, password.getOffset());
        assertEquals(4, password.getSize());
        assertEquals(2, password.getRowNumber());
        // With 16 data chars per row, offset 34 falls in row 2 at 34 - 2 * 16 = 2.
        assertEquals(2, password.getRowOffset());
        assertArrayEquals(new char[] { 1, 2, 3, 4 }, blob.copyDeviceDescriptorCharArray(34, 4));

        // only descriptor parsing version 1 is parsed
        int[] version2 = kRow0.clone();
        // Index 8 of the data is set to 2, the value the class comment calls the parsing version.
        version2[8] = 2;
        blob.init(new Row0(row(0, version2)));
        blob.setRow(row1);
        blob.setRow(row2);
        // An unsupported version yields null rather than an empty map.
        assertNull(new DeviceDescriptorParser().parse(blob));
    }
}
