// Stand-in for the colour picker library's on-selected listener, under the short name the app
// calls: told each colour the user picks while the dialog is open.
package com.flask.colorpicker;

public interface d {

    void a(int selectedColor);
}
