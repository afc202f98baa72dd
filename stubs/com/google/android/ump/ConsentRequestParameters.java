// Stand-in for the UMP consent SDK's ConsentRequestParameters; only what MainActivity calls.
package com.google.android.ump;

public class ConsentRequestParameters {
    public static class Builder {
        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
