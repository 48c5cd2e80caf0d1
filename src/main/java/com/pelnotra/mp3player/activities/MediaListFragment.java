package com.pelnotra.mp3player.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnotra.mp3player.R;
import com.pelnotra.mp3player.helper.Utilities;
import com.pelnotra.mp3player.services.MusicService;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base of the main screen's pages: a list of rows read from the media store; a tap on a row has
 * the music service play that row's songs.
 */
public abstract class MediaListFragment extends Fragment implements AdapterView.OnItemClickListener {

    protected static class Row {
        final String title, subtitle, key;
        final Bitmap art;

        Row(String title, String subtitle, String key, Bitmap art) {
            this.title = title;
            this.subtitle = subtitle;
            this.key = key;
            this.art = art;
        }
    }

    protected SharedPreferences sp;
    protected ListView list;
    protected final ArrayList<Row> rows = new ArrayList<>();
    private final RowAdapter adapter = new RowAdapter();
    private boolean animate;
    private int lastAnimated;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list, container, false);
        sp = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        list = (ListView) v.findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        return v;
    }

    /**
     * Reloads on each return, so that options changed elsewhere (the settings) show.
     */
    @Override
    public void onResume() {
        super.onResume();
        reset();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTheme();
    }

    /**
     * Reloads the rows with the stored options.
     */
    public void reset() {
        animate = sp.getBoolean(SettingsFragment.ANIMATE_EFFECT, true);
        lastAnimated = -1;
        rows.clear();
        load();
        adapter.notifyDataSetChanged();
    }

    /**
     * Fills rows from the media store.
     */
    protected abstract void load();

    /**
     * Has the music service play the songs of the row at that position.
     */
    protected abstract void play(int position);

    protected boolean showArt() {
        return false;
    }

    /**
     * Colours the page from the main screen's theme.
     */
    public void setTheme() {
        if (list == null) {
            return;
        }
        Mp3PlayerActivity activity = (Mp3PlayerActivity) getActivity();
        list.setDivider(new ColorDrawable(Utilities.getBrightness(activity.bodyColor, 1.3)));
        list.setDividerHeight(1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        play(position);
    }

    protected Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return getActivity().getContentResolver().query(uri, projection, selection, args, order);
    }

    /**
     * Adds a row per record: the title column, the subtitle column (or none), the key column and
     * the album id column (or none) whose album art the row shows; each album's art is decoded
     * once, and only while the art shows.
     */
    protected void addRows(Cursor cursor, int titleColumn, int subtitleColumn, int keyColumn, int albumColumn) {
        HashMap<String, Bitmap> albumArt = new HashMap<>();
        Cursor albums = albumColumn < 0 || !showArt() ? null : query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM_ART}, null, null, null);
        while (albums != null && albums.moveToNext()) {
            String path = albums.getString(1);
            albumArt.put(albums.getString(0), path == null ? null : BitmapFactory.decodeFile(path));
        }
        if (albums != null) {
            albums.close();
        }
        while (cursor != null && cursor.moveToNext()) {
            rows.add(new Row(cursor.getString(titleColumn),
                    subtitleColumn < 0 ? null : cursor.getString(subtitleColumn), cursor.getString(keyColumn),
                    albumColumn < 0 ? null : albumArt.get(cursor.getString(albumColumn))));
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Has the music service play the songs that match, in the given order.
     */
    protected void playSongs(Uri uri, String selection, String[] args, String order) {
        ArrayList<String> paths = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        Cursor cursor = query(uri, new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE},
                selection, args, order);
        while (cursor != null && cursor.moveToNext()) {
            paths.add(cursor.getString(0));
            titles.add(cursor.getString(1));
        }
        if (cursor != null) {
            cursor.close();
        }
        MusicService.play(getActivity(), paths, titles, 0);
    }

    private class RowAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
            }
            Row row = rows.get(position);
            ((TextView) view.findViewById(R.id.item_title)).setText(row.title);
            TextView subtitle = (TextView) view.findViewById(R.id.item_subtitle);
            subtitle.setText(row.subtitle);
            subtitle.setVisibility(row.subtitle == null ? View.GONE : View.VISIBLE);
            ImageView art = (ImageView) view.findViewById(R.id.item_art);
            art.setVisibility(showArt() ? View.VISIBLE : View.GONE);
            if (row.art == null) {
                art.setImageResource(R.drawable.album_art);
            } else {
                art.setImageBitmap(row.art);
            }
            // Each row slides in the first time it shows.
            view.clearAnimation();
            if (animate && position > lastAnimated) {
                lastAnimated = position;
                view.startAnimation(AnimationUtils.loadAnimation(parent.getContext(), android.R.anim.slide_in_left));
            }
            return view;
        }
    }
}
