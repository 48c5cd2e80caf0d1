/*
 * Shows the settings screen and writes each change straight into the shared preferences file that
 * the other screens read. onCreateView loads the current values with their defaults and sets the
 * widgets from them before attaching any listener, so filling the screen writes nothing. Each
 * listener then puts one key, commits at once and updates the matching field. Color choices go
 * through showDialog, which stores a "#RRGGBB" string and asks the host activity to repaint.
 * Results coming back from the sensor screen make the running music service recheck its sensors.
 */
package com.pelnotra.mp3player.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.plus.PlusOneButton;
import com.pelnotra.mp3player.R;
import com.pelnotra.mp3player.colorpicker.ColorPickerDialog;
import com.pelnotra.mp3player.helper.G;
import com.pelnotra.mp3player.helper.Utilities;

public class SettingsFragment extends Fragment {

    /**
     * Public keys of the shared preferences file; SingleFragmentActivity reads the theme color and
     * gradient keys, while many keys here (bands, sorting, repeat, shuffle) are never written by
     * this fragment.
     */
    public static final String THEME_COLOR_BODY = "com.audio.music.player.theme_color_body";
    public static final String THEME_COLOR_TOP_MENU = "com.audio.music.player.theme_color_top_menu";
    public static final String ENABLE_GRADIENT_EFFECT = "com.audio.music.player.theme_color_enable_gradient_effect";
    public static final String ANIMATE_EFFECT = "com.audio.music.player.animate_effect";
    public static final String SHOW_ALBUM_ART = "com.audio.music.player.album_art";
    public static final String SENSOR_ON = "com.audio.music.player.sensor_on";
    public static final String SENSOR_SHAKE_ON = "com.audio.music.player.sensor_shake_on";
    public static final String SENSOR_PROXIMITY_ON = "com.audio.music.player.sensor_proximity_on";
    public static final String SENSOR_SHAKE_LEVEL = "com.audio.music.player.sensor_shake_level";
    public static final String DURATION_FILTER = "com.audio.music.player.duration_filter";
    public static final String INCLUDE_SUBFOLDER = "com.audio.music.player.include_subfolder";
    public static final String BASS_BOOST = "com.audio.music.player.bass_boost";
    public static final String BAND1 = "com.audio.music.player.band1";
    public static final String BAND2 = "com.audio.music.player.band2";
    public static final String BAND3 = "com.audio.music.player.band3";
    public static final String BAND4 = "com.audio.music.player.band4";
    public static final String BAND5 = "com.audio.music.player.band5";
    public static final String BAND6 = "com.audio.music.player.band6";
    public static final String BAND7 = "com.audio.music.player.band7";
    public static final String BAND8 = "com.audio.music.player.band8";
    public static final String IS_EQUALIZER = "com.audio.music.player.is_equalizer";
    public static final String SORTING_OPTION = "com.audio.music.player.sorting_option";
    public static final String SORTING_ORDER = "com.audio.music.player.sorting_order";
    public static final String IS_REPEAT = "com.audio.music.player.is_repeat";
    public static final String IS_SHUFFLE = "com.audio.music.player.is_shuffle";
    public static final String PAGE_INDEX = "com.audio.music.player.page_index";
    public static final String DEFAULT_FOLDER = "com.audio.music.player.default_folder";
    public static final String SEEK_BAR_COLOR_LEVEL = "com.audio.music.player.theme_color_seek_bar_color_level";
    public static final String LIKE_APP = "com.audio.music.player.like_app";
    public static final String ENABLE_MUSIC_CONTROL = "com.audio.music.player.show_music_control";
    public static final String COUNT_USAGE = "com.audio.music.player.count_usage";
    public static final String ENABLE_CUSTOM_TOP_MENU_COLOR = "com.audio.music.player.theme_color_enable_custom_top_menu_color";
    public static final String COUNT_USAGE_PLAY_SCREEN = "com.audio.music.player.count_usage_play_screen";
    private CheckBox chkGradient;
    private CheckBox chkSubFolder;
    private CheckBox chkAnimation;
    private CheckBox chkMusicControl;
    private EditText txtDuration;
    private ImageView imgBackgroundColor, imgHeaderColor;
    private RadioGroup rdoProgressLevel;
    private RadioButton levelDark, levelMedium, levelBright, levelBrighter;
    private TextView txtEqualizer, txtSleepTimer, txtStartup, txtOpenSourceLibraries, txtSensor, txtTheme, txtPrimaryColor, txtHeaderColor;
    /**
     * Both are created once in onCreateView, and the single editor is reused for every commit made
     * by the listeners and dialogs below.
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;
    /**
     * Mirrors of the stored values, updated by each listener right after its commit.
     */
    private boolean enableGradient, enableAnimation, enableSubfolder, enableMusicControl;
    /**
     * Kept as "#RRGGBB" strings so showDialog can parse them back into the picker's starting
     * color.
     */
    private String bodyColor, topMenuColor;

