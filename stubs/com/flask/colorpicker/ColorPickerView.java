// Stand-in for the colour picker library's picker view: rows of swatches whose hues go round the
// colour wheel from the initial colour's hue, an alpha bar when asked, and a strip showing the
// selected colour.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Builds the picker from plain views: a preview strip, two rows of hues spaced evenly round the
 * wheel from the initial colour's hue (full, then half brightness), a white-to-black grey row, and
 * an alpha SeekBar when asked. The library's ColorPickerView draws a colour wheel instead.
 */
public class ColorPickerView extends LinearLayout {

    public enum WHEEL_TYPE {
        /**
         * Only FLOWER exists here; the library's enum also has CIRCLE.
         */
        FLOWER
    }

    private final View preview;
    private final OnColorSelectedListener listener;
    private int selectedColor;

    /**
     * density hues, each shown bright, dark and as a grey step from white to black.
     */
    public ColorPickerView(Context context, int initialColor, int density, boolean alphaSlider, OnColorSelectedListener listener) {
        super(context);
        this.listener = listener;
        this.selectedColor = initialColor;
        setOrientation(VERTICAL);
        int unit = (int) (getResources().getDisplayMetrics().density * 8);
        setPadding(unit * 2, unit * 2, unit * 2, unit);

        preview = new View(context);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, unit * 5));
        preview.setBackgroundColor(initialColor);

        float[] hsv = new float[3];
        Color.colorToHSV(initialColor, hsv);
        float[][] levels = {{1f, 1f}, {1f, 0.5f}};
        for (float[] level : levels) {
            LinearLayout row = addRow(unit);
            for (int i = 0; i < density; i++)
                addSwatch(row, Color.HSVToColor(new float[]{(hsv[0] + 360f * i / density) % 360f, level[0], level[1]}), unit);
        }
        LinearLayout greys = addRow(unit);
        for (int i = 0; i < density; i++)
            addSwatch(greys, Color.HSVToColor(new float[]{0f, 0f, density > 1 ? 1f - (float) i / (density - 1) : 0f}), unit);

        if (alphaSlider) {
            SeekBar alphaBar = new SeekBar(context);
            alphaBar.setMax(255);
            alphaBar.setProgress(Color.alpha(initialColor));
            alphaBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser)
                        select((selectedColor & 0x00ffffff) | (progress << 24));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            addView(alphaBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    private LinearLayout addRow(int unit) {
        LinearLayout row = new LinearLayout(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, unit * 4);
        params.topMargin = unit;
        addView(row, params);
        return row;
    }

    /**
     * A tap selects the swatch's colour with the alpha currently selected.
     */
    private void addSwatch(LinearLayout row, final int color, int unit) {
        View swatch = new View(getContext());
        swatch.setBackgroundColor(color);
        swatch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select((color & 0x00ffffff) | (selectedColor & 0xff000000));
            }
        });
        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
        params.leftMargin = unit / 4;
        params.rightMargin = unit / 4;
        row.addView(swatch, params);
    }

    private void select(int color) {
        selectedColor = color;
        preview.setBackgroundColor(color);
        if (listener != null)
            listener.onColorSelected(color);
    }
}
