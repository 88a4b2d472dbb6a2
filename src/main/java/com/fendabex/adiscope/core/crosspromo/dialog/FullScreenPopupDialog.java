/*
 * Shows one cross-promotion ad as a full-screen banner with close and do-not-show-today buttons,
 * and reports itself as popup type 2. The dialog's lifecycle follows the same order as the other
 * dialogs: arguments are read in onCreate, views are found in onViewCreated, then bindListeners
 * and setupContent run. The static helpers keep a per-item "hidden until" map, from item id to
 * epoch milliseconds, as JSON in the preference SHARED_BANNER_TODAY_HIDE. hideToday writes an
 * entry that lasts until the next local midnight. Code that shows this dialog can call
 * loadHiddenMap and then shouldShowAd, which also removes and persists entries that have expired.
 */
package com.fendabex.adiscope.core.crosspromo.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.fendabex.adiscope.core.model.cross.DisplayAd;
import com.fendabex.adiscope.core.resource.AppUtils;
import com.fendabex.adiscope.core.resource.DebugLog;
import com.fendabex.adiscope.core.resource.ResourceIds;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * A simple {@link DialogFragment} subclass.
 */
public class FullScreenPopupDialog extends BaseCrossDialog {
    /**
     * Creates a new instance of FullScreenPopupDialog
     *
     * @param {@link DisplayAd} shown in this dialog.
     * @return {@link FullScreenPopupDialog} instance.
     */
    public static FullScreenPopupDialog newInstance(DisplayAd ad) {
        // The ad goes into the arguments Bundle under "data", the key onCreate reads.
        FullScreenPopupDialog dialog = new FullScreenPopupDialog();
        Bundle args = new Bundle();
        args.putSerializable("data", ad);
        dialog.setArguments(args);

        return dialog;
    }

    private DisplayAd ad;
    private ImageView bannerView;
    private TextView doNotShowButton;
    private TextView closeButton;

