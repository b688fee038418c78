/*
 * Converts between bytes and text for the AES calls, using Base64 without line breaks for
 * ciphertext and UTF-8 for plain text.
 */
package com.weltenia.crypto.aes;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Text and byte conversions around WelteniaAES.
 */
public class WelteniaAESUtility {

    public static String encodeToStringByBase64(byte[] data) {
        // NO_WRAP keeps the output on one line, with no newline added every 76 characters.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] decodeToByteByBase64(String text) {
        return Base64.decode(text, Base64.NO_WRAP);
    }

    public static String encodeToStringByUTF8(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }

    public static byte[] decodeToByteByUTF8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
