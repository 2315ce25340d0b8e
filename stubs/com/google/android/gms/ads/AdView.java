/*
 * Stand-in for the ad service, which is not rebuilt here: with no network, a load succeeds at once
 * with a blank ad, which is reported to the listener on the main thread as a real load reports back.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View
{
    private AdListener mAdListener;

    public AdView(Context context, AttributeSet attrs)
    {
	super(context, attrs);
    }

    public void setAdListener(AdListener adListener)
    {
	mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest)
    {
	new Handler(Looper.getMainLooper()).post(() ->
	{
	    if(mAdListener != null)
		mAdListener.onAdLoaded();
	});
    }
}
