/*
 * Backs the list of chosen images, reading the path list straight from the MasterActivity
 * singleton instead of holding a copy. Each row shows a thumbnail loaded by the shared image
 * loader, plus a close button. Pressing the button removes that path and deletes the file, then
 * rebuilds every slide in MasterActivity's slider from the remaining paths and refreshes this
 * list.
 */
package com.brivorio.withsong;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.File;

@SuppressLint("NewApi")
public final class SelectedImageAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    ImageLoader imageLoader;
    Animation zoomAnimation;

    public SelectedImageAdapter(Context c) {
        context = c;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        zoomAnimation = AnimationUtils.loadAnimation(context, R.anim.zoom_out);
        imageLoader = ImageLoader.getInstance();
    }

    public final int getCount() {
        // The count is read live on every call, so removals made by the close button show up once
        // notifyDataSetChanged runs.
        return MasterActivity.getInstance().imagePaths.size();
    }

    public final Object getItem(int position) {
        return MasterActivity.getInstance().imagePaths.get(position);
    }

    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(final int position, View convertView,
                              ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.image_row, null);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.image1);
            holder.closeButton = (ImageButton) convertView
                    .findViewById(R.id.btn_close);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The listener is set again on each bind, so a recycled row's button acts on the position
        // it now shows. After a removal, the refresh at the end rebinds the rows with their
        // shifted positions.
        holder.closeButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The last remaining image cannot be removed
                if (MasterActivity.getInstance().imagePaths.size() <= 1)
                    return;

                // The guard above keeps the list from ever going empty, so the slider always has
                // at least one image.
                // Its copy goes too, since the saved album shows every file in the folder.
                new File(MasterActivity.getInstance().imagePaths.remove(position)).delete();

                Log.i("tag", "" + MasterActivity.getInstance().imagePaths.size());

                // Every slide is dropped before the rebuild, so the slider ends up with one slide
                // per remaining path, in list order.
                MasterActivity.getInstance().slider.removeAllSliders();
                MasterActivity.getInstance().slider.destroyDrawingCache();

                // Rebuild the slider from the remaining images
                for (String name : MasterActivity.getInstance().imagePaths) {

                    MasterActivity.getInstance().currentSlide = new TextSliderView(
                            context);
                    MasterActivity.getInstance().currentSlide.image("file://" + name);
                    MasterActivity.getInstance().currentSlide.bundle(MasterActivity.extraBundle(name))
                            .setOnSliderClickListener(MasterActivity.getInstance());
                    MasterActivity.getInstance().slider
                            .addSlider(MasterActivity.getInstance().currentSlide);

                }
                SelectedImageAdapter.this.notifyDataSetChanged();
            }
        });
        // If starting the thumbnail load fails, the exception is printed and the row is returned
        // without a new image.
        try {

            imageLoader.displayImage(
                    toFileUri(MasterActivity.getInstance().imagePaths.get(position)).toString(),
                    new ImageViewAware(holder.thumbnail));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * Caches the row's two views in the row's tag, so recycled rows skip findViewById.
     */
    static final class ViewHolder {
        ImageView thumbnail;
        ImageButton closeButton;

    }


    private static Uri toFileUri(String pathName) {
        Uri uri = null;
        try {
            String imagePath = "file://" + pathName;
            uri = Uri.parse(imagePath);
        } catch (Exception e) {
            uri = null;

        }
        return uri;
    }
}
