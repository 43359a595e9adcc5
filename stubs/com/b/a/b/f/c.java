/*
 * Stub: the app's short name for Universal Image Loader's loading listener; a(uri, view) is called
 * when a load starts.
 */
package com.b.a.b.f;

import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class c extends SimpleImageLoadingListener {
    public void a(String imageUri, View view) {
        super.onLoadingStarted(imageUri, view);
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        a(imageUri, view);
    }
}
