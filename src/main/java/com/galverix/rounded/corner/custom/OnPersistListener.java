/*
 * Callback handed an int value to store; SeekBarPreference implements it.
 */
package com.galverix.rounded.corner.custom;

public interface OnPersistListener {
	void onPersist(int value);
}
