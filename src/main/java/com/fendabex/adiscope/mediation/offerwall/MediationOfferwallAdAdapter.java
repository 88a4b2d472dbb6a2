package com.fendabex.adiscope.mediation.offerwall;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.fendabex.adiscope.mediation.MediationAdapter;

/**
 * Offerwall initialize takes no listener, so isInitialized is the only shown way to learn whether
 * it completed.
 */
public interface MediationOfferwallAdAdapter extends MediationAdapter {
    boolean isInitialized();

    void setButtonColor(int color);

    void setTitleColor(int color);

    /**
     * objects carries adapter-specific extras; with none passed, the varargs array is empty rather
     * than null.
     */
    void initialize(Activity activity, String userId, String callbackTag, final Object... objects);

    void loadOfferWallView(Activity activity);                   // SDK 로드

    View getOfferWallView(Activity activity);                    // 상위 Adapter 에게 뷰 전달

    Drawable getIconDrawable();                                  // 상위 Adapter 에게 아이콘 이미지 전달

    String[] getRequiredPermissions();                           // SDK 사용에 필요한 Permission 전달

    void setUserId(String userId);
}
