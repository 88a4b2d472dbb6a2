/*
 * Part of the stand-in server (see StubServer): the rewarded video endpoints. The data file's
 * "video" section holds "media" (the load info) and "units" (the show info of each unit; an empty
 * string answers with an empty body).
 */
package com.fendabex.adiscope.stub;

import org.json.JSONObject;


class VideoRoutes {
    static void add(StubServer server) {
        JSONObject video = server.getData().optJSONObject("video");
        JSONObject units = video.optJSONObject("units");
        StubServer.Answer ok = StubServer.ok();
        server.route("GET", "/video/v3/info/media", true, (r, m) -> StubServer.Answer.json(200, video.getJSONObject("media")));
        server.route("GET", "/video/info/unit/([^/]+)", true, (r, m) -> units.has(m.group(1))
                ? StubServer.Answer.json(200, units.get(m.group(1))) : StubServer.error(404, "unknown unit " + m.group(1)));
        server.route("POST", "/video/statistics/unit/([^/]+)/network/([^/]+)/view", true, (r, m) -> units.has(m.group(1))
                ? ok : StubServer.error(404, "unknown unit " + m.group(1)));
        server.route("POST", "/video/reward/([^/]+)/([^/]+)", true, (r, m) -> {
            JSONObject unit = units.optJSONObject(m.group(1));
            if (unit == null) {
                return StubServer.error(404, "unknown unit " + m.group(1));
            }
            return unit.getString("token").equals(r.form.get("token")) ? ok : StubServer.error(403, "wrong video token");
        });
    }
}
