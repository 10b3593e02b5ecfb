/*
 * Builds a horizontal, vertically centred banner strip from XML: the constructor inflates its
 * layout into itself, finds the nested ad view, asks for a smart-banner size and starts a load at
 * once. A listener then hides the ad view if the load fails, so the slot collapses instead of
 * showing an empty area.
 */
package com.qualetor.facup.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.qualetor.facup.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class AdsView extends LinearLayout {

    private static final String AD_UNIT_SMART_BANNER = "/NETWORK_CODE/facup_smart_banner";
    private static final String AD_UNIT_INTERSTITIAL = "/NETWORK_CODE/facup_interstitial";

    private static final String TAG = "AdsView";

    private Context mContext;
    private PublisherAdView mAdView;
    private View bbtv_ads;
    private Handler mHandler;

    public AdsView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this with true attaches the inflated views as children, which the findViewById
        // calls below depend on.
        inflater.inflate(R.layout.ads_view, this, true);

        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();


        bbtv_ads = findViewById(R.id.bbtv_ads);
        // The ad view is looked up inside bbtv_ads, so the layout must nest adView there; a
        // missing id gives null and the next call throws.
        mAdView = (PublisherAdView) bbtv_ads.findViewById(R.id.adView);
        mAdView.setAdSizes(AdSize.SMART_BANNER);
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int error) {
                super.onAdFailedToLoad(error);
                // GONE rather than INVISIBLE, so the failed banner takes no space in the layout.
                mAdView.setVisibility(View.GONE);
            }
        });
    }
}
