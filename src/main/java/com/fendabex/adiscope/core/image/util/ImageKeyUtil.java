/*
 * Builds a cache key from URI and target size, e.g. "a.png" at 100x50 gives "a.png_100x50".
 */
package com.fendabex.adiscope.core.image.util;

import com.nostra13.universalimageloader.core.assist.ImageSize;

public final class ImageKeyUtil {

  public static String buildKey(String imageUri, ImageSize targetSize) {
    return imageUri
        + "_"
        + targetSize.getWidth()
        + "x"
        + targetSize.getHeight();
  }
}
