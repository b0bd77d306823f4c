/*
 * Retrofit callback for the apps request: onResponse turns each element of ey into a padded,
 * clickable TextView appended to apps_list. It switches to the UI thread through runOnUiThread,
 * which runs at once when already on it.
 */
package app.ads.consent

import android.content.Intent
import android.net.Uri
import android.widget.LinearLayout
import android.widget.TextView
import hit.smack.slap.sound.effect.button.AppJSONResponse
import hit.smack.slap.sound.effect.button.MainActivity
import hit.smack.slap.sound.effect.button.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Fills the drawer's other-apps list, one entry per app; a tap opens the app's link. A failed
 * request leaves the list as it is.
 */
class AppsCallback(private val activity: MainActivity) : Callback<AppJSONResponse> {
    override fun onResponse(call: Call<AppJSONResponse>, response: Response<AppJSONResponse>) {
        // Retrofit gives a null body for an error status, so that case, like a null ey, returns
        // before touching the view.
        val apps = response.body()?.ey ?: return
        activity.runOnUiThread {
            val list = activity.findViewById<LinearLayout>(R.id.apps_list)!!
            // Converted once and used on all four sides: 12 dp at density 2 is 24 px.
            val padding = DpUtils.dpToPx(12, activity)
            for (app in apps) {
                val entry = TextView(activity)
                entry.text = app.name
                entry.textSize = 18f
                entry.setPadding(padding, padding, padding, padding)
                entry.setOnClickListener {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(app.link)))
                }
                // Appends after whatever the list already holds; nothing here removes earlier
                // entries.
                list.addView(entry)
            }
        }
    }

    override fun onFailure(call: Call<AppJSONResponse>, t: Throwable) {
    }
}
