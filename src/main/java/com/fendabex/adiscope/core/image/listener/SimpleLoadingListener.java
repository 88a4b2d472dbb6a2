/*
 * No-op LoadingListener whose four callbacks all have empty bodies, so a subclass can override
 * just the events it needs and ignore the rest.
 */
package com.fendabex.adiscope.core.image.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

public class SimpleLoadingListener implements LoadingListener {

  @Override
  public void onLoadingStarted(String imageUri, View view) {}

  @Override
  public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}

  @Override
  public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {}

  @Override
  public void onLoadingCancelled(String imageUri, View view) {}
}
