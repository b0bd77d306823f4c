/*
 * Dismisses before reopening, so the notice replaces this dialog rather than sitting on top of it.
 */
package app.ads.consent

import android.app.Dialog
import android.view.View

/**
 * Back in the second consent dialog: the consent notice again.
 */
class ConsentBackListener(private val manager: AlertManager, private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
        manager.showConsentNotice()
    }
}
