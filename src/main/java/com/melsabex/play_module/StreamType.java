/*
 * The two delivery paths PlayService chooses between: HLS through ExoPlayer, or P2PManager.
 */
package com.melsabex.play_module;

public enum StreamType {
    M3U8,
    P2P
}
