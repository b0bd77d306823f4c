/*
 * Fuel handler for the region lookup. On success it parses countryCode and picks the consent
 * dialog type directly; on failure it goes through checkPermissions first, with type 1.
 */
package app.ads.consent

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Handler
import org.json.JSONObject

/**
 * Answer of the region lookup: the EEA (with the UK) gets the 16+ question, the US type 2 and
 * everyone else type 0. A failed lookup goes on as with no network.
 */
class WebIpCallback(private val alertManager: AlertManager) : Handler<String> {
    override fun success(value: String) {
        // Invalid JSON throws JSONException here; a missing countryCode matches no case and gives
        // 0.
        val country = JSONObject(value).optString("countryCode")
        alertManager.showConsentDialog(
            when (country) {
                in EEA -> 1
                "US" -> 2
                else -> 0
            }
        )
    }

    override fun failure(error: FuelError) {
        alertManager.checkPermissions(ConsentAction(1, alertManager))
    }

    companion object {
        /**
         * A Set, so in is a hash lookup on the two-letter code; DE gives 1.
         */
        val EEA = setOf(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT",
            "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO", "GB"
        )
    }
}
