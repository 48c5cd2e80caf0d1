/*
 * Lists the media store's albums by name with each album's artist as subtitle, and its cover while
 * the album-art option is on. A tap plays that album's songs in title order.
 */
package com.pelnotra.mp3player.activities;

import android.provider.MediaStore;

public class AlbumsFragment extends MediaListFragment {

    @Override
    protected void load() {
        // The album _ID column is both the key and the art column, so each row's cover is looked
        // up by the album's own id.
        addRows(query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ARTIST, MediaStore.Audio.Albums._ID},
                null, null, MediaStore.Audio.Albums.ALBUM), 0, 1, 2, 2);
    }

    @Override
    protected boolean showArt() {
        return sp.getBoolean(SettingsFragment.SHOW_ALBUM_ART, true);
    }

    @Override
    protected void play(int position) {
        playSongs(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.ALBUM_ID + " = ?",
                new String[]{rows.get(position).key}, MediaStore.Audio.Media.TITLE);
    }
}
