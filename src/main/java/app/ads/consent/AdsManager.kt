/*
 * Sets up the IronSource mediation SDK for MainActivity and reacts to its interstitial and
 * rewarded video callbacks. initAds passes a consent choice taken from the shared app data to the
 * SDK before init. It then attaches a banner and starts an interstitial load. showInterstitial
 * shows a ready interstitial or requests another load. The adPending flag links the two: when it
 * is set, closing an interstitial runs MainActivity's featureFunction.onAdFinished and
 * initMediaPlayer, and the flag is cleared. A closed rewarded video runs the same two calls
 * without checking the flag.
 */
package app.ads.consent

import android.content.Context
import android.widget.LinearLayout
import com.ironsource.mediationsdk.ISBannerSize
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.model.Placement
import com.ironsource.mediationsdk.sdk.InterstitialListener
import com.ironsource.mediationsdk.sdk.RewardedVideoListener
import hit.smack.slap.sound.effect.button.MainActivity
import hit.smack.slap.sound.effect.button.R

class AdsManager(context:Context):InterstitialListener,RewardedVideoListener {
    /**
     * The cast throws ClassCastException unless the context is MainActivity, and appData is read
     * once below, so it must already be set when this object is built.
     */
    @JvmField val activity = context as MainActivity
    /**
     * Cleared only in onInterstitialAdClosed; while it is set, a missing interstitial in
     * showInterstitial also shows an error toast.
     */
    var adPending=false
    val data=activity.appData
    fun initAds(){
        IronSource.setUserId(IronSource.getAdvertiserId(activity.baseContext))
        // The personalized branch runs only when adsStatus is not NON_PERSONALIZED and hasAnswered
        // is false, so a stored answer sends every status to the other branch. In either branch an
        // age value of 2 uses the do_not_sell metadata instead of setConsent. An absent key reads
        // as 1, so with status UNKNOWN, hasAnswered false and no age stored, the result is
        // setConsent(true).
        if (data.adsStatus != "NON_PERSONALIZED" && !data.hasAnswered) {
            //Personalized
            if (data.prefs!!.getInt(data.ageKey, 1) != 2) {
                IronSource.setConsent(true)
            } else {
                IronSource.setMetaData("do_not_sell", "false")
            }
        } else {
            if (data.prefs!!.getInt(data.ageKey, 1) != 2) {
                IronSource.setConsent(false)
            } else {
                IronSource.setMetaData("do_not_sell", "true")
            }
        }
        IronSource.init(
            activity,
            activity.getString(R.string.iron),
            IronSource.AD_UNIT.OFFERWALL,
            IronSource.AD_UNIT.INTERSTITIAL,
            IronSource.AD_UNIT.REWARDED_VIDEO,
            IronSource.AD_UNIT.BANNER
        )

        // Create new banner
        val banner: IronSourceBannerLayout =
            IronSource.createBanner(activity, ISBannerSize.SMART)
        // The layout must contain ad_view or the !! throws; the listener and load follow once the
        // banner is attached.
        activity.findViewById<LinearLayout>(R.id.ad_view)!!.addView(banner)
        
        banner.bannerListener = BannerListener(banner)
        IronSource.loadBanner(banner)
        IronSource.setRewardedVideoListener(this)
        // A first interstitial is requested here so that a later showInterstitial can find one
        // ready.
        IronSource.loadInterstitial()
        IronSource.setInterstitialListener(this)
    }
    fun showInterstitial(){
        if (IronSource.isInterstitialReady()){
            IronSource.showInterstitial()
        }else{
            // Only a caller that set adPending gets the toast; in both cases another load is
            // requested and this listener is set again.
            if(adPending){
                activity.alertManager.showErrorMessage("Not Ads Loaded now:S")
            }
            IronSource.loadInterstitial()
            IronSource.setInterstitialListener(this)
        }
        
    }
    override fun onRewardedVideoAvailabilityChanged(available: Boolean) {
    }

    override fun onRewardedVideoAdOpened() {
    }

    /**
     * Runs the same finish steps as a pending interstitial close, but without checking adPending,
     * then registers this listener again.
     */
    override fun onRewardedVideoAdClosed() {
        activity.featureFunction.onAdFinished()
        activity.initMediaPlayer()
        IronSource.setRewardedVideoListener(this)
    }

    override fun onRewardedVideoAdStarted() {
    }

    override fun onRewardedVideoAdEnded() {
    }

    override fun onRewardedVideoAdRewarded(placement: Placement?) {
    }

    override fun onRewardedVideoAdShowFailed(error: IronSourceError?) {
        IronSource.setRewardedVideoListener(this)
    }

    override fun onRewardedVideoAdClicked(placement: Placement?) {
    }

    override fun onInterstitialAdReady() {
    }

    override fun onInterstitialAdLoadFailed(error: IronSourceError?) {
    }

    override fun onInterstitialAdOpened() {
        
    }

    /**
     * Reloads at once so the next showInterstitial may find an ad ready, then completes a pending
     * request.
     */
    override fun onInterstitialAdClosed() {
        IronSource.loadInterstitial()
        IronSource.setInterstitialListener(this)
        if (adPending){
           activity.featureFunction.onAdFinished()
            activity.initMediaPlayer()
            adPending=false
        }
        
    }

    override fun onInterstitialAdShowSucceeded() {
    }

    /**
     * A failed show also starts a new load; adPending is left unchanged.
     */
    override fun onInterstitialAdShowFailed(error: IronSourceError?) {
        IronSource.loadInterstitial()
        IronSource.setInterstitialListener(this)
    }

    override fun onInterstitialAdClicked() {
    }

    

}
