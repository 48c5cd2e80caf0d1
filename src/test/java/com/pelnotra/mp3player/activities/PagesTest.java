/*
 * Checks the main screen's six pages, which by the lists below run songs, playlists, artists,
 * albums, genres and folders: each lists what the media store holds, a tap on a row starts the
 * music service with titles, and the song options change what is listed and shown. tap reads the
 * titles from the next started service intent, and art and color inspect a freshly built row's
 * image view.
 */
package com.pelnotra.mp3player.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.pelnotra.mp3player.R;
import com.pelnotra.mp3player.device.Device;
import com.pelnotra.mp3player.services.MusicService;

import org.junit.Test;

import java.util.List;

public class PagesTest extends AppTest {


    /**
     * The titles that a tap on the row hands to the music service.
     */
    private List<String> tap(MediaListFragment page, int row) {
        page.list.performItemClick(null, row, row);
        // getNextStartedService gives null when no start is pending, so a tap that starts no
        // service ends in a NullPointerException.
        return shadowOf(app).getNextStartedService().getStringArrayListExtra(MusicService.EXTRA_TITLES);
    }

    private static ImageView art(MediaListFragment page, int row) {
        return (ImageView) page.list.getAdapter().getView(row, null, page.list).findViewById(R.id.item_art);
    }

    /**
     * The colour that the view shows: the image's middle, or the placeholder shape's.
     */
    private static int color(ImageView art) {
        Drawable image = art.getDrawable();
        // Anything other than a bitmap or a gradient shape in the view fails on the cast.
        return image instanceof BitmapDrawable ? ((BitmapDrawable) image).getBitmap().getPixel(24, 24)
                : ((GradientDrawable) image).getColor().getDefaultColor();
    }

    @Test
    public void eachPageListsTheMediaStoreAndATapPlaysItsSongs() {
        Mp3PlayerActivity activity = start(Mp3PlayerActivity.class);
        ContentValues member = new ContentValues();
        // Audio id 3 joins playlist 1, the first playlists row, which is why tapping that row
        // plays only Night Train.
        member.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, 3);
        app.getContentResolver().insert(MediaStore.Audio.Playlists.Members.getContentUri("external", 1), member);
        List<String> twoJazz = List.of("Blue Avenue", "Night Train");
        List<?>[] listed = {List.of("Blue Avenue", "Iron Hills", "Morning Light", "Night Train", "Tidewater"),
                List.of("Favorites", "Recently Played"), List.of("Granite", "Lena Marsh", "Radio Bits", "The Harbour Lights"),
                List.of("City Nights", "Coastline", "Spots", "Stone Age"), List.of("Jazz", "Pop", "Rock"),
                List.of("City Nights", "Coastline", "Stone Age", "Spots")};
        // A song tap plays the whole list; the first artist, Granite, has only Iron Hills; the
        // first album, genre and folder each hold the two jazz songs.
        List<?>[] played = {listed[0], List.of("Night Train"), List.of("Iron Hills"), twoJazz, twoJazz, twoJazz};
        for (int i = 0; i < 6; i++) {
            MediaListFragment page = page(activity, i);
            assertEquals(listed[i], rows(page));
            assertEquals(played[i], tap(page, 0));
        }
    }

    @Test
    public void songsFollowTheDurationFilterSortAndAlbumArtOptions() {
        // With a 5000 ms filter six songs pass, one more than the five listed in the first test.
        sp.edit().putLong(SettingsFragment.DURATION_FILTER, 5000).commit();
        Mp3PlayerActivity activity = start(Mp3PlayerActivity.class);
        MediaListFragment songs = page(activity, 0);
        assertEquals(6, rows(songs).size());
        // The raised filter shows once the sort click rebuilds the list, leaving four songs.
        sp.edit().putLong(SettingsFragment.DURATION_FILTER, 200000).commit();
        shadowOf(activity).clickMenuItem(R.id.sort_duration);
        assertEquals(List.of("Morning Light", "Blue Avenue", "Night Train", "Iron Hills"), rows(songs));
        shadowOf(activity).clickMenuItem(R.id.sort_descending);
        assertEquals(List.of("Iron Hills", "Night Train", "Blue Avenue", "Morning Light"), rows(songs));

        MediaListFragment albums = page(activity, 3);
        page(activity, 0);
        // After the descending sort, row 3 is Morning Light, which has art, and row 0 is Iron
        // Hills, which shows the placeholder colour; on the albums page Coastline has art and City
        // Nights the placeholder.
        assertEquals(View.VISIBLE, art(songs, 3).getVisibility());
        assertEquals(Color.parseColor("#E65100"), color(art(songs, 3)));
        assertEquals(Color.parseColor("#B0BEC5"), color(art(songs, 0)));
        assertEquals(Color.parseColor("#E65100"), color(art(albums, 1)));
        assertEquals(Color.parseColor("#B0BEC5"), color(art(albums, 0)));
        // Turning album art off hides the view on both pages instead of showing the placeholder.
        shadowOf(activity).clickMenuItem(R.id.show_album_art);
        assertEquals(View.GONE, art(songs, 3).getVisibility());
        assertEquals(View.GONE, art(albums, 1).getVisibility());
    }

    @Test
    public void resetPlaylistShowsAPlaylistAddedLater() {
        Mp3PlayerActivity activity = start(Mp3PlayerActivity.class);
        MediaListFragment playlists = page(activity, 1);
        ContentValues playlist = new ContentValues();
        playlist.put(MediaStore.Audio.Playlists.NAME, "Road Trip");
        app.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, playlist);
        // The playlist was inserted after the page was built and shows once resetPlaylist re-reads
        // the store.
        activity.resetPlaylist();
        assertEquals(List.of("Favorites", "Recently Played", "Road Trip"), rows(playlists));
    }

    @Test
    public void folderTapIncludesSubfoldersOnlyWhileTheOptionIsOn() {
        // One song sits directly in folder A and the other in its subfolder B, which gets a row of
        // its own.
        Device.addSong("Top", "A", "A", "Pop", 100000, "/m/A/top.mp3", null);
        Device.addSong("Deep", "A", "A", "Pop", 100000, "/m/A/B/deep.mp3", null);
        MediaListFragment folders = page(start(Mp3PlayerActivity.class), 5);
        assertEquals(List.of("A", "B"), rows(folders).subList(0, 2));
        assertEquals(List.of("Top"), tap(folders, 0));
        // The option is read at tap time, with no rebuild between the two taps.
        sp.edit().putBoolean(SettingsFragment.INCLUDE_SUBFOLDER, true).commit();
        assertEquals(List.of("Deep", "Top"), tap(folders, 0));
    }

    @Test
    public void rowsAnimateOnlyWhileTheOptionIsOn() {
        Mp3PlayerActivity activity = start(Mp3PlayerActivity.class);
        MediaListFragment songs = page(activity, 0);
        // sortSongs rebuilds the list; by default a fresh row carries an animation, and with the
        // option off the next rebuild gives none.
        activity.sortSongs();
        assertNotNull(songs.list.getAdapter().getView(0, null, songs.list).getAnimation());
        sp.edit().putBoolean(SettingsFragment.ANIMATE_EFFECT, false).commit();
        activity.sortSongs();
        assertNull(songs.list.getAdapter().getView(0, null, songs.list).getAnimation());
    }
}
