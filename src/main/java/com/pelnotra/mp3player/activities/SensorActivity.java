/*
 * Opens a SensorFragment as the single page of a screen titled "Sensor".
 */
package com.pelnotra.mp3player.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class SensorActivity extends SingleFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        changeToolbarTitle("Sensor");
    }

    @Override
    protected Fragment createFragment() {
        return new SensorFragment();
    }
}
