/*
 * Ties the banner view's visibility to the load outcome IronSource reports.
 */
package app.ads.consent

import android.view.View
import com.ironsource.mediationsdk.IronSourceBannerLayout
import com.ironsource.mediationsdk.logger.IronSourceError

/**
 * Shows the banner once it has loaded and hides it when loading fails.
 */
class BannerListener(private val banner: IronSourceBannerLayout) : com.ironsource.mediationsdk.sdk.BannerListener {
    override fun onBannerAdLoaded() {
        banner.visibility = View.VISIBLE
    }

    override fun onBannerAdLoadFailed(error: IronSourceError?) {
        // GONE, unlike INVISIBLE, also gives the banner's space back to the layout.
        banner.visibility = View.GONE
    }
}
