/*
 * Runs the ad consent flow for MainActivity and hosts its dialogs and toasts. Building it starts
 * ads at once for a PERSONALIZED status. Any other status starts consent work instead: an IP
 * lookup over the network, an age dialog, a consent notice or a ConsentAction. The age dialog and
 * consent notice buttons store the choice in the given AdsSettings and reach AdsManager.initAds
 * through checkPermissions. The exception is the notice's decline, which opens a confirmation
 * dialog. showInterstitialDialog shows a loader, asks AdsManager for an interstitial and then
 * restarts the media player.
 */
package app.ads.consent

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.github.kittinunf.fuel.Fuel
import com.karumi.dexter.Dexter
import hit.smack.slap.sound.effect.button.MainActivity
import hit.smack.slap.sound.effect.button.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AlertManager(@JvmField val context: Activity,anuncios: AdsSettings) {
    var adsManager:AdsManager
    val activity = context
    val mainActivity = activity as MainActivity
    val adsSettings = anuncios
    var job: Job?=null
    /**
     * Runs on construction: MainActivity.adsManager must already be assigned, because it is read
     * here and may be told to initAds straight away.
     */
    init {
        adsManager=mainActivity.adsManager
        if (adsSettings.adsStatus == "PERSONALIZED") {
            //en caso de que ya haya leído y aceptado el mensaje inicial, no vuelvo a mostrar el popup
            adsManager.initAds()
        } else {
            // Any exception in this setup is caught by the outer handler and ignored, including a
            // null from getSystemService failing the cast.
            try {
                val connManager: ConnectivityManager =
                    mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val networkInfo: NetworkInfo? = connManager.activeNetworkInfo
                var consent: ConsentAction? = null
                // activeNetworkInfo is null when there is no default network, which takes the
                // offline branch and ConsentAction(1).
                if (networkInfo != null && networkInfo.isConnected) {
                    try {
                        // WebIpCallback gets this manager and handles the response, so the catch
                        // below only sees exceptions raised while starting the request.
                        Fuel.get(activity.getString(R.string.web_ip), null)
                            .responseString(WebIpCallback(this))
                    } catch (e: java.lang.Exception) {
                        // If the request cannot start, ageStep 0 and consentPending mark the
                        // consent as outstanding. A stored answer then reopens the age dialog with
                        // type 2 (13+). An UNKNOWN or NON_PERSONALIZED status shows the notice.
                        // Any other status builds ConsentAction(0), and because PERSONALIZED was
                        // handled above, that needs a status outside these three strings.
                        adsSettings.ageStep = 0
                        adsSettings.consentPending = true
                        if (adsSettings.hasAnswered) {
                            showConsentDialog(2)
                        } else {
                            if (adsSettings.adsStatus == "UNKNOWN" || adsSettings.adsStatus == "NON_PERSONALIZED") {
                                showConsentNotice()
                            } else {
                                consent = ConsentAction(0,this)
                            }
                        }
                    }
                } else {
                    consent = ConsentAction(1,this)
                }
                // Only the offline path and the last fallback case set consent, which becomes the
                // checkPermissions callback, so ConsentAction must be a (Boolean) -> Unit.
                consent?.let { checkPermissions(it) }
            } catch (e: Exception) {
            }
        }
    }
    /**
     * Holds the loader while it is on screen; a non-null value blocks further loaders until the
     * delayed step clears it.
     */
    var dialog:AlertDialog?=null
    fun showInterstitialDialog(){
        var image=ImageView(mainActivity)
        image.setImageResource(R.drawable.load)
        var builder= AlertDialog.Builder(mainActivity)
        builder.setView(image)
        // A call while a loader is up only builds and discards the image and builder.
        if (dialog==null){
            dialog =builder.show()
            dialog!!.setCancelable(false)
            val window = dialog!!.window
            window!!.setBackgroundDrawableResource(
                android.R.color.transparent
            )
            // The image only has layoutParams once show has attached it; the height becomes 200 dp
            // in pixels, e.g. 400 px at a density of 2.0.
            val layoutParams=image.layoutParams
            val metrics=DisplayMetrics()
            mainActivity.windowManager.defaultDisplay.getMetrics(metrics)
            layoutParams.height=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,200f,metrics).toInt()
            if (job!=null){
                job!!.cancel()
            }
            // Timeline: the interstitial is requested 1000 ms after the loader appears. The loader
            // closes 700 ms later, about 1700 ms in total. dialog is then reset so the next call
            // can show it again. The inner step is a child of job, so MainActivity's onDestroy
            // cancels both.
            job = GlobalScope.launch(Dispatchers.Main) {
                delay(1000)
                adsManager.showInterstitial()
                launch {
                    delay(700)
                    // The !! relies on dialog still holding this loader, since only this step
                    // resets it.
                    dialog!!.dismiss()
                    dialog=null
                    mainActivity.initMediaPlayer()
                }
            }
        }
        
    }
    /**
     * Red toast with the error drawable; AdsManager uses it when no interstitial is ready for a
     * pending request.
     */
    fun showErrorMessage(text:String){
        val toastColor = Color.parseColor("#C62828")
        showToast(text, ContextCompat.getDrawable(activity,R.drawable.toast_error), toastColor)
    }
    /**
     * Same toast as showErrorMessage, with the info drawable and a different colour.
     */
    fun showInfoMessage(text:String){
        val toastColor = Color.parseColor("#00695C")
        showToast(text, ContextCompat.getDrawable(activity,R.drawable.toast_info), toastColor)
    }
    // A long toast with the icon before white text on the given colour.
    private fun showToast(text: String, icon: Drawable?, toastColor: Int) {
        val view = TextView(activity)
        view.text = text
        view.setTextColor(Color.WHITE)
        view.setBackgroundColor(toastColor)
        view.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
        val toast = Toast(activity)
        toast.view = view
        toast.duration = Toast.LENGTH_LONG
        toast.show()
    }
    /**
     * type is stored as ageStep and picks the age asked: 0 and 2 ask about 13, any other value
     * about 16. For example, showConsentDialog(1) shows "Are you 16+ ?".
     */
    fun showConsentDialog(type: Int) {
        adsSettings.ageStep = type
        var ageLimit = 16
        if (type == 0 || type == 2) {
            ageLimit = 13
        }
        val dialog = Dialog(activity, R.style.PopTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.consentlayout)
        val title: TextView
        val message: TextView
        val icon: ImageView
        val positiveBtn: Button
        val negativeBtn: Button
        title = dialog.findViewById(R.id.title)
        message = dialog.findViewById(R.id.message)
        icon = dialog.findViewById(R.id.icon)
        negativeBtn = dialog.findViewById(R.id.negativeBtn)
        positiveBtn = dialog.findViewById(R.id.positiveBtn)
        icon.setImageResource(R.drawable.consent_icon)
        title.text = "Are you $ageLimit+ ?"
        message.text = "Are you at least $ageLimit+ years old?"
        negativeBtn.text = "No, I'm under $ageLimit"
        positiveBtn.text = "Yes, I'm over $ageLimit"
        // Yes writes false under personalizedKey and sets PERSONALIZED. With type 0, ads start
        // after the permission check; any other type goes on to the consent notice first.
        positiveBtn.setOnClickListener {
            val editor = adsSettings.prefs!!.edit()
            editor.putBoolean(adsSettings.personalizedKey, false)
            editor.apply()
            adsSettings.adsStatus = "PERSONALIZED"
            if (type == 0) {
                checkPermissions {
                    adsManager.initAds()
                }
            } else {
                showConsentNotice()
            }
            dialog.dismiss()
        }
        // No writes true under personalizedKey and starts non-personalized ads after the
        // permission check, whatever the type.
        negativeBtn.setOnClickListener {
            val editor = adsSettings.prefs!!.edit()
            editor.putBoolean(adsSettings.personalizedKey, true)
            editor.apply()
            adsSettings.adsStatus = "NON_PERSONALIZED"
            checkPermissions {
                adsManager.initAds()
            }
            dialog.dismiss()
        }
        dialog.show()
    }
    /**
     * On API 23 and later, Dexter requests the listed runtime permissions, and PermissionsListener
     * calls back with true after any outcome. A request error goes to ErrorListener, which does
     * not call back. Older versions grant permissions at install, so the callback runs at once.
     */
    fun checkPermissions(callback: (Boolean) -> Unit){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Dexter.withActivity(activity)
                .withPermissions(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_NETWORK_STATE,
                    Manifest.permission.VIBRATE,
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.CHANGE_WIFI_STATE,
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.READ_PHONE_STATE,
                    Manifest.permission.BLUETOOTH
                ).withListener(PermissionsListener(callback))
                .withErrorListener(ErrorListener).check()
        } else {
            callback(true)
        }
    }
    /**
     * Non-cancellable notice that reuses consentlayout with the title hidden; the HTML text ends
     * with the consent_link string, and LinkMovementMethod makes its links tappable.
     */
    fun showConsentNotice() {
        val dialog = Dialog(activity, R.style.PopTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.consentlayout)
        val title: TextView
        val message: TextView
        val icon: ImageView
        val positiveBtn: Button
        val negativeBtn: Button
        title = dialog.findViewById(R.id.title)
        message = dialog.findViewById(R.id.message)
        icon = dialog.findViewById(R.id.icon)
        negativeBtn = dialog.findViewById(R.id.negativeBtn)
        positiveBtn = dialog.findViewById(R.id.positiveBtn)

        // Icon
        icon.setImageResource(R.drawable.consent_icon)

        // Message
        message.movementMethod = LinkMovementMethod.getInstance()

        title.visibility=View.GONE
        message.text = Html.fromHtml(
            "<h1>CONSENT NOTICE</h1>\n" +
                    "<h2>Could we keep fetching your data to customize ads for you?</h2>\n" +
                    "We are concerned about your data security and privacy. This app is free because of showing ads.\n" +
                    "Do you give us your consent to tailor ads for you?\n" +
                    "You will be able to switch your selection anytime in the app set. Our associates will gather data using a unique identifier on your device to implement personalized ads. Check how we and our partners collect your data " + activity.getString(
                R.string.consent_link
            )
        )
        positiveBtn.text = "Yes, continue relevant ads"
        negativeBtn.text = "No, continue less relevant ads"
        // Accepting sets PERSONALIZED without writing personalizedKey, then starts ads after the
        // permission check.
        positiveBtn.setOnClickListener {
            adsSettings.adsStatus = "PERSONALIZED"
            dialog.dismiss()
            checkPermissions {
                adsManager.initAds()
            }

        }
        // Declining closes the notice and opens a confirmation dialog on the same layout. Inside
        // these lambdas, this is the AlertManager, which is passed with dialog1 to the Agree and
        // Back listeners.
        negativeBtn.setOnClickListener {
            dialog.dismiss()

            // Single PopUp Content
            val dialog1 = Dialog(activity, R.style.PopTheme)
            dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog1.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog1.setCancelable(false)
            dialog1.setContentView(R.layout.consentlayout)
            val title1: TextView
            val message1: TextView
            val icon1: ImageView
            val positiveBtn1: Button
            val negativeBtn1: Button
            title1 = dialog1.findViewById(R.id.title)
            message1 = dialog1.findViewById(R.id.message)
            icon1 = dialog1.findViewById(R.id.icon)
            negativeBtn1 = dialog1.findViewById(R.id.negativeBtn)
            positiveBtn1 = dialog1.findViewById(R.id.positiveBtn)

            // Icon
            icon1.setImageResource(R.drawable.consent_icon)

            // Message
            message1.movementMethod = LinkMovementMethod.getInstance()

            title1.visibility=View.GONE
            message1.isClickable = true
            message1.linksClickable = true
            message1.text = Html.fromHtml(
                "We’ll work with IronSource, using a unique identifier on your device to respect your data usage choice." +
                        " You can modify your decision at any time."
            )
            positiveBtn1.text = "Agree"
            negativeBtn1.text = "Back"
            positiveBtn1.setOnClickListener(
                ConsentAcceptListener(
                    this,dialog1
                )
            )
            negativeBtn1.setOnClickListener(
                ConsentBackListener(
                    this,
                    dialog1
                )
            )
            dialog1.show()
        }
        dialog.show()
    }
}
