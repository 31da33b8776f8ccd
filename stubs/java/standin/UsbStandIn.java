/*
 * Stand-in for a UPS attached by USB, as the maker's native library "ApcUsb_ul"
 * shows it to common.ApcUsb / common.UsbUps. The library's stand-in
 * (stubs/native/ApcUsb_ul.c) hands every native call to the static method of the
 * same name here. One simulated device, described by the profile file named in
 * -Dstandin.usb.profile=<file> (stubs/profiles/usb-*.properties); without it no
 * device is attached. Everything it answers comes from the profile and from what
 * was written to it.
 */
package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * The simulated USB UPS behind the native library's stand-in.
 * <p>
 * Profile keys: {@code productId}, {@code serialNumber}, {@code model}, {@code firmware}
 * (usage FF86:79), {@code microlinkId} (the {@code ID=nn} of the model string); such a device
 * has the USB update usages only. With {@code microlink} (a profile of the stand-in
 * MicroLink UPS, UpsDevice, relative to this one) it also has the MicroLink usages and rows
 * of that UPS (MicroLink over USB), and serial number, model, firmware and id are its own.
 * <p>
 * Update usages: writing FF86:F7 = 2 (start) makes FF86:F6 read 1 (pending) for
 * {@link #kPendingMillis}, then 2 (ready); that read makes the device re-enumerate as its
 * boot loader (usages FF86:FA/FB), which receives the firmware by XMODEM through
 * readUsbPacket/writeXmodemPacket. After the EOT has been acknowledged it re-enumerates
 * with its application (and the firmware version of the received file); F7 = 1 aborts.
 * A device with MicroLink takes its firmware as the MicroLink UPS does (UsbMicroLink).
 * Profile key {@code ignoredStarts}: how many start writes the device takes no notice of.
 * Every re-enumeration disconnects the handles of the previous one.
 */
public final class UsbStandIn
{
    public static final String kProfileProperty = "standin.usb.profile";

    static final String kPage = "00:00:FF86:";
    static final String kStart = "2";
    static final String kAbort = "1";
    static final int kStatusIdle = 0;
    static final int kStatusPending = 1;
    static final int kStatusReady = 2;
    static final long kPendingMillis = 1500;
    static final long kReadWaitMillis = 100;

    private static final List<String> kUpdateUsages = Arrays.asList("F2", "F3", "F4", "F6", "F7", "79");
    private static final List<String> kMicroLinkUsages = Arrays.asList("FC", "FD", "F1");
    private static final List<String> kBootUsages = Arrays.asList("FA", "FB");

    /** An open or closed handle, bound to the enumeration it was created in. */
    private static final class Handle
    {
        final int theGeneration;
        boolean theOpen;

        Handle(int aGeneration)
        {
            theGeneration = aGeneration;
        }
    }

    private static final Object theLock = new Object();
    private static final Map<Long, Handle> theHandles = new HashMap<Long, Handle>();
    private static long theNextHandle = 1;
    private static Properties theProfile;
    private static boolean theProfileRead;

    // device state
    private static int theGeneration = 1;
    private static boolean theBootLoader;
    private static int theStatus = kStatusIdle;
    private static long theStartTime;
    private static String theFirmware;
    private static String theSerialNumber;
    private static String theModel;
    private static String theMicrolinkId;
    private static UsbMicroLink theMicroLink;
    private static final Map<String, Integer> theValues = new HashMap<String, Integer>();
    private static UsbXmodemReceiver theReceiver;
    private static int theIgnoredStarts;

    private UsbStandIn()
    {
    }

    // ---- common.ApcUsb -------------------------------------------------------------

    /** Path and serial number of each attached device, one after the other. */
    static String[] devices()
    {
        synchronized (theLock)
        {
            if (profile() == null)
            {
                return new String[0];
            }
            return new String[] { path(), theSerialNumber };
        }
    }

    /** No driver to install. */
    static int install(String anInfFileName)
    {
        return 0;
    }

    static int uninstall(String anInfFileName)
    {
        return 0;
    }

    // ---- common.UsbUps -------------------------------------------------------------

    static long create(String aPath, String aSerial)
    {
        synchronized (theLock)
        {
            if (profile() == null || !path().equals(aPath))
            {
                return 0;
            }
            long handle = theNextHandle++;
            theHandles.put(handle, new Handle(theGeneration));
            return handle;
        }
    }

    static void destroy(long aHandle)
    {
        synchronized (theLock)
        {
            theHandles.remove(aHandle);
        }
    }

    static boolean openPowerDevice(long aHandle)
    {
        synchronized (theLock)
        {
            Handle handle = connected(aHandle);
            if (handle != null)
            {
                handle.theOpen = true;
            }
            return handle != null;
        }
    }

    static boolean closePowerDevice(long aHandle)
    {
        synchronized (theLock)
        {
            Handle handle = theHandles.get(aHandle);
            boolean was_open = handle != null && handle.theOpen;
            if (handle != null)
            {
                handle.theOpen = false;
            }
            return was_open;
        }
    }

    static boolean isPowerDeviceOpen(long aHandle)
    {
        synchronized (theLock)
        {
            Handle handle = theHandles.get(aHandle);
            return handle != null && handle.theOpen;
        }
    }

    static boolean isPowerDeviceConnected(long aHandle)
    {
        synchronized (theLock)
        {
            return connected(aHandle) != null;
        }
    }

    /** String for type 0 (kValTypeStr), else Integer; null when not supported. */
    static Object get(long aHandle, String aPath, int aType)
    {
        synchronized (theLock)
        {
            if (open(aHandle, aPath) == null)
            {
                return null;
            }
            String usage = aPath.substring(kPage.length());
            Object value;
            if (usage.equals("79"))
            {
                value = firmware();
            }
            else if (usage.equals("F6"))
            {
                value = status();
            }
            else
            {
                value = theValues.get(usage);
            }
            if (value == null)
            {
                return null;
            }
            return aType == 0 ? String.valueOf(value) : value;
        }
    }

    static boolean set(long aHandle, String aPath, String aData, int aType)
    {
        synchronized (theLock)
        {
            if (open(aHandle, aPath) == null)
            {
                return false;
            }
            String usage = aPath.substring(kPage.length());
            int value;
            try
            {
                value = Integer.parseInt(aData.trim());
            }
            catch (NumberFormatException e)
            {
                return false;
            }
            if (usage.equals("F7"))
            {
                if (aData.trim().equals(kStart) && theIgnoredStarts > 0)
                {
                    theIgnoredStarts--;
                }
                else if (aData.trim().equals(kStart))
                {
                    theStatus = kStatusPending;
                    theStartTime = System.currentTimeMillis();
                }
                else if (aData.trim().equals(kAbort))
                {
                    theStatus = kStatusIdle;
                }
            }
            else if (!usage.equals("F1") && !usage.equals("F3"))
            {
                return false; // read-only
            }
            theValues.put(usage, value);
            return true;
        }
    }

    /** One-byte reports: 0..255. */
    static Object getRange(long aHandle, String aPath, int anEndPoint)
    {
        synchronized (theLock)
        {
            if (open(aHandle, aPath) == null)
            {
                return null;
            }
            return Integer.valueOf(anEndPoint == 0 ? 0 : 0xFF);
        }
    }

    static boolean isUsageSupported(long aHandle, String aPath)
    {
        synchronized (theLock)
        {
            return connected(aHandle) != null && usages().contains(aPath);
        }
    }

    static boolean writeMultiByteMessage(long aHandle, byte[] aMessage)
    {
        UsbMicroLink link = microLink(aHandle);
        if (link != null)
        {
            link.write(aMessage);
        }
        return link != null;
    }

    static boolean writeSingleByteCommand(long aHandle, byte aCommand)
    {
        UsbMicroLink link = microLink(aHandle);
        try
        {
            if (link != null)
            {
                link.command(aCommand);
            }
        }
        catch (IOException e)
        {
            return false;
        }
        return link != null;
    }

    static ByteBuffer readMicrolinkRow(long aHandle)
    {
        UsbMicroLink link = microLink(aHandle);
        return link == null ? null : link.read();
    }

    static int getProductID(long aHandle)
    {
        synchronized (theLock)
        {
            return theHandles.containsKey(aHandle) ? Integer.decode(theProfile.getProperty("productId")) : 0;
        }
    }

    /** e.g. "Smart-UPS 750 FW:UPS 09.3 / ID=18" */
    static String getModelString(long aHandle)
    {
        synchronized (theLock)
        {
            if (!theHandles.containsKey(aHandle))
            {
                return null;
            }
            return theModel + " FW:" + firmware() + " / ID=" + theMicrolinkId;
        }
    }

    /** [0] report id, [1] the boot loader's XMODEM byte; null after a short wait for none. */
    static ByteBuffer readUsbPacket(long aHandle)
    {
        UsbMicroLink link = transferLink(aHandle);
        if (link != null)
        {
            return link.readInterrupt(kReadWaitMillis);
        }
        synchronized (theLock)
        {
            long end = System.currentTimeMillis() + kReadWaitMillis;
            while (connected(aHandle) != null && theBootLoader)
            {
                Integer b = theReceiver.poll();
                if (b != null)
                {
                    if (theReceiver.isComplete())
                    {
                        reboot(false); // the EOT is acknowledged: start the new firmware
                    }
                    return ByteBuffer.wrap(new byte[] { 0, (byte) b.intValue() });
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0)
                {
                    break;
                }
                waitFor(left);
            }
            return null;
        }
    }

    /** An XMODEM block (at most 133 bytes) or a single byte (packet number 0). */
    static boolean writeXmodemPacket(long aHandle, byte[] aMessage, int aPacketNumber)
    {
        UsbMicroLink link = transferLink(aHandle);
        if (link != null)
        {
            try
            {
                link.xmodem(aMessage);
            }
            catch (IOException e)
            {
                return false;
            }
            return true;
        }
        synchronized (theLock)
        {
            if (connected(aHandle) == null || !theBootLoader)
            {
                return false;
            }
            theReceiver.accept(aMessage);
            theLock.notifyAll();
            return true;
        }
    }

    // ---- the device ----------------------------------------------------------------

    private static Properties profile()
    {
        if (!theProfileRead)
        {
            theProfileRead = true;
            String file = System.getProperty(kProfileProperty);
            if (file != null)
            {
                try (InputStream in = new FileInputStream(file))
                {
                    Properties profile = new Properties();
                    profile.load(in);
                    theFirmware = profile.getProperty("firmware");
                    theSerialNumber = profile.getProperty("serialNumber");
                    theModel = profile.getProperty("model");
                    theMicrolinkId = profile.getProperty("microlinkId");
                    theIgnoredStarts = Integer.parseInt(profile.getProperty("ignoredStarts", "0"));
                    if (profile.getProperty("microlink") != null)
                    {
                        theMicroLink = new UsbMicroLink(new File(new File(file).getParentFile(),
                            profile.getProperty("microlink")));
                        theSerialNumber = theMicroLink.text(UpsDevice.kSerialNumber);
                        theModel = theMicroLink.text("2:4.9.44");
                        theMicrolinkId = String.valueOf(Integer.decode(theMicroLink.getDevice().getProperty("seriesId")));
                    }
                    theProfile = profile;
                    theValues.put("F2", 0x01); // settings supported
                    theValues.put("F3", 0);
                    theValues.put("F4", 0x03); // commands supported: abort, start
                    theValues.put("F1", 0);
                    theValues.put("F7", 0);
                }
                catch (IOException e)
                {
                    System.err.println("USB stand-in: cannot read profile " + file + ": " + e);
                }
            }
        }
        return theProfile;
    }

    /** The UPS firmware version: the MicroLink UPS's own when it has one. */
    private static String firmware()
    {
        return theMicroLink != null ? theMicroLink.text("2:4.9.3:10[0].2:4A") : theFirmware;
    }

    /** Changes with each enumeration, as a device's path does. */
    private static String path()
    {
        return "/dev/usb/hiddev-standin-" + theGeneration;
    }

    private static boolean isMicroLink()
    {
        return theMicroLink != null;
    }

    private static Set<String> usages()
    {
        Set<String> result = new HashSet<String>();
        for (String usage : theBootLoader ? kBootUsages : kUpdateUsages)
        {
            result.add(kPage + usage);
        }
        if (!theBootLoader && isMicroLink())
        {
            for (String usage : kMicroLinkUsages)
            {
                result.add(kPage + usage);
            }
        }
        return result;
    }

    /** The MicroLink side, for an open handle of a device that has one. */
    private static UsbMicroLink microLink(long aHandle)
    {
        synchronized (theLock)
        {
            return open(aHandle, kPage + "FC") == null ? null : theMicroLink;
        }
    }

    /** The MicroLink side, which carries the transfer, for a connected handle. */
    private static UsbMicroLink transferLink(long aHandle)
    {
        synchronized (theLock)
        {
            return connected(aHandle) == null ? null : theMicroLink;
        }
    }

    private static Handle connected(long aHandle)
    {
        Handle handle = theHandles.get(aHandle);
        return handle != null && handle.theGeneration == theGeneration ? handle : null;
    }

    private static Handle open(long aHandle, String aPath)
    {
        Handle handle = connected(aHandle);
        return handle != null && handle.theOpen && usages().contains(aPath) ? handle : null;
    }

    /** 1 while pending, then 2: the read of 2 sends the device to its boot loader. */
    private static int status()
    {
        if (theStatus == kStatusPending && System.currentTimeMillis() - theStartTime >= kPendingMillis)
        {
            theStatus = kStatusReady;
            reboot(true);
            return kStatusReady;
        }
        return theStatus;
    }

    /** Re-enumerates as the boot loader or as the application. */
    private static void reboot(boolean aToBootLoader)
    {
        if (!aToBootLoader)
        {
            String version = theReceiver.version();
            if (version != null)
            {
                theFirmware = version;
            }
            theStatus = kStatusIdle;
        }
        theBootLoader = aToBootLoader;
        theReceiver = aToBootLoader ? new UsbXmodemReceiver() : null;
        theGeneration++;
        System.err.println("USB stand-in: re-enumerated as " + (aToBootLoader ? "boot loader" : "application "
            + theFirmware));
        theLock.notifyAll();
    }

    private static void waitFor(long aMillis)
    {
        try
        {
            theLock.wait(aMillis);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }
}
