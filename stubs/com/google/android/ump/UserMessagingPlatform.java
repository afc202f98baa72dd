// Stand-in for the UMP consent SDK: the consent info updates at once and no consent form is required.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform {
    public static ConsentInformation getConsentInformation(Context context) {
        // Success runs inside the call and activity and params are ignored, while the real SDK
        // answers asynchronously.
        return (activity, params, onSuccess, onFailure) -> onSuccess.onConsentInfoUpdateSuccess();
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
