/*
 * Part of the stand-in server (see StubServer): the cross promotion endpoints. The ads come from
 * the data file's "cross" section ("ads" for more games and the full-screen popup, "endingAd" for
 * the ending popup and the images that init names); their "{server}" image addresses name this
 * server. Tracking posts are only recorded.
 */
package com.fendabex.adiscope.stub;

import org.json.JSONArray;
import org.json.JSONObject;

class CrossRoutes {
    static void add(StubServer server) {
        server.route("POST", "/cross/init", true, (r, m) -> {
            JSONObject ad = endingAd(server);
            JSONArray images = new JSONArray();
            if (ad != null) {
                images.put(new JSONObject(ad, new String[]{"itemId", "verticalImageUrl", "horizontalImageUrl"}));
            }
            return StubServer.found(r, new JSONObject().put("images", images));
        });
        server.route("GET", "/cross/(moreGames|fullScreenPopup)", true, (r, m) -> {
            JSONArray ads = StubServer.array(server.getData().getJSONObject("cross"), "ads");
            return StubServer.found(r, new JSONObject().put("displayAdList", ads));
        });
        server.route("GET", "/cross/endingPopup", true, (r, m) ->
                StubServer.found(r, new JSONObject().putOpt("displayAd", endingAd(server))));
        server.route("POST", "/cross/tracking", true, (r, m) -> StubServer.Answer.json(200, new JSONObject()));
    }

    private static JSONObject endingAd(StubServer server) throws Exception {
        return server.getData().getJSONObject("cross").optJSONObject("endingAd");
    }
}
