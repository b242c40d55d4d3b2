/*
 * Runs playback as a started service driven by intent actions, keeping its player and channel in
 * static fields that other classes read. onStartCommand dispatches to startPlay or stopPlay.
 * startPlay always stops first, then hands P2P channels to P2PManager and builds an HLS ExoPlayer
 * for the rest. A network receiver restarts play when connectivity returns, and a one-second clock
 * counts the seconds played. Each outcome is broadcast through sendEvent, whose action and keys
 * must match PlayServiceReceiver.
 */
package com.melsabex.play_module;

import android.app.Service;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.melsabex.play_module.receivers.PlayServiceReceiver;
import com.teldevia.base.KSettingKt;

/**
 * Plays channelData on the commands ACT_INIT (start the P2P core), ACT_START_PLAY, ACT_STOP_PLAY
 * and ACT_STOP_SERVICE. P2P channels play through P2PManager, M3U8 channels through ExoPlayer here.
 * Events go out to PlayServiceReceiver.
 */
public class PlayService extends Service {
    static final String logTag = "PlayService";
    /**
     * Static so that isPlaying and other classes can read it; null whenever no M3U8 stream is
     * loaded.
     */
    public static SimpleExoPlayer exoPlayer;
    /**
     * Must be set before ACT_START_PLAY; startPlay does nothing when it or its streamType is null.
     */
    public static ChannelData channelData;
    public static boolean activityIsRunning;
    /**
     * End of the playing m3u8 URL's validity, in seconds since the epoch; 0 when unknown.
     */
    public static long endTimeUnix;
    /**
     * Shared with P2PManager through setVideoView, so either player draws into the same view.
     */
    static PlayerView videoView;

