/*
 * Checks the music service through the main screen: play taps a row of the songs page, keeps the
 * activity and returns the service the tap started, and each test then drives that service and
 * asserts on its title and play state. Time moves only through wait, which advances the main
 * looper's clock so that song ends and timers fire at once; sense hands one sensor reading to the
 * sensor manager's listeners.
 */
package com.pelnotra.mp3player.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.Switch;
import android.widget.TextView;

import com.pelnotra.mp3player.R;
import com.pelnotra.mp3player.helper.G;
import com.pelnotra.mp3player.helper.Utilities;
import com.pelnotra.mp3player.services.MusicService;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

public class MusicServiceTest extends AppTest {

    private Mp3PlayerActivity activity;

    /**
     * Taps the song at that row of the songs page and runs the service that the tap starts.
     */
    private MusicService play(int row) {
        activity = start(Mp3PlayerActivity.class);
        page(activity, 0).list.performItemClick(null, row, row);
        return startedService();
    }

    private static void wait(Duration duration) {
        // idleFor runs the tasks that fall due within the given span of virtual time, so a
        // 264-second song can end without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    private void sense(int type, float... values) {
        SensorManager manager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = manager.getDefaultSensor(type);
        shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void tappedSongPlaysThenTheNextOnCompletion() {
        MusicService service = play(3);
        assertSame(service, G.serviceMusic);
        assertTrue(service.isPlaying());
        assertEquals("Night Train", service.getTitle());
        // Row 3 is Night Train; 264 s carries it past its end, and completion moves the service to
        // Tidewater, the next row.
        wait(Duration.ofSeconds(264));
        assertEquals("Tidewater", service.getTitle());
        TextView strip = (TextView) activity.findViewById(R.id.now_playing_title);
        assertEquals("Tidewater", strip.getText().toString());
        activity.findViewById(R.id.btn_play_pause).performClick();
        assertFalse(service.isPlaying());
    }

    @Test
    public void shakeAndProximityFollowTheSensorScreen() {
        sp.edit().putBoolean(SettingsFragment.SENSOR_ON, true).commit();
        MusicService service = play(0);
        // A push of twice gravity is not taken as a shake and leaves Blue Avenue playing; four
        // times gravity skips to Iron Hills.
        sense(Sensor.TYPE_ACCELEROMETER, 0, 0, SensorManager.GRAVITY_EARTH * 2);
        assertEquals("Blue Avenue", service.getTitle());
        sense(Sensor.TYPE_ACCELEROMETER, 0, 0, SensorManager.GRAVITY_EARTH * 4);
        assertEquals("Iron Hills", service.getTitle());
        // A near reading of 0 pauses; a far reading of 5 leaves the pause alone, and the next near
        // reading resumes.
        sense(Sensor.TYPE_PROXIMITY, 0);
        assertFalse(service.isPlaying());
        sense(Sensor.TYPE_PROXIMITY, 5);
        assertFalse(service.isPlaying());
        sense(Sensor.TYPE_PROXIMITY, 0);
        assertTrue(service.isPlaying());

        // The drawer's Sensor item opens the sensor screen; its intent is kept so that a result
        // can be handed back below.
        activity.onDrawerItemSelected(null, "Sensor");
        android.content.Intent sensorScreen = nextActivity();
        SensorActivity sensor = start(SensorActivity.class);
        ((Switch) ((android.support.v7.widget.Toolbar) sensor.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.menu_switch).getActionView()).setChecked(false);
        // The main screen learns of the switched-off sensors through this result, after which the
        // same 4 g shake leaves Iron Hills playing.
        shadowOf(activity).receiveResult(sensorScreen, android.app.Activity.RESULT_OK, null);
        wait(Duration.ofSeconds(2));
        sense(Sensor.TYPE_ACCELEROMETER, 0, 0, SensorManager.GRAVITY_EARTH * 4);
        assertEquals("Iron Hills", service.getTitle());
    }

    @Test
    public void notificationFollowsMusicControlAndTheTheme() throws Exception {
        MusicService service = play(0);
        // The service posts this notification for the playing song, with Pause as its first action
        // while playing.
        Notification shown = notifications().get(0);
        assertEquals("Blue Avenue", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Pause", shown.actions[0].title);
        // Sending the action's intent only records a service start, so the test passes that intent
        // to onStartCommand itself; the second action skips to the next song.
        shown.actions[1].actionIntent.send();
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        assertEquals("Iron Hills", service.getTitle());

        sp.edit().putString(SettingsFragment.THEME_COLOR_BODY, "#FF0000").commit();
        // setTheme carries the new body colour to the notification, so red shows as its colour.
        activity.setTheme();
        assertEquals(Color.RED, notifications().get(0).color);

        sp.edit().putBoolean(SettingsFragment.ENABLE_MUSIC_CONTROL, false).commit();
        // With music control off, the next play/pause leaves no notification posted.
        service.playPause();
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void sleepTimerStopsPlayback() {
        MusicService service = play(0);
        Utilities.showSleepTimerDialog(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 lets playback run past 14 minutes and stops it by 16, as the two waits check.
        shadowOf(dialog).clickOnItem(1);
        wait(Duration.ofMinutes(14));
        assertTrue(service.isPlaying());
        wait(Duration.ofMinutes(2));
        assertFalse(service.isPlaying());
    }
}
