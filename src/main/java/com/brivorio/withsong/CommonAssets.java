package com.brivorio.withsong;

/**
 * The built-in songs: asset file names in the order of the musicArray names.
 */
public final class CommonAssets {
    /**
     * Order matters: a list position picks the asset at that index.
     */
    public static final String[] musicTitles = {"morning.wav", "evening.wav", "night.wav"};
}
