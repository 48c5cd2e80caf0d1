/*
 * Builds the navigation drawer's list from the drawer_labels string array. A tap closes the drawer
 * and passes the tapped label to the registered listener. onCreateView creates the list, and setUp
 * must follow before any tap, because the click handler closes the drawer that setUp records.
 */
package com.pelnotra.mp3player.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelnotra.mp3player.R;
import com.pelnotra.mp3player.helper.Utilities;

/**
 * The navigation drawer: a list of labels; a tap closes the drawer and reports the label.
 */
public class FragmentDrawer extends Fragment {

    /**
     * Created in onCreateView, so setTheme works only after the view exists.
     */
    private ListView drawerList;
    /**
     * The view that setUp finds by id; it is what a tap closes.
     */
    private View containerView;
    private DrawerLayout mDrawerLayout;
    /**
     * May stay null, in which case taps only close the drawer.
     */
    private FragmentDrawerListener drawerListener;

    public interface FragmentDrawerListener {
        void onDrawerItemSelected(View view, String text);
    }

    public void setDrawerListener(FragmentDrawerListener listener) {
        drawerListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root is the ListView itself, and it is returned as the fragment's view.
        drawerList = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        drawerList.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.spinner_item,
                getResources().getStringArray(R.array.drawer_labels)));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mDrawerLayout.closeDrawer(containerView);
                if (drawerListener != null) {
                    // The listener receives the label text, not the position.
                    drawerListener.onDrawerItemSelected(view, (String) parent.getItemAtPosition(position));
                }
            }
        });
        return drawerList;
    }

    /**
     * Joins the toolbar's drawer toggle to the drawer that holds this fragment's view.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // Looked up in the activity, so the activity's layout must already contain that id.
        containerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        // Makes the toolbar icon match whether the drawer is currently open or closed.
        toggle.syncState();
    }

    public void setTheme(String bodyColor) {
        // The list background is derived from the body colour with factor 0.8.
        drawerList.setBackgroundColor(Utilities.getBrightness(bodyColor, 0.8));
    }
}
