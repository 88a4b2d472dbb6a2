/*
 * Shows one cross-promotion ad as a banner with a leave button and a stay button, and reports
 * itself to the base class as popup type 3. The ad travels through the arguments Bundle from
 * newInstance to onCreate. onViewCreated finds the views, and the base class's onActivityCreated
 * then calls bindListeners and setupContent, in that order. setupContent loads the banner image; a
 * failed load dismisses the dialog, and a successful one scales the banner to the screen. The
 * leaveClicked flag is read back by BaseCrossDialog.onDestroy to report click type 1 for leave and
 * 0 otherwise.
 */
package com.fendabex.adiscope.core.crosspromo.dialog;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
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

/**
 * {@link DialogFragment} subclass.
 */
public class EndingPopupDialog extends BaseCrossDialog {
    /**
     * Creates a new instance of EndingPopupDialog
     *
     * @param {@link DisplayAd} shown in this dialog.
     * @return {@link EndingPopupDialog} instance.
     */
    public static EndingPopupDialog newInstance(DisplayAd ad) {
        // The ad is stored under the key "data", which onCreate reads back; putSerializable
        // requires DisplayAd to be Serializable.
        EndingPopupDialog dialog = new EndingPopupDialog();
        Bundle args = new Bundle();
        args.putSerializable("data", ad);
        dialog.setArguments(args);

        return dialog;
    }

    private DisplayAd ad;
    private boolean leaveClicked;

    private ImageView bannerView;
    private TextView leaveButton;
    private TextView stayButton;

    private static DisplayImageOptions options;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // getArguments() is null for an instance built without newInstance, so this line would
        // then throw.
        ad = (DisplayAd) args.getSerializable("data");
        // Starts false so that closing by any route other than the leave button reports click type
        // 0.
        leaveClicked = false;
    }

    @Override
    protected int getLayoutId() {
        return ResourceIds.getLayoutResource(getActivity(), "nps_dialog_fragment_ending_popup");
    }

    @Override
    protected int getPopupType() {
        // 3 is passed by the base class to notifyClosed and notifyLeftApplication;
        // FullScreenPopupDialog uses 2 and MoreGamesDialog uses 1.
        return 3;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // onViewCreated runs before onActivityCreated, so these fields are set before
        // bindListeners and setupContent use them.
        bannerView = (ImageView) view.findViewById(ResourceIds.getIdResource(getActivity(), "iv_banner"));
        leaveButton = (TextView) view.findViewById(ResourceIds.getIdResource(getActivity(), "ib_leave"));
        stayButton = (TextView) view.findViewById(ResourceIds.getIdResource(getActivity(), "ib_stay"));
    }

    @Override
    protected void bindListeners() {
        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The boolean from openAd is ignored, and the dialog stays open after an app, the
                // market page or the link is opened.
                openAd(ad);
            }
        });
        stayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        leaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Must be set before dismiss() so onDestroy reports clickType 1.
                leaveClicked = true;
                // The flag is set first because dismiss() leads to onDestroy, which reads it to
                // choose click type 1.
                dismiss();
            }
        });
    }

    @Override
    protected void setupContent() {
        // options is static, so it is built once and shared by every EndingPopupDialog; RGB_565
        // drops alpha, unlike FullScreenPopupDialog.
        if (options ==  null) {
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        // getImageUrl prefers the horizontal image in landscape, otherwise the vertical one, and
        // falls back to the horizontal one when the vertical one is empty.
        ImageLoader.getInstance().displayImage(getImageUrl(ad), bannerView, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                DebugLog.logWarning("ImageLoader loading failed : " + imageUri + ", reason : " + failReason);
                // Dismissing here means a popup is never left on screen with an empty banner.
                dismiss();
            }

            @Override
            public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
                /** Show dialog */
                getView().setVisibility(View.VISIBLE);

                DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();

                int width;
                int height;
                // For example, in landscape with heightPixels 1080 and the 186 dp padding
                // converting to 372 px, height is 708; a 1200x600 image then gives width
                // 1200*708/600 = 1416. Multiplying before dividing keeps integer precision.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    int padding = AppUtils.dpToPx(getActivity(), 186.0F);
                    height = dm.heightPixels - padding;
                    width = loadedImage.getWidth() * height / loadedImage.getHeight();
                } else {
                    // For example, in portrait with widthPixels 1080 and the 100 dp padding
                    // converting to 200 px, width is 880; a 600x900 image then gives height
                    // 900*880/600 = 1320.
                    int padding = AppUtils.dpToPx(getActivity(), 100.0F);
                    width = dm.widthPixels - padding;
                    height = loadedImage.getHeight() * width / loadedImage.getWidth();
                }

                // view is the bannerView given to displayImage, so its existing params are edited
                // and then reapplied.
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height = height;
                params.width = width;

                bannerView.setLayoutParams(params);
            }
        });
    }

    /**
     * Gets is leave clicked
     *
     * @return is leave clicked
     */
    public boolean getLeaveClicked() {
        // BaseCrossDialog.onDestroy uses this value to send 1 to notifyClosed when leave was
        // pressed.
        return leaveClicked;
    }
}
