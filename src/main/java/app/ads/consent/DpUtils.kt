/*
 * Converts dp to pixels and holds the ActionEntry type that SpeedDialListener matches by fabId.
 */
package app.ads.consent

import android.content.Context
import android.util.TypedValue

object DpUtils {
    /**
     * applyDimension multiplies by the display density and toInt truncates: 12 dp at 2.625 gives
     * 31.5, so 31.
     */
    @JvmStatic
    fun dpToPx(dp: Int, context: Context): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics).toInt()

    /**
     * One speed dial action. waitsForAd is true for an action that runs only after an interstitial.
     */
    class ActionEntry(
        @JvmField val label: String,
        @JvmField val iconRes: Int,
        @JvmField val fabId: Int,
        @JvmField val waitsForAd: Boolean,
        @JvmField val action: () -> Unit
    )
}
