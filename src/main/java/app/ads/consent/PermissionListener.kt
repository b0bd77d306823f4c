/*
 * Dexter callback for the download action; both outcomes report through activity.alertManager, and
 * a granted request copies the raw effect resource byte for byte.
 */
package app.ads.consent

import android.os.Environment
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import hit.smack.slap.sound.effect.button.MainActivity
import hit.smack.slap.sound.effect.button.R
import java.io.File

/**
 * Download of the sound: granted, the raw sound is saved to public storage under the name the share
 * action uses; denied, an error toast.
 */
class PermissionListener(private val activity: MainActivity) : com.karumi.dexter.listener.single.PermissionListener {
    override fun onPermissionGranted(response: PermissionGrantedResponse?) {
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        dir.mkdirs()
        // Kotlin's lowercase() ignores the locale; an app name of Slap Sound gives slap_sound,
        // with no extension, and an existing file of that name is overwritten.
        val file = File(dir, activity.getString(R.string.app_name).replace(" ", "_").lowercase())
        // use closes both streams even if the copy throws; an exception then skips the info
        // message.
        activity.resources.openRawResource(R.raw.effect).use { raw ->
            file.outputStream().use { raw.copyTo(it) }
        }
        activity.alertManager.showInfoMessage("Sound saved in " + file.path)
    }

    override fun onPermissionDenied(response: PermissionDeniedResponse?) {
        activity.alertManager.showErrorMessage("Permission denied: the sound was not saved")
    }

    override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest?, token: PermissionToken?) {
        // Goes straight on to the system prompt instead of explaining first.
        token!!.continuePermissionRequest()
    }
}
