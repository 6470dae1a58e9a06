/*
 * Drives the location client end to end under Robolectric against the in-process stub server, and
 * checks the codes and data its callback hands back. Each test builds a device by clearing the
 * client singletons through reflection and setting the shadow GPS provider. It then calls the
 * client, whose work runs on its handler thread, and its answers arrive in order on the shared
 * Replies queue. The register and neighbours helpers each consume exactly one reply. Every answer
 * a test triggers must be taken from the queue, or a later next() reads a stale one.
 */
package com.tencent.stat.lbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.tencent.stat.NetworkManager;
import com.tencent.stat.common.StatPreferences;
import com.tencent.stat.event.PageViewEvent;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import lbsstub.LbsStubServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {
    private Application app;
    private LocationManager locationManager;
    private LbsStubServer server;
    /**
     * JUnit makes a new instance for each test method, so every test starts with an empty queue.
     */
    private final Replies replies = new Replies();

    /** Collects the callback's answers as {code, data}. */
    static class Replies implements StatLbsCallback {
        /**
         * A blocking queue lets the callback add answers from another thread while next() waits on
         * the test thread.
         */
        final LinkedBlockingQueue<Object[]> queue = new LinkedBlockingQueue<Object[]>();

        @Override
        public void onReceive(int code, String data) {
            queue.add(new Object[] {code, data});
        }

        Object[] next() throws InterruptedException {
            // Waits up to 20 seconds because each answer follows a real HTTP round trip. A null
            // from poll means the time ran out, and the assertion fails the test.
            Object[] reply = queue.poll(20, TimeUnit.SECONDS);
            assertNotNull("no answer", reply);
            return reply;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the host's part: the app's signature
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        info.signatures = new Signature[] {new Signature("3082010a0282010100")};
        // Reinstalls the package info with its signature replaced, so later lookups of this
        // package see that signature.
        shadowOf(app.getPackageManager()).installPackage(info);
        locationManager = app.getSystemService(LocationManager.class);
        // Each test gets a new stub server on a free port, so no users or tracks carry over
        // between tests.
        server = new LbsStubServer();
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // Clearing the singletons lets the next test's first getInstance build a new client.
        resetClient();
    }

    /** The client is one per process: a new device gets a fresh one. */
    private static void resetClient() throws Exception {
        Field client = StatLbsClient.class.getDeclaredField("instance");
        client.setAccessible(true);
        // The instance is read before the loop below nulls it. quitSafely ends the old client's
        // handler loop once the messages already due have run.
        if (client.get(null) != null) {
            ((StatLbsClient) client.get(null)).handler.getLooper().quitSafely();
        }
        // Nulls the static instance field of all three classes, so none of them keeps an object
        // built in an earlier test.
        for (Class<?> type : new Class<?>[] {StatLbsClient.class, StatDispatcher.class, NetworkManager.class}) {
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** A fresh client on a device whose GPS knows the given fix (or none). */
    private StatLbsClient device(Location fix) throws Exception {
        // The reset comes first so that getInstance below builds a client seeing the provider
        // state set here. A null fix leaves GPS with no last known location.
        resetClient();
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        return StatLbsClient.getInstance(app);
    }

    private static Location fix(double lat, double lng, long time, float accuracy) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(time);
        location.setAccuracy(accuracy);
        return location;
    }

    private static Location fix(double lat, double lng) {
        // Defaults to a fix taken now, accurate to 10 metres.
        return fix(lat, lng, System.currentTimeMillis(), 10);
    }

    /**
     * Returns the option's own type, so callers keep subtype setters such as setGpsLevel. The URL
     * points the request at the stub, and the answer goes to the shared queue.
     */
    private <T extends Option> T option(T option, String path) {
        option.setUrl(server.url(path));
        option.setCallback(replies);
        return option;
    }

    private StatLbsClient register(String uuid, String account, Location fix) throws Exception {
        StatUser user = new StatUser(uuid);
        user.addAccount(account, 1);
        StatLbsClient client = device(fix);
        client.register(user, option(new StatLbsRegisterOption(), "/lbs/reginfo/v1"));
        // Taking the register reply here leaves the queue as the caller found it.
        assertEquals(0, replies.next()[0]);
        return client;
    }

    private List<StatUser> neighbours(StatLbsClient client) throws Exception {
        client.requestLocation(option(new StatLbsRequestOption(), "/lbs/neighbor/v1"));
        Object[] reply = replies.next();
        assertEquals(0, reply[0]);
        // The reply data is the neighbour list as text, turned into users by the client's own
        // decoder.
        return StatLbsClient.decode((String) reply[1]);
    }

    /** Waits until the client's handler has handled every message sent so far. */
    private static void settle(StatLbsClient client) throws Exception {
        CountDownLatch latch = new CountDownLatch(1);
        // The looper runs messages in order, so when this runnable runs, every undelayed message
        // posted before it has been handled.
        client.handler.post(latch::countDown);
        assertTrue(latch.await(20, TimeUnit.SECONDS));
    }

    @Test
    public void registeredUsersFindEachOtherNearby() throws Exception {
        register("uuid-a", "alice", fix(22.540, 113.930));
        // Bob's device reset clears only the client singletons, so the stub still holds alice.
        StatLbsClient bob = register("uuid-b", "bob", fix(22.550, 113.930));
        List<StatUser> users = neighbours(bob);
        // The stub leaves the asking user out, so alice is bob's only neighbour.
        assertEquals(1, users.size());
        StatUser alice = users.get(0);
        assertEquals("uuid-a", alice.getUuid());
        assertEquals(new StatLbsAccount("alice", 1), alice.getAccountList().get(0));
        // The two fixes are 0.01 degree of latitude apart at the same longitude: 0.01 × π/180 ×
        // 6371000 ≈ 1111.95 m, which the stub rounds to 1112.
        assertEquals(1112, alice.getDistance(), 2);
        assertEquals(22.540, alice.getLocation().getLatitude(), 1e-9);
    }

    @Test
    public void requestNeedingGpsWaitsForAFixElseGives10000AndNeedsACallback() throws Exception {
        StatLbsClient client = device(null);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        StatLbsRequestOption request = option(new StatLbsRequestOption(), "/lbs/neighbor/v1");
        request.setGpsLevel(StatLbsRequestOption.GPS_LEVEL_NECESSARY);
        client.requestLocation(request);
        // 10000 is what the client answers when the request needs GPS but the provider is off.
        assertEquals(10000, replies.next()[0]);

        // With no callback and the default GPS level, the client sends nothing: once the handler
        // settles, the stub has counted no request.
        request.setCallback(null);
        request.setGpsLevel(StatLbsRequestOption.GPS_LEVEL_DEFAULT);
        client.requestLocation(request);
        settle(client);
        assertEquals(0, server.received());

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        request.setCallback(replies);
        request.setGpsLevel(StatLbsRequestOption.GPS_LEVEL_NECESSARY);
        // The stub rejects a request without a uuid, so this unregistered device sends a guest
        // user.
        request.setStatUserForGuest(new StatUser("uuid-g"));
        client.requestLocation(request);
        // Polls up to 500 × 20 ms = 10 s for the client's thread to register for GPS updates. A
        // fix simulated before that would reach no listener.
        for (int i = 0; i < 500 && shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty(); i++) {
            Thread.sleep(20); // until the client waits for a fix
        }
        shadowOf(locationManager).simulateLocation(fix(22.540, 113.930));
        // The simulated fix is delivered through the main looper, which the test has to idle by
        // hand.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, replies.next()[0]);
    }

    @Test
    public void clearedUserIsNoLongerANeighbour() throws Exception {
        StatLbsClient alice = register("uuid-a", "alice", fix(22.540, 113.930));
        alice.clearLocation(option(new StatLbsClearOption(), "/lbs/cleargeo/v1"));
        assertEquals(0, replies.next()[0]);
        // register makes bob a new device, but the stub forgot alice on clear, so bob's list is
        // empty.
        assertTrue(neighbours(register("uuid-b", "bob", fix(22.550, 113.930))).isEmpty());
    }

    @Test
    public void reportsNowAndOnEachAlarmBeatUntilStopped() throws Exception {
        StatLbsClient client = register("uuid-a", "alice", fix(22.540, 113.930));
        StatLbsReportOption report = option(new StatLbsReportOption(), "/lbs/report/v1");
        client.reportLocation(report);
        assertEquals(0, replies.next()[0]);
        // There are two points: one the stub kept on register and one from this report.
        assertEquals(2, server.trackOf("uuid-a").length());

        report.setInterval(60000);
        client.startReport(report);
        // Settling lets the handler thread schedule the repeating alarm before the test looks it
        // up.
        settle(client);
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(60000, alarm.getIntervalMs());
        alarms.fireAlarm(alarm);
        // Firing only queues the alarm's intent. Idling the main looper delivers it, and that runs
        // one more report.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, replies.next()[0]);
        assertEquals(3, server.trackOf("uuid-a").length());

        client.stopReport();
        settle(client);
        // After stopReport no alarm is left scheduled.
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void queriesTheTrackByUuidAndByMid() throws Exception {
        Field user = StatLbsHelper.class.getDeclaredField("cachedUser");
        user.setAccessible(true);
        // cachedUser is static, and resetClient does not clear it, so a user from an earlier test
        // would otherwise still be there.
        user.set(null, null); // no user registered yet
        StatLbsQueryOption byUuid = option(new StatLbsQueryOption(), "/lbs/query/v1");
        device(null).queryLocations(byUuid);
        // With no cached user, the reply data is an empty JSON array.
        assertEquals("[]", replies.next()[1]);

        new PageViewEvent(app, "home", null, 1, null); // the app's first event, before the mid is stored
        // Stored before register, so the point the stub keeps for alice carries a mid that the
        // query by mid can match.
        StatPreferences.putString(app, "mid", "mid-a"); // the device-id library's part
        StatLbsClient client = register("uuid-a", "alice", fix(22.540, 113.930));
        client.queryLocations(byUuid);
        Object[] reply = replies.next();
        assertEquals(0, reply[0]);
        assertEquals("uuid-a", new JSONArray((String) reply[1]).getJSONObject(0).getString("uuid"));

        StatLbsQueryOption byMid = option(new StatLbsQueryOption(), "/lbs/query/v1");
        // Type 2 asks by mid. Left unset, as in byUuid, the query asks by uuid.
        byMid.setQueryType(2);
        client.queryLocations(byMid);
        reply = replies.next();
        assertEquals(0, reply[0]);
        assertEquals(22.540, new JSONArray((String) reply[1]).getJSONObject(0).getDouble("lat"), 1e-9);
    }

    @Test
    public void startKeepsFixesUntilStopped() throws Exception {
        StatLbsClient client = device(null);
        StatLbsOption everyFix = new StatLbsOption();
        // A minimum time of 0 lets every fix through.
        everyFix.setMinTime(0);
        client.start(everyFix);
        Location first = fix(22.540, 113.930);
        long deadline = System.currentTimeMillis() + 20000;
        // Resimulates until the client keeps a fix, since its listener may not exist yet when
        // start returns. The deadline caps the wait at 20 s.
        while (client.getLastLocation() == null && System.currentTimeMillis() < deadline) {
            shadowOf(locationManager).simulateLocation(first);
            Thread.sleep(50);
        }
        assertEquals(22.540, client.getLastLocation().getLatitude(), 1e-9);

        client.stop();
        settle(client);
        // This fix is five minutes newer and more accurate (5 m against 10 m), so only a removed
        // listener explains the latitude staying the same.
        shadowOf(locationManager).simulateLocation(fix(30, 120, first.getTime() + 300000, 5));
        settle(client);
        assertEquals(22.540, client.getLastLocation().getLatitude(), 1e-9);
    }

    @Test
    public void isBetterLocationPrefersMuchNewerThenMoreAccurateFixes() throws Exception {
        StatLbsClient client = device(null);
        long now = System.currentTimeMillis();
        Location current = fix(0, 0, now, 20);
        // Any fix beats having none.
        assertTrue(client.isBetterLocation(current, null));
        // A fix three minutes newer wins even at 100 m against 20 m, and one three minutes older
        // loses even at 5 m. Within a second of each other, the more accurate fix wins either way.
        assertTrue(client.isBetterLocation(fix(0, 0, now + 180000, 100), current));
        assertFalse(client.isBetterLocation(fix(0, 0, now - 180000, 5), current));
        assertTrue(client.isBetterLocation(fix(0, 0, now - 1000, 5), current));
        assertFalse(client.isBetterLocation(fix(0, 0, now + 1000, 50), current));
    }

    @Test
    public void dispatcherReportsErrors() throws Exception {
        // A second local server whose handlers reply outside the stub's rc4,gzip format, to drive
        // the client's error paths.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/bad", exchange -> {
            byte[] body = "{\"msg\":\"bad body\"}".getBytes("UTF-8");
            // A 400 with a plain JSON body: the callback gets the status as its code and the
            // body's msg as its data.
            exchange.sendResponseHeaders(400, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        failing.createContext("/text", exchange -> {
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes("UTF-8"));
            exchange.close();
        });
        failing.createContext("/empty", exchange -> {
            // A length of -1 sends a 200 with no body at all.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        failing.start();
        String base = "http://127.0.0.1:" + failing.getAddress().getPort();
        StatLbsClient client = device(fix(22.540, 113.930));
        StatLbsRegisterOption register = option(new StatLbsRegisterOption(), "/lbs/reginfo/v1");
        try {
            register.setUrl(base + "/bad");
            client.register(new StatUser("uuid-a"), register);
            Object[] reply = replies.next();
            assertEquals(400, reply[0]);
            assertEquals("bad body", reply[1]);

            register.setUrl(base + "/empty");
            client.register(new StatUser("uuid-a"), register);
            assertEquals(10002, replies.next()[0]);

            register.setUrl(base + "/text");
            client.register(new StatUser("uuid-a"), register);
            // An empty body and a body that is not JSON both give 10002.
            assertEquals(10002, replies.next()[0]);
        } finally {
            // Stopped in finally so its port is released even when an assertion fails.
            failing.stop(0);
        }
        ServerSocket socket = new ServerSocket(0);
        // Binding to port 0 and closing at once gives a port with nothing listening, so the
        // connection fails and the client answers 10003.
        socket.close();
        register.setUrl("http://127.0.0.1:" + socket.getLocalPort() + "/lbs/reginfo/v1");
        client.register(new StatUser("uuid-a"), register);
        assertEquals(10003, replies.next()[0]);

        register.setUrl(server.url("/lbs/reginfo/v1"));
        // An empty uuid reaches the stub, whose ret 1 and msg become the callback's code and data.
        client.register(new StatUser(""), register);
        Object[] reply = replies.next();
        assertEquals(1, reply[0]);
        assertEquals("no uuid", reply[1]);
    }
}
