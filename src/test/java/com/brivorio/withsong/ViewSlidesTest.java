package com.brivorio.withsong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;

import com.daimajia.slider.library.Transformers.AccordionTransformer;
import com.daimajia.slider.library.Transformers.CubeInTransformer;
import com.daimajia.slider.library.Transformers.DefaultTransformer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

public class ViewSlidesTest extends TestSupport {

    @Before
    public void nameAssetsByOffset() {
        // An asset's data source names its offset, which tells the built-in songs apart.
        DataSource.setFileDescriptorTransform((descriptor, offset) -> "offset " + offset);
    }

    static ViewSlides play(String albumName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewSlides.class)
                .putExtra("albumName", albumName).putExtra("position", 0);
        return Robolectric.buildActivity(ViewSlides.class, intent).setup().get();
    }

    static void assertPlays(DataSource song, ViewSlides view) {
        assertEquals(song, shadowOf(view.mp).getDataSource());
        assertTrue(view.mp.isPlaying() && view.mp.isLooping());
    }

    static DataSource asset(String name) throws Exception {
        return DataSource.toDataSource("offset "
                + RuntimeEnvironment.getApplication().getAssets().openFd(name).getStartOffset());
    }

    @Test
    public void savedAlbumShowsItsFilesWithItsTransitionAndSong() throws Exception {
        click(twoImageAlbum("Trip"), R.id.save);
        ViewSlides view = play("Trip");

        assertEquals(2, slides(view.slider));
        assertTrue(field(view.slider, "mViewPagerTransformer") instanceof DefaultTransformer);
        assertPlays(asset("morning.wav"), view);
    }

    @Test
    public void savedDeviceSongPlaysFromItsFile() throws Exception {
        albumDir("Walk").mkdirs();
        new File(albumDir("Walk"), "image1.jpg").createNewFile();
        ContentValues values = new ContentValues();
        values.put("albumName", "Walk");
        values.put("translatorName", 3);
        values.put("audioPath", "/music/walk.mp3");
        values.put("isBrowsedAudio", 1);
        new AlbumDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .insert("table_album", null, values);
        ViewSlides view = play("Walk");

        assertEquals(1, slides(view.slider));
        assertTrue(field(view.slider, "mViewPagerTransformer") instanceof CubeInTransformer);
        assertPlays(DataSource.toDataSource("/music/walk.mp3"), view);
    }

    @Test
    public void albumWithoutRowFallsBackToAccordionAndSecondSong() throws Exception {
        ViewSlides view = play("Nothing");

        assertEquals(0, slides(view.slider));
        assertTrue(field(view.slider, "mViewPagerTransformer") instanceof AccordionTransformer);
        assertPlays(asset("evening.wav"), view);
    }
}
