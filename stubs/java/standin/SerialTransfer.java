/*
 * Part of the stand-in UPS on a serial line (SerialUps, UpsDevice): what a UPS does around
 * a firmware transfer - the transfer command and status usages, the XMODEM receiver of its
 * boot loader (UsbXmodemReceiver, fed block by block from the line) and the install of the
 * firmware it received.
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

/**
 * The firmware transfer of a serial UPS. A write of upload (0x02, or 0x04 with the output
 * left on) to 2:4.8.3C reports pending, then ready in 2:4.8.3D; the host's STOP, or its
 * silence after MicroLink traffic (1.5 s), then starts the XMODEM receiver (so it does
 * while row 0 says "firmware update needed"): it
 * prints the banner of the part it waits for (profile keys xmodemBanner1..3, one part when
 * there is none) and asks for CRC mode with 'C' once a second until the first block, then
 * answers each block and the EOT. A MicroLink NAK or ACK from the host ends it.
 * <p>
 * When every part has come the UPS checks the firmware (header version 2..4, payload
 * checksum, the first section's device id = series id): with the output off it installs
 * it at once, with the output on it reports validating (0x3F00) and then completed okay
 * and installs on the install command (0x20). While it installs it answers with row 0 only
 * ("firmware update needed"), whose byte 5 counts up to 100 and stays there 10 s; then it
 * starts its new firmware: the versions 2:4.9.3:10[k].2:4A named like the file's version
 * strings take them and 2:4.2C[0].C4 reads 1 (valid). A transfer that fails or brings no
 * firmware for this UPS leaves it without valid firmware: row 0 only with "firmware update
 * needed" (output off), or 2:4.2C[0].C4 = 0 (output on).
 * <p>
 * Profile key transferFailure: "nak" NAKs every block, "refuse" refuses the upload command.
 * The state is guarded by the device's lock (its write listeners are called holding it).
 */
public class SerialTransfer implements SerialUps.LineUser, UpsDevice.Listener
{
    public static final String kCommand = "2:4.8.3C";
    public static final String kTransferStatus = "2:4.8.3D";
    public static final String kFileSystemStatus = "2:4.2C[0].C4";

    private static final int kAbort = 0x01;
    private static final int kUpload = 0x02;
    private static final int kUploadOutputOn = 0x04;
    private static final int kInstall = 0x20;

    private static final int kPending = 0x0001;
    private static final int kReady = 0x0002;
    private static final int kCompletedOkay = 0x0004;
    private static final int kFailed = 0x0008;
    private static final int kRefused = 0x0010;
    private static final int kValidating = 0x3F00;

    private static final int kUpdateNeeded = 0x10;
    private static final int kHoldTime = 10000;
    private static final int kPendingTime = 6000;
    private static final int kValidateTime = 2000;
    private static final int kInstallTime = 5000;
    private static final int kRequestInterval = 1000;
    private static final int kBannerLead = 300;
    private static final int kByteTimeout = 1000;
    private static final int kQuietTime = 1500;

    private final UpsDevice theDevice;
    private final SerialUps theLine;
    private final String theFailure;
    private final List<String> theBanners = new ArrayList<String>();

    private boolean isArmed;
    private boolean isOutputOn;
    private int theSession;
    private boolean isReceiving;
    private UsbXmodemReceiver theReceiver;
    private final List<byte[]> theParts = new ArrayList<byte[]>();
    private int thePartBlocks;
    private int theSessionBlocks;
    private List<String> theStored;
    private List<String> theInstalling;
    private Consumer<byte[]> theTaker;
    private long theLastByte;
    private boolean isRefusing;

    /** Takes the line of aLine and the command writes of its device. */
    public SerialTransfer(SerialUps aLine)
    {
        theLine = aLine;
        theDevice = aLine.getDevice();
        theFailure = theDevice.getProperty("transferFailure");
        for (int k = 1; theDevice.getProperty("xmodemBanner" + k) != null; k++)
        {
            theBanners.add(theDevice.getProperty("xmodemBanner" + k).replace("\"", ""));
        }
        theDevice.addListener(this);
        theLine.setLineUser(this);
        Thread watch = new Thread(this::watch, "ups transfer watch");
        watch.setDaemon(true);
        watch.start();
    }

