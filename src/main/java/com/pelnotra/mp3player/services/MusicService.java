/*
 * Plays a list of songs in a started service with one MediaPlayer, created in onCreate and
 * released in onDestroy. Callers hand over paths and titles through play, and onStartCommand loads
 * them or carries out a play/pause or next action sent back by the notification's buttons. Every
 * change of song or play state reposts the notification. While it lives the service is published
 * in G.serviceMusic, the way other code reaches its public methods, since onBind offers no
 * binding.
 */
package com.pelnotra.mp3player.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.pelnotra.mp3player.R;
import com.pelnotra.mp3player.activities.SettingsFragment;
import com.pelnotra.mp3player.helper.G;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Plays a list of songs, follows the shake and proximity sensors and shows the music control
 * notification.
 */
public class MusicService extends Service implements MediaPlayer.OnCompletionListener, SensorEventListener {

    /**
     * EXTRA_TITLES must hold a title at each index of EXTRA_PATHS, because titles are read with
     * the same index as paths.
     */
    public static final String EXTRA_PATHS = "com.pelnotra.mp3player.paths";
    public static final String EXTRA_TITLES = "com.pelnotra.mp3player.titles";
    public static final String EXTRA_START = "com.pelnotra.mp3player.start";
    public static final String ACTION_PLAY_PAUSE = "com.pelnotra.mp3player.PLAY_PAUSE";
    public static final String ACTION_NEXT = "com.pelnotra.mp3player.NEXT";
    private static final String CHANNEL = "music_control";
    private static final int NOTIFICATION_ID = 1;
    /**
     * One shake is many sensor events: after a shake the next ones are ignored for this long.
     */
    private static final long SHAKE_PAUSE_MS = 1000;

    private MediaPlayer player;
    private ArrayList<String> paths = new ArrayList<>();
    private ArrayList<String> titles = new ArrayList<>();
    private int index;
    private SharedPreferences sp;
    private SensorManager sensorManager;
    private NotificationManager notificationManager;
    private float shakeLevel;
    /**
     * Starts one pause before zero, so now - lastShake is at least SHAKE_PAUSE_MS for the first
     * shake even when elapsedRealtime is still small.
     */
    private long lastShake = -SHAKE_PAUSE_MS;

