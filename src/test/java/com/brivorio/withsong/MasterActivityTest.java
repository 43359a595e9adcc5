/*
 * Robolectric tests of the album screen, each built by twoImageAlbum from two real JPEGs of 1600 x
 * 1200 and 800 x 1000. They check that picked photos are copied into the album folder at a smaller
 * size and shown in both the grid and the slider. They also check the saved row (transition index,
 * song, and whether it was browsed), the transition and song lists, the preview toggle, and the
 * back dialog. Taps go through performClick and then an idle of the main looper, so posted work
 * has run before each assertion. The device statics are reset before each test.
 */
package com.brivorio.withsong;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.brivorio.withsong.multipleimage.CustomGalleryActivity;
import com.daimajia.slider.library.Transformers.CubeInTransformer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MasterActivityTest extends TestSupport {

    static GridView grid(MasterActivity master) {
        return (GridView) master.findViewById(R.id.imagesList);
    }

    @Test
    public void picksAreCopiedDownsampledAndShown() throws Exception {
        // Taking a worked case, 1600 x 1200 scaled by a quarter on each side gives the 400 x 300
        // copy checked below, which is within the 700 bound.
        MasterActivity master = twoImageAlbum("Trip");

        File dir = albumDir("Trip");
        for (String name : new String[]{"image1.jpg", "image2.jpg"}) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // With inJustDecodeBounds, decodeFile reads only the size into bounds and loads no
            // pixels.
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(new File(dir, name).getPath(), bounds);
            assertTrue(name, bounds.outWidth > 0 && bounds.outWidth <= 700 && bounds.outHeight <= 700);
        }
        assertEquals(2, grid(master).getAdapter().getCount());
        ImageView thumbnail = (ImageView) row(grid(master), 0).findViewById(R.id.image1);
        // The thumbnail is the 400 x 300 copy, not the square placeholder.
        idleUntil(() -> ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth() == 400);
        assertEquals(300, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getHeight());
        // There is one slide per copied image.
        assertEquals(2, slides(master.slider));
    }

    @Test
    public void saveWritesRowToastsAndShowsAd() throws Exception {
        MasterActivity master = twoImageAlbum("Trip");
        click(master, R.id.save);

        // With no choice made, the row holds transition 0, the first built-in song and 0 for not
        // browsed.
        assertArrayEquals(new String[]{"0", "morning.wav", "0"}, savedRow("Trip"));
        assertEquals("Story Saved Sucessfully", ShadowToast.getTextOfLatestToast());
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertEquals("Ad: interstitial-stand-in", shadowOf(ad).getTitle().toString());
    }

    @Test
    public void removeDropsImageFromGridSliderAndFolderButKeepsTheLast() throws Exception {
        MasterActivity master = twoImageAlbum("Trip");
        // Row 0 is image1, so closing it must remove image1 from the grid, the slider, the folder
        // and imagePaths.
        row(grid(master), 0).findViewById(R.id.btn_close).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(1, grid(master).getAdapter().getCount());
        assertEquals(1, slides(master.slider));
        assertFalse(new File(albumDir("Trip"), "image1.jpg").exists());
        // image2 moves up to index 0, and a tap on the remaining slide toasts that path.
        assertEquals(new File(albumDir("Trip"), "image2.jpg").getPath(), master.imagePaths.get(0));
        master.slider.getCurrentSlider().getView().performClick();
        assertEquals(master.imagePaths.get(0), ShadowToast.getTextOfLatestToast());

        // Closing the last remaining image is refused, so one path and its file stay.
        row(grid(master), 0).findViewById(R.id.btn_close).performClick();
        assertEquals(1, master.imagePaths.size());
        assertTrue(new File(albumDir("Trip"), "image2.jpg").exists());
    }

    @Test
    public void addImagesGoesOnNumberingAndShowsAll() throws Exception {
        MasterActivity master = twoImageAlbum("Trip");
        // This is the only media-store entry, so it sits at row 0 of the picker.
        MediaProvider.paths.add(jpeg("c.jpg", 900, 900));
        click(master, R.id.addImage);

        // The picker is built from the intent that addImage started, and its OK result is fed back
        // to the album screen.
        ShadowActivity.IntentForResult request = shadowOf(master).getNextStartedActivityForResult();
        CustomGalleryActivity picker = Robolectric.buildActivity(CustomGalleryActivity.class, new Intent(request.intent))
                .setup().get();
        tap((GridView) picker.findViewById(R.id.gridGallery), 0);
        picker.findViewById(R.id.btnGalleryOk).performClick();
        shadowOf(master).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        ShadowLooper.idleMainLooper();

        // Numbering goes on after the two existing copies, so the new file is image3.jpg.
        assertTrue(new File(albumDir("Trip"), "image3.jpg").exists());
        assertEquals(3, grid(master).getAdapter().getCount());
        assertEquals(3, slides(master.slider));
    }

    @Test
    public void transitionChoiceSetsSliderAndIsSaved() throws Exception {
        MasterActivity master = twoImageAlbum("Trip");
        click(master, R.id.animation);
        ListView list = (ListView) master.findViewById(R.id.transformers);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Row 3 of the transition list is CubeInTransformer, and that index is what save stores.
        tap(list, 3);

        assertEquals(View.GONE, list.getVisibility());
        // The transformer is read by reflection, since the slider does not expose it.
        assertTrue(field(master.slider, "mViewPagerTransformer") instanceof CubeInTransformer);
        click(master, R.id.save);
        assertEquals("3", savedRow("Trip")[0]);
    }

    @Test
    public void builtInSongChoiceMovesRadioAndIsSaved() throws Exception {
        MasterActivity master = twoImageAlbum("Trip");
        // The audio button fills the same transformers list, with a radio button on each song row.
        click(master, R.id.audio);
        ListView list = (ListView) master.findViewById(R.id.transformers);
        // Row 2 is the third built-in song, night.wav in CommonAssets order.
        tap(list, 2);
        assertEquals(View.GONE, list.getVisibility());

        click(master, R.id.audio);
        // After reopening, the checked radio has moved from row 0 to row 2.
        assertTrue(((RadioButton) row(list, 2).findViewById(R.id.audioRadio)).isChecked());
        assertFalse(((RadioButton) row(list, 0).findViewById(R.id.audioRadio)).isChecked());
        click(master, R.id.save);
        assertArrayEquals(new String[]{"0", "night.wav", "0"}, savedRow("Trip"));
    }

    @Test
    public void deviceSongIsLookedUpPlayedAndSaved() throws Exception {
        MasterActivity master = twoImageAlbum("Trip");
        // An empty file is enough, since only its path is looked up and handed to the player.
        File song = new File(Environment.getExternalStorageDirectory(), "Music/song.mp3");
        song.getParentFile().mkdirs();
        new FileOutputStream(song).close();
        // As the only path, the song gets _id 1 in the media store, which matches the URI returned
        // below.
        MediaProvider.paths.add(song.getPath());

        click(master, R.id.audio);
        click(master, R.id.browseFromGallery);
        ShadowActivity.IntentForResult request = shadowOf(master).getNextStartedActivityForResult();
        // Browsing asks the system audio picker for an item of the external audio collection.
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, request.intent.getData());
        shadowOf(master).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "1")));

        click(master, R.id.playpreview);
        MediaPlayer player = (MediaPlayer) field(master, "player");
        // The id in the returned URI is resolved to the file path, which becomes the player's
        // source, and save stores that path with 1 for browsed.
        assertEquals(DataSource.toDataSource(song.getPath()), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        click(master, R.id.save);
        assertArrayEquals(new String[]{"0", song.getPath(), "1"}, savedRow("Trip"));
    }

    @Test
    public void previewWithAnUnreadableDeviceSongShowsSlidesWithoutStartingIt() throws Exception {
        MasterActivity master = twoImageAlbum("Trip");
        // Setting this path as the data source throws, so the preview must still show the slides
        // but not start the song.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/music/gone.mp3"), new IOException("gone"));
        MediaProvider.paths.add("/music/gone.mp3");
        click(master, R.id.browseFromGallery);
        ShadowActivity.IntentForResult request = shadowOf(master).getNextStartedActivityForResult();
        shadowOf(master).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "1")));

        click(master, R.id.playpreview);
        assertEquals(View.VISIBLE, master.slider.getVisibility());
        assertFalse(((MediaPlayer) field(master, "player")).isPlaying());
    }

    @Test
    public void previewShowsSlidesWithSongThenGridAgain() throws Exception {
        MasterActivity master = twoImageAlbum("Trip");
        // The first click hides the grid, shows the slider and starts the song looping.
        click(master, R.id.playpreview);

        assertEquals(View.VISIBLE, master.slider.getVisibility());
        assertEquals(View.GONE, grid(master).getVisibility());
        MediaPlayer player = (MediaPlayer) field(master, "player");
        assertTrue(player.isPlaying() && player.isLooping());

        click(master, R.id.playpreview);
        assertEquals(View.GONE, master.slider.getVisibility());
        assertEquals(View.VISIBLE, grid(master).getVisibility());
        // The second click reverses the views and takes the player out of the started state.
        assertFalse(shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED);
    }

    @Test
    public void slideTapClosesListAndToastsItsPath() throws Exception {
        MasterActivity master = twoImageAlbum("Trip");
        click(master, R.id.playpreview);
        // The song list is opened over the running preview, and a slide tap must close it.
        click(master, R.id.audio);
        assertEquals(View.VISIBLE, master.audioList.getVisibility());

        master.slider.getCurrentSlider().getView().performClick();
        assertEquals(View.GONE, master.audioList.getVisibility());
        assertEquals(new File(albumDir("Trip"), "image1.jpg").getPath(), ShadowToast.getTextOfLatestToast());
    }

    // One album screen a test: a new one takes over the shared instance that the older grids read.
    @Test
    public void backBeforeSavingAsksAndYesSavesAndCloses() throws Exception {
        // Yes saves the default row before finishing.
        MasterActivity yes = twoImageAlbum("Yes");
        yes.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yesBtn).performClick();
        assertTrue(yes.isFinishing());
        assertArrayEquals(new String[]{"0", "morning.wav", "0"}, savedRow("Yes"));
    }

    @Test
    public void backBeforeSavingAsksAndNoDeletesTheAlbumAndCloses() throws Exception {
        // No deletes both the album's folder and its row.
        MasterActivity no = twoImageAlbum("No");
        no.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.noBtn).performClick();
        assertTrue(no.isFinishing());
        assertFalse(albumDir("No").exists());
        assertNull(savedRow("No"));
    }

    @Test
    public void backAfterSavingClosesWithoutAsking() throws Exception {
        MasterActivity saved = twoImageAlbum("Saved");
        click(saved, R.id.save);
        // Dialogs are counted before pressing back, so any new confirm dialog would raise the
        // count.
        int dialogs = ShadowDialog.getShownDialogs().size();
        saved.onBackPressed();
        assertTrue(saved.isFinishing());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }
}
