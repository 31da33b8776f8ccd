package com.obmenix.microlink.fwtool.common;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * <p>Title: Version.java</p> <p>Description: The version of the upgrade tool
 * (keys VersionNumber and BuildNumber), read from the file
 * resources/version.properties shipped with the code.</p>
 */
public class Version {

    private static final String kBUNDLE_NAME = "com.obmenix.microlink.fwtool.resources.version";

    private static final ResourceBundle kRESOURCE_BUNDLE = ResourceBundle.getBundle(kBUNDLE_NAME);

    private Version() {
    }

    /**
     * @param aKey VersionNumber or BuildNumber
     * @return the value, or !aKey! when the key is missing
     */
    public static String getString(String aKey) {
        try {
            return kRESOURCE_BUNDLE.getString(aKey);
        } catch (MissingResourceException e) {
            return '!' + aKey + '!';
        }
    }
}
