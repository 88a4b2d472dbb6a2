/*
 * Hook that takes a bitmap and returns a processed bitmap.
 */
package com.fendabex.adiscope.core.image.processor;

import android.graphics.Bitmap;

public interface BitmapProcessor {
  Bitmap process(Bitmap bmp);
}
