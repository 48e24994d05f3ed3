// Stand-in for the mobile ads SDK (not served by any registry here): it serves no ads.
package com.google.android.gms.ads;

public class AdRequest {
    /** The error code a load ends with: no ad to fill the request. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
