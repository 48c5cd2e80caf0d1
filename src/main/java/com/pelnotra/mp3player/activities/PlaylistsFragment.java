/*
 * Lists the media store's playlists by name, with no subtitle and no art. A tap plays the
 * playlist's members in its stored play order.
 */
package com.pelnotra.mp3player.activities;

import android.provider.MediaStore;

public class PlaylistsFragment extends MediaListFragment {

    @Override
    protected void load() {
        addRows(query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists.NAME, MediaStore.Audio.Playlists._ID},
                null, null, MediaStore.Audio.Playlists.NAME), 0, -1, 1, -1);
    }

    @Override
    protected void play(int position) {
        // Sorting by PLAY_ORDER keeps the playlist's own order rather than alphabetical.
        playSongs(MediaStore.Audio.Playlists.Members.getContentUri("external", Long.parseLong(rows.get(position).key)),
                null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER);
    }
}
