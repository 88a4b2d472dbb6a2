package com.fendabex.adiscope.core.image.util;

import android.opengl.GLES10;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/** 이미지 사이즈 계산을 위한 유틸 */
public final class BitmapSizeUtil {

  /** 최대 텍스처 사이즈 */
  private static ImageSize maxTextureSize;

  static {
    // Retrieve the maximum texture size, never smaller than 2048
    int[] maxTextureSizeArray = new int[1];
    // Runs once at class load. If the call writes nothing, the array keeps its initial 0, and the
    // 2048 floor below covers that.
    GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSizeArray, 0);

    int maxWidth = Math.max(maxTextureSizeArray[0], 2048);
    // Both dimensions use the same value because GL reports a single maximum texture size.
    int maxHeight = Math.max(maxTextureSizeArray[0], 2048);
    maxTextureSize = new ImageSize(maxWidth, maxHeight);
  }

  /** 타겟 사이즈를 계산한다. 대상의 가로 세로 값이 0 이하인 경우 기본 값을 사용한다. */
  public static ImageSize computeTargetSize(ImageAware targetSize, ImageSize defaultTargetSize) {
    int width = targetSize.getWidth();
    if (width <= 0) width = defaultTargetSize.getWidth();

    int height = targetSize.getHeight();
    if (height <= 0) height = defaultTargetSize.getHeight();

    return new ImageSize(width, height);
  }

  /**
   * Computes minimal sample size for down-sampling image so the down-sampled image size is bigger
   * (at least one of dimensions is bigger) than incoming <b>targetSize</b><br>
   */
  public static int computeInSampleSize(
      ImageSize imageSize, ImageSize targetSize, ViewScaleType scaleType, boolean powerOf2Scale) {
    int inWidth = imageSize.getWidth();
    int inHeight = imageSize.getHeight();
    int targetWidth = targetSize.getWidth();
    int targetHeight = targetSize.getHeight();

    int scale = 1;
    // Example with FIT_INSIDE and powers of two: 4000x3000 into 500x500 gives halves of 2000x1500.
    // The scale steps through 1, 2 and 4, stopping when 2000/4=500 and 1500/4=375 are no longer
    // above the target. The result is 1000x750.
    switch (scaleType) {
      case FIT_INSIDE:
          if (powerOf2Scale) {
            final int halfWidth = inWidth / 2;
            final int halfHeight = inHeight / 2;
            // FIT_INSIDE keeps doubling while either half still exceeds the target. CROP keeps
            // doubling only while both do, so the cropped result still covers the target.
            while ((halfWidth / scale) > targetWidth || (halfHeight / scale) > targetHeight) {
              scale *= 2;
            }
          } else {
            // Integer division, so target width and height must be non-zero here. A source smaller
            // than the target gives 0, which is raised to 1 below.
            scale = Math.max(inWidth / targetWidth, inHeight / targetHeight);
          }
        break;

      case CROP:
          if (powerOf2Scale) {
            final int halfWidth = inWidth / 2;
            final int halfHeight = inHeight / 2;
            while ((halfWidth / scale) > targetWidth && (halfHeight / scale) > targetHeight) {
              scale *= 2;
            }
          } else {
            scale = Math.min(inWidth / targetWidth, inHeight / targetHeight);
          }
        break;
    }

    // A sample size below 1 would mean upsampling, so 1 is the floor.
    if (scale < 1) scale = 1;
    // The result is then enlarged further if it would still exceed the texture limit.
    scale = adjustSampleSize(inWidth, inHeight, scale, powerOf2Scale);

    return scale;
  }

  /** 스케일링된 사이즈가 최대 텍스쳐 사이즈 이상인 경우 비율을 조정한다. */
  private static int adjustSampleSize(
          int inWidth, int inHeight, int sampleSize, boolean powerOf2Scale) {
    int maxWidth = maxTextureSize.getWidth();
    int maxHeight = maxTextureSize.getHeight();
    // Power-of-two steps are kept when requested; otherwise the size grows by one. Example: width
    // 10000 with a 4096 limit, starting from 1, gives 4 with powers of two (5000 is still too
    // wide) and 3 without (3333 fits).
    while (inWidth / sampleSize > maxWidth || inHeight / sampleSize > maxHeight) {
      if (powerOf2Scale) {
        sampleSize *= 2;
      } else {
        sampleSize++;
      }
    }

    return sampleSize;
  }

  /**
   * Computes maximum sample size for down-sampling image so the down-sampled image size is less then
   * max OpenGL texture size (in each dimension)
   */
  public static int computeMaxSampleSize(ImageSize imageSize) {
    int inWidth = imageSize.getWidth();
    int inHeight = imageSize.getHeight();
    int maxWidth = maxTextureSize.getWidth();
    int maxHeight = maxTextureSize.getHeight();

    // Example: 5000x3000 with a 4096 limit gives ceil(1.22)=2 and ceil(0.73)=1, so the result is
    // 2.
    int width = (int) Math.ceil((float) inWidth / maxWidth);
    int height = (int) Math.ceil((float) inHeight / maxHeight);

    return Math.max(width, height);
  }

  /** Computes scale of target size (<b>targetSize</b>) to source size (<b>sourceSize</b>). */
  public static float computeScale(
      ImageSize sourceSize, ImageSize targetSize, ViewScaleType scaleType, boolean powerOf2Scale) {
    int sourceWidth = sourceSize.getWidth();
    int sourceHeight = sourceSize.getHeight();
    int targetWidth = targetSize.getWidth();
    int targetHeight = targetSize.getHeight();

    // Only one target side is kept and the other is derived from the source aspect ratio.
    // FIT_INSIDE keeps the tighter side, CROP the looser one.
    float widthScale = (float) sourceWidth / targetWidth;
    float heightScale = (float) sourceHeight / targetHeight;

    if ((scaleType == ViewScaleType.FIT_INSIDE && widthScale >= heightScale)
            || (scaleType == ViewScaleType.CROP && widthScale < heightScale)) {
      // Example: source 1000x500 into 200x200 with FIT_INSIDE gives scales of 5 and 2.5. The
      // target becomes 200x100, and the returned scale is 0.2.
      targetHeight = (int) (sourceHeight / widthScale);
    } else {
      targetWidth = (int) (sourceWidth / heightScale);
    }

    float scale = 1;
    // Without powerOf2Scale, only a shrink in both dimensions changes the scale. With it, any
    // change in both dimensions does, including enlargement.
    if ((!powerOf2Scale && targetWidth < sourceWidth && targetHeight < sourceHeight)
        || (powerOf2Scale && targetWidth != sourceWidth && targetHeight != sourceHeight)) {
      scale = (float) targetWidth / sourceWidth;
    }
    return scale;
  }
}
