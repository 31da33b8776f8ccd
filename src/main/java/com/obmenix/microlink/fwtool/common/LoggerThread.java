/*
 * Runs a background thread that appends log lines to FUW.log in the working directory. Callers
 * hand strings to log(), which only enqueues them, while run() takes them off the queue, encrypts
 * each one with DESEncrypter when encryption is on, and writes and flushes it. closeLog() waits
 * for the queue to drain and then clears isRunning. The loop then ends within one poll timeout,
 * adds a truncation banner if messages are still queued, and closes the file.
 */
package com.obmenix.microlink.fwtool.common;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class LoggerThread extends Thread {

    private static final String kNEWLINE = System.getProperty("line.separator");

    private String primaryLogFilename;
    private LinkedBlockingQueue<String> queue;

    private AtomicBoolean isRunning;

    private boolean encryptedMsg;
    private IEncrypter msgEncrypter;

    public LoggerThread(boolean encrypt) {
        isRunning = new AtomicBoolean(true); // closeLog() may stop it before run() starts

        encryptedMsg = true;
        primaryLogFilename = "FUW.log";

        encryptedMsg = encrypt;

        if (encryptedMsg) {
            // The encrypter is created only in encrypting mode and stays null otherwise, which is
            // fine because it is used only when encryptedMsg is true.
            msgEncrypter = new DESEncrypter();
        }

        // The queue is unbounded, so offer() in log() does not reject messages for lack of room.
        queue = new LinkedBlockingQueue<String>();
    }

    @Override
    public void run() {
        try {
            File primaryLog = new File(primaryLogFilename);
            // This local variable hides the field and holds the absolute path, which is used only
            // for the console notice.
            String primaryLogFilename = primaryLog.getAbsolutePath();
            // The true argument opens the file in append mode, so lines from earlier runs are
            // kept.
            FileWriter primaryWriter = new FileWriter(primaryLog, true);

            primaryWriter.write(Logger.timestamp() + " " + "FUW log file" + kNEWLINE);
            System.out.println("FUW Log File: " + primaryLogFilename + kNEWLINE);

            // start the processing the queue messages.
            while (isRunning.get()) {
                try {
                    // The two-second timeout lets the loop recheck isRunning after closeLog(). A
                    // null result only means nothing arrived in that time.
                    String msg = queue.poll(2, TimeUnit.SECONDS);

                    if (msg != null) {
                        if (encryptedMsg) {
                            try {
                                msg = msgEncrypter.doEncrypt(msg);
                            } catch (Exception e) {
                                try {
                                    primaryWriter.write(Logger.timestamp() + " "
                                            + "ERROR: unable to encrypt internal message:"
                                            + e.getLocalizedMessage() + kNEWLINE);
                                    primaryWriter.flush();

                                } catch (IOException e1) {
                                    // do nothing
                                }
                            }
                        }
                        // If the file stops being writable, each message is dropped with no
                        // notice.
                        if (primaryLog.canWrite()) {
                            try {
                                primaryWriter.write(msg + kNEWLINE);
                                primaryWriter.flush();
                            } catch (Exception e) {
                                System.out
                                        .println("Logger: doMsg: unable to write message");
                            }
                        }
                    }
                } catch (InterruptedException e) {
                }
            }

            // Messages still queued here are never written; the banner marks that they were lost.
            if (queue.isEmpty() == false) {
                try {
                    primaryWriter
                            .write("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! "
                                    + kNEWLINE);
                    primaryWriter
                            .write("!!!!!!!!!!         Log Truncated          !!!!!!!!! "
                                    + kNEWLINE);
                    primaryWriter
                            .write("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! "
                                    + kNEWLINE);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (primaryWriter != null && primaryLog != null) {
                try {
                    primaryWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        catch (Exception e) {
            // If the file cannot be opened, the thread ends while log() keeps accepting messages
            // that are never written.
            System.out.println("Logger: doMsg: unable to write message");
        }
    }

    // put the message on the queue
    public void log(String msg) {
        queue.offer(msg);
    }

    // Waits for the queue to drain, then stops the worker.
    public void closeLog(Thread logger, int drainTime) {
        // wait for up to drainTime seconds for the queue to be emptied
        for (int i = 0; (queue.isEmpty() == false) && (i < 2 * drainTime); i++) {
            try {
                // Logger passes 30, so this loop makes up to 60 sleeps of 500 ms each. The method
                // returns without waiting for run() to finish writing.
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }

        // stop processing the queue messages.
        isRunning.set(false);
    }
}
