/*
 * Downloads an image for a single view, caches the bytes in the activity's shared static image
 * cache, and binds the decoded bitmap with no position check, unlike CachedImageLoadTask.
 */
package com.fendabex.adiscope.core.offerwall.adv.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.fendabex.adiscope.core.offerwall.adv.act.AdvancedOfferwallActivity;

public class ImageLoadTask extends FileDownloadTask {
    ImageView imageView;

    public ImageLoadTask(ImageView imageView, String url) {
        super(url);
        this.imageView = imageView;
    }

    @Override
    protected void onPostExecute(byte[] image) {
        showImage(image);
    }

    protected void showImage(byte[] image) {
        // FileDownloadTask does not override onPostExecute, so this reaches AsyncTask's default,
        // which does nothing.
        super.onPostExecute(image);

        if(image != null) {
            AdvancedOfferwallActivity.imageCache.put(url, image);
        }

        // Any non-null download is shown, even if the view has been reused for other content in
        // the meantime.
        if (image != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
            try {
                imageView.setImageBitmap(bitmap);
            } catch (Throwable e) {
                // ignored exception
            }
        }
    }
}
