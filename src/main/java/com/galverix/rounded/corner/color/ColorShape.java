/*
 * Shape of a color swatch: ColorViewBinder draws SQUARE as a rectangle and any other value as an
 * oval.
 */
package com.galverix.rounded.corner.color;

import java.io.Serializable;

public enum ColorShape implements Serializable {
	CIRCLE(1), SQUARE(2);
	
	private final int value;
	
	private ColorShape(int value) {
		this.value = value;
	}
}
