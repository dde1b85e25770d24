// Stand-in for the colour picker library's ColorPickerDialogBuilder: a framework AlertDialog
// holding a ColorPickerView.
package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;

public class ColorPickerDialogBuilder {
    private final Context context;
    private final AlertDialog.Builder builder;
    private int initialColor;
    private int density;
    private boolean alphaSlider;
    private OnColorSelectedListener listener;
    private ColorPickerClickListener okListener;
    private int okTextId;

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
        builder = new AlertDialog.Builder(context);
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    /** Sets the title. */
    public ColorPickerDialogBuilder setTitle(int titleId) {
        builder.setTitle(titleId);
        return this;
    }

    /** Sets the initial colour. */
    public ColorPickerDialogBuilder initialColor(int color) {
        initialColor = color;
        return this;
    }

    /**
     * The swatch grid is the only wheel drawn, so the type changes nothing.
     */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE type) {
        return this;
    }

    /** Shows the alpha bar. */
    public ColorPickerDialogBuilder showAlphaSlider(boolean show) {
        alphaSlider = show;
        return this;
    }

    /** Sets how many hues the swatch rows hold. */
    public ColorPickerDialogBuilder density(int density) {
        this.density = density;
        return this;
    }

    /** Sets the listener told of each colour tapped. */
    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(int textId, ColorPickerClickListener listener) {
        okTextId = textId;
        okListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(textId, listener);
        return this;
    }

    /**
     * Builds the dialog; OK hands the selected colour to the positive listener.
     */
    public AlertDialog build() {
        final ColorPickerView view = new ColorPickerView(context, initialColor, density, alphaSlider, listener);
        builder.setView(view);
        if (okListener != null)
            builder.setPositiveButton(okTextId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    okListener.onClick(dialog, view.getSelectedColor(), new Integer[]{view.getSelectedColor()});
                }
            });
        return builder.create();
    }
}
