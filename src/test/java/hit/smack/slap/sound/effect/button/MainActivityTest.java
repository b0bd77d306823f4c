/*
 * Checks MainActivity with consent already stored: the speed dial and banner, IronSource's pause
 * and resume records, how sound taps lead to an interstitial, back handling, and the drawer's apps
 * list, filled through AppsCallback or left empty on failure.
 */
package hit.smack.slap.sound.effect.button;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.widget.LinearLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import com.ironsource.mediationsdk.IronSource;
import com.leinardi.android.speeddial.SpeedDialView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {
    @Test
    public void startsOnItsLayoutWithFourActionsAndTheBanner() {
        MainActivity activity = startPersonalized();
        SpeedDialView speedDial = activity.findViewById(R.id.speedDial);
        // Four speed dial actions, the first labelled SHARE THE APP, and one child in ad_view, the
        // banner.
        assertEquals(4, speedDial.getActionItems().size());
        assertEquals("SHARE THE APP", speedDial.getActionItems().get(0).getLabel(activity));
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.ad_view)).getChildCount());
        // Ready because the task loadInterstitial posts ran during start()'s idle(0).
        assertTrue(IronSource.isInterstitialReady());
        activity.onPause();
        assertEquals(null, IronSource.resumedActivity);
        activity.onResume();
        assertEquals(activity, IronSource.resumedActivity);
    }

    @Test
    public void tapsPlayTheSoundAndTheSecondCountedTapShowsTheAd() {
        MainActivity activity = startPersonalized();
        // With no ad ready, the first tap plays but is not counted, so playCount stays 0.
        IronSource.interstitialReady = false;
        activity.findViewById(R.id.sound_button).performClick();
        assertEquals(0, activity.playCount);
        assertTrue(activity.mediaPlayer.isPlaying());

        IronSource.interstitialReady = true;
        // 100 ms of the 300 ms sound pass, so a position of 0 after the next tap means it
        // restarted.
        idle(100);
        activity.findViewById(R.id.sound_button).performClick();
        idle(0);
        assertEquals(0, activity.mediaPlayer.getCurrentPosition());
        assertTrue(activity.mediaPlayer.isPlaying());

        // Third tap, the second counted one: the sound stops and an alert dialog shows before the
        // interstitial.
        activity.findViewById(R.id.sound_button).performClick();
        assertFalse(activity.mediaPlayer.isPlaying());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // idle(0) runs posted work, then one more second lets the interstitial show once; 700 ms
        // later the dialog is gone.
        idle(0);
        idle(1000);
        assertEquals(1, IronSource.interstitialsShown);
        idle(700);
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // After the ad, the next tap plays again and shows no second interstitial.
        activity.findViewById(R.id.sound_button).performClick();
        assertTrue(activity.mediaPlayer.isPlaying());
        assertEquals(1, IronSource.interstitialsShown);
    }

    @Test
    public void backClosesTheSpeedDialFirst() {
        MainActivity activity = startPersonalized();
        SpeedDialView speedDial = activity.findViewById(R.id.speedDial);
        speedDial.open();
        // The first back only closes the open speed dial; the second finishes the activity.
        activity.onBackPressed();
        assertFalse(speedDial.isOpen());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theDrawerListsTheOtherAppsAndATapOpensOne() throws Exception {
        MainActivity activity = startPersonalized();
        activity.findViewById(R.id.menu_button).performClick();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // The host draws the sliding drawer: here, one frame after its animation time.
        idle(1000);
        drawer.computeScroll();
        idle(0);
        assertTrue(drawer.isDrawerOpen(Gravity.START));
        LinearLayout apps = activity.findViewById(R.id.apps_list);
        // apps.json gives two entries, answered on another thread; tapping the second must start
        // ACTION_VIEW on its link.
        waitFor(() -> apps.getChildCount() == 2);
        apps.getChildAt(1).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://apps-api.example/apps/whistle-sound-button"), opened.getData());
    }

    @Test
    public void aFailedAppsRequestLeavesTheAppRunning() throws Exception {
        // An unreachable port makes the request fail; the list must stay empty and the activity
        // alive.
        System.setProperty("apps.api.url", "http://127.0.0.1:1/");
        try {
            MainActivity activity = startPersonalized();
            Thread.sleep(500);
            idle(0);
            assertEquals(0, ((LinearLayout) activity.findViewById(R.id.apps_list)).getChildCount());
            assertFalse(activity.isFinishing());
        } finally {
            // System properties outlive the test, so the server's URL is restored for the rest of
            // the class.
            System.setProperty("apps.api.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        }
    }
}
