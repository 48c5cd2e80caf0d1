package com.pelnotra.mp3player.colorpicker2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.GridLayout;

/**
 * A dialog with a grid of colour swatches; a tap reports the colour and closes it.
 */
public class ColorPickerDialog extends DialogFragment implements ColorPickerSwatch.OnColorSelectedListener {

    private int titleResId, selectedColor, columns, size;
    private int[] colors;
    private ColorPickerSwatch.OnColorSelectedListener listener;

    /**
     * Shows the first size of the colours in that many columns, the selected colour marked.
     */
    public void initialize(int titleResId, int[] colors, int selectedColor, int columns, int size) {
        this.titleResId = titleResId;
        this.colors = colors;
        this.selectedColor = selectedColor;
        this.columns = columns;
        this.size = size;
    }

    public void setOnColorSelectedListener(ColorPickerSwatch.OnColorSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        GridLayout grid = new GridLayout(getActivity());
        grid.setColumnCount(columns);
        for (int i = 0; i < size && i < colors.length; i++) {
            grid.addView(new ColorPickerSwatch(getActivity(), colors[i], colors[i] == selectedColor, this));
        }
        return new AlertDialog.Builder(getActivity()).setTitle(titleResId).setView(grid).create();
    }

    @Override
    public void onColorSelected(int color) {
        if (listener != null) {
            listener.onColorSelected(color);
        }
        dismiss();
    }
}
