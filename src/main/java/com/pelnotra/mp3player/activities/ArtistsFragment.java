/*
 * Lists the media store's artists by name, each with a track count. A tap plays that artist's
 * songs in title order.
 */
package com.pelnotra.mp3player.activities;

import android.provider.MediaStore;

public class ArtistsFragment extends MediaListFragment {

    @Override
    protected void load() {
        // The second column is an SQL concatenation that gives subtitles such as "12 songs". The
        // art column is -1, so no rows carry art.
        addRows(query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Artists.ARTIST,
                        MediaStore.Audio.Artists.NUMBER_OF_TRACKS + " || ' songs'", MediaStore.Audio.Artists._ID},
                null, null, MediaStore.Audio.Artists.ARTIST), 0, 1, 2, -1);
    }

    @Override
    protected void play(int position) {
        playSongs(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.ARTIST_ID + " = ?",
                new String[]{rows.get(position).key}, MediaStore.Audio.Media.TITLE);
    }
}
