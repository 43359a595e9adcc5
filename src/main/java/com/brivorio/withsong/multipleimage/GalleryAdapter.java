/*
 * Grid adapter for the image picker. It owns a list of GalleryItem objects and draws each one as a
 * thumbnail loaded from its file path; in multi-select mode it also shows a mark reflecting the
 * item's selected flag. Selection lives on the items themselves, so toggleSelection flips the flag
 * and getSelectedItems collects the flagged items in list order. setMultiSelect must be called
 * before rows are first inflated, because the mark's visibility is fixed only at that point.
 */
package com.brivorio.withsong.multipleimage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.brivorio.withsong.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public final class GalleryAdapter extends BaseAdapter {
    /**
     * setItems replaces this list wholesale. The list belongs to the adapter, but the GalleryItem
     * objects in it are the caller's, so their selected flags are shared.
     */
    private ArrayList<GalleryItem> items = new ArrayList<GalleryItem>();
    private boolean multiSelect;
    private LayoutInflater inflater;
    private Context context;
    ImageLoader imageLoader;

    public GalleryAdapter(Context context, ImageLoader imageLoader) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.imageLoader = imageLoader;
    }

    /**
     * Get count of photos
     */
    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Get a photo-item from array
     */
    @Override
    public Object getItem(int position) {
        return getGalleryItem(position);
    }

    /**
     * Get a photo-item from array
     */
    public GalleryItem getGalleryItem(int position) {
        return items.get(position);
    }

    /**
     * Get Id
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Multi select enabled
     */
    public void setMultiSelect(boolean multi) {
        multiSelect = multi;
    }


    /**
     * Keeps the row's thumbnail and mark in the row tag, so recycling skips findViewById.
     */
    public final class ViewHolder {
        ImageView thumbnail;
        ImageView selectedMark;
    }

    /**
     * Get photos in array that are marked as selected
     */
    public ArrayList<GalleryItem> getSelectedItems() {
        ArrayList<GalleryItem> temp = new ArrayList<GalleryItem>();

        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).selected) {
                temp.add(items.get(i));
            }
        }

        return temp;
    }

    /**
     * Set photos and notify adapter to update view
     */
    public void setItems(ArrayList<GalleryItem> items) {
        // A null argument makes addAll throw after clear, leaving the list empty; the exception is
        // printed and the grid still refreshes.
        try {
            this.items.clear();
            this.items.addAll(items);
        } catch (Exception e) {
            e.printStackTrace();
        }

        notifyDataSetChanged();
    }

    /**
     * Toggle selection on a photo
     */
    public void toggleSelection(View view, int position) {
        // Flips the flag. The view must be a row built by getView, so that its tag is a
        // ViewHolder.
        if (items.get(position).selected) {
            items.get(position).selected = false;
        } else {
            items.get(position).selected = true;
        }

        ViewHolder holder = (ViewHolder) view.getTag();
        // Updates only the tapped row's mark, avoiding a full rebind of the grid.
        holder.selectedMark.setSelected(items.get(position).selected);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.gallery_item, null);
            holder = new ViewHolder();
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.imgQueue);
            holder.selectedMark = (ImageView) convertView.findViewById(R.id.imgQueueMultiSelected);
            // Visibility is set once per inflated row, so changing multiSelect later leaves
            // existing rows unchanged.
            if (multiSelect)
                holder.selectedMark.setVisibility(View.VISIBLE);
            else
                holder.selectedMark.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        holder.thumbnail.setTag(position);
        try {

            // Show a placeholder while the image is loading
            imageLoader.displayImage("file://" + items.get(position).path,
                    new ImageViewAware(holder.thumbnail), new SimpleImageLoadingListener() {
                        @Override
                        public final void onLoadingStarted(String imageUri, View view) {
                            holder.thumbnail.setImageResource(R.drawable.ic_launcher);
                            super.onLoadingStarted(imageUri, view);
                        }
                    });

            // Recycled rows carry the mark state of their previous item, so the mark is reset from
            // this item's flag on each bind.
            if (multiSelect)
                holder.selectedMark.setSelected(items.get(position).selected);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }
}
