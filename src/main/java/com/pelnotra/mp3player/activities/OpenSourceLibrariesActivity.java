/*
 * Lists the names in the open_source_libraries string array, shown in a single list fragment under
 * the title "Open Source Libraries".
 */
package com.pelnotra.mp3player.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.widget.ArrayAdapter;

import com.pelnotra.mp3player.R;

/**
 * Names the open-source libraries that the app uses.
 */
public class OpenSourceLibrariesActivity extends SingleFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        changeToolbarTitle("Open Source Libraries");
    }

    @Override
    protected Fragment createFragment() {
        return new LibrariesFragment();
    }

    /**
     * Static, so the framework can rebuild the fragment through its no-argument constructor.
     */
    public static class LibrariesFragment extends ListFragment {
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Set here, once the fragment is attached to its activity and its list exists.
            setListAdapter(new ArrayAdapter<String>(getActivity(), R.layout.spinner_item,
                    getResources().getStringArray(R.array.open_source_libraries)));
        }
    }
}
