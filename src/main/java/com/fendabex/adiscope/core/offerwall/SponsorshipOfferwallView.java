/*
 * Builds a full-size, clickable banner for one sponsorship item and checks the item with the
 * server before opening its landing page. bind stores the item's ids and user tag. It then either
 * shows a cached bitmap at once, or shows a centred spinner while an ImageLoadTask downloads the
 * image on the thread pool and swaps it in on the main thread. Decoded bitmaps live in a static
 * map keyed by image URL and shared by every instance. A tap notifies OfferwallAdActivity and
 * calls the validation API. The result either opens the landing URL or passes an error message and
 * a finish flag to the hosting activity.
 */
package com.fendabex.adiscope.core.offerwall;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.fendabex.adiscope.core.AdiscopeManager;
import com.fendabex.adiscope.core.network.SessionManager;
import com.fendabex.adiscope.core.http.HttpCall;
import com.fendabex.adiscope.core.http.HttpCallback;
import com.fendabex.adiscope.core.http.Response;
import com.fendabex.adiscope.core.model.SponsorshipItem;
import com.fendabex.adiscope.core.model.SponsorshipValidateItem;
import com.fendabex.adiscope.core.resource.AppUtils;
import com.fendabex.adiscope.core.resource.DebugLog;
import com.fendabex.adiscope.core.resource.ResourceIds;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SponsorshipOfferwallView {

    /**
     * Shared by all instances and touched from two threads: the background task writes it while
     * bind reads it, hence the synchronized wrapper. No code in this class removes entries, so a
     * bitmap stays cached for each distinct URL once stored.
     */
    private static Map<String, Bitmap> bitmapCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    /**
     * The single view bind returns; showBitmap later clears and refills this same container once
     * the download finishes.
     */
    private LinearLayout container;
    private Context context;
    /**
     * These three fields are overwritten on each bind, and the click handler and openLandingPage
     * read them instead of the listener's item, so they reflect the most recent bind call.
     */
    private int itemId;
    private int creativesId;
    private String userTag;

    /**
     * Weight 1.0 lets the container fill its share of a weighted LinearLayout parent; nothing is
     * loaded until bind runs.
     */
    public SponsorshipOfferwallView(Context context) {
        this.context = context;
        this.container = new LinearLayout(this.context);
        this.container.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1.0f
        ));
    }

    /**
     * A null item is logged and yields null without touching the container. Otherwise a cache hit
     * adds the finished image view, and a miss adds the spinner and starts the download that later
     * replaces it. Either way the same container is returned, so the caller can attach it
     * immediately.
     */
    public View bind(SponsorshipItem item, String userTag) {
        if (item == null) {
            DebugLog.logError("sponsorship item is null");
            return null;
        }
        this.userTag = userTag;
        this.itemId = item.getItemId();
        this.creativesId = item.getCreativesId();

        // A null image URL misses here and takes the download path, where loadBitmap logs and
        // returns null, so the spinner stays.
        if (bitmapCache.containsKey(item.getImgUrl())) {
            View imageView = createImageView(this.context, bitmapCache.get(item.getImgUrl()), item);
            this.container.addView(imageView);
        } else {
            ImageLoadTask loadTask = new ImageLoadTask(item);
            // THREAD_POOL_EXECUTOR lets several banners download in parallel rather than queueing
            // on AsyncTask's default serial executor.
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            View loadView = createLoadingView(this.context);
            this.container.addView(loadView);
        }
        return this.container;
    }

    /**
     * FIT_CENTER keeps the whole image visible at its aspect ratio inside the full-size view. The
     * listener keeps the item so a tap can reach its landing URL.
     */
    private View createImageView(Context context, Bitmap imageBitmap, SponsorshipItem item) {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(imageBitmap);

        imageView.setOnClickListener(new ItemClickListener(item));
        return imageView;
    }

    /**
     * The white layout fills the container and centres a 100x100 pixel ProgressBar until the
     * bitmap arrives.
     */
    private View createLoadingView(Context context) {
        RelativeLayout loadingLayout = new RelativeLayout(context);
        loadingLayout.setBackgroundColor(0xffffffff);
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        loadingLayout.setLayoutParams(layoutParams);

        ProgressBar progressBar = new ProgressBar(context);
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(100, 100);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(progressParams);

        loadingLayout.addView(progressBar);
        return loadingLayout;
    }

    private int getItemId() {
        return itemId;
    }

    private String getUserTag() {
        return userTag;
    }

    private int getCreativesId() {
        return creativesId;
    }

    /**
     * Handles a banner tap by first reporting the click and then validating the item with the
     * server; both callbacks need the context to be an OfferwallAdActivity, since they cast it to
     * call showSponsorshipError.
     */
    private class ItemClickListener implements View.OnClickListener {
        private SponsorshipItem item;

        private ItemClickListener(SponsorshipItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            OfferwallAdActivity.onSponsorshipClick(SponsorshipOfferwallView.this.getUserTag(), SponsorshipOfferwallView.this.getItemId(), SponsorshipOfferwallView.this.getCreativesId());

            // The encoded user id is read at tap time, not at bind time.
            HttpCall<SponsorshipValidateItem> call = SessionManager.getApiService()
                    .validateSponsorshipItemV1(getItemId(), getCreativesId(), AdiscopeManager.getInstance().getEncodedUserId());

            SessionManager.getInstance().whenInitialized(call, new HttpCallback<SponsorshipValidateItem>() {
                @Override
                public void onResponse(HttpCall<SponsorshipValidateItem> call, Response<SponsorshipValidateItem> response) {
                    // An unsuccessful response is only logged; the user sees no message.
                    if (response.isSuccessful()) {
                        SponsorshipValidateItem validateItem = response.getBody();
                        if (validateItem.isValid()) {
                            // The landing path comes from the listener's item, while the query ids
                            // come from the view's fields.
                            openLandingPage(item.getLandingUrl());
                        } else {
                            // finish stays true for codes 1001 to 1005 and is false for 1006 and
                            // for any unlisted code. For example, 1006 gives the
                            // already-participated text with false, and 1099 gives "Unknown
                            // Error(1099)" with false.
                            boolean finish = true;
                            String errorMessage = "";
                            int errorCode = validateItem.getErrorCode();
                            switch (errorCode) {
                                case 1001:
                                    errorMessage = resolveErrorMessage(SponsorshipOfferwallView.this.context, "nps_offerwall_error_other", errorCode);
                                    break;
                                case 1002:
                                    errorMessage = resolveErrorMessage(SponsorshipOfferwallView.this.context, "nps_offerwall_error_item_inactive", errorCode);
                                    break;
                                case 1003:
                                    errorMessage = resolveErrorMessage(SponsorshipOfferwallView.this.context, "nps_offerwall_error_item_expired", errorCode);
                                    break;
                                case 1004:
                                    errorMessage = resolveErrorMessage(SponsorshipOfferwallView.this.context, "nps_offerwall_error_item_depleted", errorCode);
                                    break;
                                case 1005:
                                    errorMessage = resolveErrorMessage(SponsorshipOfferwallView.this.context, "nps_offerwall_error_daily_item_depleted", errorCode);
                                    break;
                                case 1006:
                                    finish = false;
                                    errorMessage = resolveErrorMessage(SponsorshipOfferwallView.this.context, "nps_offerwall_error_already_participated", errorCode);
                                    break;
                                default:
                                    // Unlisted codes skip the resource lookup; Locale.US keeps the
                                    // digits ASCII.
                                    errorMessage = String.format(Locale.US, "Unknown Error(%d)", errorCode);
                                    finish = false;
                                    break;
                            }
                            ((OfferwallAdActivity) SponsorshipOfferwallView.this.context).showSponsorshipError(getItemId(), errorMessage, finish);
                        }
                    } else {
                        DebugLog.logError("response is not successful: status " + response.getCode());
                    }
                }

                @Override
                public void onFailure(HttpCall<SponsorshipValidateItem> call, Throwable exception) {
                    // Any transport failure maps to the connection-fail string, with finish false.
                    String errorMsg = SponsorshipOfferwallView.this.context.getResources().getString(
                            ResourceIds.getStringResource(SponsorshipOfferwallView.this.context, "nps_offerwall_error_server_connection_fail")
                    );
                    ((OfferwallAdActivity) SponsorshipOfferwallView.this.context).showSponsorshipError(getItemId(), errorMsg, false);
                }
            });
        }
    }

    /**
     * Does nothing for a null or empty path. Otherwise it joins base URL, path and query without a
     * separator: base "B", path "P", media "M" and ids 7 and 9 give
     * "BP?mediaId=M&itemId=7&creativesId=9", before userId is appended.
     */
    private void openLandingPage(String landingUrl) {
        if (!TextUtils.isEmpty(landingUrl)) {
            String formatUrl = "%s%s?mediaId=%s&itemId=%d&creativesId=%d";
            String url = String.format(Locale.US, formatUrl, SessionManager.getInstance().getBaseUrl(),
                    landingUrl, AdiscopeManager.getInstance().getMediaId(), this.itemId, this.creativesId);

            try {
                // Token and tag are joined with '|' and encoded as one value, so the '|' arrives
                // as %7C; a null tag becomes the text "null". UTF-8 is a charset every JVM must
                // support, so the catch is not expected to run.
                url += "&userId=" + URLEncoder.encode(AdiscopeManager.getInstance().getAuthToken() + "|" + this.userTag, "UTF-8");
                AppUtils.launchApp(this.context, url);
            } catch (UnsupportedEncodingException e) {
                DebugLog.logError("openLandingPage error : " + e);
            }
        }
    }

    /**
     * Looks a string up by its resource name and treats a returned id of 0 as missing. In that
     * case it falls back to "Unknown Error(n)" formatted in the device's default locale.
     */
    private String resolveErrorMessage(Context context, String errorResourceName, int errorValue) {
        String errorMessage = "";
        int resourceId = ResourceIds.getStringResource(context, errorResourceName);
        if (resourceId != 0) {
            errorMessage = context.getResources().getString(resourceId);
        } else {
            errorMessage = String.format(Locale.getDefault(), "Unknown Error(%d)", errorValue);
        }
        return errorMessage;
    }

    /**
     * Loads one item's image off the main thread and, back on the main thread, puts it in place of
     * the spinner.
     */
    private class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
        SponsorshipItem item;

        private ImageLoadTask(SponsorshipItem item) {
            this.item = item;
        }

        protected Bitmap doInBackground(Void... params) {
            return loadBitmap(params);
        }

        protected void onPostExecute(Bitmap result) {
            showBitmap(result);
        }

        /**
         * Returns null, after logging, for a null item, an empty URL or any error while
         * downloading or decoding.
         */
        protected Bitmap loadBitmap(Void... params) {
            Bitmap resultBitmap = null;
            if (this.item == null) {
                DebugLog.logError("can't find urls");
            } else {
                String imageUrl = this.item.getImgUrl();
                if (TextUtils.isEmpty(imageUrl)) {
                    DebugLog.logError("url is empty");
                } else {
                    try {
                        // The cache is checked again because another task may have stored this URL
                        // after bind's check.
                        if (bitmapCache.containsKey(imageUrl)) {
                            resultBitmap = bitmapCache.get(imageUrl);
                        } else {
                            // try-with-resources closes the stream even if decoding throws;
                            // decodeStream returns null for data it cannot decode.
                            try (InputStream in = new URL(imageUrl).openConnection().getInputStream()) {
                                resultBitmap = BitmapFactory.decodeStream(in);
                            }
                            // Only a decoded image is kept, so a later bind downloads a failed one
                            // again.
                            if (resultBitmap != null) {
                                bitmapCache.put(imageUrl, resultBitmap);
                            }
                        }
                    } catch (Throwable throwable) {
                        // Catching Throwable also covers errors such as running out of memory on a
                        // large image, so a failed load ends as null on the pool thread.
                        DebugLog.logError("FileDownloadTask error: ", throwable);
                    }
                }
            }
            return resultBitmap;
        }

        /**
         * Called on the main thread with the background result; a null bitmap leaves the spinner
         * showing.
         */
        protected void showBitmap(Bitmap resultBitmap) {
            if (resultBitmap != null) {
                View imageView = createImageView(SponsorshipOfferwallView.this.context, resultBitmap, this.item);
                // Removing all children drops the spinner, and anything else in the container,
                // before the image is added.
                SponsorshipOfferwallView.this.container.removeAllViews();
                SponsorshipOfferwallView.this.container.addView(imageView);
            }
        }
    }
}
