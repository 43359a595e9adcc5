/*
 * Holds one gallery image's file path and whether it is selected.
 */
package com.brivorio.withsong.multipleimage;

public final class GalleryItem {
    public String path = null;
    public boolean selected = false;

}
