/*
 * Robolectric tests of the JSON that each analytics event produces. setUp installs a package with
 * a version name and signature, sets the app key, channel and custom user id, resets the static
 * mid, and makes Wi-Fi the active network, so events pick these values up. Each test builds an
 * event, parses its toJsonString output and checks the short field keys. The last two tests cover
 * extra props added by the envelope reporter and the start-end pairing of the protection guard.
 */
package com.tencent.stat.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.stat.StatAppMonitor;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatGameUser;
import com.tencent.stat.StatSpecifyReportedInfo;
import com.tencent.stat.common.EnvelopeReporter;
import com.tencent.stat.common.ProtectionGuard;
import com.tencent.stat.common.StatCommonInfo;
import com.tencent.stat.lbs.StatLbsRequestOption;
import com.tencent.stat.lbs.StatUserAttr;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsEventsTest {
    private Application ctx;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // the host's part: the app's version and signature
        PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        // This version name is what events report under "av", checked as "1.2.3" later.
        info.versionName = "1.2.3";
        info.signatures = new Signature[] {new Signature("3082010a0282010100")};
        // Installing the edited PackageInfo makes the shadow package manager return it to the code
        // under test.
        shadowOf(ctx.getPackageManager()).installPackage(info);
        StatConfig.setAppKey("APPKEY");
        StatConfig.setInstallChannel("store");
        StatConfig.setCustomUserId("user-7");
        // Clearing the static mid keeps an id left by an earlier test out; the common-fields test
        // then expects "0" under "mid".
        StatEvent.mid = null;
        // the host's part: a Wi-Fi network
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Sets the type name the network reports, which events echo as "WIFI" under "cn".
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(ctx.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
    }

    /**
     * Parses the event's serialized text, so assertions check exactly what would be sent.
     */
    private static JSONObject json(StatEvent event) {
        return new JSONObject(event.toJsonString());
    }

    @Test
    public void pageViewLeavesOutNullDuration() {
        // The first page argument lands under "rf" and the second under "pi"; a null duration
        // leaves "du" out entirely, while 42L writes 42.
        JSONObject json = json(new PageViewEvent(ctx, "home", "detail", 3, null));
        assertEquals(EventType.PAGE_VIEW.getValue(), json.getInt("et"));
        assertEquals("detail", json.getString("pi"));
        assertEquals("home", json.getString("rf"));
        assertFalse(json.has("du"));
        assertEquals(42, json(new PageViewEvent(ctx, "home", "detail", 3, 42L)).getInt("du"));
    }

    @Test
    public void errorFromThrowableCarriesStackAndCode() {
        JSONObject json = json(new ErrorEvent(ctx, 1, 7, new IllegalStateException("boom")));
        // The stack text must include the cause line of the thrown exception, and the int argument
        // 7 becomes "ea".
        assertTrue(json.getString("er").contains("Caused by: java.lang.IllegalStateException: boom"));
        assertEquals(7, json.getInt("ea"));
    }

    @Test
    public void errorFromTextIsCutToLengthOrConfiguredMaximum() {
        // "abcdef" with length 3 becomes "abc"; with a length argument of 0, a text ten characters
        // over the configured maximum comes back exactly at that maximum.
        JSONObject json = json(new ErrorEvent(ctx, 1, "abcdef", 2, 3));
        assertEquals("abc", json.getString("er"));
        assertEquals(2, json.getInt("ea"));
        String longText = String.join("", Collections.nCopies(StatConfig.getMaxReportEventLength() + 10, "x"));
        assertEquals(StatConfig.getMaxReportEventLength(), json(new ErrorEvent(ctx, 1, longText, 2, 0)).getString("er").length());
    }

    @Test
    public void appMonitorFillsMonitorFields() {
        StatAppMonitor monitor = new StatAppMonitor("login");
        monitor.setReqSize(100);
        monitor.setRespSize(2000);
        monitor.setResultType(1);
        monitor.setMillisecondsConsume(35);
        monitor.setReturnCode(200);
        // MonitorEvent and AppMonitorEvent face the same assertions, so both must write the same
        // monitor fields, event type and app version.
        for (StatEvent event : new StatEvent[] {new MonitorEvent(ctx, 1, monitor), new AppMonitorEvent(ctx, 1, monitor, null)}) {
            JSONObject json = json(event);
            assertEquals(EventType.MONITOR_STAT.getValue(), json.getInt("et"));
            assertEquals("login", json.getString("na"));
            assertEquals(100, json.getLong("rq"));
            assertEquals(2000, json.getLong("rp"));
            assertEquals(1, json.getInt("rt"));
            assertEquals(35, json.getLong("tm"));
            assertEquals(200, json.getInt("rc"));
            // Here "sp" is 1, whereas the network monitor test sets its sampling explicitly to
            // "10".
            assertEquals(1, json.getInt("sp"));
            assertEquals("1.2.3", json.getString("av"));
        }
    }

    @Test
    public void networkMonitorCarriesSamplingAndNetwork() {
        NetworkMonitorEvent event = new NetworkMonitorEvent(ctx, 1);
        event.setSampling("10");
        JSONObject json = json(event);
        assertEquals(EventType.NETWORK_MONITOR.getValue(), json.getInt("et"));
        assertEquals("10", json.getString("sp"));
        // "cn" comes from the Wi-Fi network installed in setUp.
        assertEquals("WIFI", json.getString("cn"));
    }

    @Test
    public void gameUserCarriesWorldAccountAndLevel() {
        JSONObject json = json(new GameUserEvent(ctx, 1, new StatGameUser("north", "hero", "12")));
        assertEquals("north", json.getString("wod"));
        assertEquals("hero", json.getString("gid"));
        assertEquals("12", json.getString("lev"));
    }

    @Test
    public void sessionEnvCarriesSystemInfoExtrasAndConfig() {
        // Extras stored through StatCommonInfo are expected back under "eva", and the JSON passed
        // to the constructor under "cfg".
        StatCommonInfo.putExtras(ctx, Collections.singletonMap("build", "beta"));
        JSONObject json = json(new SessionEnvEvent(ctx, 5, new JSONObject().put("k", 1)));
        JSONObject ev = json.getJSONObject("ev");
        assertEquals(1, ev.getInt("os"));
        // "sr" must be two numbers joined by "*".
        assertTrue(ev.getString("sr").matches("\\d+\\*\\d+"));
        assertTrue(ev.has("tn"));
        assertEquals("WIFI", ev.getString("cn"));
        assertEquals("beta", json.getJSONObject("eva").getString("build"));
        assertEquals(1, json.getJSONObject("cfg").getInt("k"));
        // Unlike the other events, this one must not carry "av" or "ch" at the top level.
        assertFalse(json.has("av"));
        assertFalse(json.has("ch"));
    }

    @Test
    public void additionCarriesQqAndCustomProperties() {
        // The number set through StatConfig.setQQ appears under "qq", and custom properties are
        // merged in at the top level.
        StatConfig.setQQ("10001");
        JSONObject json = json(new AdditionEvent(ctx, 1, Collections.singletonMap("vip", "yes")));
        assertEquals("10001", json.getString("qq"));
        assertEquals("yes", json.getString("vip"));
    }

    @Test
    public void lbsRequestSendsGeoLimitAndConditions() {
        Location location = new Location("gps");
        location.setLatitude(22.5);
        location.setLongitude(113.9);
        StatLbsRequestOption option = new StatLbsRequestOption();
        option.setLimit(5);
        option.setExt(Collections.singletonMap("tag", "x"));
        JSONObject json = json(new LbsRequestEvent(ctx, location, option));
        // "geo" holds a "gps" entry that is itself a JSON string, so it is parsed a second time to
        // read "lat".
        assertEquals(22.5, new JSONObject(json.getJSONObject("geo").getString("gps")).getDouble("lat"), 1e-9);
        assertEquals(5, json.getInt("lm"));
        // The ext map is written as a JSON string under "cd"."ext".
        assertEquals("{\"tag\":\"x\"}", json.getJSONObject("cd").getString("ext"));
        // The request's "idx" is the negated event type value rather than the running counter the
        // other events use.
        assertEquals(-EventType.LBS_REQUEST_EVENT.getValue(), json.getInt("idx"));
        assertTrue(json.has("sn"));

        // Adding a gender filter puts the StatUserAttr JSON under "cd"."com", with FEMALE written
        // as "2", while "ext" stays present.
        StatUserAttr filter = new StatUserAttr();
        filter.setGender(StatUserAttr.FEMALE);
        option.setFilterUserAttr(filter);
        JSONObject cd = json(new LbsRequestEvent(ctx, location, option)).getJSONObject("cd");
        assertEquals("2", new JSONObject(cd.getString("com")).getString("1"));
        assertTrue(cd.has("ext"));
    }

    @Test
    public void commonFieldsAndSpecifiedReportedInfo() {
        JSONObject first = json(new PageViewEvent(ctx, null, "p", 1, null));
        assertEquals("APPKEY", first.getString("ky"));
        assertEquals("user-7", first.getString("cui"));
        assertEquals("store", first.getString("ch"));
        assertEquals("1.2.3", first.getString("av"));
        assertEquals("0", first.getString("mid"));
        // Consecutive events get consecutive "idx" values, one apart.
        assertEquals(first.getInt("idx") + 1, json(new PageViewEvent(ctx, null, "p", 1, null)).getInt("idx"));
        // "impt" is absent unless a StatSpecifyReportedInfo marks the event important.
        assertFalse(first.has("impt"));

        StatSpecifyReportedInfo info = new StatSpecifyReportedInfo();
        info.setAppKey("OTHERKEY");
        info.setInstallChannel("site");
        info.setVersion("9.9");
        info.setImportant(true);
        // The specified info overrides the app key, the channel and the version held on the event,
        // and important set to true is written as 1.
        AppMonitorEvent event = new AppMonitorEvent(ctx, 1, new StatAppMonitor("x"), info);
        JSONObject json = json(event);
        assertEquals("OTHERKEY", json.getString("ky"));
        assertEquals("site", json.getString("ch"));
        assertEquals("9.9", event.appVersion);
        assertEquals(1, json.getInt("impt"));
    }

    @Test
    public void envelopeReporterAddsExtraPropsToEva() {
        EnvelopeReporter.addExtraProps(ctx, Collections.singletonMap("ab", "on"));
        JSONObject json = new JSONObject();
        // fillEvent adds system info under "ev" and the registered extra props under "eva" to the
        // JSON object passed in.
        new EnvelopeReporter(ctx).fillEvent(json);
        assertEquals("on", json.getJSONObject("eva").getString("ab"));
        assertTrue(json.getJSONObject("ev").has("sr"));
    }

    @Test
    public void protectionGuardRefusesAStartWithoutEnd() {
        // Guard state persists between calls for the same context: a second start before
        // endProtection is refused, and after the end a start succeeds again.
        assertTrue(ProtectionGuard.tryStartProtection(ctx));
        assertFalse(ProtectionGuard.tryStartProtection(ctx));
        ProtectionGuard.endProtection(ctx);
        assertTrue(ProtectionGuard.tryStartProtection(ctx));
    }
}
