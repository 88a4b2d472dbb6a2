/*
 * Static helpers for the offerwall screens. They format reward amounts into Korean four-digit
 * groups, map ad types and sticker types to drawable ids, load row images through the shared cache
 * and download tasks, and start two landing flows. requestLanding asks the server for a join URL,
 * while validateSponsorship first checks a sponsorship item and then builds its URL through
 * openLandingPage. Both flows send their request through the session manager and report problems
 * through OfferwallDialogs or an alert dialog. Only when the opened item sits at position 0 do
 * they bump the activity's refresh count and store it as the pending item.
 */
package com.fendabex.adiscope.core.offerwall.adv.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.fendabex.adiscope.core.AdiscopeManager;
import com.fendabex.adiscope.core.network.SessionManager;
import com.fendabex.adiscope.core.http.HttpCall;
import com.fendabex.adiscope.core.http.HttpCallback;
import com.fendabex.adiscope.core.http.Response;
import com.fendabex.adiscope.core.model.SponsorshipValidateItem;
import com.fendabex.adiscope.core.model.adv.AdvancedOfferwallItem;
import com.fendabex.adiscope.core.model.adv.OfferwallLandingInfo;
import com.fendabex.adiscope.core.model.adv.SponsorshipItem;
import com.fendabex.adiscope.core.offerwall.OfferwallAdActivity;
import com.fendabex.adiscope.core.offerwall.adv.act.AdvancedOfferwallActivity;
import com.fendabex.adiscope.core.offerwall.adv.holder.BaseHolder;
import com.fendabex.adiscope.core.offerwall.adv.dialog.AlertDialogFragment;
import com.fendabex.adiscope.core.resource.AppUtils;
import com.fendabex.adiscope.core.resource.DebugLog;
import com.fendabex.adiscope.core.resource.DeviceUtil;
import com.fendabex.adiscope.core.resource.ResourceIds;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

public class OfferwallUtils {

    /**
     * 리워드 포맷 변환
     * @param item : 광고 항목
     * @return 포맷이 변환된 리워드 문자열
     */
    public static String formatReward(AdvancedOfferwallItem item) {
        // A null item gives an empty string rather than "0"; otherwise the call goes to the
        // long/unit overload.
        return item != null ? formatReward(item.getRewardAmount(), item.getRewardUnit()) : "";
    }

    /**
     * 리워드 포맷 변환
     * @param item : 광고 항목
     * @return 포맷이 변환된 리워드 문자열
     */
    public static String formatReward(SponsorshipItem item) {
        // Same null handling as the overload above.
        return item != null ? formatReward(item.getRewardAmount(), item.getRewardUnit()) : "";
    }

    /**
     * Strips leading '0' characters from one digit group and appends the unit only if digits
     * remain: "0500" with "만" gives "500만", while "0000" gives "".
     */
    private static String trimLeadingZeros(String value, String unit) {
        String trimmed = value;
        int max = value.length();
        int lastZeroIndex = -1;

        for (int i = 0; i < max; i++) {
            if (value.charAt(i) != '0') {
                break;
            }
            lastZeroIndex = i;
        }

        // lastZeroIndex is the index of the last leading zero, or -1 when the first character is
        // not '0'.
        trimmed = value.substring(lastZeroIndex + 1, value.length());

        // An empty result gets no unit, which is how all-zero or empty groups drop out of the
        // final string.
        if (trimmed.length() > 0) {
            trimmed += unit;
        }

        return trimmed;
    }

    /**
     * 리워드 포맷 변환
     * @param amount : 재화양
     * @param unit : 재화단위
     * @return 포맷이 변환된 리워드 문자열
     */
    public static String formatReward(long amount, String unit) {
        // Splits the decimal string into four-digit groups from the right (ones, ten-thousands,
        // hundred-millions), and whatever is left stays in digits for the 조 group; 123456789
        // splits into "6789", "2345", "1" and "".
        String digits = "" + amount;
        String ones = "";
        String tenThousands = "";
        String hundredMillions = "";

        // Each block takes the last four characters when there are at least four; otherwise it
        // takes the whole remainder and leaves digits empty for the blocks after it.
        if (digits.length() >= 4) {
            ones = digits.substring(digits.length() - 4);
            digits = digits.substring(0, digits.length() - 4);
        } else {
            ones = digits;
            digits = "";
        }
        if (digits.length() >= 4) {
            tenThousands = digits.substring(digits.length() - 4);
            digits = digits.substring(0, digits.length() - 4);
        } else {
            tenThousands = digits;
            digits = "";
        }
        if (digits.length() >= 4) {
            hundredMillions = digits.substring(digits.length() - 4);
            digits = digits.substring(0, digits.length() - 4);
        } else {
            hundredMillions = digits;
            digits = "";
        }

        ones = trimLeadingZeros(ones, "");
        tenThousands = trimLeadingZeros(tenThousands, "만");
        hundredMillions = trimLeadingZeros(hundredMillions, "억");
        // Everything left after three groups gets the 조 suffix, even when it is longer than four
        // digits for very large amounts.
        digits = trimLeadingZeros(digits, "조");

        // Groups are joined largest first with no separators: 123456789 gives "1억2345만6789", and
        // 100000 gives "10만" because its all-zero ones group is dropped.
        String reward = digits + hundredMillions + tenThousands + ones;

        // Only an amount of 0 empties every group, so "0" is restored before the unit is added.
        if (reward.length() == 0) {
            reward = "0";
        }

        // A null unit adds nothing.
        return reward + (unit != null ? unit : "");
    }

