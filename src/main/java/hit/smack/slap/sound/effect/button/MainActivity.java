/*
 * Main screen of a one-sound soundboard: a tap plays a bundled raw clip through a MediaPlayer, and
 * a speed-dial menu offers sharing the app, sharing the sound as a cached file, a storage
 * permission check for saving, and a libraries dialog. onCreate builds the ad settings, alert
 * manager, player and REST client before anything uses them, then starts an asynchronous apps-list
 * request handled by AppsCallback. Taps are counted so that some of them show an interstitial ad
 * instead of the sound. Lifecycle callbacks stop, release and rebuild the player and forward pause
 * and resume to IronSource.
 */
package hit.smack.slap.sound.effect.button;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;

import app.ads.consent.AdsManager;
import app.ads.consent.AdsSettings;
import app.ads.consent.AlertManager;
import app.ads.consent.AppsCallback;
import app.ads.consent.DpUtils;
import app.ads.consent.ErrorListener;
import app.ads.consent.PermissionListener;
import app.ads.consent.SpeedDialListener;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ironsource.mediationsdk.IronSource;
import com.karumi.dexter.Dexter;
import com.leinardi.android.speeddial.SpeedDialActionItem;
import com.leinardi.android.speeddial.SpeedDialView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.ranges.IntRange;

public final class MainActivity extends AppCompatActivity {

    public static final int ZERO = 0;
    /**
     * Built in the instance initializer, so it exists before onCreate turns each entry into a
     * speed-dial item in this same order.
     */
    public List<DpUtils.ActionEntry> menuItems;
    /**
     * Counts only taps made while an interstitial was ready, because playUapo undoes the increment
     * otherwise; it is never reset during the activity's life.
     */
    public int playCount = 0;
    /**
     * Null before initMediaPlayer succeeds and after onDestroy; every use outside initMediaPlayer
     * checks for null first.
     */
    public MediaPlayer mediaPlayer;
    /**
     * Replaced in onRestart; the menu actions read this field when they run, so they always use
     * the current instance.
     */
    public AlertManager alertManager;
    public AdsSettings appData;
    public AdsManager adsManager;
    public Rest rest;

    public Function0<Unit> featureFunction;

