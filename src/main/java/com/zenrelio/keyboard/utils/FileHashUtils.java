/*
 * Path and hashing helpers: one method takes the name after the last platform separator, and the
 * other gives a string's MD5 digest as uppercase hex.
 */
package com.zenrelio.keyboard.utils;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileHashUtils {

    /**
     * For "/a/b.txt" it returns "b.txt". It returns null when there is no separator or the path
     * ends with one, as in "/a/".
     */
    public static String getFileName(String path) {
        // use the OSes separator character to find the final slash
        int index = path.lastIndexOf(File.separator);
        if (index == -1) return null;

        // +1 to skip the actual separator
        index++;
        if (index < path.length()) {
            return path.substring(index);
        }

        return null;
    }

    /**
     * Hashes the string's bytes in the platform default charset. Each byte is left-padded to two
     * hex digits, giving 32 uppercase characters, or "" if MD5 is unavailable.
     */
    public static String md5Hex(String message) {
        try {
            MessageDigest md =
                    MessageDigest.getInstance("MD5");
            md.update(message.getBytes());
            byte[] digest = md.digest();
            StringBuffer hexString = new StringBuffer();
            for (byte aDigest : digest) {
                String h = Integer.toHexString(0xFF & aDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString().toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }



}
