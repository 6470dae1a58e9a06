package com.tencent.stat.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsEventsTest {
    private Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
    }

    @Test
    public void pageViewLeavesOutNullDuration() {
        JSONObject json = new JSONObject(new PageViewEvent(ctx, "home", "detail", 3, null).toJsonString());
        System.out.println(json);
        assertEquals("detail", json.getString("pi"));
        assertEquals("home", json.getString("rf"));
        assertFalse(json.has("du"));
        assertEquals(EventType.PAGE_VIEW.getValue(), json.getInt("et"));
        assertTrue(new JSONObject(new PageViewEvent(ctx, "home", "detail", 3, 42L).toJsonString()).has("du"));
    }
}
