/*
 * Draws one round swatch for the grid: an oval in its colour, 48 dp square with margins of a sixth
 * of that, and a white check mark when it is the selected colour. A tap passes the colour to the
 * listener given at construction.
 */
package com.pelnotra.mp3player.colorpicker2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

/**
 * One round colour of the picker's grid; the selected one carries a check mark.
 */
public class ColorPickerSwatch extends TextView implements View.OnClickListener {

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private final int color;
    private final OnColorSelectedListener listener;

    public ColorPickerSwatch(Context context, int color, boolean checked, OnColorSelectedListener listener) {
        super(context);
        this.color = color;
        this.listener = listener;
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(color);
        setBackground(dot);
        // 48 dp in pixels. Each margin is one sixth of it, so 8 dp, which spaces neighbouring
        // swatches 16 dp apart.
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        params.width = size;
        params.height = size;
        params.setMargins(size / 6, size / 6, size / 6, size / 6);
        setLayoutParams(params);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(22);
        // Unselected swatches get empty text, so they show only the dot.
        setText(checked ? "\u2713" : "");
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        listener.onColorSelected(color);
    }
}
