/*
 * Part of the stand-in server (see StubServer): the legacy offerwall endpoints.
 */
package com.fendabex.adiscope.stub;

import org.json.JSONArray;
import org.json.JSONObject;

class LegacyOfferwallRoutes {
    static void add(StubServer server) {
        JSONObject data = server.getData().optJSONObject("legacyOfferwall");
        // Item images are served by this server, so their paths get its address.
        server.route("GET", "/offerwall/v1/sponsorship/info", true, (r, m) -> {
            JSONArray items = new JSONArray(data.getJSONObject("sponsorship").getJSONArray("items").toString());
            for (int i = 0; i < items.length(); i++) {
                items.getJSONObject(i).put("imgUrl", "http://" + r.host + items.getJSONObject(i).getString("imgUrl"));
            }
            return StubServer.Answer.json(200, new JSONObject().put("items", items));
        });
        server.route("GET", "/offerwall/v1/info/unit/([^/]+)", true, (r, m) -> {
            JSONObject unit = data.getJSONObject("units").optJSONObject(m.group(1));
            return unit == null ? StubServer.error(404, "unknown unit " + m.group(1)) : StubServer.Answer.json(200, unit);
        });
        server.route("GET", "/offerwall/v1/sponsorship/validate/item/([^/]+)/creatives/([^/]+)/user", true, (r, m) -> {
            JSONObject validate = data.getJSONObject("validate").optJSONObject(m.group(1));
            return validate == null ? StubServer.error(404, "unknown item " + m.group(1)) : StubServer.Answer.json(200, validate);
        });
        server.route("POST", "/offerwall/v1/sponsorship/statistics/click", true, (r, m) -> empty());
        server.route("POST", "/offerwall/v1/statistics/unit/([^/]+)/view", true, (r, m) -> empty());
    }

    private static StubServer.Answer empty() {
        return new StubServer.Answer(200, "text/plain; charset=UTF-8", new byte[0]);
    }
}