    {
        menuItems = CollectionsKt.listOf(new DpUtils.ActionEntry[]{
                new DpUtils.ActionEntry("SHARE THE APP", R.drawable.shared, R.id.fab_shared,false, new Function0<Unit>(){
                    @Override
                    public Unit invoke() {
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        // The text holds the app name and a store page for this package id.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, "Download the "+getString(R.string.app_name)+" in Google run Apps. https://run.google.com/store/apps/details?id=" + getPackageName());
                        sendIntent.setType("text/plain");
                        startActivity(Intent.createChooser(sendIntent, "Share app"));
                        return Unit.INSTANCE;
                    }}),
                new DpUtils.ActionEntry("SHARE THE SOUND", R.drawable.share_sound, R.id.fab_share_sound,true,new Function0<Unit>(){
                    @Override
                    public Unit invoke() {
                        try {
                            // Example: an app name "Slap Button" gives the cache file name
                            // "slap_button"; the same file is overwritten on each share.
                            String nameSound=getString(R.string.app_name).replace(" ","_").toLowerCase();
                            File defaultRingtonePath = new File(getCacheDir(), nameSound);
                            FileOutputStream fos = new FileOutputStream(defaultRingtonePath);
                            InputStream raw=getResources().openRawResource(R.raw.effect);
                            try {
                                // Copies the raw clip in 1024-byte chunks until read returns -1 at
                                // the end of the stream.
                                byte[] buf = new byte[1024];
                                int len;
                                while ((len = raw.read(buf, 0, buf.length)) != -1) {
                                    fos.write(buf, 0, len);
                                }
                                raw.close();
                                fos.flush();
                                fos.close();
                            }catch (IOException e){
                                // A partly copied file is not shared.
                                alertManager.showErrorMessage("The sound could not be shared");
                                return Unit.INSTANCE;
                            }
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("audio/mp3");
                            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The authority is the package name plus ".provide" and must match a
                            // FileProvider declared for the app, or getUriForFile throws
                            // IllegalArgumentException, which the outer catch rethrows.
                            Uri uri = FileProvider.getUriForFile(MainActivity.this, getPackageName()+".provide", defaultRingtonePath);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            // Without this grant the receiving app could not open the content URI.
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(Intent.createChooser(shareIntent,"Share sound"));
                        }
                        catch (Exception ex){
                            // Any other failure, such as FileNotFoundException when opening the
                            // cache file, propagates out of invoke unchanged instead of being
                            // wrapped.
                            throw rethrow(ex);
                        }
                        return Unit.INSTANCE;
                    }

                    // Lets checked exceptions propagate unchanged out of invoke().
                    @SuppressWarnings("unchecked")
                    private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                        // Because of erasure the cast is not checked at runtime, so the original
                        // exception object is thrown; the declared return type only lets the
                        // caller write throw.
                        throw (T) thrown;
                    }}),
                new DpUtils.ActionEntry("DOWNLAOD SOUND", R.drawable.download, R.id.fab_save,true,new Function0<Unit>(){
                    @Override
                    public Unit invoke() {
                        // The outcome of the storage permission request goes to a
                        // PermissionListener that holds this activity, and errors from the request
                        // itself go to ErrorListener.
                        Dexter.withActivity(MainActivity.this)
                                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .withListener(new PermissionListener(MainActivity.this))
                                .withErrorListener(ErrorListener.INSTANCE)
                                .check();
                        return Unit.INSTANCE;
                    }}),
                new DpUtils.ActionEntry("OPEN LIBRARIES", R.drawable.book, R.id.fab_readme,false,new Function0<Unit>(){
                    @Override
                    public Unit invoke() {
                        AlertManager manager = alertManager;
                        // The dialog is built on the alert manager's context rather than on this
                        // activity.
                        TextView textView = new TextView(manager.context);
                        // Padding is 10 dp left and right and 8 dp top and bottom, converted to
                        // pixels for the current screen density.
                        textView.setPadding(DpUtils.dpToPx(10, manager.context), DpUtils.dpToPx(8, manager.context),
                                DpUtils.dpToPx(10, manager.context), DpUtils.dpToPx(8, manager.context));
                        textView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                        // LinkMovementMethod makes the links in the HTML string respond to taps.
                        textView.setMovementMethod(LinkMovementMethod.getInstance());
                        textView.setText(Html.fromHtml(manager.context.getString(R.string.libraries)));
                        textView.setBackgroundColor(Color.WHITE);
                        textView.setClickable(true);
                        textView.setLinksClickable(true);
                        AlertDialog.Builder builder = new AlertDialog.Builder(manager.context);
                        builder.setView(textView);
                        AlertDialog dialog = builder.show();
                        Window window = dialog.getWindow();
                        // The transparent window background leaves only the white text view
                        // visible.
                        window.setBackgroundDrawableResource(android.R.color.transparent);
                        return Unit.INSTANCE;
                    }})});
    }


    // Opens the drawer on the start side.
    public final void abrirMenuDesplegable(View v) {
        DrawerLayout drawerLayout = (DrawerLayout) getCachedView(R.id.drawer_layout);
        drawerLayout.openDrawer(Gravity.START, true);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open speed dial, and it runs the default back behaviour only when
        // the speed dial is already closed.
        if (((SpeedDialView)getCachedView(R.id.speedDial)).isOpen()) {
            ((SpeedDialView)getCachedView(R.id.speedDial)).close();
        } else {
            super.onBackPressed();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any getCachedView call, since lookups go through
        // findViewById.
        setContentView(R.layout.activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        appData=new AdsSettings(this);
        adsManager = new AdsManager(this);
        // AlertManager takes appData, so appData must be built first.
        alertManager=new AlertManager(this,appData);
        initMediaPlayer();
        // initMediaPlayer has just created rest; called earlier, this line would throw a
        // NullPointerException on a null field.
        rest.getApps().enqueue(new AppsCallback(this));

        ((SpeedDialView) getCachedView(R.id.speedDial)).setMainFabClosedBackgroundColor(getResources().getColor(R.color.butMenu));
        ((SpeedDialView) getCachedView(R.id.speedDial)).setMainFabOpenedBackgroundColor(getResources().getColor(R.color.butMenu));
        // Each item is inserted at the current item count, so it is appended and the menu order
        // follows menuItems.
        for (DpUtils.ActionEntry item : menuItems) {
            SpeedDialActionItem.Builder actionItem =new SpeedDialActionItem.Builder(item.fabId,item.iconRes);

            actionItem.setFabSize(FloatingActionButton.SIZE_NORMAL);
            actionItem.setLabel(item.label);
            actionItem.setLabelColor(Color.BLACK);
            actionItem.setFabBackgroundColor(getResources().getColor(R.color.butMenuInside));
            actionItem.setLabelBackgroundColor(Color.WHITE);
            ((SpeedDialView) getCachedView(R.id.speedDial)).addActionItem(actionItem.create(), ((SpeedDialView) getCachedView(R.id.speedDial)).getActionItems().size(),true);
        }
        ((SpeedDialView) getCachedView(R.id.speedDial)).setOnActionSelectedListener(new SpeedDialListener(this));


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing frees the native player; setting the field to null makes later calls skip it.
        if(mediaPlayer!=null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer=null;
        }
        // The loader's delayed steps would otherwise still run on the gone window.
        if(alertManager.getJob()!=null){
            alertManager.getJob().cancel(null);
        }
        System.out.println("Me destruyo");
    }

    @Override
    public void onPause() {
        super.onPause();
        // IronSource receives the activity held by adsManager, for both pause and resume.
        IronSource.onPause(adsManager.activity);
    }
    @Override
    public void onResume() {
        super.onResume();
        IronSource.onResume(adsManager.activity);
    }


    public final void playUapo(View v){
        playCount++;
        // Ads are counted only while one is ready; in that case tap 2 shows the ad, tap 3 plays,
        // and from tap 4 onward each tap has a one in eight chance of an ad.
        if (IronSource.isInterstitialReady()) {
            if(playCount==2){
                stopMediaPlayer();
                alertManager.showInterstitialDialog();
                return;
            }
            if(playCount>3){
                // IntRange(1, 8) is inclusive, giving eight values; after shuffling, the last one
                // is 4 with probability 1/8.
                List<Integer> list = CollectionsKt.toMutableList(new IntRange(1, 8));
                Collections.shuffle(list);
                if (list.get(list.size() - 1) == 4) {
                    stopMediaPlayer();
                    alertManager.showInterstitialDialog();
                    return;
                }
            }
        }
        else{
            playCount--;
        }
        if(mediaPlayer!=null){
            // A clip that is still playing is rewound so the new tap restarts it from the
            // beginning.
            if(mediaPlayer.isPlaying()){
                mediaPlayer.seekTo(0);
            }
            mediaPlayer.start();
        }
    }

    @Override
    public void onStart(){
        super.onStart();
    }
    @Override
    public void onStop() {
        super.onStop();
        if(mediaPlayer!=null){
            // Stopping without releasing keeps the object; onRestart builds a new player before
            // taps resume.
            mediaPlayer.stop();
        }
    }

    public final void stopMediaPlayer(){
        if(mediaPlayer!=null){
            mediaPlayer.stop();
        }
    }

    public final void consentTocoOus(View V){
        alertManager.showConsentNotice();
    }


    public final Function0<Unit> getFeatureFunction(){
        return featureFunction;
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Rebuilds the settings, alert manager and player after a stop, matching the order
        // onCreate uses.
        appData=new AdsSettings(this);
        alertManager=new AlertManager(this,appData);
        initMediaPlayer();
    }

    public HashMap cachedViews;

    // Looks a view up by id once and keeps it for later calls.
    public View getCachedView(int resID) {
        if (cachedViews == null) {
            cachedViews = new HashMap<>();
        }
        // Keys are boxed Integer ids; a null from findViewById is stored too, but it reads back as
        // null, so the lookup is retried on the next call.
        View view = (View) cachedViews.get(resID);
        if (view == null) {
            view = findViewById(resID);
            cachedViews.put(resID, view);
        }
        return view;
    }

    public final void initMediaPlayer() {
        try {
            // A new REST client is created on each call, so onRestart also replaces it.
            rest = new Rest();
            try {
                // On the first call mediaPlayer is null, so release throws NullPointerException,
                // which is caught; finally then always creates a fresh player.
                mediaPlayer.release();
            } catch (NullPointerException e){
                mediaPlayer=null;
            }
            finally {
                mediaPlayer=null;
                mediaPlayer= MediaPlayer.create(this, R.raw.effect);
            }
            // MediaPlayer.create returns null on failure, so this call throws and the outer catch
            // ends the method, leaving mediaPlayer null, which the other player methods handle.
            mediaPlayer.getDuration();
        }
        catch (Exception ex){

        }
    }

    public final AlertManager getAlertManager() {
        return this.alertManager;

    }
}
