/*
 * Receives Dexter permission-request errors for checkPermissions and discards each one.
 */
package app.ads.consent

import com.karumi.dexter.listener.DexterError
import com.karumi.dexter.listener.PermissionRequestErrorListener

object ErrorListener : PermissionRequestErrorListener {
    override fun onError(error: DexterError?) {
        // No op
    }
}