    /**
     * 광고 유형별 아이콘 (dark)
     * @param context : context
     * @param participantType : 광고 유형
     * @return 아이콘 리소스
     */
    public static int getItemTypeDarkIcon(Context context, String participantType) {
        // Stays 0 for a null or empty type and for any type outside the listed codes.
        int itemTypeIcon = 0;

        if (!TextUtils.isEmpty(participantType)) {
            // The four CPI/CPE codes share the install drawable, and both CPA codes share the
            // event drawable, each in its dark variant.
            switch (participantType) {
                case "CPI":
                case "CPE":
                case "SP_CPI":
                case "SP_CPE":
                    itemTypeIcon = ResourceIds.getDrawableResource(context, "nps_ic_item_type_install_dark");
                    break;
                case "CPA":
                case "SP_CPA":
                    itemTypeIcon = ResourceIds.getDrawableResource(context, "nps_ic_item_type_event_dark");
                    break;
            }
        }

        return itemTypeIcon;
    }

    /**
     * 광고 유형별 아이콘
     * @param context : context
     * @param participantType : 광고 유형
     * @return 아이콘 리소스
     */
    public static int getItemTypeIcon(Context context, String participantType) {
        // Same mapping as getItemTypeDarkIcon, using the drawable names without the dark suffix.
        int itemTypeIcon = 0;

        if (!TextUtils.isEmpty(participantType)) {
            switch (participantType) {
                case "CPI":
                case "CPE":
                case "SP_CPI":
                case "SP_CPE":
                    itemTypeIcon = ResourceIds.getDrawableResource(context, "nps_ic_item_type_install");
                    break;
                case "CPA":
                case "SP_CPA":
                    itemTypeIcon = ResourceIds.getDrawableResource(context, "nps_ic_item_type_event");
                    break;
            }
        }

        return itemTypeIcon;
    }

    /**
     * 스티커 이미지 아이콘
     * @param context : context
     * @param stickerType : 스티커 유형
     * @return 아이콘 리소스
     */
    public static int getStickerIcon(Context context, int stickerType) {
        // Sticker types 1 to 3 map to named drawables; any other value returns 0.
        int stickerIcon = 0;

        switch (stickerType) {
            case 1:
                stickerIcon = ResourceIds.getDrawableResource(context, "nps_ic_sticker_participating");
                break;
            case 2:
                stickerIcon = ResourceIds.getDrawableResource(context, "nps_ic_sticker_success");
                break;
            case 3:
                stickerIcon = ResourceIds.getDrawableResource(context, "nps_ic_sticker_deadline");
                break;
        }

        return stickerIcon;
    }

    /**
     * 스티커 이미지 아이콘 대체
     * @param context : context
     * @param stickerType : 스티커 유형
     * @return 아이콘 리소스
     */
    public static int getStickerIconAlt(Context context, int stickerType) {
        // Same type mapping as getStickerIcon, using the drawables whose names end in _2.
        int stickerIcon = 0;

        switch (stickerType) {
            case 1:
                stickerIcon = ResourceIds.getDrawableResource(context, "nps_ic_sticker_participating_2");
                break;
            case 2:
                stickerIcon = ResourceIds.getDrawableResource(context, "nps_ic_sticker_success_2");
                break;
            case 3:
                stickerIcon = ResourceIds.getDrawableResource(context, "nps_ic_sticker_deadline_2");
                break;
        }

        return stickerIcon;
    }

