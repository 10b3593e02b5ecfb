// Stand-in for Google IMA (an ad service, not served here): the calls the player makes, with no ad network.
package com.google.ads.interactivemedia.v3.api;

public class AdsRequest {
    public void setAdTagUrl(String adTagUrl) {
    }

    public void setAdDisplayContainer(AdDisplayContainer adDisplayContainer) {
    }
}
