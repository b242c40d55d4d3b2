/*
 * Stand-in for ExoPlayer's old ExoPlayerFactory, which ExoPlayer 2.14.2 (the version served here)
 * no longer has: it hands on to that version's SimpleExoPlayer.Builder.
 */
package com.google.android.exoplayer2;

import android.content.Context;

public final class ExoPlayerFactory {
    private ExoPlayerFactory() {
    }

    public static SimpleExoPlayer newSimpleInstance(Context context) {
        return new SimpleExoPlayer.Builder(context).build();
    }
}
