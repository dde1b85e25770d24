/*
 * Shows a four-column grid of decoration images and stores the chosen image path as the corner
 * style under a preference key. The key is "style_corner", or a package name from the launch
 * extras followed by "custom_style_corner". On every resume, ImagePickerPresenter, built on a
 * CustomImageLoader, loads the images and hands them back through showImages, which marks the
 * stored choice before the list reaches the adapter. A tap either opens a system PNG picker
 * (request 25) or saves the path and broadcasts "rounded_corner_redraw". Picked PNGs are squared,
 * scaled to 192 pixels, and their file names are collected in the "CUSTOM_IMAGE" set. On stop, a
 * non-default style falls back to the default when shouldShowAds is false for the image product
 * id.
 */
package com.galverix.rounded.corner.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.NavUtils;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.galverix.rounded.corner.R;
import com.galverix.rounded.corner.RoundedCornerApp;
import com.galverix.rounded.corner.custom.img.CustomImageLoader;
import com.galverix.rounded.corner.custom.img.GridSpacingItemDecoration;
import com.galverix.rounded.corner.custom.img.Image;
import com.galverix.rounded.corner.custom.img.ImageAdapter;
import com.galverix.rounded.corner.custom.img.ImagePickerPresenter;
import com.galverix.rounded.corner.custom.img.ImagePickerView;
import com.galverix.rounded.corner.custom.img.OnItemClickListener;
import com.galverix.rounded.corner.provider.CachedPreferences;
import com.galverix.rounded.corner.util.BitmapUtils;
import com.galverix.rounded.corner.util.Logger;
import com.galverix.rounded.corner.util.SystemHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@SuppressLint("NewApi")
public class DecoImageActivity extends BaseActivity
        implements ImagePickerView, OnItemClickListener {

    private RecyclerView recyclerView;
    private ImagePickerPresenter presenter;
    private ImageAdapter adapter;
    private int spanCount;
    private GridSpacingItemDecoration decoration;
    private String packageName;

    /**
     * Style path last read from preferences, filled in initContent and refreshed on each
     * showImages.
     */
    private String selectedImage = "";
    /**
     * Preference key for the style; initContent replaces it when a non-empty package name arrives,
     * e.g. "com.x" gives "com.xcustom_style_corner".
     */
    private String styleKey = "style_corner";

    private CachedPreferences preferences;
    private GridLayoutManager layoutManager;

    /**
     * Linear search of the adapter's current selection by path equality; -1 means the image is not
     * selected, which onImageSelected uses to ignore taps on the already marked image.
     */
    private int indexOf(Image image) {
        List<Image> images = adapter.getSelectedImages();

        for (int i = 0; i < images.size(); i++)
            if (images.get(i).getPath().equals(image.getPath()))
                return i;

        return -1;
    }

    private void setSpanCount(int spanCount) {
        // The layout manager must exist first, so this is only safe after initContent has created
        // it.
        layoutManager.setSpanCount(spanCount);
        // The old decoration is removed before a new one is added, because setGridImages calls
        // this on every load and the spacing would otherwise stack once per reload.
        if (decoration != null)
            recyclerView.removeItemDecoration(decoration);

        decoration =
                new GridSpacingItemDecoration(spanCount, getResources().getDimensionPixelSize(R.dimen.ef_item_padding), false);
        recyclerView.addItemDecoration(decoration);
    }

    private void setGridImages(List<Image> images) {
        // Images go into the adapter before it is attached, so the grid binds the new list on its
        // first layout.
        adapter.setImages(images);
        setSpanCount(spanCount);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Acts only on an image that is not already selected, and clears any earlier selection first
     * so at most one item is marked.
     */
    private void onImageSelected(int position) {

        final Image image = adapter.getItem(position);
        SystemHelper.emptyHook(getApplicationContext());
        if (indexOf(image) == -1) {

            if (adapter.getSelectedImages().size() > 0)
                adapter.clearSelection();

            // The custom tile opens the picker without storing or selecting anything; the pick is
            // handled later in onActivityResult.
            if (image.getPath().equalsIgnoreCase("file:///android_asset/deco_imgs/_custom.png")) {
                pickCustomImage();

            }
            else if (image.getPath().equalsIgnoreCase("file:///android_asset/deco_imgs/_default")) {
                // The "_default" tile has no extension in its path, but the stored value gets
                // ".png", matching the fallback used everywhere else in this class.
                preferences.saveString(styleKey, "file:///android_asset/deco_imgs/_default.png");
                adapter.select(image);
            }
            else {
                preferences.saveString(styleKey, image.getPath());
                adapter.select(image);
            }

            // The redraw broadcast goes out in all three branches, including the custom tile
            // before any file has been chosen.
            SystemHelper.sendAction(this, "rounded_corner_redraw");
        }
    }

    /**
     * Any exception, such as a failed bitmap read, is only logged, so the custom set stays
     * unchanged in that case.
     */
    private void saveCustomImage(Intent data) {
        try {
            if (data != null) {
                Bitmap photo =
                        MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), data.getData());
                photo = BitmapUtils.makeSquare(photo, 0, 0);
                photo = BitmapUtils.scaleBitmap(photo, 192, 192, true);
                Uri uri = data.getData();
                String fileName = uri.toString().split("/")[uri.toString().split("/").length - 1];
                BitmapUtils.saveBitmapAsync(getApplicationContext(), photo, fileName, Bitmap.CompressFormat.PNG);
                // The set is read, extended and written back as a whole; a name already present is
                // not written again.
                HashSet<String> cusImgs = preferences.getStringSet("CUSTOM_IMAGE", new HashSet<String>());
                if (!cusImgs.contains(fileName)) {
                    cusImgs.add(fileName);
                    preferences.saveStringSet("CUSTOM_IMAGE", cusImgs);
                }
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * Reads the target URI from the EXTRA_OUTPUT extra, scales the image to 720 * 4 = 2880 pixels
     * per side and saves it under the fixed name "test"; onActivityResult sends request 24 here.
     */
    private void saveCroppedImage(Intent data) {
        try {
            if (data != null) {

                Bundle extras = data.getExtras();
                Uri selectedImage = (Uri) extras.get(MediaStore.EXTRA_OUTPUT);
                Bitmap photo =
                        MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                photo = BitmapUtils.scaleBitmap(photo, 720 * 4, 720 * 4, true);
                BitmapUtils.saveBitmapAsync(getApplicationContext(), photo, "test", Bitmap.CompressFormat.PNG);
            }

        } catch (Exception e) {
            Logger.error(e.getMessage());
        }

    }

    private void pickCustomImage() {
        Intent intent = new Intent();
        intent.setType("image/png");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Request code 25 must match the branch in onActivityResult that calls saveCustomImage.
        startActivityForResult(
                Intent.createChooser(intent, getApplicationContext().getString(R.string.select_file)), 25);
    }

    private void reloadImages() {
        // destroy is called on the same presenter before loadImages; onResume runs this, so the
        // grid is rebuilt each time the activity comes back.
        presenter.destroy();

        presenter.loadImages();
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        // The whole setup sits in one try, so an exception part way leaves every later field unset
        // and is only printed.
        try {

            setContentView(R.layout.deco_img_activity);

            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(getResources().getColor(R.color.primary_color_dark));
            }
            setTitle(R.string.deco_images);

            // Get bundled params
            Bundle params = getIntent().getExtras();
            if (params != null) {
                packageName = params.getString("package_name");
                // An empty or missing package name keeps the default "style_corner" key.
                if (packageName != null && !packageName.equals(""))
                    styleKey = packageName + "custom_style_corner";
            }

            // Preferences are read only after styleKey is settled, so the stored style matches the
            // key in use.
            preferences = ((RoundedCornerApp) getApplication()).getPreferences();
            selectedImage = preferences.getString(styleKey, "file:///android_asset/deco_imgs/_default.png");

            // Four columns; setGridImages reuses this value on every load.
            spanCount = 4;

            presenter = new ImagePickerPresenter(new CustomImageLoader(this));
            presenter.attachView(this);

            recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
            adapter = new ImageAdapter(this, new ArrayList<Image>(), this);

            layoutManager = new GridLayoutManager(this, spanCount);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setHasFixedSize(true);

            // Attaches the first spacing decoration before any images arrive.
            setSpanCount(spanCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        onImageSelected(position);
    }

    /*
     * ImagePickerView
     */
    @Override
    public void showImages(List<Image> images) {
        // Marks the stored image as selected before the list reaches the adapter. Stops at the
        // first path match. It is read again on every load, as a pick may have changed it since.
        selectedImage = preferences.getString(styleKey, "file:///android_asset/deco_imgs/_default.png");
        for (Image image : images) {
            if (image.getPath().equals(selectedImage)) {
                adapter.select(image);
                break;
            }
        }

        setGridImages(images);
    }

    @Override
    public void setLoading(boolean isLoading) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Canceled or failed results are ignored for both request codes.
        if (resultCode == RESULT_OK) {
            if (requestCode == 24) {
                saveCroppedImage(data);
            }
            // Select the image from gallery
            else if (requestCode == 25) {
                saveCustomImage(data);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        try {
            getMenuInflater().inflate(R.menu.img_menu, menu);

            // The button lives inside the action view of the menu item, not in the activity
            // layout.
            final Button btnChooseImg =
                    (Button) MenuItemCompat.getActionView(menu.findItem(R.id.btn_choose_img)).findViewById(R.id.btnChooseImage);
            // Hidden when shouldShowAds is true for the image product id, and shown otherwise.
            if (shouldShowAds("com.galverix.rounded.corner.img_corner")) {
                btnChooseImg.setVisibility(View.GONE);
            } else {
                btnChooseImg.setVisibility(View.VISIBLE);
            }
            btnChooseImg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // If the corner style is not default, pop window to purchase!
                    if (!"file:///android_asset/deco_imgs/_default.png".equals(preferences.getString(styleKey,
                            "file:///android_asset/deco_imgs/_default.png"))) {
                        if (shouldShowAds("com.galverix.rounded.corner.img_corner"))
                            Toast.makeText(getBaseContext(), R.string.corner_img_done, Toast.LENGTH_SHORT).show();
                        else
                            purchaseItem("com.galverix.rounded.corner.img_corner");
                    } else {
                        Toast.makeText(getBaseContext(), R.string.corner_img_done, Toast.LENGTH_SHORT).show();
                    }

                }
            });
            return true;
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }

        // The menu is still reported as created even when setup threw.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Navigates up and then finishes, so this screen leaves the back stack.
                NavUtils.navigateUpFromSameTask(this);
                finish();
                return true;
            case R.id.clear_custom_image:
                // If the current style is one of the stored custom entries, it falls back to the
                // default. A redraw is broadcast and the custom set is then emptied. There is no
                // return, so the call continues to super.
                HashSet<String> urls = preferences.getStringSet("CUSTOM_IMAGE", new HashSet<String>());
                if (urls.contains(preferences.getString(styleKey, "file:///android_asset/deco_imgs/_default.png")))
                    preferences.saveString(styleKey, "file:///android_asset/deco_imgs/_default.png");
                SystemHelper.sendAction(this, "rounded_corner_redraw");
                urls = new HashSet<String>();
                preferences.saveStringSet("CUSTOM_IMAGE", urls);
                SystemHelper.emptyHook(getApplicationContext());
                NavUtils.navigateUpFromSameTask(this);
        }
        // Reached by clear_custom_image too, as well as by any other item.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        reloadImages();
    }

    @Override
    protected void onStop() {

        // If selecting unavailable skin, set default...
        if (!"file:///android_asset/deco_imgs/_default.png".equals(preferences.getString(styleKey,
                "file:///android_asset/deco_imgs/_default.png"))) {
            // Only when shouldShowAds is false does the user get the unlock message and the style
            // go back to the default, with a redraw so the overlay follows. This runs before
            // super.onStop.
            if (!shouldShowAds("com.galverix.rounded.corner.img_corner")) {
                Toast.makeText(getBaseContext(), R.string.unlock_image, Toast.LENGTH_LONG).show();
                SystemHelper.emptyHook(getApplicationContext());
                preferences.saveString(styleKey, "file:///android_asset/deco_imgs/_default.png");
                SystemHelper.sendAction(this, "rounded_corner_redraw");
            }
        }

        super.onStop();
    }
}
