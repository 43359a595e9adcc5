/*
 * Start screen of the app: it lists saved albums and creates new ones. onResume reloads the album
 * names from table_album every time the screen comes back, so albums saved on the album screen
 * show up on return. A click on create checks the title and then starts the multiple-pick action
 * with that title. A tap on a listed album opens ViewSlides with the album's name and its list
 * position. The database helper made in onCreate is shared by all of these.
 */
package com.brivorio.withsong;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Start screen: names a new album and opens the gallery picker for it, and lists the saved
 * albums, a tap playing one.
 */
public class MainActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private EditText titleField;
    private ListView albumList;
    private AlbumDatabaseHelper dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // onResume runs after onCreate, so the helper must exist before the first query there.
        dbHelper = new AlbumDatabaseHelper(this);
        titleField = (EditText) findViewById(R.id.albumTitle);
        albumList = (ListView) findViewById(R.id.albumList);
        findViewById(R.id.createAlbum).setOnClickListener(this);
        albumList.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ArrayList<String> names = new ArrayList<String>();
        // Only albumName is read, and rows are ordered by albumId, so a row's list position
        // follows albumId order.
        Cursor cursor = dbHelper.getReadableDatabase().query("table_album", new String[]{"albumName"},
                null, null, null, null, "albumId");
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        // A new adapter on each resume replaces the old list, so the list never shows stale or
        // duplicate rows.
        albumList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onClick(View v) {
        String title = titleField.getText().toString();
        // Only a zero-length title is refused here, so a title of spaces reaches the duplicate
        // check.
        if (title.length() == 0) {
            Toast.makeText(this, "Enter an album title", Toast.LENGTH_SHORT).show();
        } else if (dbHelper.albumExists(title)) {
            Toast.makeText(this, "An album with this title already exists", Toast.LENGTH_SHORT).show();
        } else {
            // This is cleared before the picker starts, so a true value left from before does not
            // carry into the new album.
            MasterActivity.pickingImages = false;
            // The manifest's filter maps this action to the gallery picker, and "Album_title"
            // carries the name on to it.
            Intent intent = new Intent("luminous.ACTION_MULTIPLE_PICK");
            intent.putExtra("Album_title", title);
            startActivity(intent);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ViewSlides.class);
        intent.putExtra("albumName", (String) parent.getItemAtPosition(position));
        intent.putExtra("position", position);
        startActivity(intent);
    }
}
