/*
 * Starts the program with the usb-nonups profile and checks that a non-UPS device gets the device
 * wording on the welcome panel and no "UPS" text on the firmware details panel.
 */
package com.obmenix.microlink.fwtool.common;

import static com.obmenix.microlink.fwtool.WizardHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/** A USB device that is not a UPS (profile usb-nonups, product id 0xDFFE). */
public class USBNonUpsTest {

    @Test
    public void getsTheDeviceWording() throws Exception {
        System.setProperty("standin.usb.profile", new File(kROOT, "stubs/profiles/usb-nonups.properties").getPath());
        startProgram();
        // The device type is checked right after start, before any panel has been waited for.
        assertEquals(ConnectionInterface.DeviceType.NonUps, AdapterFactory.getSerialAdapter().getDeviceType());
        waitForPanel("INTRODUCTION_PANEL", 5);
        assertTrue(shownText().contains(Messages.getString("FWToolWelcomePanel.1.device")));
        acceptLicence();
        waitForPanel("FIRMWARE_DETAILS_PANEL", 10);
        // The shown text is passed as the failure message, so a failing run prints what the panel
        // actually said.
        assertFalse(shownText(), shownText().contains("UPS"));
    }
}
