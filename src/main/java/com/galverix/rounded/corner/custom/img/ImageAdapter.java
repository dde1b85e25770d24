/*
 * RecyclerView adapter that shows images in a grid and marks the selected ones. setImages fills
 * the item list, and onBindViewHolder loads each thumbnail with Glide and draws a selection
 * overlay. Clicks go through ImageViewHolder to the OnItemClickListener, which receives the
 * adapter position. The selected list is the one passed to the constructor, and select and
 * clearSelection modify it in place.
 */
package com.galverix.rounded.corner.custom.img;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.galverix.rounded.corner.R;
import com.galverix.rounded.corner.util.BitmapUtils;
import com.galverix.rounded.corner.util.Logger;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {

    private Context context;
    private List<Image> images = new ArrayList<Image>();
    /**
     * Held by reference, not copied, so the caller and the adapter see the same selection.
     */
    private List<Image> selectedImages;
    private LayoutInflater inflater;
    private OnItemClickListener listener;

    public ImageAdapter(Context context, List<Image> selectedImages, OnItemClickListener listener) {

        this.context = context;
        this.selectedImages = selectedImages;
        this.listener = listener;

        inflater = LayoutInflater.from(this.context);
    }

    /**
     * Matches by path string rather than by object, so an Image rebuilt with the same path still
     * counts as selected. This is a linear scan of the selection.
     */
    private boolean isSelected(Image image) {

        for (Image selectedImage : selectedImages) {
            if (selectedImage.getPath().equals(image.getPath())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The layout root must be a FrameLayout, because binding casts itemView to FrameLayout to
        // set the check-mark foreground.
        final View v = inflater.inflate(R.layout.ef_imagepicker_item_image, viewGroup, false);

        return new ImageViewHolder(v, listener);
    }

    @Override
    public void onBindViewHolder(final ImageViewHolder vh, int i) {
        try {
            Image image = images.get(i);

            Logger.debug("path image: " + image.getPath());
            if(image.getPath().contains("file:///android_asset/")) {
                Glide.with(context)
                    .load(Uri.parse(image.getPath()))
                    .asBitmap()
                    .centerCrop()
                    .dontAnimate()
                    .placeholder(R.drawable.image_placeholder)
                    .error(R.drawable.image_placeholder)
                    .into(vh.imageView);
                
            } else if(image != null && !image.getPath().equals("")) {
                Bitmap customBmp = BitmapUtils.loadBitmap(context, image.getPath());

                ByteArrayOutputStream customStream = new ByteArrayOutputStream();
                customBmp.compress(Bitmap.CompressFormat.PNG, 100, customStream);
                Glide.with(context)
                    .load(customStream.toByteArray())
                    .asBitmap()
                    .centerCrop()
                    .dontAnimate()
                    .placeholder(R.drawable.image_placeholder)
                    .error(R.drawable.image_placeholder)
                    .into(vh.imageView);
            }

            if(image != null && !image.getPath().equals("")) {
                if (isSelected(image)) {
                    // Selected cells get a half-transparent overlay plus a check-mark foreground.
                    // Unselected cells reset both, because recycled holders keep the previous
                    // item's state.
                    vh.alphaView.setAlpha(0.5f);
                    ((FrameLayout) vh.itemView).setForeground(ContextCompat.getDrawable(context, R.drawable.ic_done_white));
                } else {
                    vh.alphaView.setAlpha(0f);
                    ((FrameLayout) vh.itemView).setForeground(null);
                }
            }
        } catch (Exception e) {
            // Any failure while binding is logged and the cell is left as it was.
            Logger.error(e.getMessage());
        }
    }

    public void select(Image image) {
        selectedImages.add(image);
        // indexOf matches by reference, so the same Image instance that is held in the list must
        // be passed to refresh its cell.
        notifyItemChanged(images.indexOf(image));
    }

    public void setImages(List<Image> resImages) {
        images.clear();
        images.addAll(resImages);
    }

    public Image getItem(int position) {
        return images.get(position);
    }

    public void clearSelection() {
        selectedImages.clear();
        // Every cell is rebound, so all overlays are removed.
        notifyDataSetChanged();
    }

    public List<Image> getSelectedImages() {
        return selectedImages;
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private ImageView imageView;
        private View alphaView;
        private final OnItemClickListener listener;

        public ImageViewHolder(View view, OnItemClickListener listener) {
            super(view);

            imageView = (ImageView) view.findViewById(R.id.image_view);
            alphaView = view.findViewById(R.id.view_alpha);

            this.listener = listener;

            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Marks the view selected before reporting getAdapterPosition, which is the holder's
            // current position in the adapter.
            view.setSelected(true);
            listener.onItemClick(view, getAdapterPosition());
        }
    }
}
