package com.brivorio.withsong;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;

/**
 * Lists every slider transition by enum name, in declaration order.
 */
public final class TransformerAdapter extends BaseAdapter {
    private Context context;

    public TransformerAdapter(Context paramContext) {
        this.context = paramContext;
    }

    public final int getCount() {
        return SliderLayout.Transformer.values().length;
    }

    public final Object getItem(int paramInt) {
        return SliderLayout.Transformer.values()[paramInt].toString();
    }

    public final long getItemId(int paramInt) {
        return paramInt;
    }

    @Override
    public final View getView(final int paramInt, View paramView,
                              ViewGroup paramViewGroup) {
        // A new view is inflated on every call; convertView is not reused.
        TextView localTextView = (TextView) LayoutInflater.from(context)
                .inflate(R.layout.item, null);

        localTextView.setText(getItem(paramInt).toString());
        localTextView.setTextColor(Color.BLACK);
        return localTextView;
    }
}
