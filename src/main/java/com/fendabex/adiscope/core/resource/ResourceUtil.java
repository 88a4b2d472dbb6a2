/*
 * Reads an input stream fully into a byte array, and converts dp to pixels with a display density
 * cached on first use.
 */
package com.fendabex.adiscope.core.resource;

import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResourceUtil {
    private static float cachedDensity = -1.0f;

    public static byte[] readBytes(InputStream bodyStream) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int nRead;
        byte[] data = new byte[1024];
        byte[] responseBodyBytes = null;
        try {
            while ((nRead = bodyStream.read(data)) != -1) {
                baos.write(data, 0, nRead);
            }

            responseBodyBytes = baos.toByteArray();
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Null if a read fails; the input stream itself is left open for the caller.
        return responseBodyBytes;
    }

    public static int dpToPx(float dpVal, Resources res) {
        if (ResourceUtil.cachedDensity < 0) {
            ResourceUtil.cachedDensity = res.getDisplayMetrics().density;
        }

        // E.g. density 2.0 with 10.25 dp gives 20.5, which rounds to 21 px.
        return Math.round(cachedDensity * dpVal);
    }
}
