/*
 * The device's part of a run under Robolectric (the host's part, not the app's): registers the
 * media store stand-in, fills it with songs (from a song list file: title, artist, album, genre,
 * duration in ms, path and, optionally, the album art's path, tab-separated), gives the media
 * player the info of those files, and adds an accelerometer and a proximity sensor.
 */
package com.pelnotra.mp3player.device;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class Device {

    public static void setUp() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(proximity).setMaximumRange(5);
        shadowOf(sensorManager).addSensor(proximity);
    }

    public static void loadSongs(String songList) throws IOException {
        for (String line : Files.readAllLines(Paths.get(songList))) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                String[] f = line.split("\t");
                addSong(f[0], f[1], f[2], f[3], Integer.parseInt(f[4]), f[5], f.length > 6 ? f[6] : null);
            }
        }
    }

    public static void addSong(String title, String artist, String album, String genre, int duration, String path,
                               String albumArt) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        values.put(MediaStore.Audio.Media.ALBUM, album);
        values.put(MediaStore.Audio.Media.GENRE, genre);
        values.put(MediaStore.Audio.Media.DURATION, duration);
        values.put(MediaStore.Audio.Media.DATA, path);
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        values.put(MediaStore.Audio.Albums.ALBUM_ART, albumArt);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(duration, 0));
    }
}
