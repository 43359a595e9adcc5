/*
 * Robolectric tests of the start screen and the gallery picker it opens. The app is started
 * through the manifest's launcher entry, and the picker through the manifest's filter for the pick
 * actions. The tests check that create refuses bad titles, that saved albums appear after a
 * resume, and that a tap opens the playback screen. On the picker they check newest-first listing
 * on a background thread, toggled selection, the hand-off to the album screen, the empty-gallery
 * image and single picking. The media-store contents come from TestSupport.MediaProvider.paths,
 * which is cleared before each test.
 */
package com.brivorio.withsong;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.brivorio.withsong.multipleimage.CustomGalleryActivity;
import com.brivorio.withsong.multipleimage.GalleryAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class StartScreenTest extends TestSupport {

    /** Starts the app as the launcher does, from the manifest's launcher entry. */
    static ActivityController<MainActivity> launch() {
        // The package manager builds the launcher intent, so the assertion proves the manifest
        // points at MainActivity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.brivorio.withsong");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup();
    }

    /**
     * Returns the next started intent, or null when create started nothing, which is how a refusal
     * is seen.
     */
    static Intent create(MainActivity main, String title) {
        ((EditText) main.findViewById(R.id.albumTitle)).setText(title);
        click(main, R.id.createAlbum);
        return shadowOf(main).getNextStartedActivity();
    }

    /** Opens the picker as the start screen's create does, through the manifest's filter. */
    static CustomGalleryActivity picker(Intent intent) {
        // resolveActivity checks that the manifest's filter maps the intent's action to the
        // picker.
        assertEquals(CustomGalleryActivity.class.getName(), RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(CustomGalleryActivity.class, intent).setup().get();
    }

    @Test
    public void createRefusesEmptyAndTakenTitlesAndOpensThePicker() throws Exception {
        // Saving a Trip album first makes "Trip" a taken title.
        click(twoImageAlbum("Trip"), R.id.save);
        MainActivity main = launch().get();

        assertNull(create(main, ""));
        assertEquals("Enter an album title", ShadowToast.getTextOfLatestToast());
        assertNull(create(main, "Trip"));
        assertEquals("An album with this title already exists", ShadowToast.getTextOfLatestToast());

        // The flag is set true first, so the check below proves create cleared it.
        MasterActivity.pickingImages = true;
        Intent intent = create(main, "Beach");
        assertEquals("luminous.ACTION_MULTIPLE_PICK", intent.getAction());
        assertEquals("Beach", intent.getStringExtra("Album_title"));
        assertFalse(MasterActivity.pickingImages);
    }

    @Test
    public void savedAlbumsAreListedOnResumeAndATapPlaysOne() throws Exception {
        // The start screen exists before the album is saved, so the album can only appear through
        // pause and resume.
        ActivityController<MainActivity> controller = launch();
        click(twoImageAlbum("Trip"), R.id.save);
        controller.pause().resume();

        ListView albums = (ListView) controller.get().findViewById(R.id.albumList);
        assertEquals(1, albums.getAdapter().getCount());
        tap(albums, 0);
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ViewSlides.class.getName(), intent.getComponent().getClassName());
        assertEquals("Trip", intent.getStringExtra("albumName"));
        assertEquals(0, intent.getIntExtra("position", -1));
    }

    @Test
    public void multiplePickListsNewestFirstTogglesAndBuildsTheAlbum() throws Exception {
        // The provider returns rows in list order and ignores the sort order, so newest at row 0
        // shows the picker reverses the list itself.
        String oldest = jpeg("old.jpg", 800, 800), middle = jpeg("mid.jpg", 800, 800), newest = jpeg("new.jpg", 800, 800);
        MediaProvider.paths.add(oldest);
        MediaProvider.paths.add(middle);
        MediaProvider.paths.add(newest);
        CustomGalleryActivity picker = picker(create(launch().get(), "Beach"));
        GridView grid = (GridView) picker.findViewById(R.id.gridGallery);
        // The adapter fills only after the background query posts its result, so the test idles
        // until all three rows are in.
        idleUntil(() -> grid.getAdapter().getCount() == 3);
        // The gallery is read off the main thread, and that thread ends once it has handed it over.
        assertNotSame(Looper.getMainLooper().getThread(), MediaProvider.queryThread);
        MediaProvider.queryThread.join(2000);
        assertFalse(MediaProvider.queryThread.isAlive());
        assertEquals(newest, ((GalleryAdapter) grid.getAdapter()).getGalleryItem(0).path);
        assertEquals(View.GONE, picker.findViewById(R.id.imgNoMedia).getVisibility());

        // Rows 0 to 2 are selected, then row 2 is tapped again and unselected, leaving newest and
        // middle.
        tap(grid, 0);
        tap(grid, 1);
        tap(grid, 2);
        tap(grid, 2);
        assertTrue(row(grid, 0).findViewById(R.id.imgQueueMultiSelected).isSelected());
        assertFalse(row(grid, 2).findViewById(R.id.imgQueueMultiSelected).isSelected());

        picker.findViewById(R.id.btnGalleryOk).performClick();
        Intent album = shadowOf(picker).getNextStartedActivity();
        assertTrue(picker.isFinishing());
        // Paths come in the order they were selected.
        assertArrayEquals(new String[]{newest, middle}, album.getStringArrayExtra("all_path"));
        assertEquals("Beach", album.getStringExtra("Album_title"));
        // The album screen built from the picker's intent copies the two picks as image1 and
        // image2, so the folder ends with exactly two files.
        Robolectric.buildActivity(MasterActivity.class, album).setup();
        idleUntil(() -> new File(albumDir("Beach"), "image2.jpg").exists());
        assertEquals(2, albumDir("Beach").list().length);
    }

    @Test
    public void pickerWithNoImagesShowsTheNoMediaImage() throws Exception {
        // No paths are added, so the query returns no rows and the no-media image must show.
        CustomGalleryActivity picker = picker(new Intent("luminous.ACTION_MULTIPLE_PICK"));
        View noMedia = picker.findViewById(R.id.imgNoMedia);
        idleUntil(() -> noMedia.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, noMedia.getVisibility());
    }

    @Test
    public void singlePickReturnsTheTappedPath() throws Exception {
        String photo = jpeg("one.jpg", 800, 800);
        MediaProvider.paths.add(photo);
        // The single-pick action hides the bottom bar with its OK button, and one tap finishes
        // with the path.
        CustomGalleryActivity picker = picker(new Intent("luminous.ACTION_PICK"));
        assertEquals(View.GONE, picker.findViewById(R.id.llBottomContainer).getVisibility());
        GridView grid = (GridView) picker.findViewById(R.id.gridGallery);
        idleUntil(() -> grid.getAdapter().getCount() == 1);

        tap(grid, 0);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(photo, shadowOf(picker).getResultIntent().getStringExtra("single_path"));
    }
}