    /**
     * 외부 랜딩 페이지 호출
     * @param activity : activity
     * @param location : 호출 위치
     */
    public static void requestLanding(final Activity activity, final String location,
                                      final AdvancedOfferwallItem item,
                                      final int position) {

        // A null item returns silently, with no request and no dialog.
        if (item == null) {
            return;
        }

        String deviceId = DeviceUtil.getTelephonyDeviceId(activity, "");
        String encodedUserId;

        try {
            // The user id sent to the server is the auth token and the location joined by '|',
            // then URL-encoded as UTF-8; if encoding fails, dialog code "201" is shown and no
            // request is made.
            String userId = AdiscopeManager.getInstance().getAuthToken() + "|" + location;
            encodedUserId = URLEncoder.encode(userId, "UTF-8");
        } catch (Throwable e) {
            OfferwallDialogs.showUnknownErrorDialog(activity, "201");
            return;
        }

        // The join request carries the item's campaign key, group id and network, plus the encoded
        // user id and the device id.
        HttpCall<OfferwallLandingInfo> call =
                SessionManager.getApiService().requestOfferwallJoin(item.getCampaignKey(),
                        item.getGroupId(), encodedUserId, deviceId, item.getNetwork());
        HttpCallback<OfferwallLandingInfo> callback = new HttpCallback<OfferwallLandingInfo>() {

            @Override
            public void onResponse(HttpCall<OfferwallLandingInfo> call, Response<OfferwallLandingInfo> response) {

                if (response.isSuccessful()) {
                    OfferwallLandingInfo landingInfo = response.getBody();
                    // A successful HTTP response can still carry a rejection; only when isResult
                    // is true is the returned action URL opened.
                    if (landingInfo.isResult()) {
                        if (AppUtils.openUrl(activity, landingInfo.getActionUrl())) {
                            // success
                            if(position == 0) {
                                AdvancedOfferwallActivity.incrementRefreshCount();
                                AdvancedOfferwallActivity.setPendingOfferwallItem(item);
                            }
                        } else {
                            OfferwallDialogs.showUnknownErrorDialog(activity, "103");
                        }
                    } else {
                        // server result code -> error dialog type
                        int errorType;
                        // Four known server codes map to specific dialog types, and any other code
                        // falls back to type 2.
                        switch (landingInfo.getCode()) {
                            case OfferwallLandingInfo.ERR_DUPLICATE_TRANSACTION:
                                errorType = 14;
                                break;
                            case OfferwallLandingInfo.ERR_CAMPAIGN_PERIOD_END:
                                errorType = 10;
                                break;
                            case OfferwallLandingInfo.ERR_CAMPAIGN_END:
                                errorType = 11;
                                break;
                            case OfferwallLandingInfo.ERR_NOT_ATTEND:
                                errorType = 15;
                                break;
                            default:
                                errorType = 2;
                                break;
                        }

                        OfferwallDialogs.createErrorDialog(activity, errorType).show(activity.getFragmentManager(), "");
                    }

                } else {
                    // HTTP-level failures put the status into the dialog text, for example
                    // "server: 500".
                    int httpStatus = response.getCode();
                    DebugLog.logError("getLandingInfo.onResponse fail : " + httpStatus);
                    OfferwallDialogs.showUnknownErrorDialog(activity, "server: " + httpStatus);
                }
            }

            @Override
            public void onFailure(HttpCall<OfferwallLandingInfo> call, Throwable t) {
                DebugLog.logError("getLandingInfo.onFailure : " + t);
                OfferwallDialogs.showServerErrorDialog(activity);
            }
        };

        // 서버 요청
        SessionManager.getInstance().whenInitialized(call, callback);
    }

