/*
 * Exercises RestClient against a StubServer that answers from example/data.json, with every call
 * made through the ApiService proxy built by client.create. Each test gets a fresh server and
 * client from setUp. The client starts with a form content type and a deserializer that passes
 * JSON to AppUtils' mapper. signIn adds a bearer header from a signed session, so the calls after
 * it pass the stub's 401 check. Assertions read both the returned Response objects and the
 * requests the stub recorded: field encoding, error bodies, JSON and void bodies, and transport
 * failures from execute and enqueue.
 */
package com.fendabex.adiscope.core.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fendabex.adiscope.core.model.SessionInit;
import com.fendabex.adiscope.core.model.request.AnalyticData;
import com.fendabex.adiscope.core.model.request.AnalyticsReport;
import com.fendabex.adiscope.core.network.ApiService;
import com.fendabex.adiscope.core.resource.AppUtils;
import com.fendabex.adiscope.core.resource.HmacUtil;
import com.fendabex.adiscope.model.UnitStatus;
import com.fendabex.adiscope.stub.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RestClientTest {
    private StubServer server;
    private RestClient client;
    private ApiService api;

    @Before
    public void setUp() throws Exception {
        // start() returns the base URL that the client is pointed at, so the client is configured
        // only after the server runs.
        server = new StubServer(new File("example/data.json"));
        client = new RestClient();
        client.setBaseUrl(server.start());
        client.addHeader("Content-Type", "application/x-www-form-urlencoded");
        // The deserializer gets the target class and the raw JSON text, and it builds every typed
        // body the tests read, such as SessionInit and UnitStatus.
        client.setDeserializer(new Deserializer() {
            @Override
            public Object deserialize(Class type, String json) {
                return AppUtils.getJson().fromJson(json, type);
            }
        });
        // create runs once here, yet the later setBaseUrl and addHeader calls still reach calls
        // made through api, as signIn and the cut-off test rely on.
        api = client.create(ApiService.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void signIn() throws Exception {
        // HMAC-SHA256 in Base64 over media id, device id and ad id joined by colons, keyed with
        // "secret-100"; the same three values go to initSession so the stub can recompute it.
        String signature = HmacUtil.hmacSha256Base64("secret-100", "media-100:dev 1:ad&id");
        Response<SessionInit> response = api.initSession("media-100", "dev 1", "ad&id", signature, "pkg").execute();
        assertTrue(response.isSuccessful());
        // Every later call through api carries this Authorization header.
        client.addHeader("Authorization", "Bearer " + response.getBody().getSessionKey());
    }

    @Test
    public void formFieldsAreEncodedAndASignedSessionOpensTheOtherCalls() throws Exception {
        // A 401 still comes back as a Response with a code rather than being thrown.
        assertEquals(401, api.getUnitStatus("UNIT_LIVE").execute().getCode());
        signIn();
        // recorded matches by path prefix, so one prefix collects every request below it.
        StubServer.Request init = server.recorded("/session/init").get(0);
        // The '&' and the space come back intact, so the form encoding kept them inside their
        // fields instead of splitting the field or cutting it short.
        assertEquals("ad&id", init.form.get("adid"));
        assertEquals("dev 1", init.form.get("udid"));

        Response<UnitStatus> status = api.getUnitStatus("UNIT_LIVE").execute();
        assertTrue(status.getBody().isLive());
        // Index 1, because the refused call at the start was recorded first under the same prefix.
        assertEquals("/session/status/unit/UNIT_LIVE", server.recorded("/session/status").get(1).path);
    }

    @Test
    public void aBadSignatureGivesTheErrorBodyAndNoBody() throws Exception {
        // "forged" cannot match the stub's HMAC, so the init is refused.
        Response<SessionInit> response = api.initSession("media-100", "d", "a", "forged", "pkg").execute();
        assertEquals(401, response.getCode());
        // For a non-success code the typed body is null and the raw text is kept in getErrorBody.
        assertNull(response.getBody());
        assertEquals("bad signature", new JSONObject(response.getErrorBody()).getString("message"));
    }

    @Test
    public void pathAndQueryValuesGoOutUnencodedInDeclarationOrder() throws Exception {
        signIn();
        // The '+' and '/' in the id must reach the server exactly as written.
        api.validateSponsorshipItemV2(7, 3, "YWJj+/x").execute();
        StubServer.Request request = server.recorded("/offerwall/v2/sponsorship").get(0);
        assertEquals("/offerwall/v2/sponsorship/validate/item/7/creatives/3/user", request.path);
        assertEquals("YWJj+/x", request.query.get("userId"));

        api.requestOfferwallJoin("c1", 4, "u", null, "net").execute();
        // The null imei goes out as an empty value, and the map lists the parameters in the order
        // the method declares them.
        assertEquals("{campaignKey=c1, groupId=4, userId=u, imei=, network=net}", server.recorded("/offerwall/v2/requestJoin").get(0).query.toString());
    }

    @Test
    public void aJsonBodyReplacesTheFormContentTypeAndVoidGivesNoBody() throws Exception {
        signIn();
        AnalyticsReport report = new AnalyticsReport(5L, Collections.singletonList(new AnalyticData(4L, "successInit", null)));
        // The body is sent as JSON whose "reports" array holds the one event; the "ok" answer
        // deserializes to a String.
        Response<String> response = api.reportAnalytics(report).execute();
        assertEquals("ok", response.getBody());
        JSONObject sent = new JSONObject(server.recorded("/analytics/report").get(0).body);
        assertEquals("successInit", sent.getJSONArray("reports").getJSONObject(0).getString("event"));

        Response<Void> view = api.reportVideoView("UNIT_LIVE", "admob").execute();
        // A Void call yields a null body even on success.
        assertNull(view.getBody());
    }

    @Test
    public void aSuccessBodyCutOffMidwayIsThrown() throws Exception {
        // Port 0 lets the system pick a free port; the socket listens on loopback only, with a
        // backlog of one.
        final ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (Socket s = socket.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                // Reads request lines until the blank line that ends the headers.
                while (!in.readLine().isEmpty()) {
                }
                // The chunk header announces hex 20, or 32 bytes, but only the 13 bytes of
                // {"live":true, follow before the socket closes, so the body ends mid-chunk.
                s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n20\r\n{\"live\":true,".getBytes("UTF-8"));
            } catch (IOException ignored) {
            }
        }).start();
        client.setBaseUrl("http://127.0.0.1:" + socket.getLocalPort());
        try {
            // The 200 status alone does not pass; reading the truncated body must make execute
            // throw IOException.
            api.getUnitStatus("UNIT_LIVE").execute();
            fail();
        } catch (IOException expected) {
        } finally {
            // Closing in finally frees the port even when fail() fires.
            socket.close();
        }
    }

    @Test
    public void aTransportFailureIsThrownByExecuteAndReachesOnFailure() throws Exception {
        // With the stub stopped, every connection is refused.
        server.stop();
        try {
            api.getUnitStatus("UNIT_LIVE").execute();
            fail();
        } catch (IOException expected) {
        }
        // A one-element array lets the anonymous callback hand its error back to the test thread.
        final Throwable[] failure = new Throwable[1];
        api.getUnitStatus("UNIT_LIVE").enqueue(new HttpCallback<UnitStatus>() {
            @Override
            public void onResponse(HttpCall<UnitStatus> call, Response<UnitStatus> response) {
            }

            @Override
            public void onFailure(HttpCall<UnitStatus> call, Throwable error) {
                failure[0] = error;
            }
        });
        // Polls up to 100 times at 50 ms, about five seconds, idling the Robolectric main looper
        // each round so work posted to it runs.
        for (int i = 0; i < 100 && failure[0] == null; i++) {
            Thread.sleep(50);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertTrue(failure[0] instanceof IOException);
    }
}
