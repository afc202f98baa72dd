// Stand-in for Google Mobile Ads' AdSize: no ad network here; only what MainActivity calls.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    /**
     * Ignores context and width, while the real method computes a banner size for that width.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize();
    }
}
