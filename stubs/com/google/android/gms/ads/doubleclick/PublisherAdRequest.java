// Stand-in for Google Mobile Ads (an ad service, not served here): with no ad network, every load fails.
package com.google.android.gms.ads.doubleclick;

public class PublisherAdRequest {
    public static class Builder {
        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
