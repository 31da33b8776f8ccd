package com.obmenix.microlink.fwtool.microlinkengine;

import java.util.Hashtable;
import java.util.Map;

public class UsageNameDictionary
{
    //============================================
    // Private Constants

    private static final String kUnknown = "unknown";
    private static final String kColon = ":";

    /** The name map */
    private Map<String, String> theUsageNameMap;

    //===============================================
    // Constructor

    public UsageNameDictionary(Map<String, String> aUsageNameMap)
    {
        if (aUsageNameMap == null)
        {
            // No map - perhaps could throw an exception here
            theUsageNameMap = new Hashtable<String, String>();
        }
        else
        {
            theUsageNameMap = aUsageNameMap;
        }
    }

    //===============================================
    // Public Methods

    //-----------------------
    // getUsageName

    /**
     *  Returns the usage name for the fully qualified usage name (FQUN) in the from ns oth unique ID
     * @param aNumericalFQUN Usage FQUN in the form 5:1.2
     * @return The UsageName or "unknown" if name could not be found
     */
    public String getUsageName(String aNumericalFQUN)
    {
        String result = kUnknown;
        if (aNumericalFQUN == null || aNumericalFQUN.length() == 0)
        {
            return result;
        }
        String usage_namespace_pair = createNamespaceUsageIDPairFromFQUN(aNumericalFQUN, ":U");

        String name = theUsageNameMap.get(usage_namespace_pair);
        if (name != null)
        {
            result = name;
        }

        return result;

    }

    //----------------------------------
    // getCollectionName

    /**
     * Returns the collection name for the fully qualified usage name (FQUN) in the from ns oth unique ID
     * @param aNumericalFQUN Usage FQUN in the form 5:1.2
     * @return The UsageName or "unknown" if name could not be found
     */
    public String getCollectionName(String aNumericalFQUN)
    {
        String result = kUnknown;
        if (aNumericalFQUN == null || aNumericalFQUN.length() == 0)
        {
            return result;
        }
        String usage_namespace_pair = createNamespaceUsageIDPairFromFQUN(aNumericalFQUN, ":C");

        String name = theUsageNameMap.get(usage_namespace_pair);
        if (name != null)
        {
            result = name;
        }

        return result;

    }

    //----------------------------------
    // getNamespaceName

    /**
     * Returns the name of the namespace for the supplied namespace numerical id.
     * @param aNameSpaceID the numerical namespace id of the name to look up
     * @return The UsageName or "unknown" if name could not be found
     */
    public String getNamespaceName(String aNameSpaceID)
    {
        String result = kUnknown;
        if (aNameSpaceID == null || aNameSpaceID.length() == 0)
        {
            return result;
        }

        if (aNameSpaceID.length() == 1)
        {
            // Namespace only is one char - prepend zero 
            aNameSpaceID = "0" + aNameSpaceID;
        }

        String usage_namespace_pair = aNameSpaceID + kColon + "__" + ":NS";

        String name = theUsageNameMap.get(usage_namespace_pair);
        if (name != null)
        {
            result = name;
        }

        return result;

    }

    //===============================================
    // Static Methods

    //-----------------------------------
    // createNamespaceUsageIDPair

    /**
     *  Creates the namespace:usageID pair from a fully qualified usage name (FQUN). The FQUN can be a numerical
     * (ns.UID.UID) or symbolic (ns.collection.usage) form.
     * @param aFQUsageName the fully qualified usage name (e.g. 5.1:2 or alarm.lowBattery)
     * @param aMicrolinkTypeIndicator  (e.g. "U", "C", or "BM") denoting usage, namespace,collection, blobmask
     * @return a usage pair (e.g. 5:1, alarm:low) or a blank string if input string not properly formatted
     */

    public static String createNamespaceUsageIDPairFromFQUN(String aFQUsageName, String aMicrolinkTypeIndicator)
    {
        String result = kUnknown;
        String usage_id = "";
        String namespace_id = "";

        if (aFQUsageName == null)
        {
            // aFQUsageName must be formatted as 5.1:2 or alarm.lowBatteryU
            return "";
        }

        try
        {
            int last_namespace_separator = aFQUsageName.lastIndexOf(':');

            if (last_namespace_separator < 0)
            {
                return "";
            }
            String before_ns_operator = aFQUsageName.substring(0, last_namespace_separator);
            String after_ns_operator = aFQUsageName.substring(last_namespace_separator + 1);
            if (before_ns_operator.length() == 0 || after_ns_operator.length() == 0)
            {
                return "";
            }
            //
            //  Determine the usage ID out of the after namespace identifier
            //
            int last_usage_separator = after_ns_operator.lastIndexOf('.');
            if (last_usage_separator == -1)
            {
                // No separator
                if (after_ns_operator.length() > 0)
                {
                    // Have numeric
                    namespace_id = after_ns_operator;
                }
                else
                {
                    // Invalid input
                    return "";
                }
            }

            usage_id = after_ns_operator.substring(last_usage_separator + 1);
            //
            //  Determine the namespace id from out of the before namespace identifier
            //
            last_usage_separator = before_ns_operator.lastIndexOf('.');
            if (last_usage_separator == -1)
            {
                if (before_ns_operator.length() > 0)
                {
                    // Probably numeric
                    namespace_id = before_ns_operator;
                }
                else
                {
                    return "";
                }
            }
            else
            {
                //
                //  Get the namespace ID pre (and possibly post) the dot (.)
                //
                namespace_id = before_ns_operator.substring(last_usage_separator + 1);
            }

            if (namespace_id.length() == 1)
            {
                namespace_id = "0" + namespace_id;
            }

            if (usage_id.length() == 1)
            {
                usage_id = "0" + usage_id;
            }

        }
        catch (Exception e)
        {
            return "";
        }
        //
        //  If we get to here, we have a namespace ID and usage ID
        //
        if (aMicrolinkTypeIndicator != null)
        {
            //
            //  Request to return a namespace/usage pair with a trailer identifier (e.g. 02:01BM)
            //
            result = (namespace_id + kColon + usage_id + aMicrolinkTypeIndicator).toUpperCase();
        }
        else
        {
            //
            //  Request to return only a two part namespace/usage pair (e.g. 02:01)
            //
            result = (namespace_id + kColon + usage_id).toUpperCase();
        }

        return result;

    }

}