    /**
     * 스폰서십 광고 fulfillment 유효성 검사
     *
     */
    public static void validateSponsorship(final Activity activity, final String location,
                                           final SponsorshipItem sponsorship,
                                           final int position) {
        if (sponsorship == null) {
            return;
        }

        // The ids and landing URL are read now so the callback can use them later; the location is
        // reported before validation, whatever its outcome.
        final int itemId = sponsorship.getItemId();
        final int creativesId = sponsorship.getCreativesId();
        final String landingUrl = sponsorship.getLandingUrl();

        // 광고 오퍼월 location 전송
        OfferwallAdActivity.reportLocation(location, itemId, creativesId);

        // 서버 요청
        HttpCall<SponsorshipValidateItem> call = SessionManager.getApiService().validateSponsorshipItemV2(itemId, creativesId, AdiscopeManager.getInstance().getEncodedUserId());
        HttpCallback<SponsorshipValidateItem> callback = new HttpCallback<SponsorshipValidateItem>() {

            @Override
            public void onResponse(HttpCall<SponsorshipValidateItem> call, Response<SponsorshipValidateItem> response) {
                if (response.isSuccessful()) {
                    SponsorshipValidateItem item = response.getBody();

                    // Only a valid item goes on to the landing page; an invalid one shows a
                    // message chosen by its error code.
                    if (item.isValid()) {
                        // 유효하면 랜딩 페이지 열기
                        boolean landing = openLandingPage(activity, landingUrl, location, itemId, creativesId);
                        // As in requestLanding, position 0 is remembered only if the page actually
                        // opened.
                        if (landing && position == 0) {
                            AdvancedOfferwallActivity.incrementRefreshCount();
                            AdvancedOfferwallActivity.setPendingSponsorshipItem(sponsorship);
                        }

                    } else {
                        // 유효하지 않으면 어떤 오류인지 확인
                        String msg;
                        int errorCode = item.getErrorCode();
                        // Codes 1001 to 1006 map to named string resources through
                        // getErrorMessage; any other code is formatted in Locale.US, so 1010 gives
                        // "Unknown Error(1010)".
                        switch (errorCode) {
                            case 1002:
                                msg = getErrorMessage(activity, "nps_offerwall_error_item_inactive", errorCode);
                                break;
                            case 1003:
                                msg = getErrorMessage(activity, "nps_offerwall_error_item_expired", errorCode);
                                break;
                            case 1004:
                                msg = getErrorMessage(activity, "nps_offerwall_error_item_depleted", errorCode);
                                break;
                            case 1005:
                                msg = getErrorMessage(activity, "nps_offerwall_error_daily_item_depleted", errorCode);
                                break;
                            case 1006:
                                msg = getErrorMessage(activity, "nps_offerwall_error_already_participated", errorCode);
                                break;
                            case 1001: //다른 오류
                                msg = getErrorMessage(activity, "nps_offerwall_error_other", errorCode);
                                break;
                            default:
                                String fmt = "Unknown Error(%d)";
                                msg = String.format(Locale.US, fmt, errorCode);
                                break;
                        }

                        AlertDialogFragment.newInstance("", msg, "").show(activity.getFragmentManager(), "");
                    }
                }
                else {
                    // Unsuccessful responses log their status but show only the fixed code "101".
                    DebugLog.logError("response is not successful: status " + response.getCode());
                    OfferwallDialogs.showUnknownErrorDialog(activity, "101");
                }
            }

            @Override
            public void onFailure(HttpCall<SponsorshipValidateItem> call, Throwable t) {
                // Unlike requestLanding, this failure path shows the dialog without logging.
                OfferwallDialogs.showServerErrorDialog(activity);
            }
        };

        SessionManager.getInstance().whenInitialized(call, callback);
    }

    /**
     * Looks up the string resource by name; when the lookup returns 0, the message falls back to
     * "Unknown Error(code)" in the default locale, so a missing resource still shows the code.
     */
    private static String getErrorMessage(Context context, String resourceName, int errorCode) {
        String defMsg = "Unknown Error(%d)";
        String msg;

        int id = ResourceIds.getStringResource(context, resourceName);
        if (id != 0) {
            msg = context.getResources().getString(id);
        } else {
            msg = String.format(Locale.getDefault(), defMsg, errorCode);
        }

        return msg;
    }

    // 스폰서십 오퍼월 랜딩 페이지 열기
    public static boolean openLandingPage(Context context, String landingUrl, String location, int itemId, int creativesId) {
        // A null or empty landing URL returns false before any URL is built.
        boolean landing = false;
        String url;

        if (!TextUtils.isEmpty(landingUrl)) {
            // The query follows a literal '?' after landingUrl: itemId 12 and creativesId 34 give
            // "base + landingUrl?mediaId=<media id>&itemId=12&creativesId=34".
            url = String.format(Locale.US, "%s%s?mediaId=%s&itemId=%d&creativesId=%d", SessionManager.getInstance().getBaseUrl(),
                    landingUrl, AdiscopeManager.getInstance().getMediaId(), itemId, creativesId);
        } else {
            return false;
        }

        try {
            // userId is appended last and built the same way as in requestLanding; if encoding
            // fails, nothing is opened and false is returned.
            String encodedUserId = URLEncoder.encode(AdiscopeManager.getInstance().getAuthToken() + "|" + location, "UTF-8");
            url += "&userId=" + encodedUserId;
            // The result is what openUrl reports, and callers use it to decide whether to remember
            // the item.
            landing = AppUtils.openUrl(context, url);
        } catch (UnsupportedEncodingException e) {
            DebugLog.logError("openLandingPage error : " + e);
        }

        return landing;
    }

    public static void loadImage(final ImageView imageView, String url, BaseHolder holder) {
        try {
            // The URL object is built only to reject malformed strings; a malformed url is logged
            // and the view is left unchanged.
            URL u = new URL(url);
            byte[] cached = AdvancedOfferwallActivity.imageCache.get(url);

            // A cache hit is decoded synchronously on the caller's thread, with no download.
            if (cached != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(cached, 0, cached.length);
                imageView.setImageBitmap(bitmap);
            } else {
                // With a holder, the position-checked task is used so a recycled row does not get
                // an old image; without one, the result is always bound.
                if (holder != null) {
                    new CachedImageLoadTask(imageView, url, holder).execute();
                } else {
                    new ImageLoadTask(imageView, url).execute();
                }
            }
        } catch (MalformedURLException e) {
            DebugLog.logInfo("fileUrl MalformedURLException : " + url);
        }
    }
}
