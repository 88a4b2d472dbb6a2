/*
 * Part of the stand-in server (see StubServer): the legacy offerwall endpoints.
 */
package com.fendabex.adiscope.stub;

import org.json.JSONObject;

class LegacyOfferwallRoutes {
    static void add(StubServer server) {
        JSONObject data = server.getData().optJSONObject("legacyOfferwall");
        server.route("GET", "/offerwall/v1/sponsorship/info", true, (r, m) ->
                StubServer.found(r, new JSONObject().put("items", data.getJSONObject("sponsorship").getJSONArray("items"))));
        server.route("GET", "/offerwall/v1/info/unit/([^/]+)", true, (r, m) -> StubServer.found(r, data.getJSONObject("units").optJSONObject(m.group(1))));
        server.route("GET", "/offerwall/v1/sponsorship/validate/item/([^/]+)/creatives/([^/]+)/user", true, (r, m) ->
                StubServer.found(r, data.getJSONObject("validate").optJSONObject(m.group(1))));
        server.route("POST", "/offerwall/v1/sponsorship/statistics/click", true, (r, m) -> StubServer.ok());
        server.route("POST", "/offerwall/v1/statistics/unit/([^/]+)/view", true, (r, m) -> StubServer.ok());
    }
}
