/*
 * Loads image files stored beside the FWToolApp class and turns them into Swing icons for the
 * tool's screens. Most getters follow one path: look the file up relative to FWToolApp's package,
 * wrap it in an ImageIcon, rescale it to a fixed square, keep it in a static field and return it,
 * so later calls reuse the same icon. The picture getters take their size from the caller and
 * rebuild the icon on every call. Exceptions inside the try blocks are written to the application
 * logger and standard output and turn into a null result, so callers must cope with a missing
 * icon.
 */
package com.obmenix.microlink.fwtool.common;

import com.obmenix.microlink.fwtool.FWToolApp;

import java.awt.Image;
import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * All state and methods are static, so callers use the loader without creating an instance.
 */
public class ImageLoader {

    /**
     * These fields act as a lazy cache where null means "not built yet". Each mini field is
     * separate from its full-size one, so an 85-pixel and a 40-pixel version of the same file can
     * both be kept.
     */
    private static ImageIcon kTitlebarIcon = null;
    private static ImageIcon kSchneiderIcon = null;
    private static ImageIcon kInfoIcon = null;
    private static ImageIcon kInfoIconmini = null;
    private static ImageIcon kCycleIcon = null;
    private static ImageIcon kFolderIcon = null;
    private static ImageIcon kOkIcon = null;
    private static ImageIcon kWarningIcon = null;
    private static ImageIcon kWarningIconmini = null;
    private static ImageIcon kErrorIcon = null;
    private static ImageIcon kProgressIcon = null;
    private static ImageIcon kErrorIconmini = null;
    private static ImageIcon kPicone = null;
    private static ImageIcon kPictwo = null;
    private static ImageIcon kPicthree = null;
    private static ImageIcon kPicfive = null;
    private static ImageIcon kPicsix = null;
    
    /**
     * Assigned during class initialization, so AdapterFactory.getSerialAdapter() runs the first
     * time any ImageLoader getter is called.
     */
    private static UPSConnection up = AdapterFactory.getSerialAdapter();
    public static ImageIcon getTitlebarIcon(){

        if (ImageLoader.kTitlebarIcon != null)
            return ImageLoader.kTitlebarIcon;

        // A relative name resolves against FWToolApp's package, so this reads
        // com/obmenix/microlink/fwtool/resources/apc.GIF from the classpath.
        URL imageURL = 
            FWToolApp.class.getResource("resources/apc.GIF"); 

        // The icon is returned at the file's own size and is not stored in kTitlebarIcon. A null
        // URL is checked here instead of being caught, so a missing file gives null without any
        // logging.
        if (imageURL != null) {
            return new ImageIcon (imageURL);
        } else {
            return null;
        }        
    }

    /**
     * Has no try block and no rescaling: the image keeps its native size, and any exception from
     * the lookup or ImageIcon construction reaches the caller. Declared to return Icon even though
     * it holds an ImageIcon.
     */
    public static Icon getSchneiderIcon(){

        if (ImageLoader.kSchneiderIcon != null)
            return ImageLoader.kSchneiderIcon;

        kSchneiderIcon = new 
        ImageIcon(FWToolApp.class.getResource("resources/Graphics.JPG"));
        return kSchneiderIcon;
    }

    public static ImageIcon getInfoIcon(){

        if (ImageLoader.kInfoIcon != null)
            return ImageLoader.kInfoIcon;
        // The icon is cached only once every step has succeeded. If anything throws, the field
        // stays null, so the next call tries the load again.
        try{
            ImageIcon icon = new ImageIcon  
            (FWToolApp.class.getResource("resources/info.gif"));
            Image img = icon.getImage();  
            // Width and height are both forced to 85 whatever the source shape, so a 32x16 image
            // is stretched about 2.7 times across and 5.3 times down. SCALE_REPLICATE copies
            // pixels rather than smoothing them.
            img = img.getScaledInstance(85,85,Image.SCALE_REPLICATE);
            ImageLoader.kInfoIcon = new ImageIcon(img);
            return ImageLoader.kInfoIcon;

        }catch(Exception e)
        {
            // Logged twice, once through the application logger and once on the console, and the
            // method then falls through to return null.
            FWToolApp.theLogger.errorMsg("info.gif file not found");
            System.out.println("info.gif file not found");
        }
        return null;
    }

