/*
 * Part of the stand-in server (see StubServer): the cross promotion endpoints. The ads come from
 * the data file's "cross" section ("ads" for more games and the full-screen popup, "endingAd" for
 * the ending popup and the images that init names); image paths there are made absolute on this
 * server. Tracking posts are only recorded.
 */
package com.fendabex.adiscope.stub;

import org.json.JSONArray;
import org.json.JSONObject;

class CrossRoutes {
    static void add(StubServer server) {
        server.route("POST", "/cross/init", true, (r, m) -> {
            JSONObject ad = endingAd(server, r.host);
            JSONArray images = new JSONArray();
            if (ad != null) {
                images.put(new JSONObject(ad, new String[]{"itemId", "verticalImageUrl", "horizontalImageUrl"}));
            }
            return StubServer.Answer.json(200, new JSONObject().put("images", images));
        });
        server.route("GET", "/cross/(moreGames|fullScreenPopup)", true, (r, m) -> {
            JSONArray ads = StubServer.array(server.getData().getJSONObject("cross"), "ads");
            JSONArray list = new JSONArray();
            for (int i = 0; i < ads.length(); i++) {
                list.put(absolute(ads.getJSONObject(i), r.host));
            }
            return StubServer.Answer.json(200, new JSONObject().put("displayAdList", list));
        });
        server.route("GET", "/cross/endingPopup", true, (r, m) ->
                StubServer.Answer.json(200, new JSONObject().putOpt("displayAd", endingAd(server, r.host))));
        server.route("POST", "/cross/tracking", true, (r, m) -> StubServer.Answer.json(200, new JSONObject()));
    }

    private static JSONObject endingAd(StubServer server, String host) throws Exception {
        JSONObject ad = server.getData().getJSONObject("cross").optJSONObject("endingAd");
        return ad == null ? null : absolute(ad, host);
    }

    private static JSONObject absolute(JSONObject ad, String host) throws Exception {
        JSONObject copy = new JSONObject(ad.toString());
        for (String key : new String[]{"verticalImageUrl", "horizontalImageUrl"}) {
            if (copy.optString(key).startsWith("/")) {
                copy.put(key, "http://" + host + copy.getString(key));
            }
        }
        return copy;
    }
}
