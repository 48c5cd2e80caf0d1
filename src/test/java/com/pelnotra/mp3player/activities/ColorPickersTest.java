/*
 * Checks both colour pickers end to end: the swatch grid opened from the main screen and the RGB
 * slider dialog in the settings screen. Each test turns the gradient effect off first, because
 * only then are the painted backgrounds plain ColorDrawables whose colour background() can read. A
 * confirmed choice must be stored in the preferences as an upper-case hex string and painted at
 * once.
 */
package com.pelnotra.mp3player.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.SeekBar;

import com.pelnotra.mp3player.R;
import com.pelnotra.mp3player.colorpicker2.ColorPickerDialog;
import com.pelnotra.mp3player.colorpicker2.ColorPickerSwatch;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class ColorPickersTest extends AppTest {

    private static int background(android.app.Activity activity, int id) {
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void themeSwatchStoresTheBodyColourAndRepaints() {
        // The top-menu colour starts at a different value so the later assertion shows the swatch
        // overwrote it.
        sp.edit().putString(SettingsFragment.THEME_COLOR_TOP_MENU, "#111111").putBoolean(SettingsFragment.ENABLE_GRADIENT_EFFECT, false).commit();
        Mp3PlayerActivity activity = start(Mp3PlayerActivity.class);
        activity.loadColorPopup();
        idle();
        ColorPickerDialog picker = (ColorPickerDialog) activity.getFragmentManager().findFragmentByTag("colorpicker");
        List<ColorPickerSwatch> swatches = find(picker.getDialog().getWindow().getDecorView(), ColorPickerSwatch.class);
        // Fifteen swatches; the test expects the check mark on the last one and no text on the
        // first.
        assertEquals(15, swatches.size());
        assertEquals("\u2713", swatches.get(14).getText().toString());
        assertEquals("", swatches.get(0).getText().toString());
        // Picking the first swatch must store a body and top-menu pair, repaint both views and
        // remove the picker fragment.
        swatches.get(0).performClick();
        idle();
        assertEquals("#B71C1C", sp.getString(SettingsFragment.THEME_COLOR_BODY, null));
        assertEquals("#263238", sp.getString(SettingsFragment.THEME_COLOR_TOP_MENU, null));
        assertEquals(Color.parseColor("#B71C1C"), background(activity, R.id.main_layout));
        assertEquals(Color.parseColor("#263238"), background(activity, R.id.toolbar));
        assertNull(activity.getFragmentManager().findFragmentByTag("colorpicker"));
    }

    @Test
    public void settingsColourDialogStoresTheMadeColourAndRepaints() {
        sp.edit().putBoolean(SettingsFragment.ENABLE_GRADIENT_EFFECT, false).commit();
        SettingsActivity activity = start(SettingsActivity.class);
        activity.findViewById(R.id.txtPrimaryColor).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<SeekBar> rgb = find(dialog.getWindow().getDecorView(), SeekBar.class);
        // The sliders come in red, green, blue order, and red is expected to start at 0x37.
        assertEquals(0x37, rgb.get(0).getProgress());
        rgb.get(0).setProgress(0x80);
        rgb.get(1).setProgress(0x40);
        rgb.get(2).setProgress(0x20);
        find(dialog.getWindow().getDecorView(), Button.class).get(0).performClick();
        // Worked example: red 0x80, green 0x40 and blue 0x20 are written as two upper-case hex
        // digits each, giving #804020.
        assertEquals("#804020", sp.getString(SettingsFragment.THEME_COLOR_BODY, null));
        assertEquals(Color.rgb(0x80, 0x40, 0x20), background(activity, R.id.main_layout));
        assertFalse(dialog.isShowing());

        activity.findViewById(R.id.imageHeaderColor).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // Only blue changes, so the stored #2632FF keeps the red 0x26 and green 0x32 the header
        // dialog opened with.
        find(dialog.getWindow().getDecorView(), SeekBar.class).get(2).setProgress(0xFF);
        find(dialog.getWindow().getDecorView(), Button.class).get(0).performClick();
        assertEquals("#2632FF", sp.getString(SettingsFragment.THEME_COLOR_TOP_MENU, null));
        assertEquals(Color.parseColor("#2632FF"), background(activity, R.id.toolbar));
    }
}
