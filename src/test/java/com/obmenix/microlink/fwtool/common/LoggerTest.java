/*
 * Checks that the log file a Logger writes never holds a message in plain text. Each line is
 * upper-case hex of DES/ECB/PKCS5 cipher text, which decrypts to a timestamped DEBUG line. The
 * test polls the file until a decryptable line holding its message appears. It then closes the
 * logger and deletes the file if the test created it.
 */
package com.obmenix.microlink.fwtool.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.junit.Test;

/**
 * Tests that the log the application writes (FUW.log in the working directory, encrypted)
 * holds each line as DES-encrypted hex that decrypts to the line.
 */
public class LoggerTest {

    /**
     * DESKeySpec takes the first 8 bytes of this string as the DES key.
     */
    private static final String kKEY = "uLnkFUW1";

    private static String decrypt(String aHexLine) {
        try {
            // Two hex digits make one byte, so 32 characters become 16 bytes, two DES blocks.
            byte[] bytes = new byte[aHexLine.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = (byte) Integer.parseInt(aHexLine.substring(2 * i, 2 * i + 2), 16);
            }
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(kKEY.getBytes())));
            return new String(cipher.doFinal(bytes));
        } catch (Exception e) {
            // This also covers bad padding, which a line under another key most likely gives.
            return null; // not a line encrypted with the key
        }
    }

    @Test
    public void logLinesAreEncryptedHexThatDecryptsToTheLine() throws Exception {
        File log = new File("FUW.log");
        boolean existed = log.exists();
        // long enough that its cipher text surely holds bytes below 0x10
        String message = "line " + System.nanoTime() + " " + "0123456789abcdef".repeat(12);
        Logger logger = new Logger(false, true, false, true);
        logger.infoMsg("dropped " + message);
        logger.debugMsg(message);

        String found = null;
        String content = "";
        // Writing happens on a worker, so the file is read again every 100 ms for up to about 10
        // s.
        for (int i = 0; i < 100 && found == null; i++) {
            Thread.sleep(100);
            if (!log.exists()) {
                continue;
            }
            // ISO-8859-1 maps every byte to a character, so reading cannot fail on malformed
            // input.
            List<String> lines = Files.readAllLines(log.toPath(), StandardCharsets.ISO_8859_1);
            content = String.join("\n", lines);
            for (String line : lines) {
                // Only whole 8-byte blocks, 16 upper-case hex digits each, are tried.
                String plain = line.matches("([0-9A-F]{16})+") ? decrypt(line) : null;
                if (plain != null && plain.contains(message)) {
                    // The info message contains the message too, so this fails if that message was
                    // written.
                    assertFalse(plain.contains("dropped"));
                    found = plain;
                }
            }
        }
        logger.closeLog();
        if (!existed) {
            Thread.sleep(2500); // the worker polls every 2 s before it closes the file
            log.delete();
        }

        assertTrue("no encrypted line for the message", found != null);
        assertTrue(found, found.matches(
                "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d{3} Thread_\\d+ DEBUG: " + message));
        assertFalse(content.contains(message));
    }
}
