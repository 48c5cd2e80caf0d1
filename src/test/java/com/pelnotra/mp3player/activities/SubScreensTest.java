/*
 * Checks the screens opened from the main screen, each started on its own: the settings, sensor
 * and equalizer screens show the stored preferences and write changes back as controls move, and
 * the libraries screen lists its entries. menuSwitch finds the on/off switch that the sensor and
 * equalizer screens put in their toolbar. Two nested shadows, given to one test through Config,
 * replace the equalizer with one of ten bands and no frequency ranges and make a bass boost
 * impossible to create.
 */
package com.pelnotra.mp3player.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;

import com.pelnotra.mp3player.R;
import com.pelnotra.mp3player.device.DeviceEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class SubScreensTest extends AppTest {

    private static Switch menuSwitch(SingleFragmentActivity activity) {
        // Works only for a screen whose toolbar menu has menu_switch; elsewhere findItem gives
        // null and the chain throws.
        return (Switch) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_switch).getActionView();
    }

    @Test
    public void baseThemesToolbarAndBackgroundAndUpCloses() {
        // With the gradient off, both backgrounds must be plain ColorDrawables for the casts
        // below.
        sp.edit().putString(SettingsFragment.THEME_COLOR_TOP_MENU, "#123456").putString(SettingsFragment.THEME_COLOR_BODY, "#654321")
                .putBoolean(SettingsFragment.ENABLE_GRADIENT_EFFECT, false).commit();
        SettingsActivity activity = start(SettingsActivity.class);
        assertEquals(Color.parseColor("#123456"), ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor());
        assertEquals(Color.parseColor("#654321"), ((ColorDrawable) activity.findViewById(R.id.main_layout).getBackground()).getColor());
        assertEquals("Settings", activity.getSupportActionBar().getTitle());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsShowAndStoreTheirValues() {
        sp.edit().putLong(SettingsFragment.DURATION_FILTER, 20000).commit();
        SettingsActivity activity = start(SettingsActivity.class);
        EditText duration = (EditText) activity.findViewById(R.id.txt_duration);
        // The filter is kept in ms and shown in seconds: 20000 shows as 20, and 45 typed in is
        // stored as 45000.
        assertEquals("20", duration.getText().toString());
        duration.setText("45");
        ((CheckBox) activity.findViewById(R.id.chkGradient)).setChecked(false);
        // After the brighter level is clicked, the typed duration, the cleared gradient box and a
        // level of 5 are all found stored.
        activity.findViewById(R.id.level_brighter).performClick();
        assertEquals(45000, sp.getLong(SettingsFragment.DURATION_FILTER, 0));
        assertFalse(sp.getBoolean(SettingsFragment.ENABLE_GRADIENT_EFFECT, true));
        assertEquals(5f, sp.getFloat(SettingsFragment.SEEK_BAR_COLOR_LEVEL, 0), 0);

        activity.findViewById(R.id.txtStartup).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Albums in the startup dialog is stored as page index 3 once OK is clicked; 3 is the
        // albums page of the main screen.
        dialog.findViewById(R.id.startup_albums).performClick();
        dialog.findViewById(R.id.btnOK).performClick();
        assertEquals(3, sp.getInt(SettingsFragment.PAGE_INDEX, 0));

        activity.findViewById(R.id.txtOpenSourceLibraries).performClick();
        assertEquals(OpenSourceLibrariesActivity.class.getName(), nextActivity().getComponent().getClassName());
        activity.findViewById(R.id.txtSensor).performClick();
        assertEquals(SensorActivity.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void sensorSwitchesAndShakeLevelAreStored() {
        SensorActivity activity = start(SensorActivity.class);
        Switch shake = (Switch) activity.findViewById(R.id.sensorShakeSwitch);
        // Shake stays disabled until the menu switch turns sensors on, which is stored at once.
        assertFalse(shake.isEnabled());
        menuSwitch(activity).setChecked(true);
        assertTrue(sp.getBoolean(SettingsFragment.SENSOR_ON, false));
        assertTrue(shake.isEnabled());
        shake.setChecked(true);
        ((SeekBar) activity.findViewById(R.id.seek_shake_sensor_level)).setProgress(25);
        assertTrue(sp.getBoolean(SettingsFragment.SENSOR_SHAKE_ON, false));
        // Progress 25 on the shake slider is stored as a level of 3.5.
        assertEquals(3.5f, sp.getFloat(SettingsFragment.SENSOR_SHAKE_LEVEL, 0), 0.001);
    }

    @Test
    public void equalizerIsStoredAndRestoredOnTheNextVisit() {
        EqualizerActivity activity = start(EqualizerActivity.class);
        // A level of 0 on the -1500..1500 range puts slider 1 at its middle, 50, and five bands
        // leave slider 6 hidden.
        assertEquals(50, ((SeekBar) activity.findViewById(R.id.slider_1)).getProgress());
        assertEquals(View.GONE, activity.findViewById(R.id.slider_6).getVisibility());
        menuSwitch(activity).setChecked(true);
        ((SeekBar) activity.findViewById(R.id.slider_2)).setProgress(70);
        ((SeekBar) activity.findViewById(R.id.bass_boost)).setProgress(400);
        assertTrue(sp.getBoolean(SettingsFragment.IS_EQUALIZER, false));
        assertEquals(70, sp.getInt(SettingsFragment.BAND2, 0));

        // The second start reads the switch, band 2 and bass boost back from storage rather than
        // from the effects, whose levels start at 0.
        activity = start(EqualizerActivity.class);
        assertTrue(menuSwitch(activity).isChecked());
        assertEquals(70, ((SeekBar) activity.findViewById(R.id.slider_2)).getProgress());
        assertEquals(400, ((SeekBar) activity.findViewById(R.id.bass_boost)).getProgress());

        // Rock: 500 mB on the first band of a -1500..1500 range is position 66.
        Spinner presets = (Spinner) activity.findViewById(R.id.spinner);
        assertEquals(3, presets.getCount());
        // setSelection is followed by idle so that the posted selection is handled before the
        // check.
        presets.setSelection(1);
        idle();
        // (500 + 1500) / 3000 of 100 is 66.7, and the slider shows 66.
        assertEquals(66, ((SeekBar) activity.findViewById(R.id.slider_1)).getProgress());
        assertEquals(66, sp.getInt(SettingsFragment.BAND1, 0));
    }

    @Test
    public void equalizerViewRecreatedKeepsItsBandsAndReleasesItsEffects() {
        sp.edit().putInt(SettingsFragment.BAND2, 70).commit();
        EqualizerActivity activity = start(EqualizerActivity.class);
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.fragmentContainer);
        // The fragment's effects are read by field name, so renaming those fields breaks this
        // test.
        Equalizer equalizer = ReflectionHelpers.getField(fragment, "equalizer");
        BassBoost bassBoost = ReflectionHelpers.getField(fragment, "bassBoost");
        fm.beginTransaction().detach(fragment).commitNow();
        // Detaching the fragment must release both effects: a released effect throws
        // IllegalStateException when used.
        assertThrows(IllegalStateException.class, equalizer::getEnabled);
        assertThrows(IllegalStateException.class, bassBoost::getEnabled);
        fm.beginTransaction().attach(fragment).commitNow();
        idle();
        // The rebuilt view shows the stored 70, and the new equalizer's level of 0 has not
        // overwritten BAND2.
        assertEquals(70, ((SeekBar) activity.findViewById(R.id.slider_2)).getProgress());
        assertEquals(70, sp.getInt(SettingsFragment.BAND2, 0));
    }

    /** An equalizer with more bands than the screen has sliders. */
    @Implements(Equalizer.class)
    public static class TenBandEqualizer extends DeviceEqualizer {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer key) {
            // Eight bytes hold the range's two ints; the band count uses the first two.
            ByteBuffer value = ByteBuffer.allocate(8).order(ByteOrder.nativeOrder());
            // The key's first int is the parameter id; keys not handled here go to the device's
            // equalizer, which supplies the level range and presets.
            switch (key.order(ByteOrder.nativeOrder()).getInt(0)) {
                case Equalizer.PARAM_NUM_BANDS:
                    value.putShort((short) 10);
                    break;
                case Equalizer.PARAM_BAND_FREQ_RANGE:
                    // Every band reports a 0..0 frequency range instead of the device equalizer's
                    // band edges, which stop at five bands.
                    value.putInt(0).putInt(0);
                    break;
                default:
                    return super.getDefaultParameter(key);
            }
            value.flip();
            return Optional.of(value);
        }
    }

    /** A device without a bass boost. */
    @Implements(BassBoost.class)
    public static class MissingBassBoost extends ShadowAudioEffect {
        @Implementation
        protected void __constructor__(int priority, int audioSession) {
            // Throwing here makes every new BassBoost fail in the tests that use this shadow.
            throw new UnsupportedOperationException("no bass boost");
        }
    }

    @Test
    @Config(shadows = {TenBandEqualizer.class, MissingBassBoost.class})
    public void equalizerWithoutBassBoostAndWithMoreBandsThanSliders() {
        EqualizerActivity activity = start(EqualizerActivity.class);
        // The bass boost slider is hidden when the effect cannot be made, and ten bands show
        // slider 8.
        assertEquals(View.GONE, activity.findViewById(R.id.bass_boost).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.slider_8).getVisibility());
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(1);
        idle();
        // The Rock preset still puts slider 1 at 66, since the level range and preset levels come
        // from the device equalizer.
        assertEquals(66, ((SeekBar) activity.findViewById(R.id.slider_1)).getProgress());
    }

    @Test
    public void openSourceLibrariesAreNamed() {
        OpenSourceLibrariesActivity activity = start(OpenSourceLibrariesActivity.class);
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        assertEquals(2, list.getCount());
        assertTrue(list.getItemAtPosition(0).toString().contains("appcompat-v7"));
    }
}
