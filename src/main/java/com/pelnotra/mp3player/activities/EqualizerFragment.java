/*
 * Shows an equalizer screen with up to eight band sliders, a bass-boost slider, a preset spinner
 * and an on/off switch in the action bar, all driving Equalizer and BassBoost effects on the
 * global output mix. onCreateView creates the effects, restores saved slider positions from shared
 * preferences and routes every slider change through onProgressChanged. onProgressChanged maps a
 * 0–100 position to a band level and writes the position back to preferences. onCreateOptionsMenu
 * relies on the spinner, sliders and effects already set by onCreateView, and it sets the switch
 * that changeEqualizerColor uses. onDestroyView releases both effects, so each new view makes
 * fresh ones.
 */
package com.pelnotra.mp3player.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnotra.mp3player.R;
import com.pelnotra.mp3player.helper.Utilities;

import java.util.ArrayList;

public class EqualizerFragment extends Fragment implements SeekBar.OnSeekBarChangeListener
{
	static final int MAX_SLIDERS = 8; // Must match the XML layout

	/**
	 * Saved 0–100 slider positions, one per band, plus the bass-boost position; the band default
	 * of 50 maps to the midpoint of the band level range.
	 */
	private int band1Pos, band2Pos, band3Pos, band4Pos, band5Pos, band6Pos, band7Pos, band8Pos, bassBoostPos;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private boolean isEqualizer;
	private LinearLayout layout;
	private TextView txtBass = null;
	private SeekBar sbBassBoost = null;
	private Equalizer equalizer = null;
	private BassBoost bassBoost = null;
	private Spinner equalizerPresetSpinner;
	private Switch switchEqualizer;

    /**
     * Band level range as reported by Equalizer.getBandLevelRange. If no Equalizer could be
     * created, the 0/100 defaults stay and numBands stays 0, so every band loop runs zero times.
     */
    private int minLevel = 0;
    private int maxLevel = 100;
    private int numBands = 0;

    /**
     * Slot i holds the slider for band i; only slots below numBands are used, and the rest are
     * hidden in onCreateView.
     */
    private SeekBar[] sliders = new SeekBar[MAX_SLIDERS];
    TextView[] sliderLabels = new TextView[MAX_SLIDERS];
    private boolean isFirstLoad;
    /**
     * Theme body colour string read in onCreate; switchColor is derived from it through
     * Utilities.getBrightness and tints the sliders and the switch when it is on.
     */
    private String bodyColor;
    private int switchColor;


    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Set default values
        numBands = 0;
        SharedPreferences sp = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        bodyColor = sp.getString("com.audio.music.player.theme_color_body", getResources().getString(R.string.default_body_color));
        switchColor = Utilities.getBrightness(bodyColor, 3.5);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
        View v = inflater.inflate(R.layout.fragment_equalizer, container, false);
        // Each new view's spinner makes one automatic selection, which must not apply a preset.
        isFirstLoad = true;
        layout = (LinearLayout)v.findViewById(R.id.main_layout);
        sp = getActivity().getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        editor = sp.edit();

        isEqualizer = sp.getBoolean("com.audio.music.player.is_equalizer", false);
        bassBoostPos = sp.getInt("com.audio.music.player.bass_boost", 0);
        band1Pos = sp.getInt("com.audio.music.player.band1", 50);
        band2Pos = sp.getInt("com.audio.music.player.band2", 50);
        band3Pos = sp.getInt("com.audio.music.player.band3", 50);
        band4Pos = sp.getInt("com.audio.music.player.band4", 50);
        band5Pos = sp.getInt("com.audio.music.player.band5", 50);
        band6Pos = sp.getInt("com.audio.music.player.band6", 50);
        band7Pos = sp.getInt("com.audio.music.player.band7", 50);
        band8Pos = sp.getInt("com.audio.music.player.band8", 50);

        // Get some controls
        sbBassBoost = (SeekBar)v.findViewById(R.id.bass_boost);
        // The listener is attached before the saved position is set below, so restoring a non-zero
        // position fires onProgressChanged and applies the strength to the effect.
        sbBassBoost.setOnSeekBarChangeListener(this);
        txtBass = (TextView)v.findViewById(R.id.txtBass);


        sliders[0] = (SeekBar)v.findViewById(R.id.slider_1);
        sliders[1] = (SeekBar)v.findViewById(R.id.slider_2);
        sliders[2] = (SeekBar)v.findViewById(R.id.slider_3);
        sliders[3] = (SeekBar)v.findViewById(R.id.slider_4);
        sliders[4] = (SeekBar)v.findViewById(R.id.slider_5);
        sliders[5] = (SeekBar)v.findViewById(R.id.slider_6);
        sliders[6] = (SeekBar)v.findViewById(R.id.slider_7);
        sliders[7] = (SeekBar)v.findViewById(R.id.slider_8);

