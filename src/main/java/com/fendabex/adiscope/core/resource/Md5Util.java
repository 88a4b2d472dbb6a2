/*
 * Returns the lowercase hex MD5 of a string's bytes in the platform default charset, or an empty
 * string if MD5 is unavailable.
 */
package com.fendabex.adiscope.core.resource;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    public static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuffer hexString = new StringBuffer();
            for (byte aMessageDigest : messageDigest) {
                hexString.append(toHexByte(aMessageDigest));
            }

            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String toHexByte(int i) {
        String hex = Integer.toHexString(i & 0xFF);
        // Pads single-digit values so each byte takes two chars, e.g. 0x0A becomes "0a", giving 32
        // chars in all.
        if (hex.length() == 1) {
            hex = '0' + hex;
        }
        return hex;
    }
}
