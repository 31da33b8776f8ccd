package com.meldevo.m11.components.MicroLinkPowerSource;

import com.meldevo.m11.arch.ObjectId;

/**
 * Data structure definitions for names and access.
 *
 */
public class ds 
{
	public interface SetValueErrorCodes {
        /** Successful set */
        public final static int kNoError = 0;
        /** Comm failed on startup */
        public final static int kMonitoringInactive = -10;
        /** No device */
        public final static int kNoDevice = -11;
        /** No access to this OID */
        public final static int kNoAccessDefined = -12;
        /** Not writable */
        public final static int kNonWritable = -13;
        /** No protocol loaded */
        public final static int kNoProtocolActive = -14;
        /** Value not available */
        public final static int kValueNotAvaliable = -15;
        /** Invalid OID */
        public final static int kInvalidOid = -16;
        /** Invalid Value type attempted to set */
        public final static int kInvalidValueType = -17;
        /** Set attempted but failed */
        public final static int kInvalidValue = -18;
        /** IO Error */
        public final static int kIOError = -19;
        /** OK, No Error, just no Change */
        public final static int kNoErrorNoChange = -20;
    };
	/**
	 * 
	 * Identification of the device.
	 *
	 */
	public static class identification {
        /** Identification group */
		public static class Group {
			public static final ObjectId kOid = new ObjectId("3.1.1");
			
		};
		/** ModelName */
        public static class ModelName {
            /** UniqueOid - 1 */
            private static final String kUniqueOid = "1";
            public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
        };
        /** SerialNumber */
        public static class SerialNumber {
            /** UniqueOid - 3 */
            private static final String kUniqueOid = "3";
            public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
        };
        /** ManufactureDate */
        public static class ManufactureDate {
            /** UniqueOid - 4 */
            private static final String kUniqueOid = "4";
            public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
        };
        /** FirmwareRevision */
        public static class FirmwareRevision {
           /** UniqueOid - 5 */
            private static final String kUniqueOid = "5";
            public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
        };
        /** Location */
        public static class Location {
            /** UniqueOid - 6 */
            private static final String kUniqueOid = "6";
            public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
        };
        /** ContactPerson */
        public static class ContactPerson {
            /** UniqueOid - 7 */
            private static final String kUniqueOid = "7";
            public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
        };
        /** DecimalFirmwareRevision */
        public static class DecimalFirmwareRevision {
           /** UniqueOid - 11 */
            private static final String kUniqueOid = "11";
            public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
        };
        /** LegacyFirmwareRevision */
        public static class LegacyFirmwareRevision {
            /** UniqueOid - 12 */
            private static final String kUniqueOid = "12";
            public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
        };
        /** Manufacturer */
        public static class Manufacturer {
            /** UniqueOid - 14 */
            private static final String kUniqueOid = "14";
            public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
        };
        /** UserDefinedNotes */
        public static class Notes {
            /** UniqueOid - 17 */
            private static final String kUniqueOid = "17";
            public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
        };
        /** Device Identity Bundle  */
        public static class DeviceIdentityBundle {
            /** UniqueOid - 18 */
            private static final String kUniqueOid = "18";
            public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
        };
        /** USB FirmwareRevision */
        public static class USBFirmwareRevision {
            /** UniqueOid - 19 */
            private static final String kUniqueOid = "19";
            public static final ObjectId kOid = new ObjectId(Group.kOid + "." + kUniqueOid);
        };
	}
	/**
	 * 
	 * Contains named constants representing the states in which the communications layer may be in.
	 *
	 */
	public static class communication {
        public static class Group {
            public static final ObjectId kOid = new ObjectId("3.1.2");
        }
        
        /** CommunicationState */
        public static class CommunicationState {
           
            /** Communication established successfully: */
            public static final int kEstablished = 0;
            /** Monitoring has not yet been configured and started */
            public static final int kUnknown = 1;
            /** Device not present because it is not 
             * connected or it is not a UPS. */
            public static final int kNotPresent = 2;
            /** Monitoring has been configured and started 
             * but communication has not been established: */
            public static final int kNoComm = 3;
            
            /** The communication link between this program 
            and the device has been lost while the device 
            is on battery power.
            */
            public static final int kLostWhileOnBattery = 4;

            /** Reason the communication with device is lost is unknown */
            public static final int kNoCommReasonUnknown = 0;
            /** Communication timed out - no such device. */
            public static final int kNoCommReasonTimeout = 1;
            /** Communication failed. Bad PortId. */
            public static final int kNoCommReasonBadPortId = 2;
            /** Communication failed because port is locked */
            public static final int kNoCommReasonLockedPort = 3;
            /** Communication failed to open port */
            public static final int kNoCommReasonFailedPortOpen = 4;
            /** Communication failed to configure port */
            public static final int kNoCommReasonFailedPortCfg = 5;
            /** Communication failed to authenticate */
            public static final int kNoCommReasonFailedAuth = 6;
            /** Communication library is not loadable.  */
            public static final int kNoCommReasonNoNativeLibrary = 7;  
            /** Reason the UPS is unsupported.  */
            public static final int kNoCommReasonUnsupportedDevice = 8;  
            /** Reason the UPS is unsupported based on version.  */
            public static final int kNoCommReasonUnsupportedVersion = 9; 
            /** The required protocol is not supported  */
            public static final int kNoCommReasonNoPT = 10;
	        
            /** CommunicationState Unique Oid - 1 */
            private static final String kUniqueOid = "1";
            public static final ObjectId kOid = 
                new ObjectId(Group.kOid + "." + kUniqueOid);
        }
	}
    
}