        // Creating the effect can throw on devices without it; the empty catch leaves the field
        // null, and the null checks below then hide the matching controls.
        try
        {
        	// Create the Equalizer on the global output mix (session 0) with a default priority (0).
        	equalizer = new Equalizer(0, 0);
        }
        catch (RuntimeException e)
        {

        }

        if (equalizer != null)
        {
        	// The effect's enabled state follows the saved switch flag.
        	equalizer.setEnabled(isEqualizer);
        	
        	numBands = equalizer.getNumberOfBands();

            short[] r = equalizer.getBandLevelRange();
            
        	minLevel = r[0];
            maxLevel = r[1];
        	
        	for (int i = 0; i < numBands && i < MAX_SLIDERS; i++)
        	{
        		equalizer.getBandFreqRange((short)i);
        		// The listener is registered before setProgress, so a restored position that
        		// differs from the current progress calls onProgressChanged, which sets the band
        		// level on the effect and saves it again.
        		sliders[i].setOnSeekBarChangeListener(this);

        		if (i == 0)
                {
                	sliders[i].setProgress(band1Pos);
                }
        		else if (i == 1)
                {
                	sliders[i].setProgress(band2Pos);
                }
        		else if (i == 2)
                {
                	sliders[i].setProgress(band3Pos);
                }
        		else if (i == 3)
                {
                	sliders[i].setProgress(band4Pos);
                }
        		else if (i == 4)
                {
                	sliders[i].setProgress(band5Pos);
                }
        		else if (i == 5)
                {
                	sliders[i].setProgress(band6Pos);
                }
        		else if (i == 6)
                {
                	sliders[i].setProgress(band7Pos);
                }
        		else if (i == 7)
                {
                	sliders[i].setProgress(band8Pos);
                }
        	}
        }

        // Hide any EQ lines that won't be used...
        for (int i = numBands; i < MAX_SLIDERS; i++)
        {
        	sliders[i].setVisibility(View.GONE);
        }
                
        try
        {
        	bassBoost = new BassBoost(0, 0);
        }
        catch (RuntimeException e)
        {

        }
        // The bass-boost slider and its label stay visible only when a BassBoost effect exists.
        if (bassBoost != null)
        {
        	sbBassBoost.setProgress(bassBoostPos);
        }
        else
        {
        	sbBassBoost.setVisibility(View.GONE);
        	txtBass.setVisibility(View.GONE);
        }
                
