package com.fendabex.adiscope.core.crosspromo.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.fendabex.adiscope.core.Adiscope;
import com.fendabex.adiscope.core.AdiscopeManager;
import com.fendabex.adiscope.core.crosspromo.CrossPromotionImpl;
import com.fendabex.adiscope.core.crosspromo.CrossPromotionTracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fendabex.adiscope.core.model.cross.DisplayAd;
import com.fendabex.adiscope.core.resource.AppUtils;
import com.fendabex.adiscope.sdk.R;

/**
 * The type Base cross dialog.
 */
public abstract class BaseCrossDialog extends DialogFragment {

    /**
     * Reports the close to the cross promotion instance, but only while AdiscopeManager has one.
     * The second argument is 0 except for EndingPopupDialog. A subclass other than these three
     * reports nothing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (AdiscopeManager.getInstance().getCrossPromotion() != null) {
            if (this instanceof MoreGamesDialog) {
                ((CrossPromotionImpl) Adiscope.getCrossPromotionInstance()).notifyClosed(
                        getPopupType(), 0);
            } else if (this instanceof FullScreenPopupDialog) {
                ((CrossPromotionImpl) Adiscope.getCrossPromotionInstance()).notifyClosed(
                        getPopupType(), 0);
            } else if (this instanceof EndingPopupDialog) {
                // This is 1 only if the leave button set the flag before dismiss(). Stay, back or
                // any other close reports 0.
                int clickType = (((EndingPopupDialog) this).getLeaveClicked() ? 1 : 0);
                ((CrossPromotionImpl) Adiscope.getCrossPromotionInstance()).notifyClosed(
                        getPopupType(), clickType);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The retained instance keeps fields such as the ad across rotation. onCreate is not run
        // again, so arguments are read only once per instance.
        setRetainInstance(true);
        setStyle(STYLE_NO_TITLE, R.style.cross_dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        if (window != null) {
            /** Set fullscreen dialog */
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // This hides the status bar while the dialog is on screen.
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        /** 다이얼로그 외부 영역 touch를 block */
        dialog.setCanceledOnTouchOutside(false);

        return inflater.inflate(getLayoutId(), container);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With no activity registered in AdiscopeManager, the dialog closes at once and never
        // binds listeners or fills content.
        if (!AdiscopeManager.getInstance().hasActivity()) {
            dismiss();
        } else {
            bindListeners();
            setupContent();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getDialog() != null && getDialog().getWindow() != null) {
            // notify the image loader that the dialog has resumed
            ImageLoader.getInstance().resume();

            WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
            // Portrait spans the width and landscape spans the height. MoreGamesDialog overrides
            // both afterwards to fill the screen.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            } else {
                lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            }
            getDialog().getWindow().setAttributes(lp);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // notify the image loader that the dialog has paused
        ImageLoader.getInstance().pause();
    }

    @Override
    public void onStop() {
        super.onStop();

        // notify the image loader that the dialog has stopped
        ImageLoader.getInstance().stop();
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        if (dialog != null && getRetainInstance()) {
            // On a configuration change, a retained dialog would otherwise be dismissed by its own
            // dismiss message when the view is torn down.
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    /**
     * 구현체에서 사용하는 Layout ID를 return 해주어야 한다.<br>
     * So you must not forget to return Layout ID which child class uses.
     *
     * @return the int
     */
    protected abstract int getLayoutId();

    /**
     * 구현체에 맞게 PopupType을 return 해주어야 한다.<br>
     * So you must not forget to return PopupType which child class uses.
     *
     * @return the int
     */
    protected abstract int getPopupType();

    /**
     * 각 뷰와 그 뷰에 관련된 클릭 리스너들을 연결하는 기능.<br>
     * A function which connects views and its related click listeners.
     */
    protected abstract void bindListeners();

    /**
     * Popup창에 해당하는 content를 채우기 위한 기능.<br>
     * A function to fill contents relevant to popup.
     */
    protected abstract void setupContent();

    /**
     * Gets image url.
     *
     * @param ad the ad
     * @return the image url
     */
    String getImageUrl(DisplayAd ad) {
        // Landscape prefers the horizontal image. Otherwise the vertical one is used, falling back
        // to the horizontal one, which may itself be empty.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && !TextUtils.isEmpty(ad.getHorizontalImageUrl())) {
            return ad.getHorizontalImageUrl();
        } else {
            if (!TextUtils.isEmpty(ad.getVerticalImageUrl())) {
                return ad.getVerticalImageUrl();
            } else {
                return ad.getHorizontalImageUrl();
            }
        }
    }

    /**
     * Open ad boolean.
     *
     * @param ad the ad
     * @return is opened
     */
    boolean openAd(DisplayAd ad) {
        // Tries three targets in order: installed app, store page, link. The first that succeeds
        // stops the chain, notifies leaving the application and tracks the click. Only the store
        // path passes true to trackClick. If all three fail, nothing is reported and false is
        // returned.
        boolean isOpened = false;
        if (launchInstalledApp(ad.getPackageId())) {
            ((CrossPromotionImpl) Adiscope.getCrossPromotionInstance()).notifyLeftApplication(getPopupType());
            CrossPromotionTracker.trackClick(ad, false);
            isOpened = true;
        } else if (openMarketPage(ad.getPackageId(), ad.getReferrer())) {
            ((CrossPromotionImpl) Adiscope.getCrossPromotionInstance()).notifyLeftApplication(getPopupType());
            CrossPromotionTracker.trackClick(ad, true);
            isOpened = true;
        } else if (openLink(ad.getLink())) {
            ((CrossPromotionImpl) Adiscope.getCrossPromotionInstance()).notifyLeftApplication(getPopupType());
            CrossPromotionTracker.trackClick(ad, false);
            isOpened = true;
        }

        return isOpened;
    }

    /**
     * Launch installed app boolean.
     *
     * @param packageId the package id
     * @return the boolean
     */
    private boolean launchInstalledApp(String packageId) {
        boolean launched = false;

        if (!TextUtils.isEmpty(packageId)) {
            // Needs an attached activity. This is only reached from click handlers while the
            // dialog is shown.
            PackageManager pm = getActivity().getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage(packageId);
            if (intent != null) {
                // Starts the other app in its own task rather than on top of this one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                launched = true;
            }
        }

        return launched;
    }

    /**
     * Open link boolean.
     *
     * @param link the link
     * @return the boolean
     */
    private boolean openLink(String link) {
        boolean opened = false;
        // The result is whether AppUtils.openUrl could start an activity for the link.
        if (TextUtils.isEmpty(link)) {
            opened = false;
        } else {
            opened = AppUtils.openUrl(getActivity(), link);
        }
        return opened;
    }

    /**
     * Open market page boolean.
     *
     * @param packageId the package id
     * @param referrer  the referrer
     * @return the boolean
     */
    private boolean openMarketPage(String packageId, String referrer) {
        boolean opened = false;
        if (TextUtils.isEmpty(packageId)) {
            opened = false;
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String url = String.format("market://details?id=%s", packageId);
            if (!TextUtils.isEmpty(referrer)) {
                // The referrer is appended as given, so it must already be URL-encoded.
                url += String.format("&referrer=%s", referrer);
            }
            intent.setData(Uri.parse(url));
            try {
                startActivity(intent);
                opened = true;
            } catch (ActivityNotFoundException e) {
                // No app store on the device: the link is tried next.
            }
        }
        return opened;
    }
}
