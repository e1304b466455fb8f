/*
 * Returns the SHA-512 digest of a string as 128 lowercase hex characters, or null if hashing
 * fails.
 */
package com.lannonex.stoptinnitus.utils;

import android.util.Log;

import java.security.MessageDigest;

public final class HashUtil {

    public static String sha512Hex(String input) {

        String result = null;

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-512");
            md.update(input.getBytes());

            byte byteData[] = md.digest();

            result = "";

            for (int i = 0; i < byteData.length; i++) {

                String hex = Integer.toHexString(new Byte(byteData[i]));

                while (hex.length() < 2) {
                    hex = "0" + hex;
                }

                // Negative bytes widen to eight hex digits, so only the last two are kept: byte -1
                // gives ffffffff, cut to ff, while byte 10 gives a, padded to 0a.
                hex = hex.substring(hex.length() - 2);

                result += hex;
            }

            return result;

        } catch (Exception ex) {
            Log.e("HASHING", "ERROR " + ex.toString(), ex);
            return null;
        }
    }
}
