// Stand-in for the ad SDK's banner view: no ad network is reached; it shows a plain banner
// with its unit id once an ad is requested.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest) {
        setText("Ad " + adUnitId);
        // An unset size throws NullPointerException here; the SDK throws IllegalStateException
        // instead.
        setHeight((int) (adSize.height * getResources().getDisplayMetrics().density));
    }
}
