/*
 * Lists every SliderLayout.Transformer constant by its enum name, in declaration order, as black
 * text rows; position n maps to the n-th constant.
 */
package com.brivorio.withsong;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;

public final class TransformerAdapter extends BaseAdapter {
    private Context context;

    public TransformerAdapter(Context context) {
        this.context = context;
    }

    public final int getCount() {
        return SliderLayout.Transformer.values().length;
    }

    public final Object getItem(int position) {
        return SliderLayout.Transformer.values()[position].toString();
    }

    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(final int position, View convertView,
                              ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored; the layout's root must
        // be a TextView for this cast to hold.
        TextView textView = (TextView) LayoutInflater.from(context)
                .inflate(R.layout.item, null);

        textView.setText(getItem(position).toString());
        textView.setTextColor(Color.BLACK);
        return textView;
    }
}
