/*
 * Adapts a Boolean callback to Dexter's multiple-permission listener: once the check completes, it
 * calls the callback with true, whatever was granted or denied.
 */
package app.ads.consent

import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

class PermissionsListener(private val callback: (Boolean) -> Unit) : MultiplePermissionsListener {
    override fun onPermissionsChecked(multiplePermissionsReport: MultiplePermissionsReport?) {
        callback(true)
    }

    override fun onPermissionRationaleShouldBeShown(
        permissions: MutableList<PermissionRequest>,
        token: PermissionToken?
    ) {
        // Continues the request without showing any rationale.
        token!!.continuePermissionRequest()
    }

}