    /**
     * Starts the service on these songs, from the one at start on.
     */
    public static void play(Context context, ArrayList<String> paths, ArrayList<String> titles, int start) {
        context.startService(new Intent(context, MusicService.class)
                .putStringArrayListExtra(EXTRA_PATHS, paths)
                .putStringArrayListExtra(EXTRA_TITLES, titles)
                .putExtra(EXTRA_START, start));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sp = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL, "Music control", NotificationManager.IMPORTANCE_LOW));
        }
        G.serviceMusic = this;
        checkSensor();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Button actions act on the list already loaded; an intent with neither an action nor
            // paths changes nothing.
            if (ACTION_PLAY_PAUSE.equals(intent.getAction())) {
                playPause();
            } else if (ACTION_NEXT.equals(intent.getAction())) {
                next();
            } else if (intent.hasExtra(EXTRA_PATHS)) {
                paths = intent.getStringArrayListExtra(EXTRA_PATHS);
                titles = intent.getStringArrayListExtra(EXTRA_TITLES);
                playAt(intent.getIntExtra(EXTRA_START, 0));
            }
        }
        // If the system kills the service it is not recreated on its own with a null intent, so
        // playback does not resume by itself.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Cleared first, so nothing that reaches the service through G calls the player after it
        // is released.
        G.serviceMusic = null;
        sensorManager.unregisterListener(this);
        notificationManager.cancel(NOTIFICATION_ID);
        player.release();
        super.onDestroy();
    }

    private void playAt(int position) {
        if (paths.isEmpty()) {
            return;
        }
        // The modulo wraps past the end: with 5 songs, next from index 4 asks for 5 and plays
        // index 0.
        index = position % paths.size();
        try {
            // reset returns the player to idle so a new data source may be set whatever state it
            // was in; prepare loads synchronously before start.
            player.reset();
            player.setDataSource(paths.get(index));
            player.prepare();
            player.start();
        } catch (IOException e) {
            // index stays on the failed song, so the notification below still shows its title.
            Toast.makeText(this, "Cannot play " + titles.get(index), Toast.LENGTH_SHORT).show();
        }
        showNotification();
    }

    /**
     * Plays the next song, after the last one the first.
     */
    public void next() {
        playAt(index + 1);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Unlike next, playback stops after the last song instead of wrapping: with 5 songs,
        // finishing index 4 only reposts the notification, which now reads Paused.
        if (index + 1 < paths.size()) {
            next();
        } else {
            showNotification();
        }
    }

    public void playPause() {
        if (paths.isEmpty()) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }
        showNotification();
    }

    public void pause() {
        if (player.isPlaying()) {
            player.pause();
            showNotification();
        }
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    /**
     * The current song's title, or null before any song was handed over.
     */
    public String getTitle() {
        return paths.isEmpty() ? null : titles.get(index);
    }

    public int getDuration() {
        return paths.isEmpty() ? 0 : player.getDuration();
    }

    public int getPosition() {
        return paths.isEmpty() ? 0 : player.getCurrentPosition();
    }

    public void seekTo(int position) {
        player.seekTo(position);
    }

    /**
     * Applies the stored sensor settings: listens to the accelerometer (shake: next song) and to
     * the proximity sensor (near: play/pause) while they are on. A missing sensor is left alone.
     */
    public void checkSensor() {
        // Unregistering everything first lets this run again after the settings change: sensors
        // switched off stop, and those still on are not registered twice.
        sensorManager.unregisterListener(this);
        // Defaults: the master switch off; once it is on, shake and proximity on and a shake level
        // of 3 g.
        if (sp.getBoolean(SettingsFragment.SENSOR_ON, false)) {
            shakeLevel = sp.getFloat(SettingsFragment.SENSOR_SHAKE_LEVEL, 3F);
            if (sp.getBoolean(SettingsFragment.SENSOR_SHAKE_ON, true)) {
                listen(Sensor.TYPE_ACCELEROMETER);
            }
            if (sp.getBoolean(SettingsFragment.SENSOR_PROXIMITY_ON, true)) {
                listen(Sensor.TYPE_PROXIMITY);
            }
        }
    }

    private void listen(int type) {
        Sensor sensor = sensorManager.getDefaultSensor(type);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // The acceleration in units of the earth's gravity: about 1 while the phone rests.
            double force = Math.sqrt(event.values[0] * event.values[0] + event.values[1] * event.values[1]
                    + event.values[2] * event.values[2]) / SensorManager.GRAVITY_EARTH;
            long now = SystemClock.elapsedRealtime();
            // Example at level 3: readings of 20, 20 and 10 give a length of 30, about 3.06 g,
            // which is above 3, so if a second has passed since the last shake the next song
            // plays.
            if (force > shakeLevel && now - lastShake >= SHAKE_PAUSE_MS) {
                lastShake = now;
                next();
            }
        } else if (event.sensor.getType() == Sensor.TYPE_PROXIMITY
                && event.values[0] < event.sensor.getMaximumRange()) {
            // The proximity reading falls below the maximum range when something is near; each
            // near reading toggles play and pause, and a far one does nothing.
            playPause();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Posts the music control notification in the theme colour again.
     */
    public void setTheme() {
        showNotification();
    }

    /**
     * While music control is on, shows the current song with play/pause and next; else none.
     */
    private void showNotification() {
        // Cancelled rather than left stale when there is no song or music control is off, so
        // turning the setting off and calling setTheme removes it.
        if (paths.isEmpty() || !sp.getBoolean(SettingsFragment.ENABLE_MUSIC_CONTROL, true)) {
            notificationManager.cancel(NOTIFICATION_ID);
            return;
        }
        String bodyColor = sp.getString(SettingsFragment.THEME_COLOR_BODY, getString(R.string.default_body_color));
        notificationManager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(titles.get(index))
                .setContentText(player.isPlaying() ? "Playing" : "Paused")
                .setColor(Color.parseColor(bodyColor))
                .addAction(0, player.isPlaying() ? "Pause" : "Play", action(ACTION_PLAY_PAUSE))
                .addAction(0, "Next", action(ACTION_NEXT))
                .build());
    }

    private PendingIntent action(String action) {
        // Both buttons use request code 0; their intents differ in action, which is enough for the
        // system to keep two separate PendingIntents.
        return PendingIntent.getService(this, 0, new Intent(this, MusicService.class).setAction(action),
                PendingIntent.FLAG_IMMUTABLE);
    }
}
