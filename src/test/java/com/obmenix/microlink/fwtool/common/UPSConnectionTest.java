/*
 * Runs a serial UPSConnection from AdapterFactory against a UpsDevice served by SerialUps on one
 * end of a pty pair made by WizardHarness. connect builds a temporary directory, starts the device
 * thread on its ups end and calls initSlaveEngine on its port end. The tests read identity and
 * status values, write a value and read it back, check a refused write, check authentication and
 * check a port with nothing on it. tearDown stops the slave engine and removes the pty pair and
 * the directory.
 */
package com.obmenix.microlink.fwtool.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obmenix.microlink.fwtool.FWToolApp;
import com.obmenix.microlink.fwtool.WizardHarness;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.SerialUps;
import standin.UpsDevice;

/**
 * The serial MicroLink session through UPSConnection as AdapterFactory makes it, against
 * the stand-in UPS (stubs/java/standin) on one end of a socat pty pair: connecting and
 * reading, writing, authentication, and a port with no UPS.
 */
public class UPSConnectionTest
{
    private File theDir;
    private Process theSocat;
    private UpsDevice theDevice;
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own connection.
     */
    private final UPSConnection theConnection = AdapterFactory.getSerialAdapter();

    @BeforeClass
    public static void setUpLogger()
    {
        // Set before any connection is made, since connecting logs through FWToolApp.theLogger.
        FWToolApp.theLogger = new Logger(false, true, false, false);
    }

    /**
     * Starts a pty pair, with the stand-in UPS of aProfile and anOverrides (or nothing) on one
     * end, and connects on the other.
     */
    private boolean connect(String aProfile, String... anOverrides) throws Exception
    {
        theDir = Files.createTempDirectory("ups").toFile();
        theSocat = WizardHarness.ptyPair(theDir);
        // With a null profile nothing answers on the port, which findsNoUpsOnAnEmptyPort relies
        // on.
        if (aProfile != null)
        {
            theDevice = new UpsDevice(WizardHarness.writeProfile(theDir, aProfile, anOverrides));
            Thread ups = new Thread(new SerialUps(theDevice, theDir + "/ups"), "stand-in UPS");
            // As a daemon thread, the device loop does not keep the JVM alive after the tests.
            ups.setDaemon(true);
            ups.start();
        }
        WizardHarness.usePorts(theDir + "/port");
        return theConnection.initSlaveEngine(new ArrayList<String>(Arrays.asList(theDir + "/port")));
    }

    @After
    public void tearDown()
    {
        // Every test calls connect first, so theSocat and theDir are set here.
        if (theConnection.theSlaveEngine != null)
        {
            theConnection.theSlaveEngine.stopSlaveEngine();
        }
        theSocat.destroy();
        // The files go first because File.delete does not remove a non-empty directory.
        for (File f : theDir.listFiles())
        {
            f.delete();
        }
        theDir.delete();
    }

    private String text(String aUsage)
    {
        // trim also drops leading and trailing NUL characters, since it removes every character up
        // to a space.
        return new String(theConnection.getData(aUsage)).trim();
    }

    @Test
    public void connectsAndReadsTheUps() throws Exception
    {
        assertTrue(connect("generic"));
        assertEquals(1040, theConnection.kMicrolinkId);
        assertEquals("Smart-UPS 1500", text("2:4.9.44"));
        assertEquals("AS1040123456", text("2:4.9.40"));
        assertEquals("UPS 09.3", text("2:4.9.3:10[0].2:4A"));
        assertEquals("CBL 5.30", text("2:4.9.3:10[3].2:4A"));
        assertTrue(theConnection.isUPSOutputOn());
        assertFalse(theConnection.isUPSOutputOnFromBattery());
        assertEquals(1500, theConnection.getKApparentPowerRating());
        assertTrue(theConnection.getrealappCurrent());
        assertEquals(0xC1, theConnection.getSupportedFileTransferSetting());
    }

    @Test
    public void writeReachesTheUpsAndIsReadBack() throws Exception
    {
        assertTrue(connect("generic"));
        assertTrue(theConnection.writeData(theConnection.getUsage("2:4.8.8"), new char[] { 0, 2 }));
        // The chars {0, 2} reach the device as the number 2, the first char being the high one.
        assertEquals(2, theDevice.getNumber("2:4.8.8"));
        // The output is expected to turn off after this write, so its state is polled for up to 3
        // s.
        for (int i = 0; i < 30 && theConnection.isUPSOutputOn(); i++)
        {
            Thread.sleep(100);
        }
        assertArrayEquals(new char[] { 0, 2 }, theConnection.getData("2:4.8.8"));
        assertFalse(theConnection.isUPSOutputOn());
        assertFalse(theConnection.getrealappCurrent());
    }

    @Test
    public void writeTheUpsRefusesFails() throws Exception
    {
        // The override makes the device refuse writes to 2:4.8.8, so the write fails and the
        // output stays on.
        assertTrue(connect("generic", "readOnly = 2:4.8.8"));
        assertFalse(theConnection.writeData(theConnection.getUsage("2:4.8.8"), new char[] { 0, 2 }));
        assertTrue(theConnection.isUPSOutputOn());
    }

    @Test
    public void authenticatesWithTheUps() throws Exception
    {
        // Cleared first, so a true value afterwards comes from this connect.
        theConnection.isAuthenticationSuccessful = false;
        assertTrue(connect("auth"));
        assertTrue(theConnection.isAuthenticationRequired);
        assertTrue(theConnection.isAuthenticationSuccessful);
        // Bit 0 of the second char of 2:4.8.9 must be set once authenticated.
        assertEquals(1, theConnection.getData("2:4.8.9")[1] & 1);
        assertEquals("Smart-UPS 3000", text("2:4.9.44"));
    }

    @Test
    public void findsNoUpsOnAnEmptyPort() throws Exception
    {
        assertFalse(connect(null));
        assertFalse(theConnection.is_uLSlave_started);
    }
}