        ArrayList<String> equalizerPresetNames = new ArrayList<String>();
        ArrayAdapter<String> equalizerPresetSpinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, equalizerPresetNames);
        equalizerPresetSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        equalizerPresetSpinner = (Spinner)v.findViewById(R.id.spinner);
        // The spinner lists one entry per preset name; with no Equalizer the list stays empty.
        for (short i = 0; equalizer != null && i < equalizer.getNumberOfPresets(); i++)
        {
        	equalizerPresetNames.add(equalizer.getPresetName(i));
        }
        equalizerPresetSpinner.setAdapter(equalizerPresetSpinnerAdapter);

        equalizerPresetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
                // Check if the correct position is clicked instead of load which call this method automatically
                if (!isFirstLoad)
                {
                    // After a preset is applied, its band levels are read back, so the sliders and
                    // saved positions reflect the preset and not the old positions.
                    equalizer.usePreset((short) position);

                    short numberFrequencyBands = equalizer.getNumberOfBands();

                    short[] r = equalizer.getBandLevelRange();

                    minLevel = r[0];
                    maxLevel = r[1];

                    for (short i = 0; i < numberFrequencyBands && i < MAX_SLIDERS; i++)
                    {
                        int level = equalizer.getBandLevel(i);

                        // Converts a band level to a slider position, for example 750 in a range
                        // of -1500 to 1500 gives 750*100/3000+50 = 75.
                        int pos = level * 100 / (maxLevel - minLevel) + 50;

                        // Setting the progress also fires onProgressChanged when the value
                        // changes, which sets that band on the effect again from the new position.
                        sliders[i].setProgress(pos);

                        if (i == 0)
                        {
                            editor.putInt("com.audio.music.player.band1", sliders[i].getProgress());
                            editor.commit();
                        }
                        else if (i == 1)
                        {
                            editor.putInt("com.audio.music.player.band2", sliders[i].getProgress());
                            editor.commit();
                        }
                        else if (i == 2)
                        {
                            editor.putInt("com.audio.music.player.band3", sliders[i].getProgress());
                            editor.commit();
                        }
                        else if (i == 3)
                        {
                            editor.putInt("com.audio.music.player.band4", sliders[i].getProgress());
                            editor.commit();
                        }
                        else if (i == 4)
                        {
                            editor.putInt("com.audio.music.player.band5", sliders[i].getProgress());
                            editor.commit();
                        }
                        else if (i == 5)
                        {
                            editor.putInt("com.audio.music.player.band6", sliders[i].getProgress());
                            editor.commit();
                        }
                        else if (i == 6)
                        {
                            editor.putInt("com.audio.music.player.band7", sliders[i].getProgress());
                            editor.commit();
                        }
                        else if (i == 7)
                        {
                            editor.putInt("com.audio.music.player.band8", sliders[i].getProgress());
                            editor.commit();
                        }
                    }
                }
                else
                {
                    // The first selection after a new view is only the spinner's automatic one;
                    // clearing the flag lets later selections apply presets.
                    isFirstLoad = false;
                }
			}


			public void onNothingSelected(AdapterView<?> parent)
			{
				
			}
        });


        // After the saved positions have been pushed to the effects, the sliders are set again
        // from the levels the effects now report.
        updateSliders();
        updateBassBoost();

        return v;
	}

    /**
     * Tints the visible band sliders and the bass-boost slider only on Lollipop and above, then
     * sets the switch colour on every API level. It needs switchEqualizer to be assigned first,
     * which onCreateOptionsMenu does before calling it.
     */
    public void setTheme()
    {
        // update the color of the sliders
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            for (int i = 0; i < numBands && i < MAX_SLIDERS; i++)
            {
                equalizer.getBandFreqRange((short)i);

                sliders[i].getProgressDrawable().setColorFilter(switchColor, PorterDuff.Mode.SRC_ATOP);
                sliders[i].getThumb().setColorFilter(switchColor, PorterDuff.Mode.SRC_ATOP);
            }

            sbBassBoost.getProgressDrawable().setColorFilter(switchColor, PorterDuff.Mode.SRC_ATOP);
            sbBassBoost.getThumb().setColorFilter(switchColor, PorterDuff.Mode.SRC_ATOP);
        }

        changeEqualizerColor();
    }


    /**
     * Takes a two-element array of low and high frequencies in millihertz and joins their text
     * forms with a dash.
     */
    public String formatBandLabel(int[] band)
    {
    	return milliHzToString(band[0]) + "-" + milliHzToString(band[1]);
    }

    /**
     * Integer division truncates: 60000 gives "60Hz", 14000000 gives "14kHz", and anything under
     * 1000 gives an empty string.
     */
    public String milliHzToString(int milliHz)
    {
    	if (milliHz < 1000)
            return "";
    	else if (milliHz < 1000000)
            return "" + (milliHz / 1000) + "Hz";
    	else
            return "" + (milliHz / 1000000) + "kHz";
    }


    /**
     * Called for user drags and for programmatic setProgress calls alike, so restoring or applying
     * a preset also goes through here.
     */
    public void onProgressChanged(SeekBar seekBar, int level, boolean fromTouch)
    {
        // Check which Seek bar
        if (seekBar == sbBassBoost)
        {
            // Position 0 turns bass boost off, and any higher value turns it on before the
            // strength is set.
            bassBoost.setEnabled(level > 0);

            try
            {
                // The cast passes the slider position straight in as the strength. An
                // UnsupportedOperationException is swallowed, and the position is still saved.
                bassBoost.setStrength((short) level);
            }
            catch (UnsupportedOperationException e)
            {

            }

            editor.putInt("com.audio.music.player.bass_boost", sbBassBoost.getProgress());
            editor.commit();
        }
        else if (equalizer != null)
        {
            // Maps a 0–100 position linearly onto the level range, for example 75 with -1500..1500
            // gives -1500 + 3000*75/100 = 750, the inverse of the conversion in updateSliders.
            int newLevel = minLevel + ((maxLevel - minLevel) * level / 100);


            // Finds which band slider sent the change by identity; the method returns after the
            // first match, so at most one band is written per call.
            for (int i = 0; i < numBands; i ++)
            {
                if (sliders[i] == seekBar)
                {
                    equalizer.setBandLevel((short)i, (short)newLevel);

                    if (i == 0)
                    {
                        editor.putInt("com.audio.music.player.band1", sliders[i].getProgress());
                        editor.commit();
                    }
                    else if (i == 1)
                    {
                        editor.putInt("com.audio.music.player.band2", sliders[i].getProgress());
                        editor.commit();
                    }
                    else if (i == 2)
                    {
                        editor.putInt("com.audio.music.player.band3", sliders[i].getProgress());
                        editor.commit();
                    }
                    else if (i == 3)
                    {
                        editor.putInt("com.audio.music.player.band4", sliders[i].getProgress());
                        editor.commit();
                    }
                    else if (i == 4)
                    {
                        editor.putInt("com.audio.music.player.band5", sliders[i].getProgress());
                        editor.commit();
                    }
                    else if (i == 5)
                    {
                        editor.putInt("com.audio.music.player.band6", sliders[i].getProgress());
                        editor.commit();
                    }
                    else if (i == 6)
                    {
                        editor.putInt("com.audio.music.player.band7", sliders[i].getProgress());
                        editor.commit();
                    }
                    else if (i == 7)
                    {
                        editor.putInt("com.audio.music.player.band8", sliders[i].getProgress());
                        editor.commit();
                    }

                    return;
                }
            }
        }
    }


    // Update the sliders with the current equalizer levels
    public void updateSliders()
    {
        // Reads each band's current level from the effect, or uses level 0 when there is no
        // effect, and moves the slider to the matching position.
        for (int i = 0; i < numBands && i < MAX_SLIDERS; i ++)
        {
            int level = 0;
            if (equalizer != null)
            {
                level = equalizer.getBandLevel((short) i);
            }

            // With a symmetric range, level 0 lands on position 50, and 750 in -1500..1500 lands
            // on 75.
            int pos = level * 100 / (maxLevel - minLevel) + 50;
            sliders[i].setProgress(pos);
        }
    }


    public void updateBassBoost()
    {
        if (bassBoost != null)
        {
            // The effect's rounded strength goes straight into the slider as its progress, with no
            // scaling.
            sbBassBoost.setProgress(bassBoost.getRoundedStrength());
        }
        else
        {
            sbBassBoost.setProgress(0);
        }
    }


    /**
     * The effects are created with each view, so they are released with it.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        if (equalizer != null)
        {
            equalizer.release();
            // Nulling the fields lets the null checks in the listeners skip work once the effects
            // are released.
            equalizer = null;
        }
        if (bassBoost != null)
        {
            bassBoost.release();
            bassBoost = null;
        }
    }


    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }


    public void onStopTrackingTouch(SeekBar seekBar)
    {
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.menu_switch, menu);

        // The switch is the action view of the menu item, so it exists only after the menu is
        // inflated.
        switchEqualizer = (Switch) menu.findItem(R.id.menu_switch).getActionView();
        switchEqualizer.setChecked(isEqualizer);
        // Enable or disable the controls to match the switch
        checkIfEqualizerOn();


        switchEqualizer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (equalizer != null)
                {
                    // The effect may be missing, but the flag, controls, colour and preference
                    // still follow the switch.
                    equalizer.setEnabled(isChecked);
                }
                isEqualizer = isChecked;

                if (isEqualizer)
                {
                    Toast.makeText(getActivity(), "Equalizer On", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(getActivity(), "Equalizer Off", Toast.LENGTH_SHORT).show();
                }

                checkIfEqualizerOn();

                changeEqualizerColor();

                // Save to preference
                editor.putBoolean("com.audio.music.player.is_equalizer", isChecked);
                // commit writes synchronously, so the flag is stored before the next view reads it
                // in onCreateView.
                editor.commit();
            }
        });

        // Apply the theme colour to the sliders and the switch
        setTheme();
    }


    /**
     * Every band slider, the bass-boost slider and the preset spinner are enabled or disabled
     * together with the switch state.
     */
    private void checkIfEqualizerOn()
    {
        for (int i = 0; i < numBands && i < MAX_SLIDERS; i++)
        {
            sliders[i].setEnabled(isEqualizer);
        }
        sbBassBoost.setEnabled(isEqualizer);
        equalizerPresetSpinner.setEnabled(isEqualizer);
    }


    /**
     * When on, the switch thumb and track get the theme-derived switchColor; when off, they get
     * the default off colour from resources.
     */
    public void changeEqualizerColor()
    {
        if (isEqualizer)
        {
            switchEqualizer.getThumbDrawable().setColorFilter(switchColor, PorterDuff.Mode.SRC_ATOP);
            switchEqualizer.getTrackDrawable().setColorFilter(switchColor, PorterDuff.Mode.SRC_ATOP);
        }
        // When off use the default switch-off colour
        else
        {
            switchEqualizer.getThumbDrawable().setColorFilter(Color.parseColor(getResources().getString(R.string.default_switch_off_color)), PorterDuff.Mode.SRC_ATOP);
            switchEqualizer.getTrackDrawable().setColorFilter(Color.parseColor(getResources().getString(R.string.default_switch_off_color)), PorterDuff.Mode.SRC_ATOP);
        }
    }
}
