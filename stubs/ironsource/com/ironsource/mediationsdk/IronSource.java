/*
 * Stand-in for the IronSource ads SDK, which no registry here serves: only the members that the
 * app calls. No ad is fetched or shown: a loaded interstitial is ready at once and, shown, opens
 * and closes; a loaded banner tells its listener. What the app hands it is kept in public fields
 * where a test can read it.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.HashMap;
import java.util.Map;

public final class IronSource {
    public enum AD_UNIT { OFFERWALL, INTERSTITIAL, REWARDED_VIDEO, BANNER }

    public static String appKey;
    public static String userId;
    public static Boolean consent;
    public static final Map<String, String> metaData = new HashMap<>();
    public static Activity resumedActivity;
    public static boolean interstitialReady;
    public static int interstitialsShown;
    public static InterstitialListener interstitialListener;
    public static RewardedVideoListener rewardedVideoListener;

    private IronSource() {
    }

    /**
     * Only stores the key here; the real init starts the SDK and the listed ad units.
     */
    public static void init(Activity activity, String key, AD_UNIT... adUnits) {
        appKey = key;
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static String getAdvertiserId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void setConsent(boolean given) {
        consent = given;
    }

    public static void setMetaData(String key, String value) {
        metaData.put(key, value);
    }

    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    // Like the SDK, answers later on the main thread.
    public static void loadBanner(IronSourceBannerLayout banner) {
        // Always reports a load here; the real SDK requests an ad over the network and can call
        // onBannerAdLoadFailed.
        new Handler(Looper.getMainLooper()).post(() -> banner.getBannerListener().onBannerAdLoaded());
    }

    public static void loadInterstitial() {
        new Handler(Looper.getMainLooper()).post(() -> {
            interstitialReady = true;
            if (interstitialListener != null) {
                interstitialListener.onInterstitialAdReady();
            }
        });
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    /**
     * Here the listener gets opened, succeeded and closed at once on the calling thread; the real
     * SDK shows a full-screen ad and reports closing when the user dismisses it.
     */
    public static void showInterstitial() {
        if (!interstitialReady) {
            interstitialListener.onInterstitialAdShowFailed(new IronSourceError(509, "No ads to show"));
            return;
        }
        interstitialReady = false;
        interstitialsShown++;
        interstitialListener.onInterstitialAdOpened();
        interstitialListener.onInterstitialAdShowSucceeded();
        interstitialListener.onInterstitialAdClosed();
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static void onPause(Activity activity) {
        resumedActivity = null;
    }

    public static void onResume(Activity activity) {
        resumedActivity = activity;
    }
}