    /**
     * Same load, scale to 85x85 and cache sequence as getInfoIcon, using cycle.gif and kCycleIcon.
     */
    public static ImageIcon getCycleIcon(){

        if (ImageLoader.kCycleIcon != null)
            return ImageLoader.kCycleIcon;
        try{
            ImageIcon icon = new ImageIcon  
            (FWToolApp.class.getResource("resources/cycle.gif"));
            Image img = icon.getImage();  
            img = img.getScaledInstance(85,85,Image.SCALE_REPLICATE);
            ImageLoader.kCycleIcon = new ImageIcon(img);
            return ImageLoader.kCycleIcon;

        }catch(Exception e)
        {
            FWToolApp.theLogger.errorMsg("cycle.gif file not found");
            System.out.println("cycle.gif file not found");
        }
        return null;
    }

    /**
     * Same sequence for folder.gif, cached in kFolderIcon.
     */
    public static ImageIcon getFolderIcon(){

        if (ImageLoader.kFolderIcon != null)
            return ImageLoader.kFolderIcon;
        try{
            ImageIcon icon = new ImageIcon  
            (FWToolApp.class.getResource("resources/folder.gif"));
            Image img = icon.getImage();  
            img = img.getScaledInstance(85,85,Image.SCALE_REPLICATE);
            ImageLoader.kFolderIcon = new ImageIcon(img);
            return ImageLoader.kFolderIcon;

        }catch(Exception e)
        {
            FWToolApp.theLogger.errorMsg("folder.gif file not found");
            System.out.println("folder.gif file not found");
        }
        return null;
    }

    /**
     * Same sequence for OK.GIF. Classpath lookups can be case-sensitive inside a jar, so the
     * upper-case name must match the stored file.
     */
    public static ImageIcon getOkIcon(){

        if (ImageLoader.kOkIcon != null)
            return ImageLoader.kOkIcon;
        try{

            ImageIcon icon = new ImageIcon  
            (FWToolApp.class.getResource("resources/OK.GIF"));
            Image img = icon.getImage();  
            img = img.getScaledInstance(85,85,Image.SCALE_REPLICATE);
            ImageLoader.kOkIcon = new ImageIcon(img);
            return ImageLoader.kOkIcon;

        }catch(Exception e)
        {
            FWToolApp.theLogger.errorMsg("OK.GIF file not found");
            System.out.println("OK.GIF file not found");
        }
        return null;
    }

    /**
     * Builds the 85-pixel warning icon. getWarningIconmini reads the same file but keeps its own
     * cached copy.
     */
    public static ImageIcon getWarningIcon(){

        if (ImageLoader.kWarningIcon != null)
            return ImageLoader.kWarningIcon;
        try{

            ImageIcon icon = new ImageIcon  
            (FWToolApp.class.getResource("resources/warning.gif"));
            Image img = icon.getImage();  
            img = img.getScaledInstance(85,85,Image.SCALE_REPLICATE);
            ImageLoader.kWarningIcon = new ImageIcon(img);
            return ImageLoader.kWarningIcon;

        }catch(Exception e)
        {
            FWToolApp.theLogger.errorMsg("warning.gif file not found");
            System.out.println("warning.gif file not found");
        }
        return null;
    }
    
