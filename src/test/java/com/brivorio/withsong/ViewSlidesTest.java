/*
 * Robolectric tests of the playback screen, which is started with an album name and position 0.
 * From the album's saved row and folder they check the slide count, the transition made from the
 * stored index, and whether the song plays from an asset or from a device file. Albums without a
 * row fall back to the accordion transition and the second built-in song. The tests also check
 * that the song pauses and resumes with the screen's lifecycle, and that back releases the player.
 */
package com.brivorio.withsong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;

import com.daimajia.slider.library.Transformers.AccordionTransformer;
import com.daimajia.slider.library.Transformers.CubeInTransformer;
import com.daimajia.slider.library.Transformers.DefaultTransformer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

public class ViewSlidesTest extends TestSupport {

    /**
     * asset() below builds the same "offset N" string from the asset's start offset, so the two
     * DataSources compare equal.
     */
    @Before
    public void nameAssetsByOffset() {
        // An asset's data source names its offset, which tells the built-in songs apart.
        DataSource.setFileDescriptorTransform((descriptor, offset) -> "offset " + offset);
    }

    static ActivityController<ViewSlides> start(String albumName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewSlides.class)
                .putExtra("albumName", albumName).putExtra("position", 0);
        return Robolectric.buildActivity(ViewSlides.class, intent).setup();
    }

    /**
     * This returns the screen right after setup, with onCreate, onStart and onResume done.
     */
    static ViewSlides play(String albumName) {
        return start(albumName).get();
    }

    /** Saves a row for an album with a device song, as the album screen saves one. */
    static void saveDeviceSongRow(String albumName, int transition, String audioPath) {
        // isBrowsedAudio 1 makes the screen play audioPath as a file instead of as a built-in
        // asset.
        ContentValues values = new ContentValues();
        values.put("albumName", albumName);
        values.put("translatorName", transition);
        values.put("audioPath", audioPath);
        values.put("isBrowsedAudio", 1);
        new AlbumDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .insert("table_album", null, values);
    }

    static void assertPlays(DataSource song, ViewSlides view) {
        assertEquals(song, shadowOf(view.mp).getDataSource());
        // The song must both be playing and set to loop.
        assertTrue(view.mp.isPlaying() && view.mp.isLooping());
    }

    static DataSource asset(String name) throws Exception {
        return DataSource.toDataSource("offset "
                + RuntimeEnvironment.getApplication().getAssets().openFd(name).getStartOffset());
    }

    @Test
    public void savedAlbumShowsItsFilesWithItsTransitionAndSong() throws Exception {
        // An album saved with defaults holds index 0, which maps to DefaultTransformer, and the
        // first built-in song, morning.wav.
        click(twoImageAlbum("Trip"), R.id.save);
        ViewSlides view = play("Trip");

        assertEquals(2, slides(view.slider));
        assertTrue(field(view.slider, "mViewPagerTransformer") instanceof DefaultTransformer);
        assertPlays(asset("morning.wav"), view);
    }

    @Test
    public void savedDeviceSongPlaysFromItsFile() throws Exception {
        albumDir("Walk").mkdirs();
        // An empty file is enough to count as one slide, so the count follows the folder's files.
        new File(albumDir("Walk"), "image1.jpg").createNewFile();
        // Index 3 maps to CubeInTransformer, the same mapping as on the album screen.
        saveDeviceSongRow("Walk", 3, "/music/walk.mp3");
        ViewSlides view = play("Walk");

        assertEquals(1, slides(view.slider));
        assertTrue(field(view.slider, "mViewPagerTransformer") instanceof CubeInTransformer);
        assertPlays(DataSource.toDataSource("/music/walk.mp3"), view);
    }

    @Test
    public void albumWithoutItsFolderOrSongPlaysNothingAndBackReleasesThePlayer() throws Exception {
        saveDeviceSongRow("Gone", 0, "/music/gone.mp3");
        // The album has no folder and a song whose source throws, so there are no slides and
        // nothing plays.
        ShadowMediaPlayer.addException(DataSource.toDataSource("/music/gone.mp3"), new IOException("gone"));
        ViewSlides view = play("Gone");
        MediaPlayer mp = view.mp;

        assertEquals(0, slides(view.slider));
        assertFalse(mp.isPlaying());
        view.onBackPressed();
        // END is the player's state after release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
    }

    @Test
    public void leavingPausesTheSongAndReturningPlaysItAgain() throws Exception {
        ActivityController<ViewSlides> controller = start("Nothing");
        MediaPlayer mp = controller.get().mp;
        // "Nothing" has no row, so the fallback song is playing when the screen is paused and
        // stopped.
        controller.pause().stop();
        assertFalse(mp.isPlaying());
        controller.restart().resume();
        assertTrue(mp.isPlaying());
    }

    @Test
    public void albumWithoutRowFallsBackToAccordionAndSecondSong() throws Exception {
        // With no row there is no saved index or song, so the screen uses AccordionTransformer and
        // evening.wav, the second entry in CommonAssets.
        ViewSlides view = play("Nothing");

        assertEquals(0, slides(view.slider));
        assertTrue(field(view.slider, "mViewPagerTransformer") instanceof AccordionTransformer);
        assertPlays(asset("evening.wav"), view);
    }
}
