/*
 * Replays a saved album. It finds the table_album row whose name came in the intent and makes a
 * slide from each file in that album's folder. The slider uses the stored transition index, and a
 * looping song is prepared from a file path or an asset according to isBrowsedAudio. onResume
 * starts the song, onPause pauses it, and back releases the player.
 */
package com.brivorio.withsong;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.Iterator;

public class ViewSlides extends Activity {
	SliderLayout slider;
	TextSliderView currentSlide;
	private Display display;
	private int screenHeight, screenWidth;
	private Point screenSize;
	/**
	 * Stays null when no row has the given name; the screen then uses a default transition and
	 * song.
	 */
	Album album;
	ArrayList<File> albumFiles;
	File albumFolder;
	String albumName;
	int position;
	AlbumDatabaseHelper dbHelper;
	/**
	 * 1 means audioPath is a file path; any other value means it is an asset name.
	 */
	int isBrowsedAudio;
	MediaPlayer mp;
	/** Set once the song is prepared; only a prepared player is started. */
	boolean prepared;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_story);
		
		
		AdView mAdView = (AdView) findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    mAdView.loadAd(adRequest);

		display = ((WindowManager) ViewSlides.this.getBaseContext()
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		screenSize = new Point();
		try {
			display.getSize(screenSize);
			screenWidth = screenSize.x;
			screenHeight = screenSize.y;
		} catch (Exception e) {
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
		}
		albumFiles = new ArrayList<File>();
		dbHelper = new AlbumDatabaseHelper(ViewSlides.this);
		// getExtras must be non-null, so the launching intent has to carry extras.
		position = getIntent().getExtras().getInt("position");
		Log.i("check", "position " + position);
		albumName = getIntent().getStringExtra("albumName");
		// Only the first matching row is used, so of several rows saved under one name, the first
		// returned is the one shown.
		Cursor cursor = dbHelper.getReadableDatabase().query("table_album",
				new String[] { "albumId", "albumName", "translatorName", "audioPath", "isBrowsedAudio" },
				"albumName=?", new String[] { albumName }, null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			album = new Album();
			album.setAlbumId(cursor.getString(0));
			album.setAlbumName(cursor.getString(1));
			album.setTranslatorName(cursor.getInt(2));
			album.setAudioPath(cursor.getString(3));
			album.setIsBrowsedAudio(cursor.getInt(4));
		}
		if (cursor != null) cursor.close();
		Log.i("check", "ab value" + album);
		
		if (album != null) {
			albumName = album.getAlbumName();
			// The same folder that MasterActivity copied the images into.
			albumFolder = new File(Environment.getExternalStorageDirectory(),
					getString(R.string.app_name) + "/Albums/" + albumName);
			Log.i("al", albumName + "");
			Log.i("al", albumFolder + "");
			// A row whose folder is gone plays with no slides.
			if (albumFolder.isDirectory())
			for (File f : albumFolder.listFiles()) {
				albumFiles.add(f);
			}
			Log.i("al", albumFiles + "");

		}

		slider = (SliderLayout) findViewById(R.id.slider);

		slider.setHorizontalGravity(Gravity.CENTER);
		slider.setVerticalGravity(Gravity.CENTER);

		// Setting default transition
		if (album != null) {
			// The stored list position is used directly as the transformer index.
			slider.setPresetTransformer(album.getTranslatorName());
		} else {
			slider.setPresetTransformer(SliderLayout.Transformer.Accordion);
		}

		slider.setDuration(3500);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				screenWidth, screenWidth);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		slider.setLayoutParams(layoutParams);

		Iterator<File> iterator = albumFiles.iterator();
		while (iterator.hasNext()) {
			currentSlide = new TextSliderView(ViewSlides.this);
			currentSlide.image(iterator.next());
			slider.addSlider(currentSlide);
		}

        Log.i("tag", albumFiles.size() + "");
        // A player is made even with no album, so that the default song can be prepared.
        mp = new MediaPlayer();
        
        if(album!=null){
        isBrowsedAudio=album.getIsBrowsedAudio();
        
        if(isBrowsedAudio==1){
        
        	try {
				mp.setDataSource(album.getAudioPath());
				mp.setLooping(true);
				mp.prepare();
				prepared = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
        else {
        	
        	try {
				AssetFileDescriptor afd = getAssets().openFd(album.getAudioPath());
				FileDescriptor fileDescriptor = afd.getFileDescriptor();
				mp.setDataSource(fileDescriptor,afd.getStartOffset(), afd.getLength());
				afd.close();
				mp.setLooping(true);
				mp.prepare();
				prepared = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
        }
		else {
			try {
				// With no saved row, the second asset title is played.
				AssetFileDescriptor afd = getAssets().openFd(CommonAssets.musicTitles[1]);
				FileDescriptor fileDescriptor = afd.getFileDescriptor();
				mp.setDataSource(fileDescriptor,afd.getStartOffset(), afd.getLength());
				afd.close();
				mp.setLooping(true);
				mp.prepare();
				prepared = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		slider.setGravity(Gravity.CENTER);
		// Starts the song after onCreate, and again after onPause paused it. The exceptions in
		// onCreate are only logged, so a song that failed to prepare is never started.
		if (prepared) mp.start();
	}

	@Override
	public void onBackPressed() {
		// The player is released whether or not it is playing, so a later onPause finds mp null.
		super.onBackPressed();
		// The player is released whether or not it is playing.
		if(mp != null)
		{
		mp.release();
		mp=null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paused rather than stopped, so onResume can continue the same prepared player.
		if (mp != null && mp.isPlaying()) mp.pause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
}
