/*
 * Drives Mp3PlayerActivity through its main screen: tabs and pager, first-launch work, the rating
 * prompt, the theme, the navigation drawer, the back key and the return from settings. Each test
 * starts from the stub songs and preference file set up by AppTest and asserts on preferences,
 * views, dialogs, toasts and the intents the activity starts.
 */
package com.pelnotra.mp3player.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.widget.EditText;
import android.widget.ListView;

import com.pelnotra.mp3player.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class MainScreenTest extends AppTest {


    @Test
    public void tabsAndPagerMoveTogetherAndOpenOnTheStartupPage() {
        // Page 4 is stored as the start page, so the pager and the selected tab must both open
        // there rather than on page 0.
        sp.edit().putInt(SettingsFragment.PAGE_INDEX, 4).commit();
        Mp3PlayerActivity activity = start(Mp3PlayerActivity.class);
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals("My Music", activity.getSupportActionBar().getTitle());
        assertEquals(6, tabs.getTabCount());
        assertEquals(4, pager.getCurrentItem());
        assertEquals(4, tabs.getSelectedTabPosition());
        tabs.getTabAt(1).select();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(5);
        assertEquals(5, tabs.getSelectedTabPosition());
        activity.setCurrentTab(2);
        assertEquals(2, tabs.getSelectedTabPosition());
    }

    @Test
    public void firstLaunchCreatesTheBuiltInPlaylistsOnce() {
        start(Mp3PlayerActivity.class);
        // Two launches: the usage counter reads 2, yet page 1 lists each built-in playlist once,
        // since Playlist.create inserts only when no playlist of that name exists.
        Mp3PlayerActivity activity = start(Mp3PlayerActivity.class);
        assertEquals(2, sp.getInt(SettingsFragment.COUNT_USAGE, 0));
        assertEquals(List.of("Favorites", "Recently Played"), rows(page(activity, 1)));
    }

    @Test
    public void ratingPromptComesPastItsThresholds() {
        // Six launches stay below the seven AppRater needs, so no dialog may exist yet.
        for (int i = 0; i < 6; i++) {
            start(Mp3PlayerActivity.class);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A first launch one millisecond after the epoch puts the three-day wait far in the past,
        // so the seventh start shows the prompt.
        sp.edit().putLong("com.audio.music.player.rater_first_launch", 1).commit();
        start(Mp3PlayerActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        // Later must leave LIKE_APP unset and remove the launch count, which then reads as the
        // default 0.
        assertFalse(sp.contains(SettingsFragment.LIKE_APP));
        assertEquals(0, sp.getLong("com.audio.music.player.rater_launch_count", 0));

        // A stored count of 6 becomes 7 on this start, so the prompt comes back at once for the
        // Rate button.
        sp.edit().putLong("com.audio.music.player.rater_launch_count", 6).putLong("com.audio.music.player.rater_first_launch", 1).commit();
        start(Mp3PlayerActivity.class);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("https://play.google.com/store/apps/details?id=com.pelnotra.mp3player", nextActivity().getDataString());
        assertFalse(sp.getBoolean(SettingsFragment.LIKE_APP, true));
    }

    @Test
    public void themeIsPaintedFromThePreferences() {
        sp.edit().putString(SettingsFragment.THEME_COLOR_BODY, "#204060").putBoolean(SettingsFragment.ENABLE_GRADIENT_EFFECT, false)
                .putBoolean(SettingsFragment.ENABLE_CUSTOM_TOP_MENU_COLOR, false).commit();
        Mp3PlayerActivity activity = start(Mp3PlayerActivity.class);
        assertEquals(Color.parseColor("#204060"), ((ColorDrawable) activity.findViewById(R.id.main_layout).getBackground()).getColor());
        // The toolbar is the body colour darkened to about 70 percent per channel: 0x20 to 0x16,
        // 0x40 to 0x2D, 0x60 to 0x43.
        assertEquals(Color.parseColor("#162D43"), ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor());
        sp.edit().putBoolean(SettingsFragment.ENABLE_GRADIENT_EFFECT, true).commit();
        activity.setTheme();
        assertTrue(activity.findViewById(R.id.main_layout).getBackground() instanceof GradientDrawable);
    }

    @Test
    public void drawerItemsReachTheirScreens() {
        Mp3PlayerActivity activity = start(Mp3PlayerActivity.class);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.main_layout);
        ListView items = (ListView) activity.findViewById(R.id.fragment_navigation_drawer);
        // One entry per drawer item: the started activity's short class name, the action of an
        // intent without a component, or null where nothing starts; those items are checked after
        // the loop through the picker fragment, toast and sleep timer dialog they leave.
        String[] started = {"SettingsActivity", "SensorActivity", null, "EqualizerActivity", null, null,
                Intent.ACTION_VIEW, Intent.ACTION_CHOOSER};
        assertEquals(8, items.getCount());
        for (int i = 0; i < items.getCount(); i++) {
            drawer.openDrawer(GravityCompat.START, false);
            idle();
            shadowOf(items).performItemClick(i);
            idle();
            drawer.computeScroll();
            idle();
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
            Intent intent = nextActivity();
            // substring(12) drops the leading .activities. that getShortClassName keeps for
            // classes below the app's package, so .activities.SettingsActivity becomes
            // SettingsActivity.
            assertEquals(started[i], intent == null ? null
                    : intent.getComponent() == null ? intent.getAction() : intent.getComponent().getShortClassName().substring(12));
        }
        assertNotNull(activity.getFragmentManager().findFragmentByTag("colorpicker"));
        assertEquals("Press any music for 2 seconds then select Ringtone Cutter", ShadowToast.getTextOfLatestToast());
        assertEquals("Sleep timer", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void backClosesAnOpenDrawerElseLeaves() {
        Mp3PlayerActivity activity = start(Mp3PlayerActivity.class);
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.main_layout);
        drawer.openDrawer(GravityCompat.START, false);
        idle();
        // The first back press only closes the open drawer; the second finishes the activity.
        activity.onBackPressed();
        idle();
        drawer.computeScroll();
        idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Once the activity is no longer the task root, isBackButtonPressed is expected to report
        // true.
        shadowOf(activity).setIsTaskRoot(false);
        assertTrue(activity.isBackButtonPressed());
    }

    @Test
    public void settingsReturnRepaintsAndRefiltersAndEqualizerOpens() {
        // Built through a controller so the test can pause, stop and restart the activity around
        // the settings screen.
        ActivityController<Mp3PlayerActivity> main = Robolectric.buildActivity(Mp3PlayerActivity.class).setup();
        Mp3PlayerActivity activity = main.get();
        MediaListFragment songs = page(activity, 0);
        assertEquals(5, rows(songs).size());
        activity.startEqualizer();
        assertEquals(EqualizerActivity.class.getName(), nextActivity().getComponent().getClassName());
        activity.startSettingsWithResult();
        Intent settings = nextActivity();
        // The main activity is stopped while the settings screen runs over it; that screen's
        // duration field is then set to 5.
        main.pause().stop();
        ((EditText) Robolectric.buildActivity(SettingsActivity.class, settings).setup().get()
                .findViewById(R.id.txt_duration)).setText("5");
        sp.edit().putString(SettingsFragment.THEME_COLOR_BODY, "#336699").putBoolean(SettingsFragment.ENABLE_GRADIENT_EFFECT, false).commit();
        // The OK result arrives before the restart; after resume the body must show the new colour
        // and the same songs fragment must list 6 rows instead of 5.
        shadowOf(activity).receiveResult(settings, android.app.Activity.RESULT_OK, null);
        main.restart().start().resume();
        assertEquals(Color.parseColor("#336699"), ((ColorDrawable) activity.findViewById(R.id.main_layout).getBackground()).getColor());
        assertEquals(6, rows(songs).size());
    }
}
