/*
 * A settings screen for sensor-driven controls: a master switch in the action bar, switches for
 * shake and for hover/wave (proximity), and a seek bar for shake sensitivity. Each change is
 * written at once to the app's private SharedPreferences file. onCreate derives a tint from the
 * saved theme body color. onCreateView loads the saved flags and wires the two sub-switches and
 * the seek bar, and onCreateOptionsMenu adds the master switch and then applies the tints through
 * setTheme. The master flag gates everything else, and because the menu code touches views made in
 * onCreateView, it must run after that view exists.
 */
package com.pelnotra.mp3player.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff.Mode;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.Toast;

import com.pelnotra.mp3player.R;
import com.pelnotra.mp3player.helper.Utilities;

public class SensorFragment extends Fragment {

    private Switch switchSensor;
    private Switch switchSensorShake;
    private Switch switchSensorProximity;
    private RadioGroup rdoSensorLevel;
    private RadioButton levelSoft, levelMedium, levelHard;
    private SeekBar seekSensor;
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    /**
     * Cached copies of the saved flags; listeners update them, and the enable and tint logic reads
     * them instead of querying the switches.
     */
    private boolean isSensorOn, isSensorShakeOn, isSensorProximityOn;
    private float sensorShakeLevel;
    private String bodyColor;
    /**
     * Color for the "on" state of every switch and for the seek bar, computed once in onCreate.
     */
    private int switchColor;
    private Float seekBarEffect;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // This local shadows the field; the field and editor are only assigned in onCreateView.
        SharedPreferences sp = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        bodyColor = sp.getString("com.audio.music.player.theme_color_body",
                getResources().getString(R.string.default_body_color));
        seekBarEffect = 3.5F;
        // The body color and the factor 3.5 go through Utilities.getBrightness to give the tint.
        switchColor = Utilities.getBrightness(bodyColor, seekBarEffect);

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sensor, container,
                false);

        sp = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // One editor is shared by all listeners; commit writes synchronously before each listener
        // continues.
        editor = sp.edit();

        // Defaults when nothing is saved: master off, shake on, proximity on, shake level 3.0.
        isSensorOn = sp.getBoolean("com.audio.music.player.sensor_on", false);
        isSensorShakeOn = sp.getBoolean("com.audio.music.player.sensor_shake_on", true);
        isSensorProximityOn = sp.getBoolean("com.audio.music.player.sensor_proximity_on", true);
        sensorShakeLevel = sp.getFloat("com.audio.music.player.sensor_shake_level", 3F);


        switchSensorShake = (Switch) view.findViewById(R.id.sensorShakeSwitch);
        switchSensorShake.setChecked(isSensorShakeOn);
        switchSensorShake
                .setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                        editor.putBoolean("com.audio.music.player.sensor_shake_on", isChecked);
                        editor.commit();
                        isSensorShakeOn = isChecked;
                        if (isChecked){
                            Toast.makeText(getActivity(), "Shake Sensor On", Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(getActivity(), "Shake Sensor Off", Toast.LENGTH_SHORT).show();
                        }

                        // The seek bar is usable only while both the master and shake flags are
                        // true.
                        seekSensor.setEnabled((isSensorOn==true && isSensorShakeOn==true));
                        changeSensorShakeColor();
                    }
                });

        switchSensorProximity = (Switch) view
                .findViewById(R.id.sensorProximitySwitch);
        switchSensorProximity.setChecked(isSensorProximityOn);
        switchSensorProximity
                .setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        editor.putBoolean("com.audio.music.player.sensor_proximity_on", isChecked);
                        editor.commit();
                        isSensorProximityOn = isChecked;
                        if (isChecked){
                            Toast.makeText(getActivity(), "Hover & Wave Sensor On", Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(getActivity(), "Hover & Wave Sensor Off", Toast.LENGTH_SHORT).show();
                        }

                        changeSensorProximityColor();
                    }
                });


        // Assigned after the shake listener is set, but before any user can toggle, so the
        // listener's reference to it is already filled.
        seekSensor = (SeekBar) view.findViewById(R.id.seek_shake_sensor_level);


        seekSensor.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {

                // progress 0.. maps to a shake level of 1.0 and up, in steps of 0.1
                int seekLevel = progress + 10;

                // Worked example: progress 0 gives 10 / 10.0 = 1.0; progress 25 gives 35 / 10.0 =
                // 3.5.
                float level = (float) (seekLevel / 10.0);

                // Runs for every progress change, including the programmatic setProgress below, so
                // the stored level is rewritten whenever the bar moves.
                editor.putFloat("com.audio.music.player.sensor_shake_level", level);
                editor.commit();
            }
        });


        // Inverse of the mapping above: a saved 3.0 gives 3.0 * 10 - 10 = 20. Math.round absorbs
        // float error such as 3.5 * 10 landing just off 35. The listener is already attached, so
        // this call also stores the level again.
        seekSensor.setProgress(Math.round(sensorShakeLevel * 10 - 10));
        seekSensor.setEnabled((isSensorOn==true && isSensorShakeOn==true));
        // Sub-switches are only editable while the master flag is on.
        switchSensorShake.setEnabled(isSensorOn);
        switchSensorProximity.setEnabled(isSensorOn);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_switch, menu);

        // The master switch is the action view of the menu item, so it exists only once the
        // options menu is built.
        switchSensor = (Switch) menu.findItem(R.id.menu_switch).getActionView();


        // Checked before its listener is attached, so restoring the saved state writes nothing and
        // shows no toast.
        switchSensor.setChecked(isSensorOn);
        checkIfSensorOn();

        switchSensor.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor.putBoolean("com.audio.music.player.sensor_on", isChecked);
                editor.commit();
                isSensorOn = isChecked;
                switchSensorShake.setEnabled(isSensorOn);
                switchSensorProximity.setEnabled(isSensorOn);

                seekSensor.setEnabled((isSensorOn==true && isSensorShakeOn==true));
                if (isSensorOn){
                    Toast.makeText(getActivity(), "Sensor On", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getActivity(), "Sensor Off", Toast.LENGTH_SHORT).show();
                }
                // When the master is turned off, this clears the sub-switches. Turning it back on
                // does not re-check them; the user must re-enable each one.
                checkIfSensorOn();
                changeSensorColor();
            }
        });
        // Tinting is done here because the master switch only exists after menu inflation.
        setTheme();
    }

    public void setTheme() {
        // Below Lollipop, the seek bar and switches keep their default look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // lollipop
            seekSensor.getProgressDrawable().setColorFilter(switchColor, Mode.SRC_ATOP);
            seekSensor.getThumb().setColorFilter(switchColor, Mode.SRC_ATOP);

            changeSensorColor();
            changeSensorShakeColor();
            changeSensorProximityColor();
        }
    }

    /**
     * Forces both sub-features off while the master flag is off. setChecked fires the shake and
     * proximity listeners when their state changes, so they also save false and show their off
     * toasts. The seek bar enable is rechecked against the cleared shake flag.
     */
    private void checkIfSensorOn() {
        if (!isSensorOn) {
            isSensorShakeOn = false;
            isSensorProximityOn = false;
            seekSensor.setEnabled((isSensorOn==true && isSensorShakeOn==true));
            switchSensorShake.setChecked(isSensorOn);
            switchSensorShake.setEnabled(isSensorOn);
            switchSensorProximity.setChecked(isSensorOn);
            switchSensorProximity.setEnabled(isSensorOn);

            changeSensorProximityColor();
            changeSensorShakeColor();
        }
    }

    /**
     * Tints the master switch's thumb and track with switchColor when on, otherwise with the color
     * parsed from the default_switch_off_color string resource.
     */
    public void changeSensorColor() {
        // Set Switch Style

        if (isSensorOn) {
            switchSensor.getThumbDrawable().setColorFilter(switchColor, Mode.SRC_ATOP);
            switchSensor.getTrackDrawable().setColorFilter(switchColor, Mode.SRC_ATOP);
        } else {
            switchSensor.getThumbDrawable().setColorFilter(Color.parseColor(getResources().getString(R.string.default_switch_off_color)),
                    Mode.SRC_ATOP);
            switchSensor.getTrackDrawable().setColorFilter(Color.parseColor(getResources().getString(R.string.default_switch_off_color)),
                    Mode.SRC_ATOP);
        }
    }

    /**
     * Same tinting rule as changeSensorColor, keyed on the shake flag. It runs after every shake
     * toggle and from checkIfSensorOn.
     */
    public void changeSensorShakeColor() {
        // Set Switch Style

        if (isSensorShakeOn) {
            switchSensorShake.getThumbDrawable().setColorFilter(switchColor, Mode.SRC_ATOP);
            switchSensorShake.getTrackDrawable().setColorFilter(switchColor, Mode.SRC_ATOP);
        } else {
            switchSensorShake.getThumbDrawable().setColorFilter(Color.parseColor(getResources().getString(R.string.default_switch_off_color)),
                    Mode.SRC_ATOP);
            switchSensorShake.getTrackDrawable().setColorFilter(Color.parseColor(getResources().getString(R.string.default_switch_off_color)),
                    Mode.SRC_ATOP);
        }
    }

    /**
     * Same tinting rule, keyed on the proximity flag. It is called from its switch listener, from
     * checkIfSensorOn and from setTheme.
     */
    public void changeSensorProximityColor() {
        // Set Switch Style

        if (isSensorProximityOn) {
            switchSensorProximity.getThumbDrawable().setColorFilter(switchColor, Mode.SRC_ATOP);
            switchSensorProximity.getTrackDrawable().setColorFilter(switchColor, Mode.SRC_ATOP);
        } else {
            switchSensorProximity.getThumbDrawable().setColorFilter(Color.parseColor(getResources().getString(R.string.default_switch_off_color)),
                    Mode.SRC_ATOP);
            switchSensorProximity.getTrackDrawable().setColorFilter(Color.parseColor(getResources().getString(R.string.default_switch_off_color)),
                    Mode.SRC_ATOP);
        }
    }
}