    /** Starts the receiver when the host has gone quiet after MicroLink traffic. */
    private void watch()
    {
        try
        {
            while (true)
            {
                Thread.sleep(100);
                synchronized (theDevice)
                {
                    if (theLastByte != 0 && System.currentTimeMillis() - theLastByte >= kQuietTime)
                    {
                        theLastByte = 0;
                        if (isWaiting())
                        {
                            startReceiving();
                        }
                    }
                }
            }
        }
        catch (InterruptedException e)
        {
            return;
        }
    }

    /** True when a STOP or silence starts the receiver: ready for a transfer, or without firmware. */
    private boolean isWaiting()
    {
        return !isReceiving && theInstalling == null && (isArmed || (theDevice.row(0)[7] & kUpdateNeeded) != 0);
    }

    public void written(UpsDevice aDevice, String aFqun)
    {
        synchronized (theDevice)
        {
            if (!aFqun.equals(kCommand))
            {
                return;
            }
            long command = theDevice.getNumber(kCommand);
            if ((command & kAbort) != 0)
            {
                isArmed = false;
                theDevice.setNumber(kTransferStatus, 0);
            }
            else if ((command & (kUpload | kUploadOutputOn)) != 0)
            {
                isArmed = false;
                isOutputOn = (command & kUploadOutputOn) != 0;
                if ("refuse".equals(theFailure))
                {
                    theDevice.setNumber(kTransferStatus, kRefused);
                    return;
                }
                theDevice.setNumber(kTransferStatus, kPending);
                later(kPendingTime, () -> {
                    if (theDevice.getNumber(kTransferStatus) == kPending)
                    {
                        theDevice.setNumber(kTransferStatus, kReady);
                        isArmed = true;
                    }
                });
            }
            else if ((command & kInstall) != 0 && theStored != null)
            {
                install(theStored);
                theStored = null;
            }
        }
    }

    public boolean take(SerialUps aLine, int aByte) throws IOException
    {
        synchronized (theDevice)
        {
            if (!isReceiving)
            {
                theLastByte = System.currentTimeMillis();
                if (aByte == UpsDevice.kSTOP && isWaiting())
                {
                    startReceiving();
                }
                return false;
            }
            if (aByte == UpsDevice.kNAK || aByte == UpsDevice.kACK)
            {
                stopReceiving(false);
                return false;
            }
            if (aByte == UsbXmodemReceiver.kSOH)
            {
                block();
            }
            else if (aByte == UsbXmodemReceiver.kEOT)
            {
                theReceiver.accept(new byte[] { (byte) aByte });
                send(theReceiver.poll());
                if (theReceiver.isComplete())
                {
                    theParts.add(theReceiver.data());
                    System.err.println("ups: XMODEM part " + theParts.size() + " received, " + theReceiver.data().length + " bytes");
                    theReceiver = new UsbXmodemReceiver();
                    thePartBlocks = 0;
                    Consumer<byte[]> taker = theTaker;
                    if (taker != null)
                    {
                        isReceiving = false;
                        theTaker = null;
                        taker.accept(theParts.get(0));
                    }
                    else if (theParts.size() >= Math.max(1, theBanners.size()))
                    {
                        stopReceiving(true);
                    }
                }
            }
            else if (aByte == UsbXmodemReceiver.kCAN)
            {
                theReceiver.accept(new byte[] { (byte) aByte });
                thePartBlocks = 0;
            }
            return true;
        }
    }

