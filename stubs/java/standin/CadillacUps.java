/*
 * Stand-in for the Cadillac UPS (series id 11) on a serial line, the part of it that its
 * manual firmware procedure uses: the user's steps done to it (battery packs, front panel
 * with the internal battery, utility power, the down arrow button), its power, and its boot
 * loaders, which take the three files of the procedure. Part of the stand-in UPS
 * (SerialUps, UpsDevice); the XMODEM receiving is SerialTransfer's.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

/**
 * The Cadillac's side of its manual procedure. The user's steps are control words, one a
 * line, appended to the file "&lt;pty path&gt;.control":
 * <pre>
 *   pack off | pack on         disconnect / reconnect the external battery packs
 *                              (2:4.5.1F: 0 / the profile's number)
 *   front off | front on       remove the front panel and disconnect the internal battery
 *                              (2:4.34 bit 0, battery missing) / reconnect it, panel back on
 *   utility off | utility on   disconnect / reconnect the utility power
 *   down                       press and hold the down arrow button
 * </pre>
 * The UPS runs and talks MicroLink while it has power: utility, the internal battery or a
 * battery pack (without utility it is on battery, 2:4.A bit 0x04). Without power it is
 * silent, but its communication processor, fed by the serial line, starts its boot loader
 * when the down arrow is pressed: at 115200 bit/s it prints "Version 1.0.0" until the host
 * selects '1' (XMODEM: file 1, the updater), then on '2' takes file 2 (the new loader) by
 * XMODEM, printing "DLM 1.0 Upgrader" between its 'C's until the first block; with the
 * updater in, the down arrow starts "DLM 1.0 Upgrader" at once. With the new loader in, the
 * next power-up runs it: at 9600 bit/s it asks for file 3 (the firmware) by XMODEM, installs
 * it (3 s) and runs it. On the pty the speeds are not felt; the log names them.
 * Profile key refusedFile: the file (1..3) whose blocks the loader refuses (NAKs).
 */
public class CadillacUps implements SerialUps.LineUser
{
    private static final int kSeriesId = 11;
    private static final String kPacks = "2:4.5.1F";
    private static final String kBatteryError = "2:4.34";
    private static final int kBatteryMissing = 0x0001;
    private static final int kOnBattery = 0x04;
    private static final String kCblBanner = "Version 1.0.0";
    private static final String kDlmBanner = "DLM 1.0 Upgrader";
    private static final int kBannerInterval = 300;
    private static final int kDlmBannerInterval = 1000;
    private static final int kDlmBannerLead = 500;
    private static final int kInstallTime = 3000;
    private static final int kTick = 50;

    /** What the communication processor holds of the procedure's files. */
    private static final int kFirmware = 0;
    private static final int kUpdater = 1;
    private static final int kNewLoader = 2;

    /** What runs on the line instead of MicroLink. */
    private enum Loader
    {
        NONE, CBL, UPDATER, DLM, IAP, INSTALL
    }

    private final SerialUps theLine;
    private final UpsDevice theDevice;
    private final SerialTransfer theTransfer;
    private final File theControl;
    private final long thePacks;
    private long theControlRead;
    private boolean isPackOn = true;
    private boolean isBatteryOn;
    private boolean isUtilityOn = true;
    private int theStage = kFirmware;
    private Loader theLoader = Loader.NONE;
    private int theFile;
    private String theBanner;
    private long theNextBanner;
    private int theBannerInterval;
    private long theInstallEnd;

    /**
     * Makes the Cadillac of aLine when its profile is one (series id 11): it takes the line
     * before aTransfer, which gets what its boot loaders leave, and watches aControl.
     */
    public static void attach(SerialUps aLine, SerialTransfer aTransfer, File aControl)
    {
        if (kSeriesId == Integer.decode(aLine.getDevice().getProperty("seriesId")))
        {
            new CadillacUps(aLine, aTransfer, aControl);
        }
    }

    private CadillacUps(SerialUps aLine, SerialTransfer aTransfer, File aControl)
    {
        theLine = aLine;
        theDevice = aLine.getDevice();
        theTransfer = aTransfer;
        theControl = aControl;
        thePacks = theDevice.getNumber(kPacks);
        isBatteryOn = (theDevice.getNumber(kBatteryError) & kBatteryMissing) == 0;
        theControl.delete();
        theLine.setLineUser(this);
        update();
        System.err.println("ups: cadillac: control words (pack, front, utility off|on; down) in " + theControl);
        Thread clock = new Thread(this::run, "ups cadillac");
        clock.setDaemon(true);
        clock.start();
    }

    /** The boot loaders take every byte; the file transfers and MicroLink go on as before. */
    public synchronized boolean take(SerialUps aLine, int aByte) throws IOException
    {
        if (theLoader == Loader.NONE || theFile != 0)
        {
            if (aByte == UsbXmodemReceiver.kSOH)
            {
                theBanner = null;
            }
            return theTransfer.take(aLine, aByte);
        }
        if (theLoader == Loader.CBL && aByte == '1')
        {
            theBanner = null;
            receive(1, 115200);
        }
        else if ((theLoader == Loader.CBL || theLoader == Loader.UPDATER) && aByte == '2' && theStage == kUpdater)
        {
            startDlm();
        }
        return true;
    }

    private void run()
    {
        try
        {
            while (true)
            {
                Thread.sleep(kTick);
                for (String word : readControl())
                {
                    control(word.trim());
                }
                tick();
            }
        }
        catch (InterruptedException | IOException e)
        {
            System.err.println("ups: cadillac stopped: " + e);
        }
    }

