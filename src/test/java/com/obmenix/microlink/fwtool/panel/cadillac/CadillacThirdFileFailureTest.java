package com.obmenix.microlink.fwtool.panel.cadillac;

import static com.obmenix.microlink.fwtool.WizardHarness.*;
import static org.junit.Assert.assertTrue;

import com.obmenix.microlink.fwtool.FWToolApp;

import org.junit.After;
import org.junit.Test;

/**
 * The Cadillac procedure (see {@link CadillacProcedureTest}) with a loader that refuses
 * the third file: the transfer panel hands over to the retry panel.
 */
public class CadillacThirdFileFailureTest {

    @Test
    public void refusedThirdFileGoesToTheRetryPanel() throws Exception {
        // The override makes the loader refuse file 3. toThirdFile returns on the third file's
        // transfer panel.
        CadillacProcedureTest.toThirdFile("refusedFile = 3");
        // Up to 120 s is allowed for the refused transfer to hand over.
        waitForPanel("CADILLAC_RETRY_DOWN_ARROW", 120);
        assertTrue(isEnabled("Retry"));
    }

    /** Removes the copies of the bundled files, as the program does when it closes. */
    @After
    public void cleanUp() {
        // Runs after the test, whether it passed or failed.
        FWToolApp.cleanup();
    }
}
