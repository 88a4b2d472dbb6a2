/*
 * Callbacks for one image load, each given the URI and view: start, then completion with the
 * bitmap, failure with a reason, or cancellation.
 */
package com.fendabex.adiscope.core.image.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

public interface LoadingListener {
  void onLoadingStarted(String imageUri, View view);

  void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap);

  void onLoadingFailed(String imageUri, View view, FailReason failReason);

  void onLoadingCancelled(String imageUri, View view);
}