    /** The complete lines appended to the control file since the last call. */
    private String[] readControl() throws IOException
    {
        if (!theControl.exists() || theControl.length() <= theControlRead)
        {
            return new String[0];
        }
        RandomAccessFile file = new RandomAccessFile(theControl, "r");
        try
        {
            byte[] added = new byte[(int) (file.length() - theControlRead)];
            file.seek(theControlRead);
            file.readFully(added);
            String text = new String(added, StandardCharsets.ISO_8859_1);
            int end = text.lastIndexOf('\n') + 1;
            theControlRead += end;
            return end == 0 ? new String[0] : text.substring(0, end).split("\n");
        }
        finally
        {
            file.close();
        }
    }

    /** A step of the user. */
    private synchronized void control(String aWord)
    {
        System.err.println("ups: cadillac: " + aWord);
        boolean powered = isPowered();
        switch (aWord)
        {
            case "pack off":
                isPackOn = false;
                break;
            case "pack on":
                isPackOn = true;
                break;
            case "front off":
                isBatteryOn = false;
                break;
            case "front on":
                isBatteryOn = true;
                break;
            case "utility off":
                isUtilityOn = false;
                break;
            case "utility on":
                isUtilityOn = true;
                break;
            case "down":
                down();
                break;
            default:
                System.err.println("ups: cadillac: unknown control word " + aWord);
        }
        if (!powered && isPowered())
        {
            powerUp();
        }
        else if (powered && !isPowered())
        {
            powerDown();
        }
        update();
    }

    private boolean isPowered()
    {
        return isUtilityOn || isBatteryOn || (isPackOn && thePacks != 0);
    }

    private void down()
    {
        if (isPowered() || theLoader != Loader.NONE)
        {
            System.err.println("ups: cadillac: the down arrow changes nothing now");
        }
        else if (theStage == kUpdater)
        {
            startDlm();
        }
        else
        {
            theLoader = Loader.CBL;
            banner(kCblBanner, 0, kBannerInterval);
            System.err.println("ups: cadillac: boot loader at 115200 bit/s prints " + kCblBanner + ", waits for '1' or '2'");
        }
    }

    /** A power-up restarts the communication processor: it runs the new loader or the firmware. */
    private void powerUp()
    {
        stopLoader();
        if (theStage == kNewLoader)
        {
            theLoader = Loader.IAP;
            receive(3, 9600);
        }
        else
        {
            System.err.println("ups: cadillac: runs, MicroLink at 9600 bit/s");
        }
    }

    private void powerDown()
    {
        stopLoader();
        System.err.println("ups: cadillac: off, silent");
    }

    private void stopLoader()
    {
        if (theFile != 0)
        {
            theTransfer.receive(null);
            theFile = 0;
        }
        theBanner = null;
        theLoader = Loader.NONE;
    }

    private void startDlm()
    {
        theLoader = Loader.DLM;
        System.err.println("ups: cadillac: updater at 115200 bit/s prints " + kDlmBanner);
        receive(2, 115200);
        banner(kDlmBanner, kDlmBannerLead, kDlmBannerInterval);
    }

    /** Prints aText from aDelay ms on every anInterval ms, until a block or a selection comes. */
    private void banner(String aText, int aDelay, int anInterval)
    {
        theBanner = aText;
        theNextBanner = System.currentTimeMillis() + aDelay;
        theBannerInterval = anInterval;
    }

    private void receive(int aFile, int aSpeed)
    {
        theFile = aFile;
        System.err.println("ups: cadillac: waits at " + aSpeed + " bit/s for file " + aFile + " by XMODEM");
        theTransfer.refuseBlocks(String.valueOf(aFile).equals(theDevice.getProperty("refusedFile")));
        theTransfer.receive(data -> received(aFile, data));
    }

    private synchronized void received(int aFile, byte[] aData)
    {
        System.err.println("ups: cadillac: file " + aFile + " received, " + aData.length + " bytes");
        theFile = 0;
        if (aFile == 1)
        {
            theStage = kUpdater;
            theLoader = Loader.UPDATER;
        }
        else if (aFile == 2)
        {
            theStage = kNewLoader;
            theLoader = Loader.NONE;
        }
        else
        {
            theStage = kFirmware;
            theLoader = Loader.INSTALL;
            theInstallEnd = System.currentTimeMillis() + kInstallTime;
        }
        update();
    }

    /** Banners and the end of the install. */
    private synchronized void tick() throws IOException
    {
        long now = System.currentTimeMillis();
        if (theBanner != null && now >= theNextBanner)
        {
            theLine.write((theBanner + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            while (theNextBanner <= now)
            {
                theNextBanner += theBannerInterval;
            }
        }
        if (theLoader == Loader.INSTALL && now >= theInstallEnd)
        {
            theLoader = Loader.NONE;
            System.err.println("ups: cadillac: firmware installed, " + (isPowered() ? "runs" : "off"));
            update();
        }
    }

    /** What the UPS reports and whether it talks MicroLink, from its state. */
    private void update()
    {
        theDevice.setNumber(kPacks, isPackOn ? thePacks : 0);
        long error = theDevice.getNumber(kBatteryError);
        theDevice.setNumber(kBatteryError, isBatteryOn ? error & ~kBatteryMissing : error | kBatteryMissing);
        long status = theDevice.getNumber(UpsDevice.kStatus);
        theDevice.setNumber(UpsDevice.kStatus, isPowered() && !isUtilityOn ? status | kOnBattery : status & ~kOnBattery);
        theDevice.setSilent(!isPowered() || theLoader != Loader.NONE);
    }
}
