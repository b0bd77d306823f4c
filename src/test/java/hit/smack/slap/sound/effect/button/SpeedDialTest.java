/*
 * Chooses each speed dial action and checks what it starts: the app-sharing chooser, the
 * sound-sharing chooser only after the interstitial, the download with permission granted or
 * denied through Dexter's prompt activity, and the libraries dialog.
 */
package hit.smack.slap.sound.effect.button;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.ironsource.mediationsdk.IronSource;
import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SpeedDialTest extends AppTestBase {
    private static byte[] sound(MainActivity activity) throws Exception {
        // The whole raw sound, for byte-by-byte comparison with the copies the actions write.
        try (InputStream raw = activity.getResources().openRawResource(R.raw.effect)) {
            return raw.readAllBytes();
        }
    }

    /** Chooses an action that waits for an ad, and lets the loader show the interstitial. */
    private static MainActivity chooseAfterAd(int fabId) {
        MainActivity activity = startPersonalized();
        choose(activity, fabId);
        // choose shows the interstitial dialog; idle(0) runs posted work, and one second more lets
        // the ad show and close.
        idle(0);
        idle(1000);
        assertEquals(1, IronSource.interstitialsShown);
        return activity;
    }

    @Test
    public void shareTheAppOffersTheStoreLink() {
        MainActivity activity = startPersonalized();
        choose(activity, R.id.fab_shared);
        // The started intent is a chooser, with the actual share in its EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Download the Slap Sound in Google run Apps. https://run.google.com/store/apps/details?id="
                + activity.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareTheSoundRunsOnceAfterTheAdClosesWithAReadableCopy() throws Exception {
        MainActivity activity = chooseAfterAd(R.id.fab_share_sound);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The sound goes out through a content provider whose authority is the package name plus
        // .provide, with read access granted to the receiver.
        assertEquals(activity.getPackageName() + ".provide", uri.getAuthority());
        assertTrue((share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The shared copy is the raw sound written to the cache as slap_sound.
        assertArrayEquals(sound(activity), Files.readAllBytes(new File(activity.getCacheDir(), "slap_sound").toPath()));

        // Another second, then another interstitial, ready or not: the stored action must not
        // start the share again.
        idle(1000);
        IronSource.showInterstitial();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void downloadGrantedSavesTheSound() throws Exception {
        // Granted before start, so onPermissionGranted saves the file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = chooseAfterAd(R.id.fab_save);
        // The name PermissionListener builds from the app name, in the public Downloads folder.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "slap_sound");
        assertArrayEquals(sound(activity), Files.readAllBytes(saved.toPath()));
        // showInfoMessage surfaces as a toast whose view is a TextView.
        assertEquals("Sound saved in " + saved.getPath(), ((TextView) ShadowToast.getLatestToast().getView()).getText());
    }

    @Test
    public void downloadDeniedShowsAnError() {
        MainActivity activity = chooseAfterAd(R.id.fab_save);
        // Without the grant, the next started activity is Dexter's prompt; the test builds it from
        // that intent and answers as a user who denies.
        Intent prompt = shadowOf(activity).getNextStartedActivity();
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, prompt).setup().get();
        dexter.onRequestPermissionsResult(42, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        idle(0);
        assertEquals("Permission denied: the sound was not saved",
                ((TextView) ShadowToast.getLatestToast().getView()).getText());
    }

    @Test
    public void openLibrariesShowsTheLibrariesText() {
        MainActivity activity = startPersonalized();
        choose(activity, R.id.fab_readme);
        // The libraries dialog's view is a TextView; Retrofit being named is the check.
        TextView text = (TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertTrue(text.getText().toString().contains("Retrofit"));
    }
}
