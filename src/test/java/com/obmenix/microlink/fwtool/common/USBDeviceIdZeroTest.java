/*
 * Starts the program with the usb-noid USB profile and checks that a device reporting MicroLink id
 * 0 opens on the invalid-id panel with the Next button disabled.
 */
package com.obmenix.microlink.fwtool.common;

import static com.obmenix.microlink.fwtool.WizardHarness.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;

import org.junit.Test;

/** A USB UPS with the update usages that reports MicroLink id 0 (profile usb-noid). */
public class USBDeviceIdZeroTest {

    @Test
    public void startsOnTheInvalidIdPanel() throws Exception {
        // The profile path is set before startProgram so that the program started next reads this
        // profile.
        System.setProperty("standin.usb.profile", new File(kROOT, "stubs/profiles/usb-noid.properties").getPath());
        startProgram();
        waitForPanel("INVALID_MICROLINK_ID_PANEL", 5);
        assertEquals(0, ((USBConnection) AdapterFactory.getSerialAdapter()).getMicrolinkID());
        assertFalse(isEnabled(Messages.getString("FWToolWizard.4")));
    }
}
