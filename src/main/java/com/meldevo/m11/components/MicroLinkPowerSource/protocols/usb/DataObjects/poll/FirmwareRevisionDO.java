/*
 * Defines a poll data object that hands its parent constructor a fixed name and object id, the
 * caller's device translator, and a false flag.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb.DataObjects.poll;

import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.components.MicroLinkPowerSource.ds;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb.DataObjects.PollDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb.Interfaces.IUSBDeviceTranslator;

public class FirmwareRevisionDO
    extends PollDataObject
{
    private static final String kDataObjectName = "FirmwareRevision";
    /**
     * Static and final, so every instance shares this id.
     */
    private static final ObjectId kObjectId     = ds.identification.FirmwareRevision.kOid;

    public FirmwareRevisionDO(IUSBDeviceTranslator aDeviceTranslator) {
        super(kDataObjectName, kObjectId, aDeviceTranslator, false);
    }
}
