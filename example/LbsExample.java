/*
 * Runs the location library end to end in a Robolectric test and prints what it returns. It
 * installs a package signature, starts LbsStubServer, and sets an app key. It then registers two
 * users, each after feeding the client a matching GPS fix, and asks for neighbours, a track query
 * and a clear. Each option gets the server's URL and a callback through point(), and each callback
 * puts "code data" into one queue. answer() takes replies from that queue in order, so every
 * library call must be followed by exactly one answer() call.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;

import com.tencent.stat.StatConfig;
import com.tencent.stat.event.PageViewEvent;
import com.tencent.stat.lbs.Option;
import com.tencent.stat.lbs.StatLbsClearOption;
import com.tencent.stat.lbs.StatLbsClient;
import com.tencent.stat.lbs.StatLbsOption;
import com.tencent.stat.lbs.StatLbsQueryOption;
import com.tencent.stat.lbs.StatLbsRegisterOption;
import com.tencent.stat.lbs.StatLbsRequestOption;
import com.tencent.stat.lbs.StatUser;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import lbsstub.LbsStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The library at work: Robolectric is the Android host, the stand-in server of stubs/ the
 * location server. This class plays the app and does the host's part only (the app's signature,
 * a location fix per user); it prints what the library gives back. Run: mvn -q test -Dtest=LbsExample
 */
@RunWith(RobolectricTestRunner.class)
public class LbsExample {
    /**
     * Callbacks put their replies here and the test thread takes them out. A blocking queue lets
     * answer() wait for each reply for up to 20 seconds.
     */
    private final LinkedBlockingQueue<String> answers = new LinkedBlockingQueue<String>();
    /**
     * point() builds option URLs from this server, so the server must be started before the first
     * call to point().
     */
    private LbsStubServer server;
    private LocationManager locationManager;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        // Gives the installed package a signature, which location events read for their "sha1"
        // field.
        info.signatures = new Signature[] {new Signature("3082010a0282010100")};
        // Installing the edited PackageInfo into the shadow package manager makes later package
        // lookups return the signature.
        shadowOf(app.getPackageManager()).installPackage(info);
        locationManager = app.getSystemService(LocationManager.class);
        server = new LbsStubServer();
        server.start();
        System.out.println("stand-in location server at " + server.url("/"));
        StatConfig.setAppKey("example-app-key");

        StatLbsClient client = StatLbsClient.getInstance(app);
        StatLbsOption updates = new StatLbsOption();
        updates.setMinTime(0); // every fix, for the example
        client.start(updates);
        // Alice is registered first and Bob second, so the later neighbour request, query and
        // clear all run while Bob's fix is the client's last location.
        register(client, "uuid-alice", "alice", 22.5431, 113.9298, 30);
        register(client, "uuid-bob", "bob", 22.5480, 113.9350, 10);

        client.requestLocation(point(new StatLbsRequestOption(), "/lbs/neighbor/v1"));
        // The callback text is "code data", and a limit of 2 keeps any spaces inside the data. For
        // example, "0 [{...}]" splits into "0" and "[{...}]", and only the second part is decoded.
        String[] reply = answer("request").split(" ", 2);
        for (StatUser user : StatLbsClient.decode(reply[1])) {
            System.out.println("  neighbour " + user.getUuid() + " at " + user.getDistance() + " m, "
                    + user.getLocation() + ", accounts " + user.getAccountList());
        }
        // Each answer() call below takes the next reply in the queue, so these calls pair with the
        // requests strictly in order.
        client.queryLocations(point(new StatLbsQueryOption(), "/lbs/query/v1"));
        answer("query track of uuid-bob");
        client.clearLocation(point(new StatLbsClearOption(), "/lbs/cleargeo/v1"));
        answer("clear uuid-bob");
        client.stop();
        server.stop();

        System.out.println("page view event: " + new PageViewEvent(app, "home", "detail", 1, 1500L).toJsonString());
    }

    private <T extends Option> T point(T option, String path) {
        option.setUrl(server.url(path));
        // The lambda joins the code and the data with one space, which is the format that answer()
        // returns and that the split relies on.
        option.setCallback((code, data) -> answers.add(code + " " + data));
        return option;
    }

    /** The host gives the user's place as a GPS fix, then the app registers the user. */
    private void register(StatLbsClient client, String uuid, String account, double lat, double lng, float accuracy)
            throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(accuracy);
        fix.setTime(System.currentTimeMillis());
        // The fix is fed until the client reports this latitude, or for at most 200 rounds of 50
        // ms, which is about 10 seconds. The exact match matters because the two users have
        // different latitudes, so Bob is not registered at Alice's place.
        for (int i = 0; i < 200 && (client.getLastLocation() == null || client.getLastLocation().getLatitude() != lat); i++) {
            shadowOf(locationManager).simulateLocation(fix);
            Thread.sleep(50);
        }
        StatUser user = new StatUser(uuid);
        user.addAccount(account, 1);
        client.register(user, point(new StatLbsRegisterOption(), "/lbs/reginfo/v1"));
        // The label shows the position the client held when it registered the user.
        answer("register " + uuid + " at " + client.getLastLocation().getLatitude() + "," + client.getLastLocation().getLongitude());
    }

    private String answer(String what) throws InterruptedException {
        // Returns null after 20 seconds with no reply, which becomes an AssertionError with the
        // given label.
        String answer = answers.poll(20, TimeUnit.SECONDS);
        if (answer == null) {
            throw new AssertionError(what + ": the library gave no answer");
        }
        System.out.println(what + " -> " + answer);
        return answer;
    }
}
