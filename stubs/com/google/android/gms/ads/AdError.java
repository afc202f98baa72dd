// Stand-in for Google Mobile Ads' AdError: an ad that failed to load or show.
package com.google.android.gms.ads;

/**
 * Unlike the real AdError, this one has no code, message or domain.
 */
public class AdError {
}
