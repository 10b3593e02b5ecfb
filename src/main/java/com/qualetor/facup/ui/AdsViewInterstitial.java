/*
 * Shows a full-screen interstitial ad at most once per false-to-true change of the stored
 * preference "facup_interistitial". When the flag reads true, the constructor only logs and does
 * nothing else. When it reads false, it inflates its layout, creates the interstitial with the id
 * from resources and starts a load. The listener shows the ad as soon as it loads and then stores
 * true, so later constructions take the logging branch.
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
import com.qualetor.facup.utils.Logger;
import com.qualetor.facup.utils.PrefUtility;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdsViewInterstitial extends LinearLayout {

    private static final String TAG = "AdsViewInterstitial";

    private Context mContext;
    private InterstitialAd mInterstitial;
    private View bbtv_ads_interistitial;
    private Handler mHandler;

    public AdsViewInterstitial(final Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        // A missing key reads as true, so with no stored value the view loads no ad.
        if (PrefUtility.getBoolean("facup_interistitial", true) == true){
            Logger.i(TAG, "FACUP_INTERISTITIAL showed=" + PrefUtility.getBoolean("facup_interistitial", true));
        } else {
            Logger.i(TAG, "FACUP_INTERISTITIAL show=" + PrefUtility.getBoolean("facup_interistitial", true));

            setOrientation(LinearLayout.HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.ads_view_interstitial, this, true);

            // The interstitial is not a child view; it is built with the context and shows itself
            // over the screen.
            mInterstitial = new InterstitialAd(mContext);
            // Insert the Ad Unit ID
            mInterstitial.setAdUnitId(mContext.getString(R.string.ads_interstitial_id));


            mInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The flag is written only after show() is called, so the ad must actually
                    // load before later views stop trying.
                    mInterstitial.show();
                    PrefUtility.put("facup_interistitial", Boolean.valueOf(true));
                }

                @Override
                public void onAdFailedToLoad(int error){

                }

            });
            // Create ad request.
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitial.loadAd(adRequest);
        }
     }
}