    /**
     * Holds one of 0.9, 1.5, 2.5 or 5, as written by the progress-level radio listener.
     */
    private Float seekBarEffect;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_settings, container, false);
        txtDuration = (EditText) v.findViewById(R.id.txt_duration);
        txtStartup = (TextView) v.findViewById(R.id.txtStartup);
        txtOpenSourceLibraries = (TextView) v.findViewById(R.id.txtOpenSourceLibraries);
        txtSensor = (TextView) v.findViewById(R.id.txtSensor);
        txtTheme = (TextView) v.findViewById(R.id.txtTheme);
        txtEqualizer = (TextView) v.findViewById(R.id.txtEqualizer);
        txtSleepTimer = (TextView) v.findViewById(R.id.txtTimer);
        imgBackgroundColor = (ImageView) v.findViewById(R.id.imageBackgroundColor);
        imgHeaderColor = (ImageView) v.findViewById(R.id.imageHeaderColor);
        txtPrimaryColor = (TextView) v.findViewById(R.id.txtPrimaryColor);
        txtHeaderColor = (TextView) v.findViewById(R.id.txtHeaderColor);
        chkGradient = (CheckBox) v.findViewById(R.id.chkGradient);
        rdoProgressLevel = (RadioGroup) v.findViewById(R.id.rdo_progress_level);
        levelDark = (RadioButton) v.findViewById(R.id.level_dark);
        levelMedium = (RadioButton) v.findViewById(R.id.level_medium);
        levelBright = (RadioButton) v.findViewById(R.id.level_bright);
        levelBrighter = (RadioButton) v.findViewById(R.id.level_brighter);
        chkAnimation = (CheckBox) v.findViewById(R.id.chkAnimateEffects);
        chkSubFolder = (CheckBox) v.findViewById(R.id.chkIncludeSubFolder);
        chkMusicControl = (CheckBox) v.findViewById(R.id.chkMusicControl);
        // The theme row is hidden, so it gets no click handler.
        txtTheme.setVisibility(View.GONE);
        // SingleFragmentActivity opens the same file name, so both see the same values.
        sp = getActivity().getSharedPreferences(
                getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        editor = sp.edit();
        // The duration filter is stored in milliseconds, with a default of 15000 that is shown as
        // 15 seconds.
        long durationFilter = sp.getLong(DURATION_FILTER, 15000);
        enableGradient = sp.getBoolean(ENABLE_GRADIENT_EFFECT, true);
        enableAnimation = sp.getBoolean(ANIMATE_EFFECT, true);
        enableSubfolder = sp.getBoolean(INCLUDE_SUBFOLDER, false);
        enableMusicControl = sp.getBoolean(ENABLE_MUSIC_CONTROL, true);
        bodyColor = sp.getString(THEME_COLOR_BODY, getResources().getString(R.string.default_body_color));
        topMenuColor = sp.getString(THEME_COLOR_TOP_MENU, getResources().getString(R.string.default_top_menu));
        seekBarEffect = sp.getFloat(SEEK_BAR_COLOR_LEVEL, 1.5f);
        // Color.parseColor needs a valid color string, which the stored values or the resource
        // defaults provide.
        imgBackgroundColor.getBackground().setColorFilter(Color.parseColor(bodyColor), PorterDuff.Mode.SRC_ATOP);
        imgHeaderColor.getBackground().setColorFilter(Color.parseColor(topMenuColor), PorterDuff.Mode.SRC_ATOP);
        // Integer division turns milliseconds into whole seconds, so 15000 shows "15" and 15500
        // would also show "15".
        txtDuration.setText(String.valueOf(durationFilter / 1000));
        txtDuration.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field is skipped, so clearing the text keeps the last stored value.
                // Each keystroke commits: typing "30" first stores 3000 and then 30000.
                if (!s.toString().isEmpty()) {
                    editor.putLong(DURATION_FILTER, Long.parseLong(s.toString()) * 1000);
                    editor.commit();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        txtOpenSourceLibraries.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), OpenSourceLibrariesActivity.class);
                startActivity(intent);
            }
        });
        // The label and its color swatch both open the same picker, with true selecting the body
        // color and false the top menu color.
        txtPrimaryColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(true);
            }
        });
        imgBackgroundColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(true);
            }
        });
        txtHeaderColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(false);
            }
        });
        imgHeaderColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(false);
            }
        });
        // The box is checked before its listener is attached, so loading the stored state does not
        // write it back.
        if (enableGradient) chkGradient.setChecked(true);
        chkGradient.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor.putBoolean(ENABLE_GRADIENT_EFFECT, isChecked);
                editor.commit();
                enableGradient = isChecked;
            }
        });
        if (enableMusicControl) chkMusicControl.setChecked(true);
        chkMusicControl.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor.putBoolean(ENABLE_MUSIC_CONTROL, isChecked);
                editor.commit();
                enableMusicControl = isChecked;
            }
        });
        if (enableAnimation) chkAnimation.setChecked(true);
        chkAnimation.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor.putBoolean(ANIMATE_EFFECT, isChecked);
                editor.commit();
                enableAnimation = isChecked;
            }
        });
        if (enableSubfolder) chkSubFolder.setChecked(true);
        chkSubFolder.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                editor.putBoolean(INCLUDE_SUBFOLDER, isChecked);
                editor.commit();
                enableSubfolder = isChecked;
            }
        });
        // Maps the stored float back to a radio button by comparing it exactly against the same
        // literals the listener below writes. Any other value, including a missing one, selects
        // medium.
        if (seekBarEffect == 0.9f)
            levelDark.setChecked(true);
        else if (seekBarEffect == 1.5f)
            levelMedium.setChecked(true);
        else if (seekBarEffect == 2.5f)
            levelBright.setChecked(true);
        else if (seekBarEffect == 5f)
            levelBrighter.setChecked(true);
        else
            levelMedium.setChecked(true);
        // Inverse of the mapping above; an unknown id stores the medium level 1.5.
        rdoProgressLevel.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                float level;
                if (checkedId == R.id.level_dark)
                    level = 0.9f;
                else if (checkedId == R.id.level_medium)
                    level = 1.5f;
                else if (checkedId == R.id.level_bright)
                    level = 2.5f;
                else if (checkedId == R.id.level_brighter)
                    level = 5f;
                else
                    level = 1.5f;
                seekBarEffect = level;
                editor.putFloat(SEEK_BAR_COLOR_LEVEL, level);
                editor.commit();
            }
        });
        txtSensor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SensorActivity.class);
                // Started with the same request code the +1 button uses, so onActivityResult
                // handles the return from this screen.
                startActivityForResult(intent, PLUS_ONE_REQUEST_CODE);
            }
        });
        txtEqualizer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), EqualizerActivity.class);
                startActivity(intent);
            }
        });
        txtSleepTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sleep timer is handled entirely by Utilities; this fragment stores nothing
                // for it.
                Utilities.showSleepTimerDialog(getActivity());
            }
        });
        txtStartup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on every click and preselected from PAGE_INDEX. Indices
                // outside 0–5 fall back to Songs.
                final Dialog dialog = new Dialog(getActivity());
                dialog.setContentView(R.layout.dialog_select_startup_page);
                dialog.setTitle("Select startup page");
                dialog.setCancelable(true);
                final RadioButton rdoSongs = (RadioButton) dialog.findViewById(R.id.startup_songs);
                final RadioButton rdoPlaylists = (RadioButton) dialog.findViewById(R.id.startup_playlists);
                final RadioButton rdoArtists = (RadioButton) dialog.findViewById(R.id.startup_artists);
                final RadioButton rdoAlbums = (RadioButton) dialog.findViewById(R.id.startup_albums);
                final RadioButton rdoGenres = (RadioButton) dialog.findViewById(R.id.startup_genres);
                final RadioButton rdoFolders = (RadioButton) dialog.findViewById(R.id.startup_folders);
                int pageIndex = sp.getInt(PAGE_INDEX, 0);
                if (pageIndex == 0)
                    rdoSongs.setChecked(true);
                else if (pageIndex == 1)
                    rdoPlaylists.setChecked(true);
                else if (pageIndex == 2)
                    rdoArtists.setChecked(true);
                else if (pageIndex == 3)
                    rdoAlbums.setChecked(true);
                else if (pageIndex == 4)
                    rdoGenres.setChecked(true);
                else if (pageIndex == 5)
                    rdoFolders.setChecked(true);
                else
                    rdoSongs.setChecked(true);
                Button btnOK = (Button) dialog.findViewById(R.id.btnOK);
                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pageIndex;
                        // The index order (0 songs, 1 playlists, 2 artists, 3 albums, 4 genres, 5
                        // folders) must match the preselection above, or the dialog would reopen
                        // on a different page.
                        if (rdoSongs.isChecked()) pageIndex = 0;
                        else if (rdoPlaylists.isChecked()) pageIndex = 1;
                        else if (rdoArtists.isChecked()) pageIndex = 2;
                        else if (rdoAlbums.isChecked()) pageIndex = 3;
                        else if (rdoGenres.isChecked()) pageIndex = 4;
                        else if (rdoFolders.isChecked()) pageIndex = 5;
                        else pageIndex = 0;
                        editor.putInt(PAGE_INDEX, pageIndex);
                        editor.commit();
                        // Only OK writes PAGE_INDEX; Cancel just dismisses the dialog.
                        dialog.dismiss();
                    }
                });
                Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        // The button is only looked up here, because it is initialized in onResume.
        mPlusOneButton = (PlusOneButton) v.findViewById(R.id.plus_one_button);
        return v;
    }

    /**
     * Opens the color picker on the current body or top menu color. On a pick it tints the
     * matching swatch, stores the color, updates the field and asks the host SettingsActivity to
     * reapply its theme, so the new color shows immediately.
     */
    private void showDialog(final boolean isBackgroundColor) {
        int color = isBackgroundColor ? Color.parseColor(bodyColor) : Color.parseColor(topMenuColor);
        ColorPickerDialog mDialog = new ColorPickerDialog(getContext(), color);
        mDialog.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                // Masking drops alpha and pads to six hex digits, so 0xFF3366CC becomes "#3366CC"
                // and 0xFF0000FF becomes "#0000FF".
                final String stringColor = String.format("#%06X", (0xFFFFFF & color));
                if (isBackgroundColor) {
                    imgBackgroundColor.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                    editor.putString(THEME_COLOR_BODY, stringColor);
                    editor.commit();
                    bodyColor = stringColor;
                } else {
                    imgHeaderColor.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                    editor.putString(THEME_COLOR_TOP_MENU, stringColor);
                    editor.commit();
                    topMenuColor = stringColor;
                }
                ((SettingsActivity) getActivity()).setTheme();
            }
        });
        mDialog.show();
    }

    private PlusOneButton mPlusOneButton;
    /**
     * Shared by the +1 button and the sensor screen launch.
     */
    private static final int PLUS_ONE_REQUEST_CODE = 0;

    @Override
    public void onResume() {
        super.onResume();
        String pkgName = getActivity().getPackageName();
        // Runs again on every resume, pointing the button at the store page built from this app's
        // package name.
        mPlusOneButton.initialize("https://play.google.com/store/apps/details?id=" + pkgName, PLUS_ONE_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The music service may not be running, so the sensor recheck happens only when G holds
        // one.
        if (requestCode == PLUS_ONE_REQUEST_CODE && G.serviceMusic != null) {
            G.serviceMusic.checkSensor();
        }
    }
}
