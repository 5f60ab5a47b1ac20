// Stand-in for the ad library's AdShowInit (com.adzz.show), which can't be had. No ad network is
// set up: no ad is ever shown.
package com.adzz.show;

import android.app.Application;
import android.util.Log;

public class AdShowInit {

    public static void initAd(Application application) {
        Log.i("AdShowInit", "no ad network: ads are never shown");
    }
}
