// Stand-in for the ad service's MobileAds: no ad network is reached here; initialising does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
    }
}
