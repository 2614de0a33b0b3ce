/*
 * Drives the device's audio stream volumes from an on-screen round knob, and runs a timed "boost"
 * animation that ramps the volume up to the maximum. The knob callbacks mute or unmute three
 * streams. They scale the knob value onto volume steps for the streams that the saved "mode"
 * preference selects, and they pick one of 41 light frames. The boost button starts a worker
 * thread that steps those frames every 50 ms and posts volume, image and vibration updates to the
 * UI thread. It then sets every selected stream to its maximum and returns to the menu. A looping
 * tone plays while the screen is resumed. The preferences "pulso_onBack" and "de_booster" carry
 * navigation state to the other screens.
 */
package com.belmerix.equalizerboost;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rxdroider.adpps.ADpps;
import com.rxdroider.adpps.ActivityADpps;
import com.belmerix.equalizerboost.Utils.RoundKnobButton;
import com.belmerix.equalizerboost.Utils.RoundKnobButton.RoundKnobButtonListener;
import com.belmerix.equalizerboost.Utils.Singleton;

public class BoosterActivity extends ActivityADpps {
    // Tiempo de carga boost
    private static final int SPLASH_TIME = 3000;
    FrameLayout lin_bt;
    LinearLayout capa_warning, capa_boost_done;

    AudioManager mAudioManager;

    // Elementos graficos
    ImageView bt_cab, bt_central, efecto_luces, bt_info, bt_menu, bt_boost, bt_ok_warning,
            aro;
    TextView tv_porcentage;
    RoundKnobButton rb;

    LinearLayout aviso_boost, aviso_warning;
    boolean sonando;
    Vibrator vib;
    /**
     * mute follows the knob's off state; aviso_50 keeps the 50 % warning to a single showing per
     * instance; animando_booster blocks the back key and a second boost press while the worker
     * thread runs.
     */
    boolean mute, aviso_50, boosterOn, bt_vol_bloq, animando_booster,
            comienzo;

    SharedPreferences prefs;

    Singleton m_Inst;
    /**
     * Read once by setMode, with "all" as the default, and then used as the switch key in setVol
     * and setVolMax.
     */
    String mode;

    MediaPlayer player;
    /**
     * Set by reproduce_sonido and cleared by stopPlaying, so that onResume does not start a second
     * player.
     */
    boolean reproduciendo;

    int percen;

