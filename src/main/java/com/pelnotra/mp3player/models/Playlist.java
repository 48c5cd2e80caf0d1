/*
 * Makes sure the media store holds the two built-in playlists, looked up by exact name. Both
 * public methods pass their name to create, which queries for a playlist of that name and inserts
 * one only when the query finds none. Calling them on every start therefore adds no second copy.
 */
package com.pelnotra.mp3player.models;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

/**
 * The built-in playlists, kept in the media store with the user's own.
 */
public class Playlist {

    public static final String FAVORITES = "Favorites";
    public static final String RECENTLY_PLAYED = "Recently Played";

    public static void createFavoritePlaylist(Context context) {
        create(context, FAVORITES);
    }

    public static void createRecentlyPlayList(Context context) {
        create(context, RECENTLY_PLAYED);
    }

    /**
     * Adds the playlist unless one of that name is there.
     */
    private static void create(Context context, String name) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID},
                MediaStore.Audio.Playlists.NAME + " = ?", new String[]{name}, null);
        // A null cursor counts as not found, so the insert is still tried.
        boolean exists = cursor != null && cursor.getCount() > 0;
        if (cursor != null) {
            cursor.close();
        }
        if (!exists) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Playlists.NAME, name);
            resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        }
    }
}
