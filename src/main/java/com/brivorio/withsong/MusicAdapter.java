/*
 * Lists the names in the musicArray string resource as rows, each with a radio button. The checked
 * row is the one whose position equals the static MasterActivity.selectedAudioIndex. The selection
 * lives in that field rather than in the adapter, so any code that changes the field and refreshes
 * the list moves the check mark.
 */
package com.brivorio.withsong;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

public final class MusicAdapter extends BaseAdapter {
    public MusicAdapter(Context c) {
        context = c;
        musicNames = context.getResources().getStringArray(R.array.musicArray);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * These hold the views of whichever row was bound last; each getView call overwrites them.
     */
    TextView audioNameView = null;
    RadioButton audioRadio = null;
    String[] musicNames;
    Context context;
    LayoutInflater inflater;

    public final int getCount() {
        return musicNames.length;
    }

    public final Object getItem(int position) {
        return musicNames[position];
    }

    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(final int position, View convertView,
                              ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.audio_row, null);
        this.audioNameView = (TextView) convertView.findViewById(R.id.audioName);
        this.audioRadio = (RadioButton) convertView
                .findViewById(R.id.audioRadio);
        this.audioNameView.setText(musicNames[position]);
        this.audioRadio.setTag(position);

        // Only the row at the stored index is checked, and every other row is unchecked here, so a
        // recycled view never keeps an old check.
        this.audioRadio
                .setChecked(position == MasterActivity.selectedAudioIndex);

        if (this.audioRadio.isChecked()) {
            MasterActivity.selectedAudioIndex = position;
        }
        this.audioRadio.setTag(position);
        return convertView;
    }
}
