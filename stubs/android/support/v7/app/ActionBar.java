// Stand-in for the support library's ActionBar, under the short member names the app calls:
// each one goes to the framework action bar it wraps.
package android.support.v7.app;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ActionBar {
    private final android.app.ActionBar bar;

    public ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    /** Shows the home icon. */
    public void a(boolean show) {
        bar.setDisplayShowHomeEnabled(show);
    }

    /** Shows home as an "up" arrow. */
    public void b(boolean up) {
        bar.setDisplayHomeAsUpEnabled(up);
    }

    /** Shows the title. */
    public void c(boolean show) {
        bar.setDisplayShowTitleEnabled(show);
    }

    /** Shows the custom view. */
    public void d(boolean show) {
        bar.setDisplayShowCustomEnabled(show);
    }

    /** Sets the custom view from a layout. */
    public void a(int layoutId) {
        bar.setCustomView(layoutId);
    }

    /** The custom view. */
    public View a() {
        return bar.getCustomView();
    }

    /** Sets the icon. */
    public void a(Drawable icon) {
        bar.setIcon(icon);
    }
}
