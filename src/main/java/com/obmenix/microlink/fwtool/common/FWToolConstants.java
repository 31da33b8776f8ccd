package com.obmenix.microlink.fwtool.common;

/**
 * <p>Title: FWToolConstants.java</p> <p>Description: Constants shared by the
 * upgrade tool.</p>
 */
public class FWToolConstants {

    /**
     * Seconds the MicroLink client waits for a device to answer on a port
     * (the serial search polls 46 times, once a second).
     */
    public static final int microlinkClientConnectTimeout = 46;

    /**
     * MicroLink ids of the UPS series whose output may only be turned off for
     * the upgrade with the battery connected and fully charged.
     */
    public static final int[] mcrlinkId = { 11, 14, 17 };

    /** Line end of the text shown in the panels. */
    public static final String newline = "\n";

    private FWToolConstants() {
    }
}
