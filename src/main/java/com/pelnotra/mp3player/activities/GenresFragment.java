/*
 * Lists the media store's genres by name, with no subtitle and no art. A tap plays the genre's
 * members in title order.
 */
package com.pelnotra.mp3player.activities;

import android.provider.MediaStore;

public class GenresFragment extends MediaListFragment {

    @Override
    protected void load() {
        addRows(query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Genres.NAME, MediaStore.Audio.Genres._ID},
                null, null, MediaStore.Audio.Genres.NAME), 0, -1, 1, -1);
    }

    @Override
    protected void play(int position) {
        // The key is the genre's _ID as text, parsed back into a number to build the members URI.
        playSongs(MediaStore.Audio.Genres.Members.getContentUri("external", Long.parseLong(rows.get(position).key)),
                null, null, MediaStore.Audio.Genres.Members.TITLE);
    }
}
