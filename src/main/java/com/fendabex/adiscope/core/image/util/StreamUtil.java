/*
 * Reads a stream to its end in 32 KB chunks, discarding the data, and closes streams while
 * ignoring any failure.
 */
package com.fendabex.adiscope.core.image.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public final class StreamUtil {

  public static void drainStream(InputStream stream) {
    try {
      byte[] buffer = new byte[32 * 1024];
      while (stream.read(buffer, 0, buffer.length) != -1) {}
    } catch (IOException e) {
      // Swallow exception
    } finally {
      // Runs after end of stream and after a swallowed IOException alike, so the stream is closed
      // on both paths.
      closeQuietly(stream);
    }
  }

  public static void closeQuietly(Closeable closeable) {
    try {
      if (closeable != null) closeable.close();
    } catch (Exception e) {
      // Nothing to do
    }
  }
}
