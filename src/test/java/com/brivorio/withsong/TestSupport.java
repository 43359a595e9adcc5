package com.brivorio.withsong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;

import com.daimajia.slider.library.SliderAdapter;
import com.daimajia.slider.library.SliderLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** What the tests supply in the device's place, and ways to wait on and look into the app. */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {

    /**
     * The device's media store: every file in paths, with _id counting from 1 in list order. It
     * keeps the thread that queried it last.
     */
    public static final class MediaProvider extends ContentProvider {
        /**
         * Static, so it outlives a test; supplyDevice clears it before each.
         */
        static final List<String> paths = new ArrayList<String>();
        static Thread queryThread;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Recorded so a test can check the query ran off the main thread.
            queryThread = Thread.currentThread();
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "_data"});
            // _id counts from 1, so a Uri ending in 1 names paths.get(0).
            for (int i = 0; i < paths.size(); i++) cursor.addRow(new Object[]{i + 1, paths.get(i)});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Writes a real JPEG of the given size into the external storage's DCIM folder. */
    static String jpeg(String name, int width, int height) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        File file = new File(dir, name);
        // A real JPEG, so BitmapFactory can read its bounds.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file.getPath();
    }

    /** Runs the main looper until condition holds, giving the app's own threads time to post. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of 10 ms, about 2 s; it then returns without failing and leaves the
        // check to the caller.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One last idle so work posted during the final check still runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The list's row view at position, once the list has laid it out. */
    static View row(AbsListView list, int position) throws InterruptedException {
        // Child indexes count from the first visible row: position 5 with row 2 first visible is
        // child 3.
        idleUntil(() -> list.getChildCount() > position - list.getFirstVisiblePosition());
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Taps the list's row at position, as a user's tap reaches the list's item click listener. */
    static void tap(AbsListView list, int position) throws InterruptedException {
        // The position doubles as the item id.
        list.performItemClick(row(list, position), position, position);
    }

    /** The saved row of an album: translatorName, audioPath, isBrowsedAudio; null if none. */
    static String[] savedRow(String albumName) {
        Cursor cursor = new AlbumDatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .rawQuery("SELECT translatorName, audioPath, isBrowsedAudio FROM table_album WHERE albumName=?",
                        new String[]{albumName});
        String[] row = cursor.moveToFirst()
                ? new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2)} : null;
        cursor.close();
        return row;
    }

    /** Starts the album screen with two real photos, as the picker's OK starts it. */
    static MasterActivity twoImageAlbum(String title) throws Exception {
        // Names a.jpg and b.jpg are rewritten on every call.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MasterActivity.class)
                .putExtra("all_path", new String[]{jpeg("a.jpg", 1600, 1200), jpeg("b.jpg", 800, 1000)})
                .putExtra("Album_title", title);
        MasterActivity master = Robolectric.buildActivity(MasterActivity.class, intent).setup().get();
        // Lets the work posted during setup finish before the test looks.
        ShadowLooper.idleMainLooper();
        return master;
    }

    static File albumDir(String title) {
        return new File(Environment.getExternalStorageDirectory(), "WithSong/Albums/" + title);
    }

    static int slides(SliderLayout slider) throws Exception {
        return ((SliderAdapter) field(slider, "mSliderAdapter")).getCount();
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs what the click posted, so its effects are visible on return.
        ShadowLooper.idleMainLooper();
    }

    /** The device as the tests supply it: mounted storage, media store, player, fresh statics. */
    @Before
    public void supplyDevice() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // AsyncTask background work runs on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Every source reports 300 ms with no preparation delay, so preparing succeeds unless
        // addException says otherwise.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // Registered under the media store's authority, so MediaStore URIs reach MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        MediaProvider.paths.clear();
        // Statics survive between tests in one run, so they are reset here.
        MasterActivity.selectedAudioIndex = 0;
        MasterActivity.pickingImages = false;
    }

    @After
    public void destroyImageLoader() {
        // ImageLoader is a singleton; destroying it lets the next test initialise it afresh.
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only in the runtime class itself, not its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
