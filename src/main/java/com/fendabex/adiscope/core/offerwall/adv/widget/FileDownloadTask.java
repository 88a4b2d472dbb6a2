/*
 * Reads the whole resource at url into a byte array on AsyncTask's background thread. Subclasses
 * get the bytes, or null after any failure, in onPostExecute on the UI thread, and they use the
 * public url as their cache key.
 */
package com.fendabex.adiscope.core.offerwall.adv.widget;

import android.os.AsyncTask;

import com.fendabex.adiscope.core.resource.DebugLog;
import com.fendabex.adiscope.core.resource.ResourceUtil;

import java.io.InputStream;
import java.net.URL;

public class FileDownloadTask extends AsyncTask<Void, Void, byte[]> {

    public String url;

    public FileDownloadTask(String url) {
        this.url = url;
    }

    @Override
    protected byte[] doInBackground(Void... params) {
        return download(params);
    }

    protected byte[] download(Void... params) {
        byte[] bytes = null;

        try {
            // Try-with-resources closes the stream; any Throwable, including a malformed URL, is
            // logged and leaves bytes null.
            try (InputStream in = new URL(url).openConnection().getInputStream()) {
                bytes = ResourceUtil.readBytes(in);
            }
        } catch (Throwable e) {
            DebugLog.logError("FileDownloadTask error: ", e);
        }

        return bytes;
    }
}
