/*
 * Shows the info screen and sends the user back to where they came from. onCreate reads the
 * "de_booster" preference once. The OK button then opens BoosterActivity when it is set; otherwise
 * it clears the flag and opens MenuActivity. The back key goes to BoosterActivity or MainActivity
 * through the ad library's back navigation.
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

import com.rxdroider.adpps.ADpps;
import com.rxdroider.adpps.ActivityADpps;

public class InfoActivity extends ActivityADpps {

	ImageView bt_ok;
	SharedPreferences prefs;
	boolean de_boos;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_info);
		super.setBanner(R.id.hueco_banner);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// This is read only here, so a change made to the preference while this screen is open
		// does not affect where it navigates.
		de_boos = prefs.getBoolean("de_booster", false);

		bt_ok = (ImageView) findViewById(R.id.iv_ok);
		bt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

                if(de_boos){
                    Intent intent = new Intent(InfoActivity.this, BoosterActivity.class);
				    startActivity(intent);
				    overridePendingTransition(0, 0);
				    finish();
                }else{
                    prefs.edit().putBoolean("de_booster", false).commit();
                    Intent intent = new Intent(InfoActivity.this, MenuActivity.class);
				    startActivity(intent);
				    overridePendingTransition(0, 0);
				    finish();
                }

			}
		});

	}

	@Override
	public void onBackPressed() {
		// Back returns to MainActivity, while the OK button goes to MenuActivity, when the user
		// did not come from the booster.
		if(de_boos){
			ADpps.onBackActivity(InfoActivity.this, BoosterActivity.class, null);
		}else{
			ADpps.onBackActivity(InfoActivity.this, MainActivity.class, null);
		}
	}
}
