/*
 * Stand-in for the device's media store (Robolectric has none): a provider for the "media"
 * authority that keeps the songs (with their album's art path, if any), playlists and playlist
 * members inserted into it in SQLite and answers the audio queries that the app makes (media,
 * artists, albums with their art, genres, playlists and the members of a genre or playlist) with
 * the caller's projection, selection and order.
 */
package com.pelnotra.mp3player.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class MediaStoreProvider extends ContentProvider {

    private static final int MEDIA = 0, ARTISTS = 1, ALBUMS = 2, GENRES = 3, GENRE_MEMBERS = 4, PLAYLISTS = 5,
            PLAYLIST_MEMBERS = 6;
    /**
     * What each URI reads; the members' owner id is bound as the first argument.
     */
    private static final String[] SOURCES = {
            "audio",
            "(SELECT artist_id AS _id, artist, COUNT(*) AS number_of_tracks,"
                    + " COUNT(DISTINCT album_id) AS number_of_albums FROM audio GROUP BY artist_id)",
            "(SELECT album_id AS _id, album, MIN(artist) AS artist, COUNT(*) AS numsongs, MAX(album_art) AS album_art"
                    + " FROM audio GROUP BY album_id)",
            "(SELECT genre_id AS _id, genre AS name FROM audio GROUP BY genre_id)",
            "(SELECT *, _id AS audio_id FROM audio WHERE genre_id = ?)",
            "playlists",
            "(SELECT members._id AS _id, audio_id, playlist_id, play_order, title, artist, album, genre,"
                    + " duration, _data, is_music, artist_id, album_id, genre_id FROM members JOIN audio ON audio._id = audio_id WHERE playlist_id = ?)"};
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String[] paths = {"*/audio/media", "*/audio/artists", "*/audio/albums", "*/audio/genres",
                "*/audio/genres/#/members", "*/audio/playlists", "*/audio/playlists/#/members"};
        for (int i = 0; i < paths.length; i++) {
            MATCHER.addURI("media", paths[i], i);
        }
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, artist TEXT, album TEXT, genre TEXT,"
                + " duration INTEGER, _data TEXT, is_music INTEGER DEFAULT 1, artist_id INTEGER, album_id INTEGER,"
                + " genre_id INTEGER, date_added INTEGER, album_art TEXT)");
        db.execSQL("CREATE TABLE names (_id INTEGER PRIMARY KEY, kind TEXT, name TEXT, UNIQUE (kind, name))");
        db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT, _data TEXT, date_added INTEGER)");
        db.execSQL("CREATE TABLE members (_id INTEGER PRIMARY KEY, playlist_id INTEGER, audio_id INTEGER,"
                + " play_order INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = match(uri);
        if (match == GENRE_MEMBERS || match == PLAYLIST_MEMBERS) {
            String[] args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
            args[0] = uri.getPathSegments().get(3);
            if (selectionArgs != null) {
                System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
            }
            selectionArgs = args;
        }
        return db.query(SOURCES[match], projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        String table;
        switch (match(uri)) {
            case MEDIA:
                table = "audio";
                row.put("artist_id", nameId("artist", values.getAsString("artist")));
                row.put("album_id", nameId("album", values.getAsString("album")));
                row.put("genre_id", nameId("genre", values.getAsString("genre")));
                row.put("date_added", System.currentTimeMillis() / 1000);
                break;
            case PLAYLISTS:
                table = "playlists";
                row.put("date_added", System.currentTimeMillis() / 1000);
                break;
            case PLAYLIST_MEMBERS:
                table = "members";
                row.put("playlist_id", uri.getPathSegments().get(3));
                break;
            default:
                throw new UnsupportedOperationException("Not supported: insert into " + uri);
        }
        return ContentUris.withAppendedId(uri, db.insert(table, null, row));
    }

    /**
     * The id of an artist, album or genre name, made on its first use.
     */
    private long nameId(String kind, String name) {
        db.execSQL("INSERT OR IGNORE INTO names (kind, name) VALUES (?, ?)", new Object[]{kind, name});
        Cursor cursor = db.rawQuery("SELECT _id FROM names WHERE kind = ? AND name = ?", new String[]{kind, name});
        cursor.moveToFirst();
        long id = cursor.getLong(0);
        cursor.close();
        return id;
    }

    private int match(Uri uri) {
        int match = MATCHER.match(uri);
        if (match < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Every update throws in this stub, unlike the real media store, which updates the
        // matching rows.
        throw new UnsupportedOperationException("Not supported: update " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Every delete throws in this stub, unlike the real media store, which removes the
        // matching rows.
        throw new UnsupportedOperationException("Not supported: delete " + uri);
    }

    @Override
    public String getType(Uri uri) {
        // Gives null for every URI in this stub, unlike the real media store, which reports a MIME
        // type for its audio URIs.
        return null;
    }
}
