/*
 * Declares the backend's HTTP endpoints as annotated interface methods, which the RestClient in
 * SessionManager turns into a working implementation through create. Each method's Get or Post
 * annotation gives the verb and path. Each parameter is bound to the request under its
 * annotation's value rather than its Java name. Every method returns an HttpCall typed to the
 * expected response model, which the caller either runs synchronously with execute or queues with
 * enqueue; Void is used for report and submit calls that declare no response model. Headers such
 * as the session Authorization are added by the client, not declared here.
 */
package com.fendabex.adiscope.core.network;

import com.fendabex.adiscope.core.c.annotation.Field;
import com.fendabex.adiscope.core.c.annotation.Get;
import com.fendabex.adiscope.core.c.annotation.ParameterAnnotation;
import com.fendabex.adiscope.core.c.annotation.Path;
import com.fendabex.adiscope.core.c.annotation.Post;
import com.fendabex.adiscope.core.c.annotation.Query;
import com.fendabex.adiscope.core.http.HttpCall;
import com.fendabex.adiscope.core.model.AdvancedOfferwallUnitInfo;
import com.fendabex.adiscope.core.model.OfferwallUnitInfo;
import com.fendabex.adiscope.core.model.SessionInit;
import com.fendabex.adiscope.core.model.SponsorshipInfo;
import com.fendabex.adiscope.core.model.SponsorshipValidateItem;
import com.fendabex.adiscope.core.model.VideoLoadInfo;
import com.fendabex.adiscope.core.model.VideoShowInfo;
import com.fendabex.adiscope.core.model.adv.AdvancedOfferwallInfo;
import com.fendabex.adiscope.core.model.adv.AdvancedSponsorship;
import com.fendabex.adiscope.core.model.adv.OfferwallLandingInfo;
import com.fendabex.adiscope.core.model.adv.UserHistory;
import com.fendabex.adiscope.core.model.cross.CrossInit;
import com.fendabex.adiscope.core.model.cross.EndingBanner;
import com.fendabex.adiscope.core.model.cross.FullScreenBanner;
import com.fendabex.adiscope.core.model.cross.MoreGamesBanner;
import com.fendabex.adiscope.core.model.request.AnalyticsReport;
import com.fendabex.adiscope.model.UnitStatus;

/**
 * Endpoints are relative to the RestClient base URL. Each {name} in a path matches the Path
 * parameter of the same name. POST fields go out under the client's form-urlencoded Content-Type.
 */
public interface ApiService {

    /**
     * Sends the device id under the key "udid" and the advertising id under "adid". SessionManager
     * signs "mediaId:deviceId:adid" with the secret key to make the signature, runs this call
     * synchronously in its init task, and keeps the returned session key for later requests.
     */
    @Post(value = "/session/init")
    HttpCall<SessionInit> initSession(@Field(value = "mediaId") String mediaId, @Field(value = "udid") String deviceId, @Field(value = "adid") String adid, @Field(value = "signature") String signature, @Field(value = "packageName") String packageName);

    /**
     * The unit id replaces {unitId}, so a unit "u1" requests /video/info/unit/u1.
     */
    @Get(value = "/video/info/unit/{unitId}")
    HttpCall<VideoShowInfo> getVideoShowInfo(@Path(value = "unitId") String unitId);

    /**
     * Takes no arguments, so the request carries only the headers the client adds.
     */
    @Get(value = "/video/v3/info/media")
    HttpCall<VideoLoadInfo> getVideoLoadInfo();

    /**
     * Both ids go into the path and nothing goes in the body; the Void result declares no response
     * model.
     */
    @Post(value = "/video/statistics/unit/{unitId}/network/{networkId}/view")
    HttpCall<Void> reportVideoView(@Path(value = "unitId") String unitId, @Path(value = "networkId") String networkId);

    /**
     * The path placeholder here is {network}, not the {networkId} used in reportVideoView, and the
     * advertising-id argument is sent under the form key "userId".
     */
    @Post(value = "/video/reward/{unitId}/{network}")
    HttpCall<Void> claimVideoReward(@Path(value = "unitId") String unitId, @Path(value = "network") String network, @Field(value = "token") String rewardToken, @Field(value = "userId") String adid);

    @Get(value = "/offerwall/v1/info/unit/{unitId}")
    HttpCall<OfferwallUnitInfo> getOfferwallUnitInfo(@Path(value = "unitId") String unitId);

    /**
     * The firstNetwork argument is sent as the form field "primaryNetwork".
     */
    @Post(value = "/offerwall/v1/statistics/unit/{unitId}/view")
    HttpCall<Void> reportOfferwallView(@Path(value = "unitId") String unitId, @Field(value = "primaryNetwork") String firstNetwork);

    /**
     * The advertising id is passed as the userId query parameter, as in both sponsorship validate
     * calls.
     */
    @Get(value = "/offerwall/v1/sponsorship/info")
    HttpCall<SponsorshipInfo> getSponsorshipInfo(@Query(value = "userId") String adid);

