/*
 * Receives a clicked grid cell's view and its adapter position.
 */
package com.galverix.rounded.corner.custom.img;

import android.view.View;

public interface OnItemClickListener {

    void onItemClick(View view, int position);
}
