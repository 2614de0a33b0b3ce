/*
 * Lets the user pick an audio mode (system, music, alarm or all), saves it under "mode" in the
 * default shared preferences, and then opens BoosterActivity. On creation it checks for Do Not
 * Disturb policy access, and opens the system settings screen if that access is missing.
 * onActivityResult checks again when the user returns and sets permisoOn. A tap always saves the
 * mode first; navigation then depends on permisoOn. Back navigation picks its target from the
 * "de_booster" flag.
 */
package com.belmerix.equalizerboost;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.rxdroider.adpps.ADpps;
import com.rxdroider.adpps.ActivityADpps;

public class MenuActivity extends ActivityADpps implements View.OnClickListener {
    private ImageView bt_system, bt_music, bt_alarm, bt_all;
    SharedPreferences prefs;
    /**
     * Starts false and becomes true only once access is confirmed, either because the API level is
     * below M or because policy access is granted; onClick uses it to choose where to go.
     */
    boolean permisoOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_menu);
        setBanner(R.id.hueco_banner);
        prefs=PreferenceManager.getDefaultSharedPreferences(this);
        bt_system=(ImageView)findViewById(R.id.iv_system);
        bt_alarm=(ImageView)findViewById(R.id.iv_alarm);
        bt_music=(ImageView)findViewById(R.id.iv_music);
        bt_all=(ImageView)findViewById(R.id.iv_all);
        bt_system.setOnClickListener(this);
        bt_music.setOnClickListener(this);
        bt_alarm.setOnClickListener(this);
        bt_all.setOnClickListener(this);
        checkPermisoDisturb();
    }
    public void checkPermisoDisturb(){
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Because && short-circuits, isNotificationPolicyAccessGranted is only called on API 23
        // and later, where it exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !notificationManager.isNotificationPolicyAccessGranted()) {
            Intent intent= new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
            // The request code 123 must match the one tested in onActivityResult, or the recheck
            // never runs.
            startActivityForResult(intent, 123);
        }else{
            permisoOn=true;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is ignored; whether access was granted is read again from
        // NotificationManager.
        if (requestCode == 123) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !notificationManager.isNotificationPolicyAccessGranted()) {
                Toast.makeText(getApplicationContext(), "The app needs this permission for its correct operation", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this,MainActivity.class));
            }else{
                permisoOn=true;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_system:
                // For example, tapping iv_music stores "music". commit finishes before goBooster,
                // so BoosterActivity sees the new mode.
                prefs.edit().putString("mode","system").commit();
                break;
            case R.id.iv_music:
                prefs.edit().putString("mode","music").commit();
                break;
            case R.id.iv_alarm:
                prefs.edit().putString("mode","alarm").commit();
                break;
            case R.id.iv_all:
                prefs.edit().putString("mode","all").commit();
                break;
            // An unknown view id leaves the stored mode unchanged but still reaches the navigation
            // step below.
            default:
                break;
        }
        if (permisoOn) {
            goBooster();
        } else {
            Toast.makeText(getApplicationContext(), "The app needs this permission for its correct operation", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, MainActivity.class));
        }
    }
    private void goBooster() {
        // Resets the flag that onBackPressed reads, then finishes this menu so it is not left on
        // the back stack.
        prefs.edit().putBoolean("de_booster",false).commit();
        startActivity(new Intent(this,BoosterActivity.class));
		finish();
    }
    @Override
    public void onBackPressed() {
        // super is not called, so the default back behaviour is replaced. The flag defaults to
        // false when absent: true goes to BoosterActivity, false goes to InfoActivity.
        if (prefs.getBoolean("de_booster",false)){
            ADpps.onBackActivity(this,BoosterActivity.class,null);
        }else{
            ADpps.onBackActivity(this,InfoActivity.class,null);
        }
    }
}