    /** Reads the rest of a block and answers it. */
    private void block() throws IOException
    {
        byte[] packet = new byte[133];
        packet[0] = UsbXmodemReceiver.kSOH;
        int length = 1;
        for (int c; length < packet.length && (c = theLine.read(kByteTimeout)) >= 0; length++)
        {
            packet[length] = (byte) c;
        }
        theSessionBlocks++;
        if ("nak".equals(theFailure) || isRefusing || length < 132)
        {
            send(UsbXmodemReceiver.kNAK);
            return;
        }
        theReceiver.accept(Arrays.copyOf(packet, length));
        Integer answer = theReceiver.poll();
        if (answer != null && answer == UsbXmodemReceiver.kACK)
        {
            thePartBlocks++;
        }
        send(answer);
    }

    private void send(Integer aByte) throws IOException
    {
        if (aByte != null)
        {
            theLine.write(new byte[] { (byte) aByte.intValue() });
        }
    }

    /** aRefusing: the receiver started next NAKs every block (a loader that refuses its file). */
    public void refuseBlocks(boolean aRefusing)
    {
        isRefusing = aRefusing;
    }

    /**
     * Starts the receiver at once for one part, which aTaker gets as it came (a boot
     * loader's own transfer: no check, no install); null ends a receiver started so.
     */
    public void receive(Consumer<byte[]> aTaker)
    {
        synchronized (theDevice)
        {
            theTaker = aTaker;
            isReceiving = false;
            if (aTaker != null)
            {
                startReceiving();
            }
        }
    }