    private static DisplayImageOptions options;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Reading the ad fails with a NullPointerException if the instance was not created through
        // newInstance, because there are then no arguments.
        ad = (DisplayAd) args.getSerializable("data");
    }

    @Override
    protected int getLayoutId() {
        return ResourceIds.getLayoutResource(getActivity(), "nps_dialog_fragment_full_screen_popup");
    }

    @Override
    protected int getPopupType() {
        // 2 is the popup type the base class reports in notifyClosed and notifyLeftApplication.
        return 2;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // These lookups must complete before onActivityCreated calls bindListeners, which
        // dereferences all three fields.
        bannerView = (ImageView) view.findViewById(ResourceIds.getIdResource(getActivity(), "iv_banner"));
        doNotShowButton = (TextView) view.findViewById(ResourceIds.getIdResource(getActivity(), "ib_do_not_show"));
        closeButton = (TextView) view.findViewById(ResourceIds.getIdResource(getActivity(), "ib_close"));
    }

    @Override
    protected void bindListeners() {
        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // openAd tries the installed app first, then the market page, then the link; the
                // dialog stays open whichever one succeeds.
                openAd(ad);
            }
        });
        doNotShowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The hide entry is written before dismiss(), so it is already persisted when the
                // base onDestroy reports the close.
                hideToday(getActivity(), ad.getItemId());
                dismiss();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    protected void setupContent() {
        // The options are static and built once; ARGB_8888 keeps alpha, unlike the RGB_565 used by
        // EndingPopupDialog.
        if (options ==  null) {
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .build();
        }

        ImageLoader.getInstance().displayImage(getImageUrl(ad), bannerView, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                DebugLog.logWarning("ImageLoader loading failed : " + imageUri + ", reason : " + failReason);
                // A failed image load closes the popup instead of showing an empty banner.
                dismiss();
            }

            @Override
            public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
                /** Show dialog */
                getView().setVisibility(View.VISIBLE);

                DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();

                int width;
                int height;
                // For example, in landscape with heightPixels 1080 and the 150 dp padding
                // converting to 300 px, height is 780; a 1000x500 image gives width 1000*780/500 =
                // 1560.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    int padding = AppUtils.dpToPx(getActivity(), 150.0F);
                    height = dm.heightPixels - padding;
                    width = loadedImage.getWidth() * height / loadedImage.getHeight();
                } else {
                    // For example, in portrait with widthPixels 1080 and the 90 dp padding
                    // converting to 180 px, width is 900; a 600x800 image gives height 800*900/600
                    // = 1200.
                    int padding = AppUtils.dpToPx(getActivity(), 90.0F);
                    width = dm.widthPixels - padding;
                    height = loadedImage.getHeight() * width / loadedImage.getWidth();
                }

                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = height;
                params.width = width;

                bannerView.setLayoutParams(params);
            }
        });
    }

    /**
     * Parses the stored JSON object, whose keys are item ids as strings and whose values are
     * timestamps. The method returns an empty map when the preference is empty. Any parse error,
     * such as bad JSON, a non-numeric key or a non-long value, is swallowed, and the map keeps
     * only the entries read before that error.
     */
    public static Map<Long, Long> loadHiddenMap(Context context) {
        String hiddenInfo = AppUtils.getPreference(context, "SHARED_BANNER_TODAY_HIDE");
        Map<Long, Long> hiddenMap = new HashMap<Long, Long>();
        if (!TextUtils.isEmpty(hiddenInfo)) {
            try {
                JSONObject json = new JSONObject(hiddenInfo);
                Iterator<?> jsonKeys = json.keys();
                while (jsonKeys.hasNext()) {
                    String key = (String) jsonKeys.next();
                    hiddenMap.put(Long.valueOf(key), json.getLong(key));
                }
            } catch (Exception e) {
                //Ignore
            }
        }
        return hiddenMap;
    }

    /**
     * Determines whether should show ad or not.
     *
     * @param context the context
     * @param hiddenMap the hiddenMap
     * @param itemId the item id
     * @return should show ad boolean
     */
    public static boolean shouldShowAd(Context context, Map<Long, Long> hiddenMap, long itemId) {
        // An absent item is shown. If the stored time is at or before today's local midnight, the
        // entry has expired: it is removed from the caller's map, the map is persisted, and the
        // item is shown. Otherwise the item is hidden. For example, hiding on day D stores D+1
        // 00:00; that entry is still greater than today's start on day D, but equals it on D+1, so
        // the item shows again from D+1.
        boolean shouldShowAd = false;
        // itemId is autoboxed to Long, which matches the Long keys built by loadHiddenMap.
        if (hiddenMap.get(itemId) == null) {
            shouldShowAd = true;
        } else if (hiddenMap.get(itemId) <= getTodayStart()) {
            hiddenMap.remove(itemId);
            // The whole caller-supplied map is written, so any other changes the caller made to it
            // are persisted as well.
            AppUtils.setPreference(context,
                    "SHARED_BANNER_TODAY_HIDE",
                    AppUtils.getJson().toJson(hiddenMap));
            shouldShowAd = true;
        }
        return shouldShowAd;
    }

    /**
     * Hide an ad today.
     *
     * @param context the context
     * @param itemId the item id
     */
    public static void hideToday(Context context, long itemId) {
        // A read-modify-write of the preference: hiding the same item twice overwrites its entry
        // instead of adding a second one.
        Map<Long, Long> hiddenMap = loadHiddenMap(context);
        hiddenMap.put(itemId, getTomorrowStart());
        AppUtils.setPreference(context,
                "SHARED_BANNER_TODAY_HIDE",
                AppUtils.getJson().toJson(hiddenMap));
    }

    /**
     * Calendar.getInstance uses the default time zone, so "today" begins at local midnight.
     */
    private static long getTodayStart() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    private static long getTomorrowStart() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Adding one DATE rolls over months and years, so Jan 31 gives Feb 1 00:00.
        cal.add(Calendar.DATE,1);
        return cal.getTimeInMillis();
    }
}
