/*
 * Screen contract the presenter drives to display images and the loading state.
 */
package com.galverix.rounded.corner.custom.img;

import java.util.List;

public interface ImagePickerView {

    void showImages(List<Image> images);

    void setLoading(boolean loading);
}
