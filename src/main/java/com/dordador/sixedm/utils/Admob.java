/*
 * Keeps one shared interstitial ad. initAdmob starts the ads SDK, creates the ad and begins
 * loading it; showAds then shows it if it is ready, or else asks for another load. showAds uses
 * the ad that initAdmob stores, so initAdmob must be called first.
 */
package com.dordador.sixedm.utils;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.ncs.edm.music.R;

public class Admob {
    private static InterstitialAd mInterstitialAd;

    public static void initAdmob(Context context){
        MobileAds.initialize(context,context.getString(R.string.admob_app_id));
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId(context.getString(R.string.admob_interstitial));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // After each close, the listener requests a fresh ad, so the ad just shown is replaced
        // before the next showAds call.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){
                // Preload the next interstitial.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }
    public static void showAds(){
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
        else{
            // A load already in progress is left alone; a new request is sent only when nothing is
            // loading.
            if(mInterstitialAd.isLoading()){
                Log.d("TAG_ADS","The interstitial is loading");
            }
            else{
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                Log.d("TAG_ADS","Reload ads");

            }
        }
    }
}
