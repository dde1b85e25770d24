/*
 * Receives the loaded image list; CustomImageLoader calls it on its worker thread.
 */
package com.galverix.rounded.corner.custom.img;

import java.util.List;

public interface ImagesCallback {

    void onImagesLoaded(List<Image> images);
}
