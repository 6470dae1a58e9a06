package com.tencent.stat.lbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import lbsstub.LbsStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {
    private Application app;
    private LbsStubServer server;

    /** Collects the callback's answers. */
    static class Replies implements StatLbsCallback {
        final LinkedBlockingQueue<Object[]> queue = new LinkedBlockingQueue<Object[]>();

        @Override
        public void onReceive(int code, String data) {
            queue.add(new Object[] {code, data});
        }

        Object[] next() throws InterruptedException {
            Object[] reply = queue.poll(20, TimeUnit.SECONDS);
            assertNotNull("no answer", reply);
            return reply;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        info.signatures = new Signature[] {new Signature("3082010a0282010100")};
        shadowOf(app.getPackageManager()).installPackage(info);
        server = new LbsStubServer();
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private StatLbsClient freshClient(Location fix) throws Exception {
        for (Class<?> c : new Class<?>[] {StatLbsClient.class, StatDispatcher.class, com.tencent.stat.NetworkManager.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        return StatLbsClient.getInstance(app);
    }

    private static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    @Test
    public void registersTwoUsersAndFindsTheOtherAsNeighbour() throws Exception {
        Replies replies = new Replies();
        StatLbsRegisterOption register = new StatLbsRegisterOption();
        register.setUrl(server.url("/lbs/reginfo/v1"));
        register.setCallback(replies);
        StatUser alice = new StatUser("uuid-a");
        alice.addAccount("alice", 1);
        freshClient(fix(22.54, 113.93)).register(alice, register);
        Object[] r = replies.next();
        System.out.println(r[0] + " " + r[1]);
        StatLbsClient client = freshClient(fix(22.55, 113.94));
        client.register(new StatUser("uuid-b"), register);
        r = replies.next();
        System.out.println(r[0] + " " + r[1]);
        StatLbsRequestOption request = new StatLbsRequestOption();
        request.setUrl(server.url("/lbs/neighbor/v1"));
        request.setCallback(replies);
        client.requestLocation(request);
        r = replies.next();
        System.out.println(r[0] + " " + r[1]);
        assertEquals(0, r[0]);
        List<StatUser> users = StatLbsClient.decode((String) r[1]);
        assertEquals(1, users.size());
        System.out.println(users);
    }
}
