// Stand-in for the ad library com.rxdroider.adpps, which no registry serves: no network, no ads.
package com.rxdroider.adpps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ADpps {

    /** Starts destino (with the extras, when given) and closes the activity, on its UI thread. */
    public static void onBackActivity(final Activity activity, final Class<?> destino, final Bundle extras) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(activity, destino);
                if (extras != null)
                    intent.putExtras(extras);
                activity.startActivity(intent);
                activity.finish();
            }
        });
    }
}
