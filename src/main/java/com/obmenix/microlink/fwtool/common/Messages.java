package com.obmenix.microlink.fwtool.common;

import com.obmenix.microlink.fwtool.FWToolApp;
import com.obmenix.microlink.fwtool.common.ConnectionInterface.DeviceType;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The <code>Messages</code> class provides two convenience methods (
 * {@link #getString(String)} and {@link #getString(DeviceType, String)}) to
 * access functional translated text strings from a Java resource bundle.
 */
public class Messages {

    /** The resource bundle. */
    private static final ResourceBundle RESOURCE_BUNDLE = getResourceBundle();

    private static final String kDEVICE_SUFFIX = ".device";
    private static final String kDEVICE_NAME = "DeviceName";
    private static final String kUPS_DEVICE = "UPS";
    /**
     * Cached on the first getString(String) call and reused afterwards; getString(DeviceType,
     * String) overwrites both fields on every call.
     */
    private static String theDeviceName;
    private static boolean theIsUPS = true;

    /**
     * Instantiates a new messages.
     */
    private Messages() {
    }

    /**
     * Gets the string.
     * 
     * @param key
     *            the key
     * 
     * @return the string
     */
    public static String getString(String key) {
        if (theDeviceName == null) {
            // The first lookup needs the serial adapter to report a device type.
            final DeviceType theType = AdapterFactory.getSerialAdapter()
                    .getDeviceType();
            
            if (theType != DeviceType.UPS) {
                try {
                    theDeviceName = RESOURCE_BUNDLE.getString(kDEVICE_NAME);
                    // If the DeviceName key is missing, theIsUPS stays true and no substitution
                    // happens.
                    theIsUPS = false;
                } catch (MissingResourceException e) {
                    theDeviceName = kUPS_DEVICE;
                }
            } else {
                theDeviceName = kUPS_DEVICE;
            }
        }

        try {
            String result = RESOURCE_BUNDLE.getString(key);
            if (!theIsUPS) {
                // replaceAll reads "UPS" as a regex and the device name as a replacement string,
                // so a '$' or '\' in the name is interpreted. Every occurrence is replaced,
                // including those inside longer words.
                result = result.replaceAll(kUPS_DEVICE, theDeviceName);
            }
            return result;
        } catch (MissingResourceException e) {
            // A missing key comes back as "!key!" instead of throwing, so the gap shows in the
            // text itself.
            return '!' + key + '!';
        }
    }

    /**
     * Gets the string.
     * 
     * @param deviceType
     *            the device type
     * @param key
     *            the key
     * 
     * @return the string
     */
    public static String getString(DeviceType deviceType, String key) {
        if (deviceType != DeviceType.UPS) {
            try {
                theDeviceName = RESOURCE_BUNDLE.getString(kDEVICE_NAME);
                theIsUPS = false;
            } catch (MissingResourceException e) {
                theDeviceName = kUPS_DEVICE;
            }
        } else {
            // theIsUPS is never set back to true here, but with the name "UPS" the replacement
            // leaves the text unchanged.
            theDeviceName = kUPS_DEVICE;
        }

        try {
            String result = RESOURCE_BUNDLE.getString(key);
            if (!theIsUPS) {
                result = result.replaceAll(kUPS_DEVICE, theDeviceName);
            }
            return result;
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }

    /**
     * Get a (message) resource matching the given key in the &quot;messages&quot; resource bundle
     * for the type of device that is connected.
     * <p>
     * For a non-UPS device the given aKey is suffixed with &quot;.device&quot;;
     * otherwise the given aKey is used as is.
     * </p>
     * 
     * @param aKey
     *            The (generic) key for which the corresponding value is
     *            searched.
     * @return The value corresponding to the key.
     */
    public static String getDeviceSpecificString(String aKey) {
        String result = ""; //$NON-NLS-1$

        try {
            String suffix = ""; //$NON-NLS-1$

            // Only NonUps gets the ".device" suffix; every other type, UPS included, uses the key
            // as is.
            switch (AdapterFactory.getSerialAdapter().getDeviceType()) {
                case NonUps:
                    suffix = kDEVICE_SUFFIX;
                    break;
                default:
                    suffix = ""; //$NON-NLS-1$
                    break;
            }
            // This check is needed because getString returns "!key!" rather than throwing, so the
            // generic-key fallback would otherwise never run.
            if (!RESOURCE_BUNDLE.containsKey(aKey + suffix)) {
                throw new MissingResourceException(aKey + suffix, Messages.class.getName(), aKey + suffix);
            }
            result = getString(aKey + suffix);
        } catch (MissingResourceException e) {
            result = getString(aKey);
        }
        return result;
    }

    /**
     * Gets the key to resource bundle.
     * 
     * @return the key to resource bundle
     */
    private static String getBundleName() {
        Locale currentLocale = Locale.getDefault();
        if (currentLocale.toString() != null) {
            /*
             * ( -> BUNDLE_NAME + "_" + language1 + "_" + country1 + "_" +
             * variant).
             * 
             * Example of resource file name with language, country and variant
             * fields: MyResources_fr_CH_DIALECT.properties
             */
            FWToolApp.theLogger
                    .debugMsg("The messages.properties file can be of format messages_"
                            + currentLocale.toString()
                            + ".properties");

            return "com.obmenix.microlink.fwtool.resources.messages_"
                    + currentLocale.toString();
        } else {
            // set default locale as US
            Locale.setDefault(Locale.US);
            currentLocale = Locale.getDefault();
            return "com.obmenix.microlink.fwtool.resources.messages_"
                    + currentLocale.toString();
        }
    }

    /**
     * Gets the resource bundle.
     * 
     * 
     * @return the resource bundle
     */
    private static ResourceBundle getResourceBundle() {

        // Each failure strips the last "_" segment, for example messages_fr_CH_DIALECT, then
        // messages_fr_CH, then messages_fr, and finally the base messages bundle.
        String BUNDLE_NAME = getBundleName();

        try {

            return ResourceBundle.getBundle(BUNDLE_NAME);

        } catch (MissingResourceException mx) {

            try {

                BUNDLE_NAME = BUNDLE_NAME.substring(0, BUNDLE_NAME
                        .lastIndexOf("_"));
                FWToolApp.theLogger
                        .infoMsg("Could not find primary Resource bundle trying next best match:"
                                + BUNDLE_NAME + ".properties");

                return ResourceBundle.getBundle(BUNDLE_NAME);

            } catch (MissingResourceException m) {

                try {

                    // When no "_" is left, substring throws, and the catch of Exception below
                    // falls back to the base bundle.
                    BUNDLE_NAME = BUNDLE_NAME.substring(0, BUNDLE_NAME
                            .lastIndexOf("_"));
                    FWToolApp.theLogger
                            .infoMsg("Could not find second match trying third match:"
                                    + BUNDLE_NAME + ".properties");

                    return ResourceBundle.getBundle(BUNDLE_NAME);

                } catch (Exception e) {

                    FWToolApp.theLogger
                            .debugMsg("Returning the default file messages.properties");

                    // If the base bundle is missing too, the exception escapes the static
                    // initializer and the class cannot load.
                    return ResourceBundle
                            .getBundle("com.obmenix.microlink.fwtool.resources.messages");
                }
            }

        }
    }
}
