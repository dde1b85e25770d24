/*
 * Builds the list of decoration images on a background thread and hands it to an ImagesCallback.
 * loadImages queues a LoadTask on a single-thread executor that is created on first use. The task
 * reads custom image paths from settings, then the PNG files under the deco_imgs asset folder, and
 * calls the callback once, on that worker thread.
 */
package com.galverix.rounded.corner.custom.img;

import android.content.Context;
import android.content.res.AssetManager;

import com.galverix.rounded.corner.RoundedCornerApp;
import com.galverix.rounded.corner.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CustomImageLoader {

    private ExecutorService executor;
    private Context context;

    public CustomImageLoader(Context context) {
        this.context = context;
    }

    /**
     * After shutdown clears this field, the next loadImages starts a fresh executor. Tasks run one
     * at a time, in the order they were submitted.
     */
    private ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

    public void shutdown() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    public void loadImages(final ImagesCallback callback) {
        LoadTask task = new LoadTask(callback);
        getExecutor().execute(task);
    }

    private class LoadTask implements Runnable {

        private ImagesCallback callback;

        public LoadTask(ImagesCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {

			AssetManager assetManager = context.getAssets();
			String[] files = null;
			try {
				// If listing throws, files stays null and the callback is never called for this
				// load.
				files = assetManager.list("deco_imgs");
			} catch (IOException e) {
				e.printStackTrace();
			}
            if (files != null) {
                Arrays.sort(files);
                List<Image> decorationImgs = new ArrayList<Image>();
                try {
                    HashSet<String> customUrls = RoundedCornerApp.getSettings(context).getStringSet("CUSTOM_IMAGE", null);
                    if (customUrls != null) {
                        for (String item : customUrls) {
							if(item != null) {
								// Brackets are stripped and whitespace is trimmed, so an entry
								// such as "[ /x.png ]" becomes "/x.png". Entries left empty are
								// skipped.
								String value = item.replace("]", "").replace("[", "").trim();
								if(!value.equals("")) {
									decorationImgs.add(new Image(0, value, value, false));
								}
							}
                        }
                    }
                } catch (Exception e) {
                    // A failure while reading settings only drops the custom entries; asset images
                    // are still added below.
                    Logger.error("Load custom exception: " + e.toString());
                }
                // Asset images come after the custom ones, in the name order set by the sort
                // above.
                for (int i = 0; i < files.length; i++) {
                    if (files[i].endsWith(".png")) {
                        decorationImgs.add(new Image(0, files[i], "file:///android_asset/deco_imgs/" + files[i], false));
                    }
                }

                this.callback.onImagesLoaded(decorationImgs);
            }
        }
    }
}
