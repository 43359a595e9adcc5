/*
 * Shows every image that MediaStore lists on external storage in a grid and returns the user's
 * pick. The intent action chooses the mode: luminous.ACTION_PICK ends on the first tap and returns
 * one path, while luminous.ACTION_MULTIPLE_PICK toggles marks and waits for the OK button. The
 * image list is queried on a worker thread and handed to the adapter on the main thread. On OK,
 * the selected paths either go back as the activity result or, when MasterActivity.pickingImages
 * is false, start MasterActivity along with the album title.
 */
package com.brivorio.withsong.multipleimage;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.brivorio.withsong.MasterActivity;
import com.brivorio.withsong.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;

public class CustomGalleryActivity extends Activity {
    String action;
    private ImageLoader imageLoader;
    GalleryAdapter adapter;
    /**
     * Holds the Album_title extra, which is passed on to MasterActivity in the non-picking branch.
     */
    private String albumTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.gallery);
        action = getIntent().getAction();
        // init calls equalsIgnoreCase on the action, so an intent without one is closed here
        // before that point.
        if (action == null) {
            finish();
            return;
        }
        imageLoader = ImageLoader.getInstance();
        init();
    }

    Handler handler;
    GridView gridView;
    Button okButton;

    ImageView noMediaImage;

    private void init() {
        handler = new Handler();
        gridView = (GridView) findViewById(R.id.gridGallery);
        gridView.setFastScrollEnabled(true);
        adapter = new GalleryAdapter(getApplicationContext(), imageLoader);
        albumTitle = getIntent().getStringExtra("Album_title");
        // Any action other than these two sets no item listener, so taps do nothing and the
        // adapter stays in single-select mode.
        if (action.equalsIgnoreCase("luminous.ACTION_MULTIPLE_PICK")) {
            findViewById(R.id.llBottomContainer).setVisibility(View.VISIBLE);
            gridView.setOnItemClickListener(multiSelectListener);
            adapter.setMultiSelect(true);
        } else if (action.equalsIgnoreCase("luminous.ACTION_PICK")) {
            findViewById(R.id.llBottomContainer).setVisibility(View.GONE);
            gridView.setOnItemClickListener(singleSelectListener);
            adapter.setMultiSelect(false);
        }


        gridView.setAdapter(adapter);
        noMediaImage = (ImageView) findViewById(R.id.imgNoMedia);
        okButton = (Button) findViewById(R.id.btnGalleryOk);
        okButton.setOnClickListener(okClickListener);
        // The query runs on this thread; the posted work goes through handler, which was built on
        // the main thread, so setItems runs there.
        new Thread() {
            @Override
            public void run() {
                final ArrayList<GalleryItem> galleryItems = loadGalleryImages();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.setItems(galleryItems);
                        // isEmpty is true when the adapter's count is zero, which covers both a
                        // device with no images and a failed query.
                        if (adapter.isEmpty())
                            noMediaImage.setVisibility(View.VISIBLE);
                        else
                            noMediaImage.setVisibility(View.GONE);

                    }

                });
            }
        }.start();
    }

    View.OnClickListener okClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Selected items come back in grid order, so the returned paths keep that order,
            // newest image first.
            ArrayList<GalleryItem> galleryItemsList = adapter.getSelectedItems();
            String[] all_path = new String[galleryItemsList.size()];
            for (int i = 0; i < all_path.length; i++) {
                all_path[i] = galleryItemsList.get(i).path;
            }

            Intent data = new Intent();
            // This static flag decides whether the picker answers its caller or opens
            // MasterActivity itself; either way the activity then finishes.
            if (MasterActivity.pickingImages) {
                data.putExtra("all_path", all_path);
                setResult(RESULT_OK, data);

            } else {
                Intent albumIntent = new Intent(CustomGalleryActivity.this,
                        MasterActivity.class);
                albumIntent.putExtra("all_path", all_path);
                albumIntent.putExtra("Album_title", albumTitle);
                startActivity(albumIntent);

            }

            finish();

        }
    };

    /**
     * Reads the DATA path of each image, ordered by _ID ascending. For example, ids 3, 7 and 9 end
     * up as paths in the order 9, 7, 3 after the reversal. Any exception is printed and whatever
     * was collected so far is returned, so callers get a list, possibly empty, rather than an
     * error.
     */
    final ArrayList<GalleryItem> loadGalleryImages() {
        ArrayList<GalleryItem> tempGalleryItems = new ArrayList<GalleryItem>();
        try {
            final String[] columns = {MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media._ID};
            final String orderBy = MediaStore.Images.Media._ID;

            Cursor imageCursor = getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, orderBy);

            if (imageCursor != null && imageCursor.getCount() > 0) {
                while (imageCursor.moveToNext()) {
                    GalleryItem item = new GalleryItem();
                    int dataColumnIndex = imageCursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    item.path = imageCursor.getString(dataColumnIndex);
                    tempGalleryItems.add(item);
                }

            }
            if (imageCursor != null) imageCursor.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Newest images first
        Collections.reverse(tempGalleryItems);
        return tempGalleryItems;
    }

    AdapterView.OnItemClickListener multiSelectListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position,
                                long id) {
            // The tapped view is passed along so its mark changes at once, without refreshing the
            // whole grid.
            adapter.toggleSelection(v, position);
        }
    };

    AdapterView.OnItemClickListener singleSelectListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Single-pick returns just this path under single_path and then closes.
            GalleryItem galleryItem = adapter.getGalleryItem(position);
            Intent data = new Intent().putExtra("single_path", galleryItem.path);
            setResult(RESULT_OK, data);
            finish();

        }
    };
}