    private void startReceiving()
    {
        isReceiving = true;
        theLastByte = 0;
        isOutputOn &= isArmed;
        theReceiver = new UsbXmodemReceiver();
        theParts.clear();
        thePartBlocks = 0;
        theSessionBlocks = 0;
        final int session = ++theSession;
        System.err.println("ups: XMODEM receiver started");
        Thread requests = new Thread(() -> {
            try
            {
                while (true)
                {
                    Thread.sleep(kRequestInterval - kBannerLead);
                    synchronized (theDevice)
                    {
                        if (session != theSession || !isReceiving)
                        {
                            return;
                        }
                        if (thePartBlocks == 0 && theParts.size() < theBanners.size())
                        {
                            theLine.write((theBanners.get(theParts.size()) + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
                        }
                    }
                    Thread.sleep(kBannerLead);
                    synchronized (theDevice)
                    {
                        if (session != theSession || !isReceiving)
                        {
                            return;
                        }
                        if (thePartBlocks == 0)
                        {
                            send(UsbXmodemReceiver.kCRC);
                        }
                    }
                }
            }
            catch (InterruptedException | IOException e)
            {
                System.err.println("ups: XMODEM requests ended: " + e);
            }
        }, "ups XMODEM requests");
        requests.setDaemon(true);
        requests.start();
    }

    /** Ends the XMODEM receiver; aComplete when every part came. */
    private void stopReceiving(boolean aComplete)
    {
        isReceiving = false;
        boolean armed = isArmed;
        isArmed = false;
        if (!aComplete && !armed && theSessionBlocks == 0)
        {
            System.err.println("ups: XMODEM receiver ended, nothing received");
            return;
        }
        List<String> versions = aComplete ? check() : null;
        if (versions == null)
        {
            System.err.println("ups: transfer " + (aComplete ? "brought no firmware for this UPS" : "failed")
                + ": no valid firmware");
            theDevice.setNumber(kTransferStatus, kFailed);
            theDevice.setNumber(kFileSystemStatus, 0);
            if (!isOutputOn)
            {
                setUpdateNeeded(true);
            }
        }
        else if (isOutputOn)
        {
            theDevice.setNumber(kTransferStatus, kValidating);
            later(kValidateTime, () -> {
                theDevice.setNumber(kTransferStatus, kCompletedOkay);
                theStored = versions;
            });
        }
        else
        {
            install(versions);
        }
    }

    /**
     * The version strings of the firmware received, or null when a part is not firmware
     * (header version 2..4, payload checksum) or not for this UPS (first device id).
     */
    private List<String> check()
    {
        List<String> versions = new ArrayList<String>();
        for (byte[] part : theParts)
        {
            for (int k = 0; part.length - k > 128; )
            {
                int size = (int) number(part, k + 6, 4);
                int padded = (size + 127) / 128 * 128;
                if (part[k] < 2 || part[k] > 4 || k + 128 + padded > part.length
                    || (versions.isEmpty() && number(part, k + 12, 2) != number(theDevice.row(0), 4, 2)))
                {
                    return null;
                }
                int s1 = 0;
                int s2 = 0;
                for (int i = k + 128; i < k + 128 + padded; i++)
                {
                    s1 = (s1 + (part[i] & 0xFF)) % 256;
                    s2 = (s2 + s1) % 256;
                }
                if (number(part, k + 16, 2) != (s2 << 8 | s1))
                {
                    return null;
                }
                versions.add(new String(part, k + 20, Math.min(part[k + 19] & 0xFF, 108),
                    StandardCharsets.ISO_8859_1).trim());
                k += (size + 128 + 127) / 128 * 128;
            }
        }
        return versions.isEmpty() ? null : versions;
    }

    private static long number(byte[] aBytes, int anOffset, int aSize)
    {
        long number = 0;
        for (int i = anOffset; i < anOffset + aSize; i++)
        {
            number = number << 8 | (aBytes[i] & 0xFF);
        }
        return number;
    }

    /** Installs: row 0 only, its byte 5 counting up to 100. */
    private void install(List<String> aVersions)
    {
        System.err.println("ups: installing " + aVersions);
        theInstalling = aVersions;
        theDevice.setNumber(kFileSystemStatus, 0);
        setUpdateNeeded(true);
        Thread installer = new Thread(() -> {
            try
            {
                for (int progress = 0; progress <= 100; progress += 10)
                {
                    theDevice.setHeader(5, progress);
                    Thread.sleep(kInstallTime / 10);
                }
                Thread.sleep(kHoldTime);
            }
            catch (InterruptedException e)
            {
                return;
            }
            synchronized (theDevice)
            {
                restart();
            }
        }, "ups install");
        installer.setDaemon(true);
        installer.start();
    }

    /** Starts the installed firmware: its versions, a valid file system, all rows. */
    private void restart()
    {
        for (String version : theInstalling)
        {
            for (int k = 0; k < 4; k++)
            {
                String fqun = "2:4.9.3:10[" + k + "].2:4A";
                byte[] old = theDevice.get(fqun);
                String name = old == null ? "" : new String(old, StandardCharsets.ISO_8859_1).trim().split(" ")[0];
                if (!name.isEmpty() && version.startsWith(name + " "))
                {
                    theDevice.set(fqun, version.getBytes(StandardCharsets.ISO_8859_1));
                }
            }
        }
        theDevice.setNumber(kFileSystemStatus, 1);
        theDevice.setNumber(kTransferStatus, kCompletedOkay);
        theDevice.setHeader(5, Integer.decode(theDevice.getProperty("seriesDataVersion")));
        setUpdateNeeded(false);
        System.err.println("ups: installed " + theInstalling + ", " + kFileSystemStatus + " = 1");
        theInstalling = null;
    }

    /** Row 0 only with "firmware update needed" (installing, or no valid firmware), or all rows. */
    private void setUpdateNeeded(boolean aNeeded)
    {
        theDevice.setSpecialRow(false);
        int flags = theDevice.row(0)[7] & 0xFF;
        theDevice.setHeader(6, aNeeded ? flags | kUpdateNeeded : flags & ~kUpdateNeeded);
        theDevice.setSpecialRow(aNeeded);
    }

    /** Runs aStep (holding the device) after aDelay ms. */
    private void later(int aDelay, Runnable aStep)
    {
        Thread timer = new Thread(() -> {
            try
            {
                Thread.sleep(aDelay);
            }
            catch (InterruptedException e)
            {
                return;
            }
            synchronized (theDevice)
            {
                aStep.run();
            }
        }, "ups transfer timer");
        timer.setDaemon(true);
        timer.start();
    }
}
