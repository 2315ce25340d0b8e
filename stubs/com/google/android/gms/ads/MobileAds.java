/*
 * Stand-in for the ad service, which is not rebuilt here: setup needs no network and does nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds
{
    public static void initialize(Context context, String applicationCode)
    {
    }
}
