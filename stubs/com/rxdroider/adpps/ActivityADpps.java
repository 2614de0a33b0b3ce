// Stand-in for the ad library com.rxdroider.adpps, which no registry serves: no network, no ads.
package com.rxdroider.adpps;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rxdroider.adpps.settings.models.IAdMob;

/**
 * A plain Activity whose banner slot shows a placeholder with the app's AdMob banner key.
 */
public class ActivityADpps extends Activity {

    public void setBanner(int id) {
        ViewGroup hueco = (ViewGroup) findViewById(id);
        TextView banner = new TextView(this);
        banner.setText("AD " + claves().bannerKey());
        banner.setTextColor(Color.BLACK);
        banner.setBackgroundColor(Color.LTGRAY);
        banner.setGravity(Gravity.CENTER);
        hueco.addView(banner, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** The app's settings for the library, taken by their name in the app's package. */
    IAdMob claves() {
        try {
            return (IAdMob) Class.forName(getPackageName() + ".Claves").newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("No Claves in " + getPackageName(), e);
        }
    }
}
