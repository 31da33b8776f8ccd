/*
 * Filters firmware file chooser entries. Directories are always accepted so the user can browse.
 * Files ending in .enc or .img are accepted only when the serial adapter's connection reports them
 * compatible. Any Exception or OutOfMemoryError raised by that check makes the filter reject the
 * file.
 */
package com.obmenix.microlink.fwtool.panel;

import com.obmenix.microlink.fwtool.FWToolApp;
import com.obmenix.microlink.fwtool.common.AdapterFactory;
import com.obmenix.microlink.fwtool.common.UPSConnection;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class ImageFilter extends FileFilter
{
	private UPSConnection up = AdapterFactory.getSerialAdapter();

    //Accept all directories and compatible .enc and .img files.
    public boolean accept(File f)
    {
        if (f.isDirectory())
            return true;

        // The name is lowercased first, so "FW.IMG" matches as well as "fw.img".
        if (f.getName().toLowerCase().endsWith(".enc") || f.getName().toLowerCase().endsWith(".img"))
        {
            try
            {
            	boolean result = up.isFileCompatible(f, false);
				if (result)
				{
					FWToolApp.theLogger.debugMsg("File IS Compatible.");
					return result;
				}
				else
				{
					FWToolApp.theLogger.debugMsg("File NOT Compatible.");
					return false;
				}
            }
            catch(OutOfMemoryError e)
            {
            	// OutOfMemoryError is an Error, not an Exception, so it needs its own catch to
            	// keep the file rejected.
            	FWToolApp.theLogger.debugMsg("File NOT Compatible.");
            	return false;
            }
	        catch(Exception e)
	        {
	           FWToolApp.theLogger.debugMsg("File NOT Compatible.");
	           return false;
	        }            	
        }

        // Files with other extensions are rejected without consulting the connection.
        return false;
    }

    //The description of this filter
    public String getDescription()
    {
        return "Firmware files (*.enc) (*.img)";
    }
}
