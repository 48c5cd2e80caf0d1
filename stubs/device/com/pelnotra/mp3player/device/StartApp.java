/*
 * The start under Robolectric (the host here): sets up the device with the song list named by
 * the system property "songs", stores the startup page that the property "page" names, if any (0
 * songs to 5 folders, as the settings do), starts Mp3PlayerActivity as the launcher would and
 * prints what the main screen shows: the toolbar, the tabs and the current page.
 */
package com.pelnotra.mp3player.device;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnotra.mp3player.R;
import com.pelnotra.mp3player.activities.Mp3PlayerActivity;
import com.pelnotra.mp3player.activities.SettingsFragment;
import com.pelnotra.mp3player.adapters.PagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceEqualizer.class, DeviceBassBoost.class})
public class StartApp {

    @Test
    public void start() throws Exception {
        Device.setUp();
        Device.loadSongs(System.getProperty("songs", "stubs/sample-songs.tsv"));
        if (System.getProperty("page") != null) {
            Context app = RuntimeEnvironment.getApplication();
            app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit()
                    .putInt(SettingsFragment.PAGE_INDEX, Integer.getInteger("page")).commit();
        }
        Mp3PlayerActivity activity = Robolectric.buildActivity(Mp3PlayerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + activity.getSupportActionBar().getTitle());
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout);
        StringBuilder line = new StringBuilder("Tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            line.append(tab.isSelected() ? " [" + tab.getText() + "]" : " " + tab.getText());
        }
        System.out.println(line);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        print(((PagerAdapter) pager.getAdapter()).getCurrentFragment(pager.getCurrentItem()).getView());
    }

    /**
     * Prints the texts that the view shows, whether its images are album art, and every row of a
     * list as it scrolls by.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                print(list.getAdapter().getView(i, null, list));
            }
        } else if (view instanceof ImageView) {
            System.out.println(((ImageView) view).getDrawable() instanceof BitmapDrawable ? "  [album art]" : "  [no art]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
