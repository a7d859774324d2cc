// Stand-in for Google Mobile Ads (not served here): an ad request, with only the members the app calls.
package com.google.android.gms.ads;

public final class AdRequest {

    /** The ad server answered that it has no ad to show. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
