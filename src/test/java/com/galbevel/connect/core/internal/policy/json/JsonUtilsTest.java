/*
 * Pins down JsonUtils' lenient readers: null, empty or malformed text parses to null, lookups on a
 * missing key or a null object give null or "", and isTrue holds only for Boolean.TRUE.
 */
package com.galbevel.connect.core.internal.policy.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

    @Test
    public void missingOrMalformedInputGivesNoValue() throws Exception {
        assertNull(JsonUtils.toJsonObject(null));
        assertNull(JsonUtils.toJsonObject(""));
        assertNull(JsonUtils.toJsonObject("{broken"));
        JSONObject json = JsonUtils.toJsonObject("{\"a\":1,\"b\":\"x\"}");
        assertEquals(1, JsonUtils.getValue(json, "a"));
        assertNull(JsonUtils.getValue(json, "missing"));
        assertNull(JsonUtils.getValue(null, "a"));
        assertEquals("x", JsonUtils.getString(json, "b"));
        // getString gives "" where getValue gives null, both for a missing key and for a null
        // object.
        assertEquals("", JsonUtils.getString(json, "missing"));
        assertEquals("", JsonUtils.getString(null, "b"));
        assertTrue(JsonUtils.isTrue(Boolean.TRUE));
        assertFalse(JsonUtils.isTrue(Boolean.FALSE));
        assertFalse(JsonUtils.isTrue(null));
        // The number 1 is not read as true; only a Boolean value passes.
        assertFalse(JsonUtils.isTrue(1));
    }
}
