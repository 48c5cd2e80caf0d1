/*
 * Base class for the Robolectric screen tests. Before each test it sets up Device with the songs
 * of a stub file and opens the app's preference file; after each test it clears the static service
 * reference. Its helpers start activities and services as the app would and run the main looper,
 * so subclasses can assert on what is shown and on what was started.
 */
package com.pelnotra.mp3player.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import android.support.v4.view.ViewPager;

import com.pelnotra.mp3player.R;
import com.pelnotra.mp3player.adapters.PagerAdapter;
import com.pelnotra.mp3player.device.Device;
import com.pelnotra.mp3player.device.DeviceBassBoost;
import com.pelnotra.mp3player.device.DeviceEqualizer;
import com.pelnotra.mp3player.helper.G;
import com.pelnotra.mp3player.services.MusicService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The device with the sample songs, as the start sets it up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceEqualizer.class, DeviceBassBoost.class})
public abstract class AppTest {

    protected Application app;
    protected SharedPreferences sp;

    @Before
    public void setUpDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Device.setUp();
        Device.loadSongs("stubs/sample-songs.tsv");
        sp = app.getSharedPreferences(app.getString(R.string.preference_file_key), 0);
    }

    @After
    public void stopService() {
        // startedService never destroys the services it builds, so their onCreate's assignment
        // would otherwise carry over into the next test.
        G.serviceMusic = null;
    }

    /**
     * Runs what is due on the main thread within a second, so that animations settle.
     */
    protected static void idle() {
        // Under Robolectric's paused looper, posted work runs only when a test advances the clock
        // like this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    protected static <T extends Activity> T start(Class<T> type) {
        // setup drives the activity through create, start and resume until it is visible.
        T activity = Robolectric.buildActivity(type).setup().get();
        idle();
        return activity;
    }

    protected Intent nextActivity() {
        // Each call takes the next recorded start off the queue, so two calls give two different
        // intents, and null once none are left.
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Runs the service with the intent that the app started it with last.
     */
    protected MusicService startedService() {
        Intent intent = shadowOf(app).getNextStartedService();
        // startCommand(0, 1) runs onStartCommand with that intent, flags 0 and start id 1, after
        // onCreate has set up the player.
        return Robolectric.buildService(MusicService.class, intent).create().startCommand(0, 1).get();
    }

    /**
     * The views of that type under root, in layout order.
     */
    protected static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // A matching view is returned without searching its children.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    protected static List<String> rows(MediaListFragment page) {
        List<String> titles = new ArrayList<>();
        for (MediaListFragment.Row row : page.rows) {
            titles.add(row.title);
        }
        return titles;
    }

    /**
     * Moves the main screen to that page and returns it.
     */
    protected static MediaListFragment page(Mp3PlayerActivity activity, int index) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // The idle lets the pager attach the page's fragment before it is fetched.
        pager.setCurrentItem(index);
        idle();
        return (MediaListFragment) ((PagerAdapter) pager.getAdapter()).getCurrentFragment(index);
    }
}
