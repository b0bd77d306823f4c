/* Stand-in for the IronSource ads SDK's banner size: only the size the app asks for. */
package com.ironsource.mediationsdk;

public final class ISBannerSize {
    /**
     * Always 50 dp here; the SDK's SMART size adapts to the screen.
     */
    public static final ISBannerSize SMART = new ISBannerSize(50);

    public final int heightDp;

    private ISBannerSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
