/*
 * Drives the consent dialogs through their buttons and checks IronSource's recorded consent and
 * metadata and the stored AdsSettings. Only the first test lets the region answer pick the dialog;
 * the others store PERSONALIZED first and then call WebIpCallback or the drawer button.
 */
package hit.smack.slap.sound.effect.button;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;

import com.github.kittinunf.fuel.core.FuelError;
import com.github.kittinunf.fuel.core.Response;
import com.ironsource.mediationsdk.IronSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.URL;

import app.ads.consent.AdsSettings;
import app.ads.consent.WebIpCallback;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest extends AppTestBase {
    @Test
    public void anEeaUserIsAskedForSixteenThenTheNoticeThenAdsStartWithConsent() throws Exception {
        MainActivity activity = start();
        // The region answer arrives off the main thread, so this polls instead of idling once.
        waitFor(() -> dialog() != null);
        // The server answers DE, which is in WebIpCallback.EEA, so the type is 1 and the question
        // is the 16+ one.
        assertEquals("Are you 16+ ?", text(dialog(), R.id.title));
        dialog().findViewById(R.id.positiveBtn).performClick();
        assertEquals(View.GONE, dialog().findViewById(R.id.title).getVisibility());
        assertTrue(text(dialog(), R.id.message).startsWith("CONSENT NOTICE"));
        dialog().findViewById(R.id.positiveBtn).performClick();
        // Runs the banner load IronSource posted, so BannerListener can make the banner visible.
        idle(0);
        assertEquals(Boolean.TRUE, IronSource.consent);
        LinearLayout adView = activity.findViewById(R.id.ad_view);
        assertEquals(View.VISIBLE, adView.getChildAt(0).getVisibility());
        assertEquals("PERSONALIZED", new AdsSettings(activity).getAdsStatus());
    }

    @Test
    public void aStoredPersonalizedAnswerSkipsEveryDialog() {
        startPersonalized();
        assertNull(dialog());
        assertEquals(Boolean.TRUE, IronSource.consent);
    }

    @Test
    public void aStoredAgeStepOfTwoSetsDoNotSellInsteadOfConsent() {
        // Age step 2 is what a US answer stores; with it, start-up sets do_not_sell and never
        // calls setConsent.
        new AdsSettings(RuntimeEnvironment.getApplication()).setAgeStep(2);
        startPersonalized();
        assertNull(IronSource.consent);
        assertEquals("false", IronSource.metaData.get("do_not_sell"));
    }

    @Test
    public void theRegionPicksTheAgeQuestionAndAFailedLookupAsksSixteen() throws Exception {
        MainActivity activity = startPersonalized();
        WebIpCallback callback = new WebIpCallback(activity.alertManager);
        callback.success("{\"countryCode\":\"US\"}");
        assertEquals("Are you 13+ ?", text(dialog(), R.id.title));
        // The chosen type is stored as the age step: US gives 2, and BR below gives 0.
        assertEquals(2, activity.appData.getAgeStep());
        callback.success("{\"countryCode\":\"BR\"}");
        assertEquals(0, activity.appData.getAgeStep());
        // failure waits for the checkPermissions callback, hence idle(0); type 1 brings back the
        // 16+ question.
        callback.failure(FuelError.Companion.wrap(new IOException("no answer"), Response.Companion.error(new URL(activity.getString(R.string.web_ip)))));
        idle(0);
        assertEquals("Are you 16+ ?", text(dialog(), R.id.title));
    }

    @Test
    public void theDrawerButtonChangesConsentThroughNoBackAndAgree() {
        MainActivity activity = startPersonalized();
        activity.findViewById(R.id.consent_button).performClick();
        Dialog notice = dialog();
        // No in the notice opens a second dialog whose negative button is Back.
        notice.findViewById(R.id.negativeBtn).performClick();
        assertEquals("Back", text(dialog(), R.id.negativeBtn));
        // Back dismisses it and shows a new notice, not the first dialog object.
        dialog().findViewById(R.id.negativeBtn).performClick();
        assertTrue(dialog() != notice && text(dialog(), R.id.message).startsWith("CONSENT NOTICE"));
        // No again, then Agree, which ConsentAcceptListener handles; idle(0) lets the permission
        // check and initAds finish.
        dialog().findViewById(R.id.negativeBtn).performClick();
        dialog().findViewById(R.id.positiveBtn).performClick();
        idle(0);
        assertEquals("NON_PERSONALIZED", activity.appData.getAdsStatus());
        assertEquals(Boolean.FALSE, IronSource.consent);
    }
}
