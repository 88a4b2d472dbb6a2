/*
 * Downloads an image for a list row whose holder may be recycled. It stores the bytes in the
 * activity's shared static image cache and binds the decoded bitmap only if the holder still shows
 * the row that started the load.
 */
package com.fendabex.adiscope.core.offerwall.adv.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.fendabex.adiscope.core.offerwall.adv.act.AdvancedOfferwallActivity;
import com.fendabex.adiscope.core.offerwall.adv.holder.BaseHolder;

public class CachedImageLoadTask extends FileDownloadTask {
    ImageView imageView;
    BaseHolder holder;
    int position;

    public CachedImageLoadTask(ImageView imageView, String url, BaseHolder holder) {
        super(url);
        this.imageView = imageView;
        this.holder = holder;
        // The position is copied now because the same holder object may be rebound to another row
        // before the download finishes.
        this.position = holder.position;
    }

    @Override
    protected void onPostExecute(byte[] image) {
        showImage(image);
    }

    protected void showImage(byte[] image) {
        super.onPostExecute(image);

        if(image != null) {
            AdvancedOfferwallActivity.imageCache.put(url, image);
        }

        // only bind if the holder still shows the same position
        if (position == holder.position && image != null) {
            // decodeByteArray returns null for bytes it cannot decode, and setting a null bitmap
            // clears the view.
            Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
            try {
                imageView.setImageBitmap(bitmap);
            } catch (Throwable e) {
                // ignored exception
            }
        }
    }
}
