/* Stand-in for the IronSource ads SDK's banner view: a plain grey strip that says where ads go. */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.ironsource.mediationsdk.sdk.BannerListener;

/**
 * A fixed grey TextView here; the SDK's layout is a container that holds the loaded ad's view.
 */
public class IronSourceBannerLayout extends TextView {
    private BannerListener bannerListener;

    public IronSourceBannerLayout(Activity activity, ISBannerSize size) {
        super(activity);
        setText("AD BANNER");
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.DKGRAY);
        setHeight((int) (size.heightDp * activity.getResources().getDisplayMetrics().density));
    }

    public BannerListener getBannerListener() {
        return bannerListener;
    }

    public void setBannerListener(BannerListener listener) {
        bannerListener = listener;
    }
}
