/*
 * Computes HMAC-SHA256 of data under a key, from raw bytes or UTF-8 encoded strings, and can
 * return the digest as URL-safe Base64 without padding or line breaks.
 */
package com.fendabex.adiscope.core.resource;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacUtil {
    public static byte[] hmacSha256(byte[] key, byte[] data)
            throws InvalidKeyException, NoSuchAlgorithmException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        mac.update(data);
        return mac.doFinal();
    }

    public static byte[] hmacSha256(String key, String data)
            throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException {
        // Both strings are encoded as UTF-8, so the result does not depend on the platform's
        // default charset.
        return hmacSha256(key.getBytes("UTF-8"), data.getBytes("UTF-8"));
    }

    public static String hmacSha256Base64(String key, String data)
            throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException {
        byte[] bytes = hmacSha256(key, data);
        // A 32-byte digest encodes to 43 characters, using - and _ in place of + and /.
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
