/*
 * Stub: the app's short name for Universal Image Loader's ImageLoader. It hands every call on to
 * the real library, set up with its default configuration on first use.
 */
package com.b.a.b;

import com.b.a.b.e.b;
import com.b.a.b.f.c;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public final class d_2 {
    private static final d_2 INSTANCE = new d_2();

    public static d_2 a() {
        return INSTANCE;
    }

    /** Shows the image at uri in the wrapped view, telling listener (may be null) of the load. */
    public void a(String uri, b imageAware, c listener) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(
                    imageAware.getWrappedView().getContext().getApplicationContext()));
        }
        loader.displayImage(uri, imageAware, listener);
    }
}
