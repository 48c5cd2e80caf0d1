/*
 * Hosts the main music screen: six tabbed list pages in a swipeable pager, a navigation drawer,
 * and a theme that is read from shared preferences and pushed to the toolbar, tabs, status bar,
 * background and every page fragment that is currently alive. onCreate must build sp, the drawer
 * fragment, the adapter, the window and the layouts before it calls setTheme, because setTheme
 * uses all of them without null checks. Drawer taps arrive as item text and are dispatched by
 * displayView to other activities, dialogs or the share sheet. Results from the sensor screen
 * (request 0) and the settings screen (request 1) come back through onActivityResult. A new body
 * color from the picker is stored first, then applied either in place or by restarting this
 * activity with IS_FIRST_STARTUP set to false.
 */
package com.pelnotra.mp3player.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelnotra.mp3player.R;
import com.pelnotra.mp3player.adapters.PagerAdapter;
import com.pelnotra.mp3player.colorpicker2.ColorPickerDialog;
import com.pelnotra.mp3player.colorpicker2.ColorPickerSwatch;
import com.pelnotra.mp3player.helper.AppRater;
import com.pelnotra.mp3player.helper.G;
import com.pelnotra.mp3player.helper.Utilities;
import com.pelnotra.mp3player.models.Playlist;
import com.pelnotra.mp3player.viewpagertransformers.ZoomOutSlideTransformer;

/**
 * Implementing the drawer listener lets drawer item clicks reach onDrawerItemSelected, after
 * setDrawerListener(this) is called in onCreate.
 */
