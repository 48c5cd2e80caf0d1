/*
 * Makes the fragment for each tab position and records which ones are alive, so the activity can
 * reach the current page. instantiateItem stores every fragment the pager shows, including
 * restored ones, and destroyItem removes it before the page goes.
 */
package com.pelnotra.mp3player.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.pelnotra.mp3player.activities.AlbumsFragment;
import com.pelnotra.mp3player.activities.ArtistsFragment;
import com.pelnotra.mp3player.activities.FoldersFragment;
import com.pelnotra.mp3player.activities.GenresFragment;
import com.pelnotra.mp3player.activities.Mp3PlayerFragment;
import com.pelnotra.mp3player.activities.PlaylistsFragment;

/**
 * The main screen's pages in tab order: songs, playlists, artists, albums, genres, folders.
 */
public class PagerAdapter extends FragmentStatePagerAdapter {

    private final int count;
    /**
     * Maps positions to attached fragments, and holds only those between instantiateItem and
     * destroyItem.
     */
    private final SparseArray<Fragment> livePages = new SparseArray<>();

    public PagerAdapter(FragmentManager fm, int count) {
        super(fm);
        this.count = count;
    }

    @Override
    public Fragment getItem(int position) {
        // Position 5 and any position past it give a FoldersFragment.
        switch (position) {
            case 0:
                return new Mp3PlayerFragment();
            case 1:
                return new PlaylistsFragment();
            case 2:
                return new ArtistsFragment();
            case 3:
                return new AlbumsFragment();
            case 4:
                return new GenresFragment();
            default:
                return new FoldersFragment();
        }
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class returns a restored fragment or calls getItem for a new one, so recording
        // here catches both.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        livePages.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removed first, so getCurrentFragment returns null rather than a page being torn down.
        livePages.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * The live page at that index, or null while it is not alive.
     */
    public Fragment getCurrentFragment(int position) {
        return livePages.get(position);
    }
}
