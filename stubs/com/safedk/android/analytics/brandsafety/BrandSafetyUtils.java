// Stand-in for the ad-monitoring service's brand-safety click check: it only logs the click.
package com.safedk.android.analytics.brandsafety;

import android.content.Intent;
import android.util.Log;

public final class BrandSafetyUtils {
    public static void detectAdClick(Intent intent, String sdkPackageName) {
        Log.d("SafeDK", "Ad click by " + sdkPackageName + ": " + intent);
    }
}
