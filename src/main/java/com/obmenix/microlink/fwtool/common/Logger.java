package com.obmenix.microlink.fwtool.common;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {

    public boolean mirrorToStdout;

    public boolean enableDebugMessages;
    public boolean logDebugMessages;
    private boolean logInfoMessages;
    private boolean logTraceMessages;

    private LoggerThread worker; // takes messages off the queue and writes them to the log file

    public Logger(boolean infoMsg, boolean logDebug, boolean sendtostdout,
            boolean encrypt) {
        enableDebugMessages = false;
        logTraceMessages = false;
        logDebugMessages = false;
        logInfoMessages = false;

        // This class will take the log messages and put them on a queue.
        // It will start an asynchronous worker that will take messages off
        // the queue and write it to disk (LoggerThread does this)
        worker = new LoggerThread(encrypt);
        worker.start();

        logInfoMessages = infoMsg;
        mirrorToStdout = sendtostdout;
        logDebugMessages = logDebug;
    }

    /**
     * Writes a TRACE message if trace messages are enabled.
     * 
     * @param string
     *            message text
     */
    public void traceMsg(String msg) {
        if (logTraceMessages) {
            doMsg("TRACE: Thread_" + Thread.currentThread().getId() + " " + msg);
        }
    }

    /**
     * Writes a DEBUG message if info or debug messages are enabled.
     * 
     * @param string
     *            message text
     */
    public void debugMsg(String msg) {
        if (logInfoMessages || logDebugMessages) {
            doMsg("DEBUG: " + msg);
        }
    }

    // call this method to write an INFO log statement.
    public void infoMsg(String msg) {
        if (logInfoMessages) {
            doMsg("INFO: " + msg);
        }
    }

    // This method is used to write a msg to a log file.
    // This method appends a Timestamp to the msg.
    public void errorMsg(String msg) {
        doMsg("ERROR: " + msg);
    }

    // This method will submit the log messages to the worker thread.
    private void doMsg(String msg) {
        msg = timestamp() + " Thread_" + Thread.currentThread().getId() + " "
                + msg;
        if (mirrorToStdout) {
            System.out.println(msg);
        }
        worker.log(msg);
    }

    public static String timestamp() {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss.SSS");
        Date date = new Date();
        return dateFormat.format(date);
    }

    // Drains the queue and stops the worker thread.
    public void closeLog() {
        worker.closeLog(worker, 30 /* seconds */);
    }
}
