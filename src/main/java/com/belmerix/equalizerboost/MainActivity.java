/*
 * Shows a fullscreen start screen with a banner slot and a single start image. Tapping the image
 * clears the "de_booster" flag in the default shared preferences, opens InfoActivity with no
 * transition animation, and finishes this activity so it is removed from the back stack.
 */
package com.belmerix.equalizerboost;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.rxdroider.adpps.MainADpps;

public class MainActivity extends MainADpps {
    private ImageView bt_start;
    SharedPreferences prefs;
    private static int ON_DO_NOT_DISTURB_CALLBACK_CODE=1258;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, because window features
        // cannot change once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        setBanner(R.id.hueco_banner);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        bt_start=(ImageView)findViewById(R.id.iv_start);
        bt_start.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // commit writes synchronously, so the cleared flag is already stored when the next
                // screen reads it.
                prefs.edit().putBoolean("de_booster",false).commit();
                startActivity(new Intent(MainActivity.this,InfoActivity.class));
                overridePendingTransition(0, 0); //0 for no animation
				finish();
            }
        });
    }

}