    /**
     * Builds the 85-pixel error icon from error.gif. The 40-pixel version is held separately in
     * kErrorIconmini.
     */
    public static ImageIcon getErrorIcon(){

        if (ImageLoader.kErrorIcon != null)
            return ImageLoader.kErrorIcon;
        try{

            ImageIcon icon = new ImageIcon  
            (FWToolApp.class.getResource("resources/error.gif"));
            Image img = icon.getImage();  
            img = img.getScaledInstance(85,85,Image.SCALE_REPLICATE);
            ImageLoader.kErrorIcon = new ImageIcon(img);
            return ImageLoader.kErrorIcon;

        }catch(Exception e)
        {
            FWToolApp.theLogger.errorMsg("error.gif file not found");
            System.out.println("error.gif file not found");
        }
        return null;
    }
    
    /**
     * Same sequence as the other fixed-size getters, loading wheels.gif into kProgressIcon.
     */
    public static ImageIcon getProgressIcon(){

        if (ImageLoader.kProgressIcon != null)
            return ImageLoader.kProgressIcon;
        try{
            ImageIcon icon = new ImageIcon  
            (FWToolApp.class.getResource("resources/wheels.gif"));
            Image img = icon.getImage();  
            img = img.getScaledInstance(85,85,Image.SCALE_REPLICATE);
            ImageLoader.kProgressIcon = new ImageIcon(img);
            return ImageLoader.kProgressIcon;

        }catch(Exception e)
        {
            FWToolApp.theLogger.errorMsg("Progress.gif file not found");
            System.out.println("Progress.gif file not found");
        }
        return null;
    }
    
    /**
     * A 40x40 version of warning.gif. Because it scales from the source file and not from the
     * 85-pixel icon, the two sizes are computed independently.
     */
    public static ImageIcon getWarningIconmini(){

        if (ImageLoader.kWarningIconmini != null)
            return ImageLoader.kWarningIconmini;
        try{

            ImageIcon icon = new ImageIcon  
            (FWToolApp.class.getResource("resources/warning.gif"));
            Image img = icon.getImage();  
            img = img.getScaledInstance(40,40,Image.SCALE_REPLICATE);
            ImageLoader.kWarningIconmini = new ImageIcon(img);
            return ImageLoader.kWarningIconmini;

        }catch(Exception e)
        {
            FWToolApp.theLogger.errorMsg("warning.gif file not found");
            System.out.println("warning.gif file not found");
        }
        return null;
    }
    
    /**
     * A 40x40 version of error.gif, cached in kErrorIconmini and built on the first successful
     * call.
     */
    public static ImageIcon getErrorIconmini(){

        if (ImageLoader.kErrorIconmini != null)
            return ImageLoader.kErrorIconmini;
        try{

            ImageIcon icon = new ImageIcon  
            (FWToolApp.class.getResource("resources/error.gif"));
            Image img = icon.getImage();  
            img = img.getScaledInstance(40,40,Image.SCALE_REPLICATE);
            ImageLoader.kErrorIconmini = new ImageIcon(img);
            return ImageLoader.kErrorIconmini;

        }catch(Exception e)
        {
            FWToolApp.theLogger.errorMsg("error.gif file not found");
            System.out.println("error.gif file not found");
        }
        return null;
    }
    
    /**
     * A 40x40 version of info.gif. Calling it never fills or reads kInfoIcon, and getInfoIcon
     * never fills or reads this one.
     */
    public static ImageIcon getInfoIconmini(){

        if (ImageLoader.kInfoIconmini != null)
            return ImageLoader.kInfoIconmini;
        try{

            ImageIcon icon = new ImageIcon  
            (FWToolApp.class.getResource("resources/info.gif"));
            Image img = icon.getImage();  
            img = img.getScaledInstance(40,40,Image.SCALE_REPLICATE);
            ImageLoader.kInfoIconmini = new ImageIcon(img);
            return ImageLoader.kInfoIconmini;

        }catch(Exception e)
        {
            FWToolApp.theLogger.errorMsg("info.gif file not found");
            System.out.println("info.gif file not found");
        }
        return null;
    }
    
