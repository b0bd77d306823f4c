/*
 * Keeps consent state in the private ads_settings preferences file, so every AdsSettings built in
 * the process, including one a test makes, reads the same values. Setters use apply(), which
 * changes the in-memory values at once and writes to disk later.
 */
package app.ads.consent

import android.content.Context
import android.content.SharedPreferences

/**
 * The user's consent answers, kept in SharedPreferences so a later run reads them back.
 * hasAnswered is the value stored under personalizedKey: true once the user said they are under
 * the asked age.
 */
class AdsSettings(context: Context) {
    val prefs: SharedPreferences? = context.getSharedPreferences("ads_settings", Context.MODE_PRIVATE)
    val ageKey = "age_step"
    val personalizedKey = "under_age"
    var adsStatus: String
        get() = prefs!!.getString("ads_status", "UNKNOWN")!!
        set(value) = prefs!!.edit().putString("ads_status", value).apply()
    val hasAnswered: Boolean
        get() = prefs!!.getBoolean(personalizedKey, false)
    /**
     * Reads 1 until something is stored; ConsentTest stores 2 and expects start-up to set
     * do_not_sell metadata instead of consent.
     */
    var ageStep: Int
        get() = prefs!!.getInt(ageKey, 1)
        set(value) = prefs!!.edit().putInt(ageKey, value).apply()
    var consentPending: Boolean
        get() = prefs!!.getBoolean("consent_pending", false)
        set(value) = prefs!!.edit().putBoolean("consent_pending", value).apply()
}