    /**
     * The int ids are written into the two path placeholders. The V1 and V2 variants differ only
     * in the version segment of the path and share the SponsorshipValidateItem response.
     */
    @Get(value = "/offerwall/v1/sponsorship/validate/item/{itemId}/creatives/{creativesId}/user")
    HttpCall<SponsorshipValidateItem> validateSponsorshipItemV1(@Path(value = "itemId") int itemId, @Path(value = "creativesId") int creativesId, @Query(value = "userId") String adid);

    @Get(value = "/offerwall/v2/sponsorship/validate/item/{itemId}/creatives/{creativesId}/user")
    HttpCall<SponsorshipValidateItem> validateSponsorshipItemV2(@Path(value = "itemId") int itemId, @Path(value = "creativesId") int creativesId, @Query(value = "userId") String adid);

    /**
     * itemId is sent here as an int form field, while submitInquiry sends its itemId as a string.
     */
    @Post(value = "/offerwall/v1/sponsorship/statistics/click")
    HttpCall<Void> reportSponsorshipClick(@Field(value = "itemId") int itemId);

    /**
     * Unlike the other responses, UnitStatus comes from the public model package rather than
     * core.model.
     */
    @Get(value = "/session/status/unit/{unitId}")
    HttpCall<UnitStatus> getUnitStatus(@Path(value = "unitId") String unitId);

    // -- Advanced Offerwall
    @Get(value = "/offerwall/v2/info/unit/{unitId}")
    HttpCall<AdvancedOfferwallUnitInfo> getAdvancedOfferwallUnitInfo(@Path(value = "unitId") String unitId);

    /**
     * Uses the same userId query key as getAdvancedOfferwalls and getAdvancedSponsorship, so all
     * three can be built from one user id.
     */
    @Get(value = "/offerwall/v2/offerwalls/done")
    HttpCall<UserHistory> getUserHistory(@Query(value = "userId") String userId);

    @Get(value = "/offerwall/v2/offerwalls")
    HttpCall<AdvancedOfferwallInfo> getAdvancedOfferwalls(@Query(value = "userId") String userId);

    @Get(value = "/offerwall/v2/sponsorship/info")
    HttpCall<AdvancedSponsorship> getAdvancedSponsorship(@Query(value = "userId") String userId);

    /**
     * Wire keys come from the Field values, not the parameter names, so uname is sent as "name".
     * All thirteen fields are strings.
     */
    @Post(value = "/offerwall/v2/inquire")
    HttpCall<Void> submitInquiry(
            @Field(value = "campaignKey") String campaignKey,
            @Field(value = "adName") String adName,
            @Field(value = "network") String network,
            @Field(value = "imei") String imei,
            @Field(value = "name") String uname,
            @Field(value = "content") String content,
            @Field(value = "email") String email,
            @Field(value = "userId") String userId,
            @Field(value = "eventId") String eventId,
            @Field(value = "phoneNum") String phoneNum,
            @Field(value = "attendDate") String attendDate,
            @Field(value = "groupId") String groupId,
            @Field(value = "itemId") String itemId
    );

    /**
     * groupId is an int query value here, while submitInquiry takes groupId as a string.
     */
    @Get(value = "/offerwall/v2/requestJoin")
    HttpCall<OfferwallLandingInfo> requestOfferwallJoin(@Query(value = "campaignKey") String campaignKey,
                                                        @Query(value = "groupId") int groupId,
                                                        @Query(value = "userId") String userId,
                                                        @Query(value = "imei") String imei,
                                                        @Query(value = "network") String network);

    /**
     * The argument named itemId is sent under the form key "groupId", the same key
     * requestOfferwallJoin uses for its groupId.
     */
    @Post(value = "/offerwall/v2/completeOffer")
    HttpCall<Void> completeOffer(@Field(value = "userId") String userId,
                                 @Field(value = "network") String network,
                                 @Field(value = "imei") String imei,
                                 @Field(value = "campaignKey") String campaignKey,
                                 @Field(value = "groupId") int itemId);

    // -- External cross
    @Post(value = "/cross/init")
    HttpCall<CrossInit> getCrossInit();

    /**
     * The boolean launched is sent as "gotoMarket" and the int mediaId as "destMediaId"; the
     * RestClient decides how booleans and ints are written into the form.
     */
    @Post(value = "/cross/tracking")
    HttpCall<Void> trackCrossEvent(@Field(value = "userId") String userId,
                                   @Field(value = "category") String category,
                                   @Field(value = "action") String action,
                                   @Field(value = "gotoMarket") boolean launched,
                                   @Field(value = "destMediaId") int mediaId);

    /**
     * The three cross banner calls take no arguments and differ only in their path and response
     * model.
     */
    @Get(value = "/cross/moreGames")
    HttpCall<MoreGamesBanner> getMoreGamesBanner();

    @Get(value = "/cross/fullScreenPopup")
    HttpCall<FullScreenBanner> getFullScreenBanner();

    @Get(value = "/cross/endingPopup")
    HttpCall<EndingBanner> getEndingBanner();

    // -- Analytics
    @Post(value = "/analytics/report")
    HttpCall<String> reportAnalytics(@ParameterAnnotation AnalyticsReport report);
}
