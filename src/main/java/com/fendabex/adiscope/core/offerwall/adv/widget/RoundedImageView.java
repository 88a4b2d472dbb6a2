/*
 * ImageView that clips its drawn content to a rectangle with 8 dp rounded corners. onDraw renders
 * the normal image into an offscreen layer, then masks that layer with a rounded-rect path before
 * compositing it back onto the canvas.
 */
package com.fendabex.adiscope.core.offerwall.adv.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fendabex.adiscope.core.resource.ResourceUtil;

public class RoundedImageView extends ImageView {
    private int cornerRadius;

    public RoundedImageView(Context context) {
        super(context);
        // The radius is fixed at 8 dp and converted to pixels once per instance, in both
        // constructors.
        cornerRadius = ResourceUtil.dpToPx(8.0f, context.getResources());
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cornerRadius = ResourceUtil.dpToPx(8.0f, context.getResources());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // The separate layer limits the DST_IN mask to this view's own pixels rather than whatever
        // is already on the canvas.
        int layers = canvas.saveLayer(0, 0, w, h, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        super.onDraw(canvas);
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, w, h),
                cornerRadius, cornerRadius, Path.Direction.CCW);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_IN keeps existing pixels only where the path is drawn, so the corners outside the
        // rounded rect become transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawPath(path, paint);
        canvas.restoreToCount(layers);
    }
}
