/*
 * Lists each folder that directly holds music, by its own name with its full path beneath. A tap
 * plays the folder's music, and music in its subfolders too when that option is set.
 */
package com.pelnotra.mp3player.activities;

import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.TreeSet;

/**
 * The folders that hold songs.
 */
public class FoldersFragment extends MediaListFragment {

    @Override
    protected void load() {
        // The TreeSet drops duplicate folders and keeps them sorted by path.
        TreeSet<String> folders = new TreeSet<>();
        Cursor cursor = query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media.DATA},
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, null);
        while (cursor != null && cursor.moveToNext()) {
            folders.add(new File(cursor.getString(0)).getParent());
        }
        if (cursor != null) {
            cursor.close();
        }
        for (String folder : folders) {
            // The full path is both the subtitle and the key that play() matches against.
            rows.add(new Row(new File(folder).getName(), folder, folder, null));
        }
    }

    /**
     * Plays the folder's songs, and its subfolders' songs too while that option is on.
     */
    @Override
    protected void play(int position) {
        // The trailing slash keeps "/sdcard/Music" from also matching files under
        // "/sdcard/Music2/".
        String prefix = rows.get(position).key + "/";
        // For example, the prefix "/sdcard/Music/" has length 14, so the query keeps rows whose
        // first 14 characters of DATA equal it.
        String selection = MediaStore.Audio.Media.IS_MUSIC + " != 0 AND substr(" + MediaStore.Audio.Media.DATA + ", 1, ?) = ?";
        String[] args = {String.valueOf(prefix.length()), prefix};
        if (!sp.getBoolean(SettingsFragment.INCLUDE_SUBFOLDER, false)) {
            // A slash in the part after the prefix means the file sits in a subfolder.
            // "/sdcard/Music/x.mp3" leaves "x.mp3" and is kept, while "/sdcard/Music/Rock/y.mp3"
            // leaves "Rock/y.mp3" and is dropped.
            selection += " AND instr(substr(" + MediaStore.Audio.Media.DATA + ", ?), '/') = 0";
            // The arguments are rebuilt in the order of the three placeholders: the length, the
            // prefix, then the start of the remainder.
            args = new String[]{args[0], prefix, String.valueOf(prefix.length() + 1)};
        }
        playSongs(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, selection, args, MediaStore.Audio.Media.DATA);
    }
}