    P2PManager p2pManager;
    NetworkStateReceiver networkReceiver;
    /**
     * Boxed so that null means no network state has been seen yet; the first report is never
     * treated as a resume.
     */
    Boolean networkOk;
    Handler handler;
    /**
     * Seconds counted while actually playing; each startPlay resets it to 0.
     */
    int playSeconds;
    /**
     * Ticks once a second for the service's lifetime. It adds to playSeconds only while isPlaying
     * reports 1 and reschedules itself every time.
     */
    final Runnable playClock = new Runnable() {
        @Override
        public void run() {
            if (isPlaying("playClock") > 0 && channelData != null) {
                playSeconds++;
                sendEvent(PlayServiceReceiver.PLAY_TIME_CHANGED, " " + channelData.streamType, playSeconds);
                // Equality makes this fire once per play. For example, a setting of 30 minutes
                // fires at playSeconds 1800 and not again until startPlay resets the count.
                if (playSeconds == KSettingKt.getWATCH_OVER_TIME_MINUTE() * 60) {
                    sendEvent(PlayServiceReceiver.WATCH_OVER_TIME, null, 0);
                }
            }
            // Posted outside the if so the clock keeps running through stops and reconnects;
            // onDestroy removes it.
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * 1 while the player plays (ready, with play requested), 0 otherwise.
     */
    public static int isPlaying(String where) {
        // Both conditions are needed: play requested while buffering returns 0, and so does ready
        // while paused.
        return exoPlayer != null && exoPlayer.getPlayWhenReady()
                && exoPlayer.getPlaybackState() == Player.STATE_READY ? 1 : 0;
    }

    public static void setVideoView(PlayerView view) {
        videoView = view;
        P2PManager.setVideoView(view);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created in onCreate on the main thread, so the clock and its events run there.
        handler = new Handler();
        p2pManager = new P2PManager(this) {
            @Override
            protected void onPlayStopped() {
            }

            @Override
            public void onCoreInited(boolean isInited) {
                // A failed init sends no event, so listeners never receive CORE_INIT for it.
                if (isInited) {
                    sendEvent(PlayServiceReceiver.CORE_INIT, null, 0);
                }
            }

            @Override
            public void onPlayerPrepared() {
                sendEvent(PlayServiceReceiver.PLAYER_PREPARED, StreamType.P2P.name(), 0);
            }

            @Override
            public void onPlayError(String error) {
                sendEvent(PlayServiceReceiver.PLAY_ERROR, error, 0);
            }
        };
        // Registered for the whole life of the service and unregistered in onDestroy.
        networkReceiver = new NetworkStateReceiver() {
            @Override
            public void onConnected(NetworkInfo networkInfo, boolean isVPN) {
                networkChanged(true);
            }

            @Override
            public void onDisconnect() {
                networkChanged(false);
            }

            @Override
            public void onStrengthChanged(int level) {
            }
        }.register(this);
        handler.postDelayed(playClock, 1000);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives a null action, which matches no branch and is only logged.
        String action = intent == null ? null : intent.getAction();
        MLog.d(logTag, "command " + action);
        if ("ACT_INIT".equals(action)) {
            p2pManager.startCore("ACT_INIT");
        } else if ("ACT_START_PLAY".equals(action)) {
            startPlay();
        } else if ("ACT_STOP_PLAY".equals(action)) {
            stopPlay();
        } else if ("ACT_STOP_SERVICE".equals(action)) {
            // Playback stops before the core and the service do, so no player outlives the
            // service.
            stopPlay();
            p2pManager.stopCore();
            stopSelf();
        }
        // START_NOT_STICKY: if the system kills the service, it is not recreated until a new
        // command arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Removing the clock first keeps it from calling sendEvent after the service is gone.
        handler.removeCallbacks(playClock);
        unregisterReceiver(networkReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void startPlay() {
        // Tears down the previous player first, so switching channels never leaves two players
        // running.
        stopPlay();
        if (channelData == null || channelData.streamType == null) {
            return;
        }
        playSeconds = 0;
        // channelType must be non-null here, or name() throws.
        sendEvent(PlayServiceReceiver.CHANNEL_TYPE, channelData.channelType.name(), 0);
        if (channelData.streamType == StreamType.P2P) {
            // Clears the hold that stopPlay set just above, so P2PManager may play again.
            P2PManager.holdNotPlay = false;
            P2PManager.channelData = channelData;
            p2pManager.startPlay(logTag);
        } else {
            playM3u8(channelData.hash_m3u8);
        }
    }

    private void playM3u8(String url) {
        if (TextUtils.isEmpty(url)) {
            sendEvent(PlayServiceReceiver.PLAY_ERROR, "no url", 0);
            return;
        }
        // Stored before playing so other code can see when this URL stops being valid; it is 0
        // when the URL has no readable end.
        endTimeUnix = parseEndTime(url);
        exoPlayer = ExoPlayerFactory.newSimpleInstance(this);
        // Follows P2PManager's mute flag, so muting carries across both stream types.
        exoPlayer.setVolume(P2PManager.isMute ? 0f : 1f);
        exoPlayer.addListener(new Player.EventListener() {
            // Makes sure PLAYER_PREPARED is sent once per player and not on every return to READY
            // after buffering.
            boolean prepared;

            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_READY && !prepared) {
                    prepared = true;
                    sendEvent(PlayServiceReceiver.PLAYER_PREPARED, StreamType.M3U8.name(), 0);
                } else if (state == Player.STATE_ENDED) {
                    MessageMan.send("m3u8 completion", MessageMan.MsgColor.M3U8_COMPLETION);
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                MLog.e(logTag, "m3u8 error " + error.getMessage());
                sendEvent(PlayServiceReceiver.PLAY_ERROR, error.getMessage(), 0);
            }
        });
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, getPackageName()));
        exoPlayer.prepare(new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url)));
        exoPlayer.setPlayWhenReady(true);
        if (videoView != null) {
            // Radio channels detach the view so only audio plays; the null check covers the case
            // where no view was set.
            videoView.setPlayer(channelData.channelType == ChannelType.RADIO ? null : exoPlayer);
        }
    }

    /**
     * The "end" query value of a hashed URL (url?start=..&end=..&token=..), or 0.
     */
    static long parseEndTime(String url) {
        try {
            // Example: a URL ending in ?start=1&end=500&token=x gives 500. A missing end makes
            // parseLong(null) throw NumberFormatException, which returns 0.
            return Long.parseLong(Uri.parse(url).getQueryParameter("end"));
        } catch (Exception e) {
            return 0;
        }
    }

    private void stopPlay() {
        // Keeps P2PManager from restarting its channel when its player goes idle.
        P2PManager.holdNotPlay = true;
        // stop then release frees the player; setting it to null makes isPlaying report 0.
        if (exoPlayer != null) {
            exoPlayer.stop();
            exoPlayer.release();
            exoPlayer = null;
        }
        // Stops P2P play as well, whatever the stream type, so both players end up idle.
        p2pManager.stopPlay(logTag);
    }

    private void networkChanged(boolean ok) {
        // Repeated reports of the same state are ignored, for example several CONNECTIVITY_ACTION
        // broadcasts while still online.
        if (networkOk != null && networkOk == ok) {
            return;
        }
        // Resumes only on a change to connected from a known state. null to true is the first
        // report and not a reconnection; false to true restarts the channel.
        boolean resume = networkOk != null && ok;
        networkOk = ok;
        sendEvent(PlayServiceReceiver.NETWORK_STATUS_CHANGED, null, ok ? 1 : 0);
        if (resume && channelData != null) {
            startPlay();
            sendEvent(PlayServiceReceiver.NETWORK_RESUME_PLAY, null, 0);
        }
    }

    private void sendEvent(String event, String text, int value) {
        // The action is the receiver class's simple name, the same filter
        // PlayServiceReceiver.register uses, so renaming that class changes both ends.
        Intent intent = new Intent(PlayServiceReceiver.class.getSimpleName());
        intent.putExtra(PlayServiceReceiver.KEY_EVENT, event);
        intent.putExtra(PlayServiceReceiver.KEY_TEXT, text);
        intent.putExtra(PlayServiceReceiver.KEY_VALUE, value);
        sendBroadcast(intent);
    }
}