    /**
     * Not read or written after this initial zero.
     */
    private int volumen_actual = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_booster);
        setBanner(R.id.hueco_banner);
        aviso_50 = false;
        bt_vol_bloq = false;
        animando_booster = false;


        comienzo = false;

        capa_warning = (LinearLayout) findViewById(R.id.capa_warning);
        capa_boost_done = (LinearLayout) findViewById(R.id.capa_boost_done);
        bt_cab = (ImageView) findViewById(R.id.iv_cab);
        bt_central = (ImageView) findViewById(R.id.iv_bt_central);

        lin_bt = (FrameLayout) findViewById(R.id.linear_bt);
        efecto_luces = (ImageView) findViewById(R.id.iv_efecto_luces);
        tv_porcentage = (TextView) findViewById(R.id.tv_por);
        tv_porcentage.setText("1%");

        aro = (ImageView) findViewById(R.id.iv_bt_central_esfera);
        aviso_boost = (LinearLayout) findViewById(R.id.capa_boost_done);
        aviso_warning = (LinearLayout) findViewById(R.id.capa_warning);

        bt_ok_warning = (ImageView) findViewById(R.id.iv_ok_warning);

        capa_warning.setVisibility(View.GONE);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Clears any earlier back press, so the check at the end of crearEf_Booster only reacts to
        // this visit.
        prefs.edit().putBoolean("pulso_onBack", false).commit();

        bt_info = (ImageView) findViewById(R.id.iv_info);
        bt_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tells InfoActivity to come back to this screen rather than to the menu.
                prefs.edit().putBoolean("de_booster", true).commit();
                Intent intent = new Intent(BoosterActivity.this, InfoActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        bt_menu = (ImageView) findViewById(R.id.iv_menu);
        bt_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                prefs.edit().putBoolean("de_booster", true).commit();
                Intent intent = new Intent(BoosterActivity.this, MenuActivity.class);
                startActivity(intent);
                finish();
            }
        });

        bt_boost = (ImageView) findViewById(R.id.iv_boost);
        bt_boost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!animando_booster) {
                    // Detaches the knob so that turning it during the animation cannot change the
                    // volume; the listener is not attached again, because the screen is left when
                    // the boost ends.
                    if (rb != null)
                        rb.SetListener(null);
                    mute = false;
                    setSoundOn();
                    animando_booster = true;
                    bt_boost.setImageResource(R.mipmap.bt_boost_on);

                    tv_porcentage.setTextColor(getResources().getColor(
                            R.color.colorBoost));
                    tv_porcentage.setTypeface(null, Typeface.BOLD);

                    tv_porcentage.setText("BOOST");
                    runThread();
                } else {
                    Toast.makeText(getApplicationContext(), "Applying boost effect",
                            Toast.LENGTH_SHORT).show();
                }

            }
        });

        bt_ok_warning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capa_warning.setVisibility(View.GONE);

            }
        });

        // setMode needs prefs and bt_cab, so it runs after both are assigned; it must also run
        // before any setVol call reads mode.
        setMode();

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        m_Inst = Singleton.getInstance();
        m_Inst.InitGUIFrame(this);

        try {

            // The knob is half the screen width plus 50 px on each side; a 1080 px wide screen
            // gives 590.
            rb = new RoundKnobButton(this, R.mipmap.bt_on, R.mipmap.bt_on,
                    R.mipmap.bt_off, (anchopantalla() / 2) + 50, (anchopantalla() / 2) + 50);

            lin_bt.addView(rb);
            rb.setRotorPercentage(0);
            // Starts the knob field and three streams at step 1. The rest of the class shows the
            // knob field plus one, so this reads as 2 % on the first turn.
            InitVol();

            rb.SetListener(new RoundKnobButtonListener() {

                @Override
                public void onRotate(final int rotorPercentage) {
                    // Posts the update through the text view's queue, so the volume, label and
                    // image changes all run on the UI thread.
                    tv_porcentage.post(new Runnable() {

                        @Override
                        public void run() {
                            if (!mute) {// Estamos en sonido
                                try {
                                    setSoundOn();
                                    setVol();
                                } catch (Exception e) {
                                }
                                // The label shows the knob field plus one, the same value that
                                // setVol and actualizaEf scale.
                                tv_porcentage
                                        .setText(String.valueOf(rb.percentageChanging + 1) + " %");

                            } else {
                                tv_porcentage
                                        .setText("0 %");
                                setMute();

                            }
                            try {
                                actualizaEf(rb.percentageChanging + 1);

                                // Three neighbouring values are accepted, so a quick turn that
                                // skips 50 still shows the warning; aviso_50 then keeps it from
                                // showing again.
                                if (rb.percentageChanging == 50
                                        || rb.percentageChanging == 51
                                        || rb.percentageChanging == 52) {
                                    if (!aviso_50) {
                                        capa_warning.setVisibility(View.VISIBLE);
                                        aviso_50 = true;
                                    }

                                }
                            } catch (Exception e) {
                            }

                        }
                    });
                }

                @Override
                public void onStateChange(boolean newState) {

                    // Off mutes the streams and hides the light ring. On unmutes them, reapplies
                    // the current knob volume and restores the normal white label after a boost
                    // styled it.
                    if (!newState) {
                        mute = true;
                        setMute();
                        efecto_luces.setVisibility(View.GONE);
                        rb.setRotorPercentage(rb.percentageChanging + 1);
                        tv_porcentage.setText("0 %");

                    } else {
                        comienzo = true;
                        mute = false;
                        setSoundOn();
                        setVol();
                        efecto_luces.setVisibility(View.VISIBLE);

                        rb.setRotorPercentage(rb.percentageChanging + 1);

                        tv_porcentage.setTextColor(Color.WHITE);
                        tv_porcentage.setTypeface(null, Typeface.NORMAL);

                        tv_porcentage
                                .setText(String.valueOf(rb.percentageChanging + 1) + " %");

                    }
                }

            });
        } catch (Exception e) {
        }
    }

    /**
     * Starts the looping tone from res/raw; the MediaPlayer created first is released and replaced
     * at once by the result of create.
     */
    private void reproduce_sonido() {
        reproduciendo = true;
        player = new MediaPlayer();
        try {
            player.release();
            // Looks up the raw resource "tono" by name at run time rather than through a generated
            // R constant.
            player = MediaPlayer.create(
                    BoosterActivity.this,
                    getResources().getIdentifier("tono", "raw",
                            getPackageName()));
            player.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
        player.start();
        try {
            // If looping can't be set, a completion listener restarts playback by releasing the
            // player and calling this method again.
            player.setLooping(true);
        } catch (Exception e) {
            player.setOnCompletionListener(new OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                    stopPlaying();
                    reproduce_sonido();

                }
            });
        }
    }

    /**
     * Nulling the player makes release happen at most once, and clearing the flag lets onResume
     * start a fresh tone.
     */
    private void stopPlaying() {
        try {
            if (player != null) {
                player.release();
                player = null;
            }
        } catch (Exception e) {
        }
        reproduciendo = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopPlaying();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume after onCreate always starts the tone; a resume after onPause restarts
        // it, because onPause cleared the flag.
        if (!reproduciendo) {
            reproduce_sonido();
        }
    }

    int num_aro_luz;

    /**
     * Maps a 1..100 value onto light frames 0..40 with integer division; 1 gives 0, 50 gives 20
     * and 100 gives 40. The frame is looked up by the name bt_central_esfera_N.
     */
    private void actualizaEf(int vol) {
        num_aro_luz = (vol * 40) / 100;
        Log.e("mio efec", num_aro_luz + "");
        efecto_luces.setImageResource(getResources().getIdentifier(
                "bt_central_esfera_" + num_aro_luz, "mipmap", getPackageName()));
    }

    private int anchopantalla() {
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        // Returns the default display's width in pixels, which sizes the knob.
        return display.getWidth();
    }

    /**
     * Chooses the header image for the saved mode; any other stored value shows the same image as
     * "all".
     */
    private void setMode() {
        mode = prefs.getString("mode", "all");
        switch (mode) {
            case "system":
                bt_cab.setImageResource(R.mipmap.cab_system);
                break;

            case "music":
                bt_cab.setImageResource(R.mipmap.cab_music);
                break;

            case "alarm":
                bt_cab.setImageResource(R.mipmap.cab_alarm);
                break;

            case "all":
                bt_cab.setImageResource(R.mipmap.cab_all);
                break;

            default:
                bt_cab.setImageResource(R.mipmap.cab_all);
                break;
        }
    }

    /**
     * Scales the knob value plus one onto 0..13 volume steps; a field of 49 gives 50*13/100 = 6,
     * and 99 gives 13. A mode outside the four cases changes no stream. Flags 0 set the volume
     * without showing the system volume UI.
     */
    private void setVol() {
        int val_convertido = ((rb.percentageChanging + 1) * 13) / 100;

        switch (mode) {
            case "system":
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        val_convertido, 0);
                mAudioManager.setStreamVolume(AudioManager.STREAM_SYSTEM,
                        val_convertido, 0);
                mAudioManager.setStreamVolume(AudioManager.STREAM_DTMF,
                        val_convertido, 0);
                break;

            case "music":
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        val_convertido, 0);
                mAudioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION,
                        val_convertido, 0);
                mAudioManager.setStreamVolume(AudioManager.STREAM_RING,
                        val_convertido, 0);
                break;

            case "alarm":
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        val_convertido, 0);
                mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM,
                        val_convertido, 0);
                break;

            case "all":
                mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        val_convertido, 0);
                mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM,
                        val_convertido, 0);
                mAudioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION,
                        val_convertido, 0);
                mAudioManager.setStreamVolume(AudioManager.STREAM_RING,
                        val_convertido, 0);
                mAudioManager.setStreamVolume(AudioManager.STREAM_SYSTEM,
                        val_convertido, 0);
                mAudioManager.setStreamVolume(AudioManager.STREAM_DTMF,
                        val_convertido, 0);
                break;
        }

    }

    /**
     * Scales a light frame, 0 to 40, onto 0 to 13 stream steps; for example, 20 gives 6 and 40
     * gives 13.
     */
    private void setVolBoosterEf(int val) {
        int val_convertido = (val * 13) / 40;
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                val_convertido, 0);
        mAudioManager.setStreamVolume(AudioManager.STREAM_SYSTEM,
                val_convertido, 0);
        mAudioManager.setStreamVolume(AudioManager.STREAM_DTMF,
                val_convertido, 0);
        mAudioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION,
                val_convertido, 0);
        mAudioManager.setStreamVolume(AudioManager.STREAM_RING,
                val_convertido, 0);
    }

    /**
     * Exceptions are swallowed, so a failure here leaves the knob and the streams at whatever
     * state they had reached.
     */
    private void InitVol() {

        try {
            setSoundOn();
            rb.percentageChanging = 1;

            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
            mAudioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, 1, 0);
            mAudioManager.setStreamVolume(AudioManager.STREAM_DTMF, 1, 0);
        } catch (Exception e) {
        }
    }

    /**
     * Uses the music stream's maximum for every stream. The three lines before the switch run for
     * any mode, and the switch then adds the streams of the current mode.
     */
    private void setVolMax() {
        AudioManager mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int vol_max = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mgr.setStreamVolume(AudioManager.STREAM_MUSIC, vol_max, 0);
        mgr.setStreamVolume(AudioManager.STREAM_SYSTEM, vol_max, 0);
        mgr.setStreamVolume(AudioManager.STREAM_DTMF, vol_max, 0);
        Log.e("mio paso por vol max", "");

        switch (mode) {
            case "system":
                mgr.setStreamVolume(AudioManager.STREAM_MUSIC, vol_max, 0);
                mgr.setStreamVolume(AudioManager.STREAM_SYSTEM, vol_max, 0);
                mgr.setStreamVolume(AudioManager.STREAM_DTMF, vol_max, 0);
                break;

            case "music":
                mgr.setStreamVolume(AudioManager.STREAM_MUSIC, vol_max, 0);
                mgr.setStreamVolume(AudioManager.STREAM_NOTIFICATION, vol_max, 0);
                mgr.setStreamVolume(AudioManager.STREAM_RING, vol_max, 0);
                break;

            case "alarm":
                mgr.setStreamVolume(AudioManager.STREAM_MUSIC, vol_max, 0);
                mgr.setStreamVolume(AudioManager.STREAM_ALARM, vol_max, 0);
                break;

            case "all":
                mgr.setStreamVolume(AudioManager.STREAM_MUSIC, vol_max, 0);
                mgr.setStreamVolume(AudioManager.STREAM_ALARM, vol_max, 0);
                mgr.setStreamVolume(AudioManager.STREAM_NOTIFICATION, vol_max, 0);
                mgr.setStreamVolume(AudioManager.STREAM_RING, vol_max, 0);
                mgr.setStreamVolume(AudioManager.STREAM_SYSTEM, vol_max, 0);
                mgr.setStreamVolume(AudioManager.STREAM_DTMF, vol_max, 0);
                break;
        }

    }

    // Poner mute
    private void setMute() {
        // Only the system, music and DTMF streams are muted; setSoundOn unmutes the same three.
        mAudioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
        mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
        mAudioManager.setStreamMute(AudioManager.STREAM_DTMF, true);
    }

    private void setSoundOn() {
        mAudioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
        mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
        mAudioManager.setStreamMute(AudioManager.STREAM_DTMF, false);
    }

    public void vibracion(int tiempo) {
        // The duration is in milliseconds; the boost uses 20 ms per frame and 1500 ms at the end.
        vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(tiempo);
    }

    @Override
    public void onBackPressed() {

        // While the boost runs, back only shows a toast. Otherwise it records the back press for
        // crearEf_Booster, stops the tone, and tells InfoActivity to return to the menu.
        if (!animando_booster) {
            prefs.edit().putBoolean("pulso_onBack", true).commit();
            stopPlaying();

            prefs.edit().putBoolean("de_booster", false).commit();
            ADpps.onBackActivity(BoosterActivity.this, MenuActivity.class, null);
        } else {
            Toast.makeText(getApplicationContext(), "Applying boost effect",
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Runs on a worker thread so that the 50 ms sleeps don't block the UI. The start frame is
     * (knob+1)*40/100, so a knob field of 24 gives vol_ac 25 and frame 10. Frames 10..40 are 31
     * steps, about 1.55 s. Each frame sets the volume to frame*13/40 steps, so it reaches 13 at
     * frame 40.
     */
    private void runThread() {
        Thread hilo_efec_sonido = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    vol_ac = rb.percentageChanging + 1;
                    Log.e("mio viernes", vol_ac + "");
                    Log.e("mio", "paso a hilo booster");
                    img = (vol_ac * 40) / 100;
                    for (int i = img; i <= 40; ++i) {
                        Thread.sleep(50);
                        // The runnable runs later on the UI thread, so the loop index is copied
                        // into a final local that it can capture.
                        final int frame = i;

                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    setVolBoosterEf(frame);
                                    efecto_luces.setImageResource(getResources()
                                            .getIdentifier(
                                                    "bt_central_esfera_" + frame, "mipmap",
                                                    getPackageName()));
                                    Log.e("mio viernes bucle", "paso volumen - " + vol_ac);
                                    Log.e("mio viernes bucle", "paso img - " + img);
                                    // These counters are only read by the log lines above; the
                                    // volume and image use frame.
                                    ++vol_ac;
                                    ++img;
                                    vibracion(20);

                                } catch (Exception e) {
                                }

                            }
                        });

                    }
                    Log.e("mio", "paso a llamar efec booster");
                    // Still on the worker thread, so the sleeps inside crearEf_Booster do not
                    // block the UI.
                    crearEf_Booster();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        hilo_efec_sonido.start();
    }

    /**
     * After the frame loop ends, this waits 1500 ms and vibrates for 1500 ms. It then shows the
     * boost ring and the done layer, and sets the maximum volume on the UI thread. After another
     * 4500 ms it clears animando_booster and goes to the menu, but only if no back press has been
     * recorded.
     */
    private void crearEf_Booster() throws InterruptedException {
        Thread.sleep(SPLASH_TIME / 2);

        vibracion(SPLASH_TIME / 2);
        Log.e("mio", "paso por subir vol 1");
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                aro.setImageResource(R.mipmap.bt_central_esfera_0_boost);
                aviso_boost.setVisibility(View.VISIBLE);

                setVolMax();

            }
        });
        Thread.sleep(4500);
        Log.e("mio", "paso por subir vol 2");

        if (!prefs.getBoolean("pulso_onBack", false)) {
            animando_booster = false;
            ADpps.onBackActivity(BoosterActivity.this, MenuActivity.class, null);
        }
    }

    /**
     * Shared by the worker thread and its posted UI runnables; they are set at the start of
     * runThread and then only incremented for logging.
     */
    int vol_ac, img;
}