public class Mp3PlayerActivity extends AppCompatActivity implements
        FragmentDrawer.FragmentDrawerListener {

    private Toolbar mToolbar;
    private PagerAdapter adapter;
    private FragmentDrawer drawerFragment;
    private ViewPager viewPager;
    private DrawerLayout layout;
    private RelativeLayout completeLayout;
    private TabLayout tabLayout;
    /**
     * isFirstStartup comes from the launching intent and is false only when the color picker
     * restarts this activity; isBackButtonPressed is set by onBackPressed and read through
     * isBackButtonPressed().
     */
    private boolean isFirstStartup, isBackButtonPressed;
    private Window window;

    /**
     * Theme values as "#RRGGBB" strings, refreshed from preferences on every setTheme call;
     * topMenuColor may be replaced by a value derived from bodyColor.
     */
    public String bodyColor, topMenuColor;
    public float seekBarEffect;
    public boolean enableGradientEffect, enableCustomTopMenuColor;
    SharedPreferences sp;

    /**
     * Intent extra key; when the extra is absent the launch counts as a real startup (default
     * true).
     */
    public static final String IS_FIRST_STARTUP = "com.audio.music.player.first_startup";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // sp must be assigned here, before setTheme runs, because setTheme reads the field
        // directly.
        sp = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // With no stored value, pageIndex is 0 (the Songs tab) and count_usage is 0, which marks
        // the first launch.
        int pageIndex = sp.getInt("com.audio.music.player.page_index", 0);
        int count_usage = sp.getInt("com.audio.music.player.count_usage", 0);

        // Each theme key falls back to a resource default or a literal (1.5F, true) when it has
        // never been saved.
        bodyColor = sp.getString("com.audio.music.player.theme_color_body", getApplicationContext().getResources().getString(R.string.default_body_color));
        topMenuColor = sp.getString("com.audio.music.player.theme_color_top_menu", getApplicationContext().getResources().getString(R.string.default_top_menu));
        seekBarEffect = sp.getFloat("com.audio.music.player.theme_color_seek_bar_color_level", 1.5F);
        enableGradientEffect = sp.getBoolean("com.audio.music.player.theme_color_enable_gradient_effect", true);
        enableCustomTopMenuColor = sp.getBoolean("com.audio.music.player.theme_color_enable_custom_top_menu_color", true);

        //Initalise the toolbar
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getApplicationContext().getResources().getString(R.string.my_music));

        tabLayout = (TabLayout) findViewById(R.id.tab_layout);

        window = this.getWindow();

        // Normal launches carry no extra and so get true; only the theme restart passes false.
        isFirstStartup = getIntent().getBooleanExtra(IS_FIRST_STARTUP, true);

        //Initalise the navigation drawer
        drawerFragment = (FragmentDrawer)
                getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        // The drawer is attached to the same main_layout DrawerLayout that the layout field holds
        // and that onBackPressed looks up again.
        drawerFragment.setUp(R.id.fragment_navigation_drawer, (DrawerLayout) findViewById(R.id.main_layout), mToolbar);
        drawerFragment.setDrawerListener(this);
        layout = (DrawerLayout) findViewById(R.id.main_layout);
        completeLayout = (RelativeLayout) findViewById(R.id.complete_layout);

        // The rating prompt logic runs on every launch unless the like_app preference has been set
        // to false.
        Boolean enableRateApp = sp.getBoolean("com.audio.music.player.like_app", true);
        if (enableRateApp) {
            AppRater.app_launched(this);
        }
        isBackButtonPressed = false;

        //Initalise the tabs
        tabLayout.addTab(tabLayout.newTab().setText("Songs"));
        tabLayout.addTab(tabLayout.newTab().setText("Playlists"));
        tabLayout.addTab(tabLayout.newTab().setText("Artists"));
        tabLayout.addTab(tabLayout.newTab().setText("Albums"));
        tabLayout.addTab(tabLayout.newTab().setText("Genres"));
        tabLayout.addTab(tabLayout.newTab().setText("Folders"));
        // The tabs share the full width.
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        viewPager = (ViewPager) findViewById(R.id.pager);
        // The adapter is sized from getTabCount (6 here), so all tabs must be added before this
        // line.
        adapter = new PagerAdapter(getSupportFragmentManager(),
                tabLayout.getTabCount());

        //Set the adapter
        viewPager.setAdapter(adapter);
        viewPager.setPageTransformer(true, new ZoomOutSlideTransformer());
        // Pager swipes move the tab indicator, and the tab listener below moves the pager, so the
        // two stay in step in both directions.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // If setCurrentItem throws IndexOutOfBoundsException, the tab selection is dropped
                // and the pager keeps its current page.
                try {
                    viewPager.setCurrentItem(tab.getPosition());
                } catch (IndexOutOfBoundsException e) {
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Open on the startup page chosen in the settings.
        viewPager.setCurrentItem(pageIndex);

        // first launch: create the built-in playlists
        if (count_usage == 0) {
            // Example: the first launch reads 0 here, creates both playlists and then stores 1, so
            // later launches skip this block.
            Playlist.createFavoritePlaylist(this);
            Playlist.createRecentlyPlayList(this);
        }
        // The counter is stored after the check, so the built-in playlists are created only while
        // the stored count is still 0.
        // A restart to re-theme is not a new use.
        if (isFirstStartup) {
            // commit writes synchronously, so the new count is stored before setTheme runs.
            count_usage++;
            editor.putInt("com.audio.music.player.count_usage", count_usage);
            editor.commit();
        }

        // Runs last, after views and the adapter exist; fragments that the adapter has not yet
        // created come back null and are skipped.
        setTheme();
    }

    /**
     * Shows the picker with the colors_array palette in 5 columns, with the current body color
     * preselected.
     */
    public void loadColorPopup() {

        int defaultColorPicker = Color.parseColor(bodyColor);
        int numColumns = 5;
        int[] mColors = getApplicationContext().getResources().getIntArray(R.array.colors_array);
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog();
        colorPickerDialog.initialize(R.string.title_color_picker, mColors, defaultColorPicker, numColumns, mColors.length);
        colorPickerDialog.setOnColorSelectedListener(new ColorPickerSwatch.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int selectedColor) {
                // The mask drops alpha before formatting, e.g. 0xFF3366CC becomes "#3366CC"; the
                // top menu color is reset to its resource default alongside the new body color.
                bodyColor = String.format("#%06X", (0xFFFFFF & selectedColor));
                topMenuColor = getApplicationContext().getResources().getString(R.string.default_top_menu);

                // This local sp shadows the field but opens the same preference file, so setTheme
                // reads the values just committed.
                SharedPreferences sp = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("com.audio.music.player.theme_color_top_menu", topMenuColor);
                editor.putString("com.audio.music.player.theme_color_body", bodyColor);
                editor.commit();

                // Each cast relies on the tab order; a null entry means that page's fragment is
                // not alive right now.
                Mp3PlayerFragment myMusicFragment = (Mp3PlayerFragment) adapter.getCurrentFragment(0);
                PlaylistsFragment playlistsFragment = (PlaylistsFragment) adapter.getCurrentFragment(1);
                ArtistsFragment artistsFragment = (ArtistsFragment) adapter.getCurrentFragment(2);
                AlbumsFragment albumsFragment = (AlbumsFragment) adapter.getCurrentFragment(3);
                GenresFragment genresFragment = (GenresFragment) adapter.getCurrentFragment(4);
                FoldersFragment foldersFragment = (FoldersFragment) adapter.getCurrentFragment(5);
                int countOfFragment = 0;
                if (myMusicFragment != null) countOfFragment++;
                if (playlistsFragment != null) countOfFragment++;
                if (artistsFragment != null) countOfFragment++;
                if (albumsFragment != null) countOfFragment++;
                if (genresFragment != null) countOfFragment++;
                if (foldersFragment != null) countOfFragment++;

                // restart the activity if too few fragments are alive to re-theme in place
                if (countOfFragment >= 2) {
                    setTheme();
                } else {
                    Intent intent = new Intent(Mp3PlayerActivity.this, Mp3PlayerActivity.class);
                    intent.putExtra(IS_FIRST_STARTUP, false);
                    startActivity(intent);
                    finish();
                }

            }
        });
        colorPickerDialog.show(getFragmentManager(), "colorpicker");
    }

    /**
     * Rereads every theme preference instead of trusting the fields, so changes saved by
     * SettingsActivity or the picker take effect.
     */
    public void setTheme() {

        bodyColor = sp.getString("com.audio.music.player.theme_color_body", getApplicationContext().getResources().getString(R.string.default_body_color));
        topMenuColor = sp.getString("com.audio.music.player.theme_color_top_menu", getApplicationContext().getResources().getString(R.string.default_top_menu));
        seekBarEffect = sp.getFloat("com.audio.music.player.theme_color_seek_bar_color_level", 1.5F);
        enableGradientEffect = sp.getBoolean("com.audio.music.player.theme_color_enable_gradient_effect", true);
        enableCustomTopMenuColor = sp.getBoolean("com.audio.music.player.theme_color_enable_custom_top_menu_color", true);

        if (!enableCustomTopMenuColor) {
            // With a custom top menu color disabled, it is derived from the body color through
            // Utilities.getBrightness with factor 0.7, then reformatted as "#RRGGBB" without
            // alpha.
            topMenuColor = String.format("#%06X", (0xFFFFFF & Utilities.getBrightness(bodyColor, 0.7)));
        }

        drawerFragment.setTheme(bodyColor);

        // Each live page re-themes itself; pages whose fragments are null here are skipped.
        Mp3PlayerFragment myMusicFragment = (Mp3PlayerFragment) adapter.getCurrentFragment(0);
        if (myMusicFragment != null) {
            myMusicFragment.setTheme();
        }

        PlaylistsFragment playlistsFragment = (PlaylistsFragment) adapter.getCurrentFragment(1);
        if (playlistsFragment != null) {
            playlistsFragment.setTheme();
        }

        ArtistsFragment artistsFragment = (ArtistsFragment) adapter.getCurrentFragment(2);
        if (artistsFragment != null) {
            artistsFragment.setTheme();
        }

        AlbumsFragment albumsFragment = (AlbumsFragment) adapter.getCurrentFragment(3);
        if (albumsFragment != null) {
            albumsFragment.setTheme();
        }

        GenresFragment genresFragment = (GenresFragment) adapter.getCurrentFragment(4);
        if (genresFragment != null) {
            genresFragment.setTheme();
        }

        FoldersFragment foldersFragment = (FoldersFragment) adapter.getCurrentFragment(5);
        if (foldersFragment != null) {
            foldersFragment.setTheme();
        }

        // Window.setStatusBarColor exists only from API 21, so older devices keep their status bar
        // color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Utilities.getBrightness(topMenuColor, 0.6));
        }

        mToolbar.setBackgroundColor(Color.parseColor(topMenuColor));
        tabLayout.setBackgroundColor(Color.parseColor(topMenuColor));
        // The tab indicator uses the body color at factor 1.5, while the toolbar and tab strip use
        // the top menu color.
        tabLayout.setSelectedTabIndicatorColor(Utilities.getBrightness(bodyColor, 1.5));

        if (enableGradientEffect) {
            // Four stops from top to bottom: plain body, body at 1.4, body at 1.1, then plain body
            // again, so both edges match the flat color.
            GradientDrawable gd = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{Color.parseColor(bodyColor), Utilities.getBrightness(bodyColor, 1.4), Utilities.getBrightness(bodyColor, 1.1), Color.parseColor(bodyColor)});

            // View.setBackground was added in API 16; earlier versions need setBackgroundDrawable.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                layout.setBackgroundDrawable(gd);
            } else {
                layout.setBackground(gd);
            }
        } else {
            layout.setBackgroundColor(Color.parseColor(bodyColor));
        }

        // The theme is also passed to G.serviceMusic's setTheme, but only when that field is
        // non-null.
        if (G.serviceMusic != null) {
            G.serviceMusic.setTheme();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only leaves the screen when the drawer is already
        // closed.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.main_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
        // The flag is set in both branches, including when back only closed the drawer.
        isBackButtonPressed = true;
    }

    public boolean isBackButtonPressed() {

        // When this activity is the task root, the flag is cleared and false is returned;
        // otherwise the last value set by onBackPressed is returned.
        if (isTaskRoot()) {
            isBackButtonPressed = false;
        }

        return isBackButtonPressed;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setCurrentTab(int value) {
        // value uses the tab indices listed in onCreate (0 Songs through 5 Folders).
        viewPager.setCurrentItem(value);
    }

    public void startSettingsWithResult() {

        Intent i = new Intent(Mp3PlayerActivity.this, SettingsActivity.class);
        // Request code 1 sends the return into the setTheme branch of onActivityResult.
        startActivityForResult(i, 1);

    }

    public void startEqualizer() {

        Intent i = new Intent(Mp3PlayerActivity.this, EqualizerActivity.class);
        startActivity(i);

    }

    public void showHideAlbumArt() {
        // Reloads the Songs and Albums pages, whichever of the two is alive.
        Mp3PlayerFragment myMusicFragment = (Mp3PlayerFragment) adapter.getCurrentFragment(0);//My Songs Fragment
        if (myMusicFragment != null) {
            myMusicFragment.resetWithOptions();
        }

        AlbumsFragment albumsFragment = (AlbumsFragment) adapter.getCurrentFragment(3);//Albums Fragment
        if (albumsFragment != null) {
            albumsFragment.reset();
        }
    }

    public void resetPlaylist() {

        PlaylistsFragment playlistsFragment = (PlaylistsFragment) adapter.getCurrentFragment(1);
        if (playlistsFragment != null) {
            playlistsFragment.reset();
        }

    }

    public void sortSongs() {

        // Only the Songs page is reloaded; resetWithOptions is the same call used for album art
        // changes.
        Mp3PlayerFragment myMusicFragment = (Mp3PlayerFragment) adapter.getCurrentFragment(0);//My Songs Fragment
        if (myMusicFragment != null) {
            myMusicFragment.resetWithOptions();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so returning from the sensor screen (0) or settings (1) runs
        // its branch even after a cancel.
        if (requestCode == 0) {
            if (G.serviceMusic != null) {
                G.serviceMusic.checkSensor();
            }
        } else if (requestCode == 1) {
            setTheme();
        }
    }

    @Override
    public void onDrawerItemSelected(View view, String text) {
        displayView(text);
    }

    /**
     * Dispatches on the exact English item text from the drawer; text matching no case falls to
     * default and does nothing.
     */
    private void displayView(String title) {

        String pkgName = getPackageName();

        switch (title) {
            case "Settings":
                Intent i = new Intent(Mp3PlayerActivity.this, SettingsActivity.class);
                startActivityForResult(i, 1);
                break;
            case "Sensor":
                Intent sensorIntent = new Intent(Mp3PlayerActivity.this, SensorActivity.class);
                startActivityForResult(sensorIntent, 0);
                break;
            case "Themes":
                loadColorPopup();
                break;
            case "Equalizer":
                Intent equalizerIntent = new Intent(Mp3PlayerActivity.this, EqualizerActivity.class);
                startActivity(equalizerIntent);
                break;
            case "Ringtone Cutter":

                // Jumps to the Songs tab and explains, in a centered long toast, how to reach the
                // cutter from a song's long press.
                setCurrentTab(0);
                Toast toastRingtoneCutter = Toast.makeText(getApplicationContext(), "Press any music for 2 seconds then select Ringtone Cutter", Toast.LENGTH_LONG);
                toastRingtoneCutter.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                toastRingtoneCutter.show();
                break;
            case "Sleep Timer":
                Utilities.showSleepTimerDialog(Mp3PlayerActivity.this);
                break;
            case "Rate App":
                Utilities.rateApp(Mp3PlayerActivity.this);
                break;
            case "Share App":

                // Sends plain text with a subject through a system chooser, so the user picks the
                // target app.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "Hey, check out this beautiful MP3 Player app for android. https://play.google.com/store/apps/details?id=" + pkgName;
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Best MP3 Player App on Android");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share via"));

                break;
            default:
                break;
        }
    }
}