    /**
     * Has no cache check, so every call reloads and rescales the file to the caller's size, and
     * kPicone only holds the latest result. A negative size keeps the aspect ratio, so (200, -1)
     * on a 400x300 picture gives 200x150. A zero size makes getScaledInstance throw, which becomes
     * a null return here.
     */
    public static ImageIcon getPicone(int x,int y){

        try{

            ImageIcon icon = new ImageIcon  
            (FWToolApp.class.getResource("resources/Picture1.JPG"));
            Image img = icon.getImage();  
            img = img.getScaledInstance(x,y,Image.SCALE_REPLICATE);
            ImageLoader.kPicone = new ImageIcon(img);
            return ImageLoader.kPicone;

        }catch(Exception e)
        {
            FWToolApp.theLogger.errorMsg("Picture1.JPG file not found");
            System.out.println("Picture1.JPG file not found");
        }
        return null;
    }
    
    /**
     * Same per-call load and scale as getPicone, for Picture2.JPG, with the newest result kept in
     * kPictwo.
     */
    public static ImageIcon getPictwo(int x,int y){

        try{

            ImageIcon icon = new ImageIcon  
            (FWToolApp.class.getResource("resources/Picture2.JPG"));
            Image img = icon.getImage();  
            img = img.getScaledInstance(x,y,Image.SCALE_REPLICATE);
            ImageLoader.kPictwo = new ImageIcon(img);
            return ImageLoader.kPictwo;

        }catch(Exception e)
        {
            FWToolApp.theLogger.errorMsg("Picture2.JPG file not found");
            System.out.println("Picture2.JPG file not found");
        }
        return null;
    }
    
    /**
     * Same per-call sequence for Picture3.JPG. Each call with a new size builds a new ImageIcon.
     */
    public static ImageIcon getPicthree(int x,int y){

        try{

            ImageIcon icon = new ImageIcon  
            (FWToolApp.class.getResource("resources/Picture3.JPG"));
            Image img = icon.getImage();  
            img = img.getScaledInstance(x,y,Image.SCALE_REPLICATE);
            ImageLoader.kPicthree = new ImageIcon(img);
            return ImageLoader.kPicthree;

        }catch(Exception e)
        {
            FWToolApp.theLogger.errorMsg("Picture3.JPG file not found");
            System.out.println("Picture3.JPG file not found");
        }
        return null;
    }
    
    /**
     * Same per-call sequence for Picture5.JPG, overwriting kPicfive each time it succeeds.
     */
    public static ImageIcon getPicfive(int x,int y){

        try{

            ImageIcon icon = new ImageIcon  
            (FWToolApp.class.getResource("resources/Picture5.JPG"));
            Image img = icon.getImage();  
            img = img.getScaledInstance(x,y,Image.SCALE_REPLICATE);
            ImageLoader.kPicfive = new ImageIcon(img);
            return ImageLoader.kPicfive;

        }catch(Exception e)
        {
            FWToolApp.theLogger.errorMsg("Picture5.JPG file not found");
            System.out.println("Picture5.JPG file not found");
        }
        return null;
    }
    
    /**
     * Same per-call sequence for Picture6.JPG. On failure kPicsix keeps whatever an earlier
     * successful call stored, but this call still returns null.
     */
    public static ImageIcon getPicsix(int x,int y){

        try{

            ImageIcon icon = new ImageIcon  
            (FWToolApp.class.getResource("resources/Picture6.JPG"));
            Image img = icon.getImage();  
            img = img.getScaledInstance(x,y,Image.SCALE_REPLICATE);
            ImageLoader.kPicsix = new ImageIcon(img);
            return ImageLoader.kPicsix;

        }catch(Exception e)
        {
            FWToolApp.theLogger.errorMsg("Picture6.JPG file not found");
            System.out.println("Picture6.JPG file not found");
        }
        return null;
    }
}
