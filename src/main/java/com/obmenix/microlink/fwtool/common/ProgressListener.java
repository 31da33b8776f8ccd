package com.obmenix.microlink.fwtool.common;

import java.util.EventListener;

public interface ProgressListener extends EventListener {
    /**
     * Notify of new progress status
     * 
     * @param progress
     *            The new State of the progress
     */
    void updateStatus(String progress);

    /**
     * Notify of error occurrence and indicate bytes already transferred.
     * 
     * @param progress
     *            The description of the new progress state
     * @param bytesTransferred
     *            The number of bytes transferred
     * @param errorMessage
     *            Message describing the error that has occurred
     */
    void updateStatus(String progress, int bytesTransferred, String errorMessage);

    /**
     * Notify of new progress state, including bytes transferred.
     * 
     * @param progress
     *            Provide the identifier of the operation in progress
     * @param percentComplete
     *            Indicates the percent complete 0-100
     */
    public void updateStatus(String progress, float percentComplete);
}
