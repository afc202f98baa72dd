// Stand-in for Google Mobile Ads' LoadAdError: the error of a load with no ad network.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    @Override
    public String toString() {
        // A fixed text, while the real LoadAdError's text gives its code, message and domain.
        return "Network error: no ad network here";
    }
}
