/*
 * Turns PlayService's broadcasts back into one abstract callback per event. onReceive reads the
 * event name from KEY_EVENT and switches on it, reading KEY_TEXT or KEY_VALUE when an event
 * carries data. A missing or unknown name is ignored. register listens on the action equal to this
 * class's simple name, the action PlayService.sendEvent uses. The constant strings here and the
 * keys used there must therefore stay in step.
 */
package com.melsabex.play_module.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.melsabex.play_module.ChannelType;

/**
 * PlayService's events, on the action "PlayServiceReceiver": the event name in KEY_EVENT and its
 * values in the other extras.
 */
public abstract class PlayServiceReceiver extends BroadcastReceiver {
    public static final String KEY_EVENT = "event";
    public static final String KEY_TEXT = "text";
    public static final String KEY_VALUE = "value";
    /**
     * These event names are the case labels in onReceive, so each must be distinct.
     */
    public static final String CORE_INIT = "onCoreInit";
    public static final String PLAYER_PREPARED = "onPlayerPrepared";
    public static final String PLAY_ERROR = "onPlayError";
    public static final String CHANNEL_TYPE = "onChannelType";
    public static final String PLAY_TIME_CHANGED = "onPlayTimeChanged";
    public static final String NETWORK_STATUS_CHANGED = "onNetworkStatusChanged";
    public static final String WATCH_OVER_TIME = "watchOverTime";
    public static final String NETWORK_RESUME_PLAY = "onNetworkResumePlay";

    public abstract void onCoreInit();

    public abstract void onPlayerPrepared(String streamName);

    /**
     * The error text in KEY_TEXT is not passed to this callback.
     */
    public abstract void onPlayError();

    public abstract void onChannelType(ChannelType channelType);

    public abstract void onPlayTimeChanged(String timeText, int totalSeconds);

    public abstract void onNetworkStatusChanged(boolean isOk);

    public abstract void watchOverTime();

    public abstract void onNetworkResumePlay();

    @Override
    public void onReceive(Context context, Intent intent) {
        String event = intent.getStringExtra(KEY_EVENT);
        if (event == null) {
            return;
        }
        switch (event) {
            case CORE_INIT:
                onCoreInit();
                break;
            case PLAYER_PREPARED:
                onPlayerPrepared(intent.getStringExtra(KEY_TEXT));
                break;
            case PLAY_ERROR:
                onPlayError();
                break;
            case CHANNEL_TYPE:
                // valueOf throws if the text is null or names no ChannelType constant, so the
                // sender must pass a valid name().
                onChannelType(ChannelType.valueOf(intent.getStringExtra(KEY_TEXT)));
                break;
            case PLAY_TIME_CHANGED:
                // The text is the sender's label, a space followed by the stream type; the value
                // is the total seconds played.
                onPlayTimeChanged(intent.getStringExtra(KEY_TEXT), intent.getIntExtra(KEY_VALUE, 0));
                break;
            case NETWORK_STATUS_CHANGED:
                // A missing value defaults to 1, which reads as connected; PlayService sends 1 or
                // 0.
                onNetworkStatusChanged(intent.getIntExtra(KEY_VALUE, 1) != 0);
                break;
            case WATCH_OVER_TIME:
                watchOverTime();
                break;
            case NETWORK_RESUME_PLAY:
                onNetworkResumePlay();
                break;
        }
    }

    public PlayServiceReceiver register(Context context) {
        // Returns this so the caller keeps the instance to unregister later.
        context.registerReceiver(this, new IntentFilter(PlayServiceReceiver.class.getSimpleName()));
        return this;
    }
}
