package com.obmenix.microlink.fwtool.microlinkengine;

import com.obmenix.microlink.fwtool.microlinkengine.interfaces.IMicrolinkUpdate;
import com.obmenix.microlink.fwtool.microlinkengine.xml.IMicrolinkValue;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * <p/>
 * Title: MicrolinkUpdate
 * Description: Holds the values received from the microlink devices.
 */

public class MicrolinkUpdate implements IMicrolinkUpdate {
        private static final org.apache.log4j.Logger theLogger = org.apache.log4j.Logger.getLogger(MicrolinkUpdate.class);

        // the usage map for this device
        private Map<String, Usage> theUsagesMap;
        /**
         * Entries here take precedence over theUsagesMap for the same key. No method of this class
         * adds to this map.
         */
        private Map<String, Usage> theFakeUsagesMap = new LinkedHashMap<String, Usage>(100);

        // the values (blob) snapshot for this device
        private Blob theValuesSnapshot;

        // this commState describes the communications state of the MicroLink device
        private int theCommState;

        @Override
        public String getSerialNumber() {
                // Returns "" rather than null when the usage or its value is missing.
                String ret_str = "";
                char[] value = getSnapshotValue(Usage.kSerialNumberUsageID);
                if (value != null)
                        ret_str = new String(value);
                return ret_str;
        }

        @Override
        public String getModelName() {
                String ret_str = "";
                char[] value = getSnapshotValue(Usage.kModelNameUsageID);
                if (value != null)
                        ret_str = new String(value);
                return ret_str;
        }

        @Override
        public Blob getBlob() {
                return theValuesSnapshot;
        }

        @Override
        public IMicrolinkValue getUpdateValue(String aFqn) {
                IMicrolinkValue translated_value = null;
                getSnapshotValue(aFqn);

                return translated_value;
        }

        @Override
        public char[] getSnapshotValue(String aFqdn) {
                Usage usage = null;
                // Fake usages win over real ones with the same key. Before setUsagesMap is called,
                // only fake usages are found.
                if (theFakeUsagesMap.containsKey(aFqdn))
                        usage = theFakeUsagesMap.get(aFqdn);
                else if (theUsagesMap != null)
                        usage = theUsagesMap.get(aFqdn);
                char[] value = null;
                // A usage found while no snapshot is set throws here, so setValueSnapshot must be
                // called before any lookup.
                if (usage != null)
                        value = theValuesSnapshot.copyDeviceDescriptorCharArray(usage.getOffset(), usage.getSize());
                else if (theLogger.isDebugEnabled())
                        theLogger.debug("null usage=" + aFqdn);
                return value;
        }

        /**
         * Stores a snapshot of a device's values in a local instance variable
         *
         * @param aBlob An object containing the Blob
         */
        public void setValueSnapshot(Blob aBlob) {
                theValuesSnapshot = aBlob;
        }

        /**
         * Stores the usages associated with this device
         *
         * @param aUsagesMap An map of the usages associated with this device
         */
        public void setUsagesMap(Map<String, Usage> aUsagesMap) {
                theUsagesMap = aUsagesMap;
        }

        @Override
        public Set<String> getUsageMapKeys() {
                // Requires setUsagesMap to have been called; a null map throws here.
                return theUsagesMap.keySet();
        }

        @Override
        public int getCommState() {
                return theCommState;
        }

        public void setCommState(int aCommState) {
                theCommState = aCommState;
        }

        @Override
        public Usage getUsage(String aFqdn) {
                // Same precedence as getSnapshotValue, but without its null check on theUsagesMap.
                if (theFakeUsagesMap.containsKey(aFqdn))
                        return theFakeUsagesMap.get(aFqdn);
                else
                        return theUsagesMap.get(aFqdn);
        }

        @Override
        public Map<String, Usage> getUsages() {

                return theUsagesMap;
        }
}
