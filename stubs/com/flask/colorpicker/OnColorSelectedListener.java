// Stand-in for the colour picker library's OnColorSelectedListener, the listener the app
// calls: told each colour the user picks while the dialog is open.
package com.flask.colorpicker;

public interface OnColorSelectedListener {

    void onColorSelected(int selectedColor);
}
