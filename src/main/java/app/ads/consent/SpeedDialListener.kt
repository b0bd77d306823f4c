/*
 * Dispatches speed dial clicks by matching the clicked item's id against the fabId of the
 * activity's menuItems.
 */
package app.ads.consent

import com.leinardi.android.speeddial.SpeedDialActionItem
import com.leinardi.android.speeddial.SpeedDialView
import hit.smack.slap.sound.effect.button.MainActivity

/**
 * Runs the chosen speed dial action, or, for one that waits for an ad, shows the interstitial and
 * leaves the action to AdsManager.onInterstitialAdClosed.
 */
class SpeedDialListener(private val activity: MainActivity) : SpeedDialView.OnActionSelectedListener {
    override fun onActionSelected(actionItem: SpeedDialActionItem): Boolean {
        // first throws NoSuchElementException when no entry has this id.
        val entry = activity.menuItems.first { it.fabId == actionItem.id }
        if (entry.waitsForAd) {
            // The action is parked on the activity with adPending set; nothing runs it here, so it
            // waits for the interstitial flow.
            activity.featureFunction = entry.action
            activity.adsManager.adPending = true
            activity.alertManager.showInterstitialDialog()
        } else {
            entry.action()
        }
        // false closes the speed dial.
        return false
    }
}

/** Runs the feature that waited for the ad. */
fun (() -> Unit).onAdFinished() = invoke()
