/*
 * Base for the Robolectric tests: one StubServer per test class, on a free port, with system
 * properties pointing the app at it. Before each test it fixes the sound's length, grants runtime
 * permissions and resets IronSource's static fields. The helpers start MainActivity and drive the
 * main looper.
 */
package hit.smack.slap.sound.effect.button;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.ironsource.mediationsdk.IronSource;
import com.leinardi.android.speeddial.FabWithLabelView;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.ads.consent.AdsSettings;
import stubs.StubServer;

/** Starts the app as its host does, beside the stand-in server, which answers 127.0.0.1 as DE. */
public abstract class AppTestBase {
    static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0, Path.of("stubs/server/regions.txt"), Path.of("stubs/server/apps.json"));
        String port = String.valueOf(server.getAddress().getPort());
        // MainActivityTest points this at an unreachable port to make the apps request fail, then
        // restores it.
        System.setProperty("apps.api.url", "http://127.0.0.1:" + port + "/");
        // Using the server as the HTTP proxy sends requests for other hosts to it too; these
        // properties do not cover HTTPS.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void resetHost() {
        // Robolectric's MediaPlayer needs a duration for each source: 300 ms, with no preparation
        // delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(300, 0));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.VIBRATE, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.BLUETOOTH,
                Manifest.permission.READ_PHONE_STATE);
        // These fields are static, so without this a ready ad, a show count or a consent from one
        // test would leak into the next.
        IronSource.interstitialReady = false;
        IronSource.interstitialsShown = 0;
        IronSource.consent = null;
        IronSource.metaData.clear();
    }

    /** A user who already chose personalized ads sees no consent dialog. */
    static MainActivity startPersonalized() {
        new AdsSettings(RuntimeEnvironment.getApplication()).setAdsStatus("PERSONALIZED");
        return start();
    }

    static MainActivity start() {
        // setup() creates, starts, resumes and shows the activity; idle(0) then runs what those
        // steps posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(0);
        return activity;
    }

    static void idle(long millis) {
        // Moves the looper clock forward by millis and runs every task due by then; 0 runs only
        // tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, for answers that come from other threads. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 100 rounds of 50 ms, about five seconds, before the assert below fails.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(0);
        }
        assertTrue(condition.getAsBoolean());
    }

    static void choose(MainActivity activity, int fabId) {
        ((FabWithLabelView) activity.findViewById(fabId)).getFab().performClick();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
