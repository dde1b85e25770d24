/*
 * Connects CustomImageLoader to an ImagePickerView. loadImages shows a loading state, starts the
 * background load and posts the result to the main thread, where the view receives the images and
 * loading is turned off. Nothing happens if no view is attached, and destroy stops the loader's
 * executor.
 */
package com.galverix.rounded.corner.custom.img;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class ImagePickerPresenter {

    private Handler handler = new Handler(Looper.getMainLooper());

    private CustomImageLoader loader;
    private ImagePickerView view;

    public ImagePickerPresenter(CustomImageLoader loader) {
        this.loader = loader;
    }

    public void destroy() {
        loader.shutdown();
    }

    public void attachView(ImagePickerView view) {
        this.view = view;
    }

    public void loadImages() {
        if (isViewAttached()) {
            getView().setLoading(true);

            loader.loadImages(new ImagesCallback() {
                @Override
                public void onImagesLoaded(final List<Image> images) {
                    // The callback arrives on the loader's worker thread, so view updates are
                    // posted to the main looper. Attachment is checked again when the post runs.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isViewAttached()) {
                                getView().showImages(images);

                                getView().setLoading(false);
                            }
                        }
                    });
                }
            });
        }
    }

    public ImagePickerView getView() {
        return view;
    }

    protected boolean isViewAttached() {
        return view != null;
    }
}
