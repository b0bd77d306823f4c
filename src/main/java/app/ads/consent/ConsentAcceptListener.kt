/*
 * Handles Agree by saving the status, closing the dialog and leaving initAds to run from the
 * checkPermissions callback.
 */
package app.ads.consent

import android.app.Dialog
import android.view.View

/**
 * Agree in the second consent dialog: non-personalized ads, started after the permission check.
 */
class ConsentAcceptListener(private val manager: AlertManager, private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Saved first, so initAds already sees the new status.
        manager.adsSettings.adsStatus = "NON_PERSONALIZED"
        dialog.dismiss()
        manager.checkPermissions {
            manager.adsManager.initAds()
        }
    }
}
