// Stand-in for the UMP consent SDK's FormError; only what MainActivity calls.
package com.google.android.ump;

public abstract class FormError {
    public abstract String getMessage();
}
