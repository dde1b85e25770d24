// Stand-in for the support library's ActionBar: each member the app calls goes to the framework
// action bar it wraps.
package android.support.v7.app;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ActionBar {
    private final android.app.ActionBar bar;

    public ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    /** Shows the home icon. */
    public void setDisplayShowHomeEnabled(boolean show) {
        bar.setDisplayShowHomeEnabled(show);
    }

    /** Shows home as an "up" arrow. */
    public void setDisplayHomeAsUpEnabled(boolean up) {
        bar.setDisplayHomeAsUpEnabled(up);
    }

    /** Shows the title. */
    public void setDisplayShowTitleEnabled(boolean show) {
        bar.setDisplayShowTitleEnabled(show);
    }

    /** Shows the custom view. */
    public void setDisplayShowCustomEnabled(boolean show) {
        bar.setDisplayShowCustomEnabled(show);
    }

    /** Sets the custom view from a layout. */
    public void setCustomView(int layoutId) {
        bar.setCustomView(layoutId);
    }

    /** The custom view. */
    public View getCustomView() {
        return bar.getCustomView();
    }

    /** Sets the icon. */
    public void setIcon(Drawable icon) {
        bar.setIcon(icon);
    }
}
