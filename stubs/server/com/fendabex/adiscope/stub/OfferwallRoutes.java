/*
 * Part of the stand-in server (see StubServer): the advanced offerwall endpoints, answered from the
 * data file's "offerwall" section. "{server}" in image URLs becomes the address the SDK called.
 */
package com.fendabex.adiscope.stub;

import org.json.JSONArray;
import org.json.JSONObject;


class OfferwallRoutes {
    static void add(StubServer server) {
        JSONObject data = server.getData().optJSONObject("offerwall");
        server.route("GET", "/offerwall/v2/info/unit/([^/]+)", true, (r, m) -> StubServer.found(r, data.getJSONObject("units").optJSONObject(m.group(1))));
        server.route("GET", "/offerwall/v2/offerwalls", true, (r, m) -> StubServer.found(r, data.get("offerwalls")));
        server.route("GET", "/offerwall/v2/sponsorship/info", true, (r, m) -> StubServer.found(r, data.get("sponsorship")));
        server.route("GET", "/offerwall/v2/offerwalls/done", true, (r, m) -> StubServer.found(r, data.get("done")));
        server.route("GET", "/offerwall/v2/requestJoin", true, (r, m) -> StubServer.found(r, data.getJSONObject("joins").optJSONObject(String.valueOf(r.query.get("campaignKey")))));
        server.route("GET", "/offerwall/v2/sponsorship/validate/item/(\\d+)/creatives/(\\d+)/user", true,
                (r, m) -> StubServer.found(r, data.getJSONObject("validations").optJSONObject(m.group(1) + "/" + m.group(2))));
        // An install check counts only for a campaign the user has joined.
        server.route("POST", "/offerwall/v2/completeOffer", true, (r, m) -> {
            JSONArray joined = data.getJSONObject("done").getJSONArray("attendOfferwallList");
            for (int i = 0; i < joined.length(); i++) {
                if (String.valueOf(joined.getJSONObject(i).optInt("groupId")).equals(r.form.get("groupId"))) {
                    return StubServer.ok();
                }
            }
            return StubServer.error(404, "not joined " + r.form.get("groupId"));
        });
        server.route("POST", "/offerwall/v2/inquire", true, (r, m) -> StubServer.ok());
    }
}
