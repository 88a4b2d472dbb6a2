/*
 * Checks JsonSerializer against the SDK's model classes in both directions: reading text into
 * objects (nested lists, maps of maps, nulls and absent keys), writing objects back out, and
 * getting identical text after a write, read and write again. The tests run under Robolectric, so
 * the Android framework classes the serializer and models touch have working implementations.
 */
package com.fendabex.adiscope.core.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fendabex.adiscope.core.model.VideoLoadInfo;
import com.fendabex.adiscope.core.model.adv.CampaignDone;
import com.fendabex.adiscope.core.model.adv.UserHistory;
import com.fendabex.adiscope.core.model.request.AnalyticData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class JsonSerializerTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own serializer.
     */
    private final JsonSerializer json = new JsonSerializer();

    @Test
    public void readsListsOfSubclassesWithInheritedFieldsAndKeepsDefaultsForAbsentKeys() {
        // The Java escape \\\" becomes \" in the JSON text, which decodes to a plain quote, so the
        // title reads Game "A".
        UserHistory history = json.fromJson("{\"attendOfferwallList\":[{\"title\":\"Game \\\"A\\\"\",\"groupId\":4,\"rewardAmount\":120,\"valid\":true,\"attendTime\":99}],"
                + "\"doneOfferwallList\":null}", UserHistory.class);
        CampaignDone done = history.getAttendOfferwallList().get(0);
        assertEquals("Game \"A\"", done.getTitle());
        assertEquals(4, done.getGroupId());
        assertEquals(120L, done.getRewardAmount());
        assertTrue(done.isValid());
        assertEquals(99L, done.getAttendTime());
        // An explicit JSON null gives a null list, not an empty one.
        assertNull(history.getDoneOfferwallList());
    }

    @Test
    public void readsNestedMapsOfNetworkParameters() {
        VideoLoadInfo info = json.fromJson("{\"unitInfo\":{\"UNIT\":{\"admob\":{\"appId\":\"a-1\"}}},"
                + "\"networks\":[{\"name\":\"admob\",\"serverParameters\":{\"key\":\"k\"}}]}", VideoLoadInfo.class);
        // The two-argument lookup takes the network first and then the unit, and reaches
        // unitInfo.UNIT.admob.
        assertEquals("a-1", info.getNetworkBundle("admob", "UNIT").getString("appId"));
        assertEquals("k", info.getNetworkBundle("admob").getString("key"));
        // The JSON has no initialize key, so the field keeps its default of false.
        assertFalse(info.isInitialize());
    }

    @Test
    public void writesAndReadsBackAJsonObjectField() throws Exception {
        String text = json.toJson(new AnalyticData(7L, "successInit", new JSONObject().put("unit", "U")));
        JSONObject sent = new JSONObject(text);
        assertEquals("U", sent.getJSONObject("extras").getString("unit"));
        // The second write must match the first exactly, so both the field order and the
        // JSONObject field survive the read.
        assertEquals(text, json.toJson(json.fromJson(text, AnalyticData.class)));
    }

    @Test
    public void stringsWithBackslashesAndLineBreaksAreEscapedAndReadBack() throws Exception {
        // The Java literal is the seven characters a, backslash, quote, b, newline, c, backslash.
        String text = json.toJson(new AnalyticData(1L, "a\\\"b\nc\\", null));
        // The line break must be written as an escape, not as a raw newline.
        assertFalse(text.contains("\n"));
        assertEquals("a\\\"b\nc\\", new JSONObject(text).getString("event"));
        assertEquals(text, json.toJson(json.fromJson(text, AnalyticData.class)));
    }

    public static class Scores {
        /**
         * The field has no accessors and a generic type two levels deep, so the serializer must
         * take each map's key and value types from the field's declared type.
         */
        Map<String, Map<String, Integer>> byGame;
    }

    @Test
    public void readsInnerMapsWithTheirOwnKeyAndValueTypes() {
        Scores scores = json.fromJson("{\"byGame\":{\"g\":{\"level\":5}}}", Scores.class);
        // assertEquals compares boxed values with equals, so the inner value must be read as an
        // Integer and not as a Long or a Double.
        assertEquals(Integer.valueOf(5), scores.byGame.get("g").get("level"));
    }

    @Test
    public void aMalformedAnswerGivesNull() {
        // Malformed input returns null instead of throwing.
        assertNull(json.fromJson("{not json", UserHistory.class));
    }
}
