/*
 * Drives the app's four screens under Robolectric and checks what each one does. The checks cover
 * which screen starts next, what is written to the default shared preferences, which stream
 * volumes and mute states land in the shadow AudioManager, and which images and texts are shown.
 * The mode string and the de_booster flag in preferences carry state between screens, so tests set
 * them before building a screen. Knob gestures are sent as real touch events to the first child of
 * linear_bt, and the boost tests idle the main looper until the screen finishes.
 */
package com.belmerix.equalizerboost;

import static android.media.AudioManager.STREAM_ALARM;
import static android.media.AudioManager.STREAM_DTMF;
import static android.media.AudioManager.STREAM_MUSIC;
import static android.media.AudioManager.STREAM_NOTIFICATION;
import static android.media.AudioManager.STREAM_RING;
import static android.media.AudioManager.STREAM_SYSTEM;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmerix.equalizerboost.Utils.RoundKnobButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class EqualizerBoostTest {
    /**
     * These are the streams the boost and mode tests check; mode all is expected to raise each of
     * them.
     */
    private static final int[] STREAMS = {STREAM_MUSIC, STREAM_SYSTEM, STREAM_DTMF, STREAM_ALARM,
            STREAM_NOTIFICATION, STREAM_RING};

    private Application app;
    private SharedPreferences prefs;
    private AudioManager audio;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Do Not Disturb access is granted by default; tests of the refusal path revoke it first.
        accesoDnd(true);
        // Registers the tone resource's URI with a 500 ms duration and no preparation delay, so a
        // shadow player set to it can prepare and play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + app.getPackageName() + "/" + R.raw.tono), new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    // Launch
    @Test
    public void launcherOpensFullScreenMainAndStartGoesToInfo() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // Set to true first, so the check after the click shows that the start button clears it.
        prefs.edit().putBoolean("de_booster", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        main.findViewById(R.id.iv_start).performClick();
        assertFalse(prefs.getBoolean("de_booster", true));
        assertSiguiente(main, InfoActivity.class);
        assertTrue(main.isFinishing());
    }

    // Help
    @Test
    public void helpOkGoesToMenuAndBackToMain() {
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        info.findViewById(R.id.iv_ok).performClick();
        assertSiguiente(info, MenuActivity.class);
        assertTrue(info.isFinishing());

        info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        // With de_booster unset, back leads to MainActivity; idle runs whatever the back press
        // posted before the started intent is read.
        info.onBackPressed();
        idle();
        assertSiguiente(info, MainActivity.class);
        assertTrue(info.isFinishing());
    }

    @Test
    public void helpFromBoosterGoesBackToBooster() {
        prefs.edit().putBoolean("de_booster", true).commit();
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        info.onBackPressed();
        idle();
        assertSiguiente(info, BoosterActivity.class);
    }

    // Mode menu
    @Test
    public void menuAsksForDoNotDisturbAndOpensBoosterWithTheMode() {
        // With access refused, creating the menu asks for it at once through the notification
        // policy settings screen, with request code 123.
        accesoDnd(false);
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        ShadowActivity.IntentForResult pedido =
                shadowOf(menu).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, pedido.intent.getAction());
        assertEquals(123, pedido.requestCode);

        // Access is granted before the result arrives, and the menu is expected to go on even with
        // RESULT_CANCELED, so the grant, not the result code, decides.
        accesoDnd(true);
        shadowOf(menu).receiveResult(pedido.intent, Activity.RESULT_CANCELED, null);
        menu.findViewById(R.id.iv_music).performClick();
        assertEquals("music", prefs.getString("mode", null));
        assertSiguiente(menu, BoosterActivity.class);
        assertTrue(menu.isFinishing());
    }

    @Test
    public void menuWithoutDoNotDisturbShowsToastAndMain() {
        accesoDnd(false);
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        Intent ajustes = shadowOf(menu).getNextStartedActivityForResult().intent;
        // Access is still refused, so even RESULT_OK ends in the toast and a return to
        // MainActivity.
        shadowOf(menu).receiveResult(ajustes, Activity.RESULT_OK, null);
        assertEquals("The app needs this permission for its correct operation", ShadowToast.getTextOfLatestToast());
        assertSiguiente(menu, MainActivity.class);

        ShadowToast.reset();
        // The mode is saved even without access, but the menu then shows the toast, returns to
        // MainActivity and stays open.
        menu.findViewById(R.id.iv_alarm).performClick();
        assertEquals("alarm", prefs.getString("mode", null));
        assertEquals("The app needs this permission for its correct operation", ShadowToast.getTextOfLatestToast());
        assertSiguiente(menu, MainActivity.class);
        assertFalse(menu.isFinishing());
    }

    @Test
    public void menuBackFollowsTheBoosterFlag() {
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.onBackPressed();
        idle();
        assertSiguiente(menu, InfoActivity.class);

        // The same back press now leads to the booster, because the flag is set.
        prefs.edit().putBoolean("de_booster", true).commit();
        menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        menu.onBackPressed();
        idle();
        assertSiguiente(menu, BoosterActivity.class);
        assertTrue(menu.isFinishing());
    }

    // Booster screen
    @Test
    public void boosterShowsModeKnobAndPlaysToneWhileInFront() {
        ActivityController<BoosterActivity> control = controlBooster("alarm");
        BoosterActivity booster = control.get();
        assertEquals(R.mipmap.cab_alarm, imagen(booster, R.id.iv_cab));
        // Before any turn the text reads 1% with no space, while values after a turn read like 36
        // %.
        assertEquals("1%", texto(booster));
        assertTrue(((ViewGroup) booster.findViewById(R.id.linear_bt)).getChildAt(0) instanceof RoundKnobButton);
        assertTrue(booster.player.isPlaying());
        assertTrue(booster.player.isLooping());

        // Pausing is expected to drop the player, and resuming to make a new one that plays.
        control.pause();
        assertEquals(null, booster.player);
        control.resume();
        assertTrue(booster.player.isPlaying());
    }

    @Test
    public void unknownModeShowsTheAllHeader() {
        assertEquals(R.mipmap.cab_all, imagen(booster("otro"), R.id.iv_cab));
    }

    // Knob turn
    @Test
    public void knobTurnSetsStreamsTextAndLights() {
        BoosterActivity booster = booster("alarm");
        gira(booster, -45); // value 35, shown as 36 %
        assertEquals("36 %", texto(booster));
        // Integer division cuts 4.68 to 4.
        assertEquals(4, audio.getStreamVolume(STREAM_MUSIC)); // 36 * 13 / 100
        assertEquals(4, audio.getStreamVolume(STREAM_ALARM));
        assertEquals(R.mipmap.bt_central_esfera_14, imagen(booster, R.id.iv_efecto_luces));
    }

    @Test
    public void eachModeSetsItsOwnStreams() {
        String[] modes = {"system", "music", "alarm", "all", "otro"};
        // Rows line up with modes by index; the unknown mode expects no stream to be raised.
        int[][] esperados = {{STREAM_MUSIC, STREAM_SYSTEM, STREAM_DTMF},
                {STREAM_MUSIC, STREAM_NOTIFICATION, STREAM_RING}, {STREAM_MUSIC, STREAM_ALARM},
                STREAMS, {}};
        for (int m = 0; m < modes.length; m++) {
            BoosterActivity booster = booster(modes[m]);
            // Volumes are zeroed after the booster starts, so a stream left at 0 shows the turn
            // did not touch it, whatever start-up set.
            for (int s : STREAMS)
                audio.setStreamVolume(s, 0, 0);
            gira(booster, -45);
            for (int s : STREAMS)
                assertEquals(modes[m] + " stream " + s, contiene(esperados[m], s) ? 4 : 0, audio.getStreamVolume(s));
        }
    }

    @Test
    public void warningShowsOnceAndOkHidesIt() {
        BoosterActivity booster = booster("all");
        View aviso = booster.findViewById(R.id.capa_warning);
        assertEquals(View.GONE, aviso.getVisibility());
        gira(booster, 3); // value 50
        assertEquals(View.VISIBLE, aviso.getVisibility());
        booster.findViewById(R.id.iv_ok_warning).performClick();
        assertEquals(View.GONE, aviso.getVisibility());
        // This goes back down to round(60 * 99 / 300) = 20 and then up past 50 again; the warning
        // stays hidden, so it shows only once per screen.
        gira(booster, -90);
        gira(booster, 5); // value 51
        assertEquals(View.GONE, aviso.getVisibility());
    }

    // Knob tap
    @Test
    public void knobTapMutesAndSecondTapUnmutes() {
        BoosterActivity booster = booster("system");
        gira(booster, 90); // value 79
        // A tap is a press and a release with no move between them; it mutes the mode's streams
        // and shows 0 %.
        toca(booster);
        assertTrue(audio.isStreamMute(STREAM_MUSIC));
        assertTrue(audio.isStreamMute(STREAM_SYSTEM));
        assertEquals(View.GONE, booster.findViewById(R.id.iv_efecto_luces).getVisibility());
        assertEquals("0 %", texto(booster));

        // The second tap restores the value from before the mute, 79 shown as 80 %, along with its
        // volume.
        toca(booster);
        assertFalse(audio.isStreamMute(STREAM_MUSIC));
        assertEquals(View.VISIBLE, booster.findViewById(R.id.iv_efecto_luces).getVisibility());
        assertEquals("80 %", texto(booster));
        assertEquals(10, audio.getStreamVolume(STREAM_MUSIC)); // 80 * 13 / 100
    }

    // Boost
    @Test
    public void boostRampsToMaximumAndReturnsToMenu() throws InterruptedException {
        BoosterActivity booster = booster("all");
        // Turning boost on replaces the percentage with BOOST, and later knob turns leave that
        // text alone.
        booster.findViewById(R.id.iv_boost).performClick();
        assertEquals(R.mipmap.bt_boost_on, imagen(booster, R.id.iv_boost));
        assertEquals("BOOST", texto(booster));

        gira(booster, 90);
        assertEquals("BOOST", texto(booster));
        // While the ramp runs, a second boost click and a back press both only show the toast, and
        // back does not finish the screen.
        booster.findViewById(R.id.iv_boost).performClick();
        assertEquals("Applying boost effect", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        booster.onBackPressed();
        assertEquals("Applying boost effect", ShadowToast.getTextOfLatestToast());
        assertFalse(booster.isFinishing());

        esperaBoost(booster);
        // When the boost is done, the screen shows the done layer and the boost sphere, sets every
        // stream to its maximum and returns to the menu.
        assertEquals(View.VISIBLE, booster.findViewById(R.id.capa_boost_done).getVisibility());
        assertEquals(R.mipmap.bt_central_esfera_0_boost, imagen(booster, R.id.iv_bt_central_esfera));
        for (int s : STREAMS)
            assertEquals("stream " + s, audio.getStreamMaxVolume(s), audio.getStreamVolume(s));
        assertSiguiente(booster, MenuActivity.class);
        assertTrue(booster.isFinishing());
    }

    @Test
    public void boostRaisesOnlyTheModesOwnStreamsPastTheRamp() throws InterruptedException {
        shadowOf(audio).setStreamMaxVolume(20); // past the ramp's 13 steps, so its end shows
        String[] modes = {"system", "music", "alarm"};
        for (String mode : modes) {
            // Unlike eachModeSetsItsOwnStreams, volumes are zeroed before the booster starts, so
            // the checks cover its start-up and the whole boost.
            for (int s : STREAMS)
                audio.setStreamVolume(s, 0, 0);
            BoosterActivity booster = booster(mode);
            booster.findViewById(R.id.iv_boost).performClick();
            esperaBoost(booster);
            // The system stream reaches the maximum in every mode; ring ends at 13 unless the mode
            // is music, and alarm stays at 0 unless the mode is alarm.
            assertEquals(mode, 20, audio.getStreamVolume(STREAM_SYSTEM));
            assertEquals(mode, mode.equals("music") ? 20 : 13, audio.getStreamVolume(STREAM_RING));
            assertEquals(mode, mode.equals("alarm") ? 20 : 0, audio.getStreamVolume(STREAM_ALARM));
        }
    }

    // From the booster
    @Test
    public void boosterInfoMenuAndBackComeBack() {
        BoosterActivity booster = booster("music");
        booster.findViewById(R.id.iv_info).performClick();
        // The info button sets de_booster, and its intent is used to build InfoActivity, whose OK
        // button then returns to the booster.
        assertTrue(prefs.getBoolean("de_booster", false));
        Intent aInfo = assertSiguiente(booster, InfoActivity.class);
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class, aInfo).setup().get();
        info.findViewById(R.id.iv_ok).performClick();
        assertSiguiente(info, BoosterActivity.class);

        booster = booster("music");
        booster.findViewById(R.id.iv_menu).performClick();
        Intent aMenu = assertSiguiente(booster, MenuActivity.class);
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, aMenu).setup().get();
        menu.onBackPressed();
        idle();
        assertSiguiente(menu, BoosterActivity.class);

        // Back from the booster clears de_booster, drops the player and returns to the menu.
        booster = booster("music");
        booster.onBackPressed();
        idle();
        assertFalse(prefs.getBoolean("de_booster", true));
        assertEquals(null, booster.player);
        assertSiguiente(booster, MenuActivity.class);
        assertTrue(booster.isFinishing());
    }

    // Ads
    @Test
    public void everyScreenShowsTheBannerWithTheAppsKey() {
        // The key comes from the app's Claves, the same class setBanner reaches by name.
        String clave = new Claves().bannerKey();
        Class<?>[] pantallas = {MainActivity.class, InfoActivity.class, MenuActivity.class, BoosterActivity.class};
        for (Class<?> pantalla : pantallas) {
            Activity a = Robolectric.buildActivity(pantalla.asSubclass(Activity.class)).setup().get();
            ViewGroup hueco = (ViewGroup) a.findViewById(R.id.hueco_banner);
            // setBanner adds a TextView reading AD followed by the key as the slot's first child,
            // so the text must contain the key.
            assertTrue(pantalla.getSimpleName(), ((TextView) hueco.getChildAt(0)).getText().toString().contains(clave));
        }
    }

    private ActivityController<BoosterActivity> controlBooster(String mode) {
        // commit() writes synchronously, so the mode is in place before the activity is created.
        prefs.edit().putString("mode", mode).commit();
        ActivityController<BoosterActivity> control = Robolectric.buildActivity(BoosterActivity.class).setup();
        idle();
        return control;
    }

    private BoosterActivity booster(String mode) {
        return controlBooster(mode).get();
    }

    private void accesoDnd(boolean concedido) {
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(concedido);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent assertSiguiente(Activity desde, Class<?> destino) {
        // Takes the next started intent off the shadow's queue, so each call consumes one; if
        // nothing was started, the intent is null and this line throws.
        Intent siguiente = shadowOf(desde).getNextStartedActivity();
        assertEquals(destino.getName(), siguiente.getComponent().getClassName());
        return siguiente;
    }

    private static int imagen(Activity a, int id) {
        // Returns the resource id the shown drawable was created from, so tests can compare it
        // with mipmap ids.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String texto(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_por)).getText().toString();
    }

    private static boolean contiene(int[] streams, int s) {
        for (int x : streams)
            if (x == s)
                return true;
        return false;
    }

    /** Drags a finger round the knob from its lowest end to the angle, clockwise from the top. */
    private static void gira(Activity a, double angulo) {
        View knob = ((ViewGroup) a.findViewById(R.id.linear_bt)).getChildAt(0);
        // The press starts at the lowest end and a single move jumps to the angle, far past the
        // touch slop for any angle away from -150, so the knob takes it as a drag.
        toque(a, knob, MotionEvent.ACTION_DOWN, -150);
        toque(a, knob, MotionEvent.ACTION_MOVE, angulo);
        toque(a, knob, MotionEvent.ACTION_UP, angulo);
        idle();
    }

    private static void toca(Activity a) {
        View knob = ((ViewGroup) a.findViewById(R.id.linear_bt)).getChildAt(0);
        // A press and release at the same point with no move, which the knob takes as a tap.
        toque(a, knob, MotionEvent.ACTION_DOWN, 0);
        toque(a, knob, MotionEvent.ACTION_UP, 0);
        idle();
    }

    /** A touch on the screen at the knob's rim, at the angle. */
    private static void toque(Activity a, View knob, int accion, double angulo) {
        int[] pos = new int[2];
        // Adding the knob's offset in the window puts the point in window coordinates, which is
        // what the decor view expects.
        knob.getLocationInWindow(pos);
        float r = knob.getWidth() * 0.4f;
        // x = cx + r sin(a) and y = cy - r cos(a) follow the knob's own convention, 0 at the top
        // and 90 straight right, because screen y grows downward.
        float x = pos[0] + knob.getWidth() / 2f + r * (float) Math.sin(Math.toRadians(angulo));
        float y = pos[1] + knob.getHeight() / 2f - r * (float) Math.cos(Math.toRadians(angulo));
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, accion, x, y, 0);
        // Dispatching through the decor view lets the hierarchy route the event to the knob, which
        // receives it in its own coordinates.
        a.getWindow().getDecorView().dispatchTouchEvent(e);
        e.recycle();
    }

    /** Idles the main looper while the boost's thread runs, until it leaves the screen. */
    private static void esperaBoost(Activity a) throws InterruptedException {
        // A 20 s cap ends the wait if the boost never finishes, so the following assertions fail
        // instead of the test hanging.
        long fin = System.currentTimeMillis() + 20000;
        while (!a.isFinishing() && System.currentTimeMillis() < fin) {
            idle();
            Thread.sleep(20);
        }
    }
}
