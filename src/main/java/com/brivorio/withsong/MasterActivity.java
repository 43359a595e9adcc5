/*
 * Builds an album from the images handed over in the launching intent. ImageCopyTask downsamples
 * each picture into a numbered JPEG under the album's folder, then fills the grid and adds slides
 * on the UI thread. Buttons switch one shared ListView between songs and transitions, pick a song
 * from device media, add more images through request 1, and play a looping preview. The preview
 * and saveAlbum both read the same choice state (fromGallery, pickedAudioPath, selectedAudioIndex,
 * transitionIndex); saveAlbum writes it as a row of table_album. Leaving without saving asks
 * whether to save the album or delete its folder.
 */
package com.brivorio.withsong;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

@SuppressLint("NewApi")
public class MasterActivity extends Activity implements View.OnClickListener, BaseSliderView.OnSliderClickListener {
    /**
     * Points at the most recently created activity; onCreate sets it, and getInstance hands it to
     * other classes.
     */
    static MasterActivity instance;
    ListView audioList;
    public static boolean pickingImages = false;
    SliderLayout slider;
    TextSliderView currentSlide;
    /**
     * Holds every copied image path across all copy tasks; it stays null until the first task
     * finishes.
     */
    ArrayList<String> imagePaths;
    private GridView imagesGrid;
    private Animation slideUpAnim, slideDownAnim;
    private Display display;
    private int screenHeight, screenWidth;
    private Point screenSize;
    private TransformerAdapter transformAdapter;
    /**
     * Picks the song source for both preview and save: true uses pickedAudioPath, false uses the
     * asset at selectedAudioIndex. A gallery pick sets it and a song-list click clears it.
     */
    public boolean fromGallery = false;
    private MediaPlayer player = null;
    /**
     * True while no preview is running, so the play button starts one; false makes the next press
     * stop it.
     */
    private boolean previewStopped = true;
    private SelectedImageAdapter imageAdapter;
    private String pickedAudioPath = null, albumTitle;
    private MusicAdapter audioAdapter;
    String[] allPaths;
    /**
     * Keeps counting across copy tasks, so later images continue the numbering instead of
     * overwriting. For example, a first batch of three gives image1 to image3, and a later add
     * starts at image4.
     */
    private int imageCounter = 0;
    private File tempImageFile;
    /**
     * Set by the save button so that back skips the save-or-delete dialog.
     */
    private boolean saved = false;
    private AlbumDatabaseHelper dbHelper;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_master);

        // Created here because onResume asks it for a new ad right after onCreate.
        adController = new InterstitialAdManager(MasterActivity.this);
        File rootDir = Environment.getExternalStorageDirectory();
        String sdCard = rootDir.toString();
        File imageDirectory = new File(sdCard + "/" + getString(R.string.app_name) + "/" + "temp");
        // The temp folder is made whether or not storage is mounted; when it is not mounted, the
        // temp file goes in the app's private files directory.
        imageDirectory.mkdirs();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
            tempImageFile = new File(sdCard + "/" + getString(R.string.app_name) + "/" + "temp/", "img_temp.jpg");
        else
            tempImageFile = new File(getFilesDir() + "/", "img_temp.jpg");

        instance = this;
        dbHelper = new AlbumDatabaseHelper(MasterActivity.this);

        slider = (SliderLayout) findViewById(R.id.slider);
        slideDownAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);
        slideUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);

        // albumTitle must be read before the task is built, because the ImageCopyTask constructor
        // makes albumDir from it.
        allPaths = getIntent().getStringArrayExtra("all_path");
        albumTitle = getIntent().getStringExtra("Album_title");
        // Copies run in the background; the grid and slides appear only in onPostExecute.
        new ImageCopyTask().execute(allPaths);

        audioAdapter = new MusicAdapter(this);
        transformAdapter = new TransformerAdapter(this);
        audioList = (ListView) findViewById(R.id.transformers);

        imagesGrid = (GridView) findViewById(R.id.imagesList);
        imagesGrid.setFastScrollEnabled(true);

        //set buttons
        findViewById(R.id.browseFromGallery).setOnClickListener(this);
        findViewById(R.id.playpreview).setOnClickListener(this);
        findViewById(R.id.addImage).setOnClickListener(this);
        findViewById(R.id.animation).setOnClickListener(this);
        findViewById(R.id.audio).setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);

        display = ((WindowManager) getBaseContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        screenSize = new Point();
        // If getSize throws an exception, the older getWidth and getHeight calls supply the size.
        try {
            display.getSize(screenSize);
            screenWidth = screenSize.x;
            screenHeight = screenSize.y;
        } catch (Exception e) {
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }
        slider.setHorizontalGravity(Gravity.CENTER);
        slider.setVerticalGravity(Gravity.CENTER);

        // Setting default transition
        slider.setPresetTransformer(SliderLayout.Transformer.Accordion);
        // Each slide stays 3500 ms before the transition.
        slider.setDuration(3500);

        // Both sides use the screen width, so the slider is a centred square; on a screen 1080
        // wide it is 1080 by 1080.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        slider.setLayoutParams(layoutParams);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    public static MasterActivity getInstance() {
        return instance;
    }

    /** The bundle of a slide: its image path as "extra", which onSliderClick shows. */
    static Bundle extraBundle(String path) {
        Bundle bundle = new Bundle();
        bundle.putString("extra", path);
        return bundle;
    }

    /**
     * Closes the list panel if it is open, then shows the path stored by extraBundle for the
     * tapped slide.
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {
        if (audioList.getVisibility() == View.VISIBLE) {
            audioList.startAnimation(slideDownAnim);
            audioList.setVisibility(View.GONE);
        }
        Toast.makeText(this, "" + slider.getBundle().get("extra"), Toast.LENGTH_SHORT).show();
    }

    /**
     * Deletes depth first: children go before their directory, and a directory is removed only if
     * it is empty afterwards. For Albums/Trip holding image1.jpg, image1.jpg is deleted and then
     * Trip. A child that cannot be deleted leaves its parent in place.
     */
    public static void deleteRecursively(File directory) throws IOException {
        if (directory.isDirectory()) {
            if (directory.list().length == 0) {
                directory.delete();
                System.out.println("Directory is deleted : " + directory.getAbsolutePath());
            } else {
                for (String temp : directory.list()) {
                    File fileDelete = new File(directory, temp);
                    deleteRecursively(fileDelete);
                }
                if (directory.list().length == 0) {
                    directory.delete();
                    System.out.println("Directory is deleted : " + directory.getAbsolutePath());
                }
            }
        } else {
            directory.delete();
            System.out.println("File is deleted : " + directory.getAbsolutePath());
        }
    }

    /**
     * Inner task that writes the activity's albumDir, imageCounter, imagePaths, grid adapter and
     * slider, so it must be created from this activity.
     */
    public final class ImageCopyTask extends AsyncTask<String, Void, ArrayList<String>> {

        /**
         * Paths this task alone wrote; onPostExecute adds them to imagePaths and makes slides only
         * from them.
         */
        private ArrayList<String> savedPaths = new ArrayList<String>();
        String currentFileName;
        String externalDir = Environment.getExternalStorageDirectory().toString();
        String storageState = Environment.getExternalStorageState();

        /**
         * Runs on the calling thread when the task is created; it recomputes albumDir from
         * albumTitle and makes the folder.
         */
        public ImageCopyTask() {
            albumDir = new File(externalDir + "/" + getString(R.string.app_name) + "/Albums/" + albumTitle);
            albumDir.mkdirs();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<String> doInBackground(String... params) {
            return resizeAndSave(params);
        }

        /**
         * Decodes each image twice: first only its bounds, then at a power-of-two sample size. It
         * writes image<n>.jpg into albumDir and returns the paths that were written.
         */
        private ArrayList<String> resizeAndSave(String[] uncroppedImages) {
            for (String path : uncroppedImages) {
                imageCounter++;
                currentFileName = "image" + imageCounter + ".jpg";
                BitmapFactory.Options o = new BitmapFactory.Options();
                // Reads only the width and height into o, without allocating any pixels.
                o.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, o);

                int width_tmp = o.outWidth, height_tmp = o.outHeight;
                int scale = 1;

                // Halve the sample size until both sides are at most 700px
                while (true) {
                    if (width_tmp > 700 || height_tmp > 700) {
                        width_tmp /= 2;
                        height_tmp /= 2;
                        scale *= 2;
                    } else {
                        break;
                    }
                }

                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inSampleSize = scale;
                // With inSampleSize 8, the decoder returns roughly one eighth of each side.
                Bitmap resizedBitmap = BitmapFactory.decodeFile(path, opts);

                File copyfile = new File(albumDir, currentFileName);

                // Any exception here is swallowed, including one from a null bitmap when decoding
                // fails, and that image is left out of savedPaths. The counter has already
                // advanced, so the numbering can skip.
                try (FileOutputStream out = new FileOutputStream(copyfile)) {
                    // Quality 100 keeps as much detail as JPEG allows after downsampling.
                    resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                    // The pixels are freed once written, because only the file path is kept.
                    resizedBitmap.recycle();
                    savedPaths.add(copyfile.getPath());
                } catch (Exception e) {
                }
            }
            return savedPaths;
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            super.onPostExecute(result);
            // A later add joins the earlier images; only this task's images become new slides.
            if (imagePaths == null) imagePaths = new ArrayList<String>();
            imagePaths.addAll(result);
            for (String singleFile : imagePaths) {
                Log.i("i", singleFile);
            }

            // The grid gets a fresh adapter after every copy.
            imageAdapter = new SelectedImageAdapter(MasterActivity.this);
            imagesGrid.setAdapter(imageAdapter);

            Iterator<String> iterator = result.iterator();
            while (iterator.hasNext()) {
                String path = iterator.next();
                currentSlide = new TextSliderView(MasterActivity.this);
                currentSlide.image("file://" + path);
                currentSlide.bundle(extraBundle(path)).setOnSliderClickListener(MasterActivity.this);
                slider.addSlider(currentSlide);
            }
            Log.i("tag", imagePaths.size() + "");
        }

    }

    /**
     * Position of the chosen row in the transition list. It stays 0 until one is picked and is
     * saved as translatorName.
     */
    int transitionIndex;
    InterstitialAdManager adController;

    /**
     * Builds an Album from the current choices and inserts it as a new row. Every call adds
     * another row, so saving twice stores two rows with the same name.
     */
    final void saveAlbum() {
        Album album = new Album();
        album.setAlbumName(albumTitle);

        if (fromGallery) {
            album.setAudioPath(pickedAudioPath);
            album.setIsBrowsedAudio(1);
        } else {
            // Asset songs are saved by their file name from CommonAssets.musicTitles, which
            // ViewSlides later opens with openFd.
            album.setAudioPath(CommonAssets.musicTitles[selectedAudioIndex]);
            album.setIsBrowsedAudio(0);
        }
        album.setTranslatorName(transitionIndex);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("albumId", album.getAlbumId());
        values.put("albumName", album.getAlbumName());
        values.put("translatorName", album.getTranslatorName());
        values.put("audioPath", album.getAudioPath());
        values.put("isBrowsedAudio", album.getIsBrowsedAudio());

        db.insert("table_album", null, values);
        db.close();
        Toast.makeText(this, "Story Saved Sucessfully", Toast.LENGTH_SHORT).show();
    }

    /**
     * Assigned by each ImageCopyTask constructor; the No button of the back dialog deletes this
     * folder.
     */
    File albumDir;

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {
            case R.id.browseFromGallery:
                // The picked song comes back to onActivityResult as request 2.
                Intent audioPick = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(audioPick, 2);
                break;
            case R.id.playpreview:
                // All three buttons are reset first, so only the button that was pressed shows its
                // hover state.
                resetButtons();
                if (previewStopped) {
                    findViewById(R.id.playpreview).setBackgroundResource(R.drawable.btn_play_hover);
                    imagesGrid.setVisibility(View.GONE);
                    slider.setVisibility(View.VISIBLE);
                    findViewById(R.id.browseFromGallery).setVisibility(View.GONE);
                    audioList.setVisibility(View.GONE);
                    // A new player is made each time preview starts; any exception during setup
                    // is only logged, and the player is started only once it is prepared.
                    player = new MediaPlayer();
                    if (fromGallery) {
                        try {
                            // pickedAudioPath is a file path taken from the media store's DATA
                            // column.
                            player.setDataSource(pickedAudioPath);
                            player.setLooping(true);
                            player.prepare();
                            player.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {

                        String selected = CommonAssets.musicTitles[selectedAudioIndex];
                        try {
                            Log.i("tag", "selected item " + selected);
                            // openFd gives a descriptor into the app package, so the offset and
                            // length select just this song's bytes.
                            AssetFileDescriptor afd = getAssets().openFd(selected);
                            FileDescriptor fileDescriptor = afd.getFileDescriptor();
                            player.setDataSource(fileDescriptor, afd.getStartOffset(), afd.getLength());
                            afd.close();
                            player.setLooping(true);
                            player.prepare();
                            player.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Set even when setup failed, so the next press takes the stop branch and
                    // releases the player.
                    previewStopped = false;
                } else {
                    findViewById(R.id.playpreview).setBackgroundResource(R.drawable.btn_play);
                    imagesGrid.setVisibility(View.VISIBLE);
                    slider.setVisibility(View.GONE);
                    previewStopped = true;
                    // The player is stopped if it is still playing, and released either way.
                    if (player.isPlaying()) {
                        player.setLooping(false);
                        player.stop();
                    }
                    player.release();
                    player = null;
                }
                break;
            case R.id.addImage:
                pickingImages = true;
                // The result comes back as request 1 with the chosen paths under all_path.
                Intent imagePick = new Intent("luminous.ACTION_MULTIPLE_PICK");
                startActivityForResult(imagePick, 1);
                break;
            // Opens or closes the shared list as the song list, and shows the gallery button with
            // it.
            case R.id.audio:
                resetButtons();
                if (audioList.getVisibility() == View.GONE) {
                    audioList.startAnimation(slideUpAnim);
                    findViewById(R.id.audio).setBackgroundResource(R.drawable.btn_add_sound_hover);
                    findViewById(R.id.browseFromGallery).startAnimation(slideUpAnim);
                    findViewById(R.id.browseFromGallery).setVisibility(View.VISIBLE);
                    audioList.setVisibility(View.VISIBLE);
                } else {
                    audioList.startAnimation(slideDownAnim);
                    findViewById(R.id.audio).setBackgroundResource(R.drawable.btn_add_sound);
                    audioList.setVisibility(View.GONE);
                    findViewById(R.id.browseFromGallery).startAnimation(slideDownAnim);
                    findViewById(R.id.browseFromGallery).setVisibility(View.GONE);
                }
                // The adapter and click listener are swapped each time, because the same list also
                // serves transitions.
                audioList.setAdapter(audioAdapter);
                audioList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        audioList.startAnimation(slideDownAnim);
                        audioList.setVisibility(View.GONE);
                        findViewById(R.id.browseFromGallery).startAnimation(slideDownAnim);
                        findViewById(R.id.browseFromGallery).setVisibility(View.GONE);
                        // Choosing an asset clears fromGallery, so it takes the place of an
                        // earlier gallery pick.
                        selectedAudioIndex = position;
                        fromGallery = false;
                        resetButtons();
                        audioAdapter.notifyDataSetChanged();
                    }
                });

                // Logs the index held when the button is pressed, before any new pick.
                Log.i("tag", "selected position" + selectedAudioIndex);
                break;

            // The gallery button belongs to the song panel only, so it is hidden whenever the
            // transition panel is used.
            case R.id.animation:
                findViewById(R.id.browseFromGallery).setVisibility(View.GONE);
                resetButtons();
                if (audioList.getVisibility() == View.GONE) {
                    audioList.startAnimation(slideUpAnim);
                    findViewById(R.id.animation).setBackgroundResource(R.drawable.btn_transition_hover);
                    audioList.setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.animation).setBackgroundResource(R.drawable.btn_transition);
                    audioList.startAnimation(slideDownAnim);
                    audioList.setVisibility(View.GONE);
                }
                audioList.setAdapter(transformAdapter);
                audioList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
                        transitionIndex = position;
                        // The row's text is passed as the transformer name, while its position is
                        // kept in transitionIndex for saving.
                        slider.setPresetTransformer(((TextView) view).getText().toString());
                        audioList.startAnimation(slideDownAnim);
                        audioList.setVisibility(View.GONE);
                        resetButtons();
                    }
                });
                break;
            // Saves, shows an interstitial, and marks the album saved so back leaves without the
            // dialog.
            case R.id.save:
                saveAlbum();
                adController.showAd();
                saved = true;
                break;
        }
    }

    Dialog saveDialog;

    /**
     * Returns the play, sound and transition buttons to their normal backgrounds.
     */
    public final void resetButtons() {
        findViewById(R.id.playpreview).setBackgroundResource(R.drawable.btn_play);
        findViewById(R.id.audio).setBackgroundResource(R.drawable.btn_add_sound);
        findViewById(R.id.animation).setBackgroundResource(R.drawable.btn_transition);
    }

    /**
     * Static, so a chosen song index carries over to the next instance of this screen; 0 means the
     * first asset.
     */
    static int selectedAudioIndex = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    String[] selectedImagesPaths = data.getStringArrayExtra("all_path");
                    // A new task recomputes the same albumDir, and imageCounter continues, so the
                    // new files join the earlier ones.
                    new ImageCopyTask().execute(selectedImagesPaths);
                    break;
                case 2:
                    try {
                        Uri selectedAudio = data.getData();
                        String[] filePathColumn = {MediaStore.Audio.Media.DATA};
                        CursorLoader cursorLoader = new CursorLoader(this, selectedAudio, filePathColumn, null, null, null);
                        // Calling loadInBackground directly runs the query synchronously on this
                        // thread.
                        Cursor cursor = cursorLoader.loadInBackground();
                        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                        cursor.moveToFirst();
                        pickedAudioPath = cursor.getString(column_index);
                        cursor.close();
                        // Set only once the path is found, so a failed lookup keeps the last song.
                        fromGallery = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

            }
        }
    }

    @Override
    public void onBackPressed() {

        if (!saved) {
            saveDialog = new Dialog(MasterActivity.this, R.style.TemplateDialog);
            saveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            saveDialog.setContentView(R.layout.dialog_album_save);
            saveDialog.setCancelable(false);
            saveDialog.findViewById(R.id.yesBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveAlbum();
                    saveDialog.cancel();
                    finish();
                }
            });
            saveDialog.findViewById(R.id.noBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        deleteRecursively(albumDir);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    saveDialog.cancel();
                    finish();
                }
            });
            saveDialog.show();
        } else {
            // Only a playing preview is stopped and released here; a paused one is left for
            // onDestroy.
            if (player != null) {
                if (player.isPlaying()) {
                    player.stop();
                    player.release();
                    player = null;
                }
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        slider.setGravity(Gravity.CENTER);
        // Asks for a fresh interstitial on each resume, so one can be ready when save is pressed.
        adController.requestNewAd();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The preview is only paused; onResume does not restart it, so it stays paused until the
        // play button is used.
        if (player != null) {
            if (player.isPlaying()) player.pause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // However the screen is left, its preview player is released here.
        if (player != null) player.release();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
