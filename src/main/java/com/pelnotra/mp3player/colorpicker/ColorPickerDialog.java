/*
 * Builds its layout in code: a preview strip, three 0–255 sliders starting at the given colour's
 * red, green and blue, and an OK button. Any slider change recomputes the opaque colour into the
 * preview. OK alone reports that colour to the listener, then closes the dialog.
 */
package com.pelnotra.mp3player.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A dialog opened on a colour: red, green and blue sliders make any colour, shown in a preview;
 * OK reports it.
 */
public class ColorPickerDialog extends Dialog implements SeekBar.OnSeekBarChangeListener {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    /**
     * The tints are in the same order as the channels array: red, green, blue.
     */
    private static final int[] CHANNEL_COLORS = {Color.RED, Color.GREEN, Color.BLUE};
    private final SeekBar[] channels = new SeekBar[3];
    private final View preview;
    private OnColorChangedListener listener;

    public ColorPickerDialog(Context context, int color) {
        super(context);
        setTitle("Pick a colour");
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp in pixels. The preview is four times this high and each slider three times.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        preview = new View(context);
        layout.addView(preview, ViewGroup.LayoutParams.MATCH_PARENT, padding * 4);
        // Alpha is dropped, because getColor() always builds an opaque colour.
        int[] values = {Color.red(color), Color.green(color), Color.blue(color)};
        for (int i = 0; i < channels.length; i++) {
            channels[i] = new SeekBar(context);
            channels[i].setMax(255);
            // Set before the listener is attached, so no callback fires here.
            channels[i].setProgress(values[i]);
            channels[i].getProgressDrawable().setColorFilter(CHANNEL_COLORS[i], PorterDuff.Mode.SRC_ATOP);
            channels[i].setOnSeekBarChangeListener(this);
            layout.addView(channels[i], ViewGroup.LayoutParams.MATCH_PARENT, padding * 3);
        }
        Button ok = new Button(context);
        ok.setText("OK");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Closing the dialog any other way reports nothing.
                    listener.onColorChanged(getColor());
                }
                dismiss();
            }
        });
        layout.addView(ok);
        setContentView(layout);
        // Needed because the initial setProgress calls ran with no listener attached.
        preview.setBackgroundColor(getColor());
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    private int getColor() {
        // For example, sliders at 255, 128 and 0 give opaque 0xFFFF8000.
        return Color.rgb(channels[0].getProgress(), channels[1].getProgress(), channels[2].getProgress());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Ignores which slider moved and rebuilds the colour from all three.
        preview.setBackgroundColor(getColor());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
