/*
 * Songs page that lists music whose duration is at least the stored filter value, sorted by the
 * stored column and direction. Each row keeps its file path as the key. A handler polls the music
 * service once a second to show or hide the now-playing strip and refresh its title, button label
 * and seek bar. The options menu writes the sort and album-art choices to the shared preferences,
 * then has the activity act on them.
 */
package com.pelnotra.mp3player.activities;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelnotra.mp3player.R;
import com.pelnotra.mp3player.helper.G;
import com.pelnotra.mp3player.helper.Utilities;
import com.pelnotra.mp3player.services.MusicService;

import java.util.ArrayList;

/**
 * The songs page: the music in the media store with the stored filter, sort and album-art
 * options, and a now-playing strip.
 */
public class Mp3PlayerFragment extends MediaListFragment {

    /**
     * SORTING_OPTION holds an index into these; SORTING_ORDER is 0 ascending, 1 descending.
     */
    private static final String[] SORT_COLUMNS = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION};
    /**
     * Parallel to SORT_COLUMNS: menu item i stands for column i, and the stored SORTING_OPTION is
     * that index.
     */
    private static final int[] SORT_ITEMS = {R.id.sort_title, R.id.sort_artist, R.id.sort_album, R.id.sort_duration};

    private View nowPlaying;
    private TextView nowPlayingTitle;
    private Button btnPlayPause;
    private SeekBar seekProgress;
    /**
     * Created with the fragment, so the runnable runs on the thread that constructed it.
     */
    private final Handler handler = new Handler();
    /**
     * Each run reads the service once and then reschedules itself a second later.
     */
    private final Runnable updateNowPlaying = new Runnable() {
        @Override
        public void run() {
            MusicService service = G.serviceMusic;
            // The strip is hidden when no service is bound or it has no title.
            boolean shown = service != null && service.getTitle() != null;
            nowPlaying.setVisibility(shown ? View.VISIBLE : View.GONE);
            if (shown) {
                nowPlayingTitle.setText(service.getTitle());
                btnPlayPause.setText(service.isPlaying() ? "Pause" : "Play");
                seekProgress.setMax(service.getDuration());
                seekProgress.setProgress(service.getPosition());
            }
            // Reposts on every run; only removeCallbacks in onDestroyView ends the loop.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu would not be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout and sets sp and list, so the now-playing views must
        // be in that same layout.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        nowPlaying = v.findViewById(R.id.now_playing);
        nowPlayingTitle = (TextView) v.findViewById(R.id.now_playing_title);
        btnPlayPause = (Button) v.findViewById(R.id.btn_play_pause);
        seekProgress = (SeekBar) v.findViewById(R.id.now_playing_seek);
        btnPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                G.serviceMusic.playPause();
                // Refreshes at once, so the label flips without waiting up to a second for the
                // next poll.
                updateNowPlaying.run();
            }
        });
        seekProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The fromUser check stops the poll's own setProgress from seeking back into the
                // song.
                if (fromUser && G.serviceMusic != null) {
                    G.serviceMusic.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Starts the poll loop.
        handler.post(updateNowPlaying);
        return v;
    }

    @Override
    public void onDestroyView() {
        // Stops the loop before the views it writes to go away.
        handler.removeCallbacks(updateNowPlaying);
        super.onDestroyView();
    }

    @Override
    protected void load() {
        // Songs whose DURATION is below this value, 15000 by default, are left out.
        long durationFilter = sp.getLong(SettingsFragment.DURATION_FILTER, 15000);
        // For example, option 2 with order 1 gives the ALBUM column followed by " DESC".
        String order = SORT_COLUMNS[sp.getInt(SettingsFragment.SORTING_OPTION, 0)]
                + (sp.getInt(SettingsFragment.SORTING_ORDER, 0) == 1 ? " DESC" : " ASC");
        // The columns are title, artist as subtitle, file path as key, and album id for art.
        addRows(query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.ALBUM_ID},
                MediaStore.Audio.Media.IS_MUSIC + " != 0 AND " + MediaStore.Audio.Media.DURATION + " >= ?",
                new String[]{String.valueOf(durationFilter)}, order), 0, 1, 2, 3);
    }

    /**
     * Re-reads the filter, sort and album-art options and reloads.
     */
    public void resetWithOptions() {
        // reset() already reads every option again, so nothing more is needed here.
        reset();
    }

    @Override
    protected boolean showArt() {
        return sp.getBoolean(SettingsFragment.SHOW_ALBUM_ART, true);
    }

    /**
     * Plays the listed songs from the tapped one on.
     */
    @Override
    protected void play(int position) {
        // Hands the service the whole listing in display order, so playback carries on past the
        // tapped song. Each key is a file path.
        ArrayList<String> paths = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        for (Row row : rows) {
            paths.add(row.key);
            titles.add(row.title);
        }
        MusicService.play(getActivity(), paths, titles, position);
    }

    @Override
    public void setTheme() {
        // The base class sets the divider, and both return early while the list is null, that is,
        // before onCreateView.
        super.setTheme();
        if (list == null) {
            return;
        }
        Mp3PlayerActivity activity = (Mp3PlayerActivity) getActivity();
        int color = Utilities.getBrightness(activity.bodyColor, activity.seekBarEffect);
        // SRC_ATOP tints only the drawn pixels of the bar and thumb and keeps their shapes.
        seekProgress.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        seekProgress.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_songs, menu);
        // Checks the item whose index matches the stored sort option.
        menu.findItem(SORT_ITEMS[sp.getInt(SettingsFragment.SORTING_OPTION, 0)]).setChecked(true);
        menu.findItem(R.id.sort_descending).setChecked(sp.getInt(SettingsFragment.SORTING_ORDER, 0) == 1);
        menu.findItem(R.id.show_album_art).setChecked(showArt());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Mp3PlayerActivity activity = (Mp3PlayerActivity) getActivity();
        if (item.getItemId() == R.id.show_album_art) {
            // After commit, showArt() reads the flipped value, so the check mark and the activity
            // see the new setting.
            sp.edit().putBoolean(SettingsFragment.SHOW_ALBUM_ART, !showArt()).commit();
            item.setChecked(showArt());
            activity.showHideAlbumArt();
            return true;
        }
        if (item.getItemId() == R.id.sort_descending) {
            // Toggles the direction: if the stored order is ascending (0), it becomes descending.
            boolean descending = sp.getInt(SettingsFragment.SORTING_ORDER, 0) == 0;
            sp.edit().putInt(SettingsFragment.SORTING_ORDER, descending ? 1 : 0).commit();
            item.setChecked(descending);
            activity.sortSongs();
            return true;
        }
        // Finds the tapped item's index in SORT_ITEMS and stores it as the sort option.
        for (int i = 0; i < SORT_ITEMS.length; i++) {
            if (item.getItemId() == SORT_ITEMS[i]) {
                sp.edit().putInt(SettingsFragment.SORTING_OPTION, i).commit();
                item.setChecked(true);
                activity.sortSongs();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
