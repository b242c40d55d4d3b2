/*
 * Connects a peer-to-peer streaming engine, TVCore, to an ExoPlayer held in PlayService. startPlay
 * asks the core to start a channel's tvbus URL. The core's callbacks go through parseCallbackInfo,
 * which fills static counters and the playback URL; onPrepared then builds a new player in
 * startPlayback. onInfo reports drive status broadcasts, the stall log and the checkPlayer
 * watchdog, and onStop leads to showCHResult retries. The channel, core, player and counters are
 * static, so all instances share them; subclasses receive core-ready, prepared, error and stopped
 * events.
 */
package com.melsabex.play_module;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.melsabex.play_module.receivers.BufferReceiver;
import com.zalmemex.engine.TVCore;
import com.zalmemex.engine.TVListener;
import com.zalmemex.engine.TVService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses implement the four abstract hooks. onCoreInited runs through the handler.
 * onPlayerPrepared and onPlayError run from the player listener. onPlayStopped runs on whichever
 * thread called stopPlay.
 */
public abstract class P2PManager {
    final static String logTag = "P2PManager";
    public static boolean isMute = false;
    /**
     * 播放資訊變數
     */
    public static ChannelData channelData;
    private static long playerRestartCount = 0;
    /**
     * Deadline in System.nanoTime units that checkPlayer compares against. startPlay sets it to
     * Long.MAX_VALUE, which disables the check, and startPlayback arms it ten seconds ahead. Every
     * player state change or error sets it to now, so the next check is due at once.
     */
    private static long mMPCheckTime;
    /**
     * These hold the values from the latest onInfo report, and a missing field becomes 0. stopPlay
     * resets mBuffer to 0. mTmPlayerConn comes from the "hls_last_conn" field.
     */
    private static int mBuffer = 0, mDlRate = 0, mUlRate = 0, mDlTotal = 0,
            mUlTotal = 0, mTmPlayerConn = 0;
    private static Handler handler;
    public static PlayerView playerView;
    public static Context context;
    private static boolean useMPEGTS = false;
    private static String playbackUrl;
    private static TVCore mCore;
    /**
     * chResult is the errno of the last onStop and initResult is the tvcore value of onInited.
     * Both default to 1 when the key is missing, and tvcoreInited counts only 0 as success.
     */
    private static int chResult = 0, initResult = 0;
    private static long chStartTime;
    private static String chMKCache;
    /**
     * Used only so an onInfo report is logged when the buffer value differs from the previous
     * report.
     */
    static int lastBuffer = 0;
    /**
     * 10 * 1000 * 1000000 nanoseconds, that is ten seconds.
     */
    private static final long MP_START_CHECK_INTERVAL = 10 * 1000 * 1000000L;
    /**
     * 外部變數
     */
    public static boolean holdNotPlay = false;
    /**
     * Per-instance count of consecutive restarts made by showCHResult, capped at 500.
     */
    int retryCount;

    /**
     * Handler() binds to the calling thread's Looper, so every runnable posted here runs on the
     * thread that built the manager, and that thread must have a Looper.
     */
    public P2PManager(Context context) {
        P2PManager.context = context;
        handler = new Handler();
    }

    /**
     * Watchdog run after every onInfo callback, posted to the handler thread.
     */
    private void checkPlayer() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // For example, conn 25 with buffer 60 stops both player and core. Conn 25 with
                // buffer 40 does not.
                if (mTmPlayerConn > 20 && mBuffer > 50)
                    stopPlay("checkPlayer");
                // Rebuilds the player only when the deadline has passed and PlayService reports 0,
                // meaning not playing.
                if (System.nanoTime() > mMPCheckTime) {
                    if (isPlaying("checkPlayer") == 0)
                        startPlayback("checkPlayer");
                }
            }
        });
    }

    static boolean stalled = false;

    /**
     * A report counts as stalled when buffer < 80 or conn > 3. While stalled, every report logs an
     * error block. The first healthy report after a stall logs one info block and clears the flag.
     */
    static void logBufferStatus() {
        boolean isStalled = (mBuffer < 80 || mTmPlayerConn > 3);

        String channelName = "";
        if (channelData != null && !TextUtils.isEmpty(channelData.name))
            channelName = P2PManager.channelData.name;

        // For example, buffer 90 and conn 2 after a stall reach this branch, log once, and return.
        if (!isStalled && stalled) {
            stalled = false;
            MLog.i(logTag, "---------------------------------- " + channelName);
            MLog.i(logTag, "buffer: " + mBuffer);
            MLog.i(logTag, "conn: " + mTmPlayerConn);
            MLog.i(logTag, "----------------------------------");
            return;
        }

        // Here the flag either becomes true, or stays false and returns with no log.
        stalled = isStalled;
        if (!stalled)
            return;

        MLog.e(logTag, "---------------------------------- " + channelName);
        if (mBuffer < 80) MLog.e(logTag, "buffer: " + mBuffer);
        else
            MLog.v(logTag, "buffer: " + mBuffer);
        if (mTmPlayerConn > 3) MLog.e(logTag, "conn: " + mTmPlayerConn);
        else
            MLog.v(logTag, "conn: " + mTmPlayerConn);
        MLog.e(logTag, "----------------------------------");
    }


    public static String toTvbusUrl(String url) {
        if (url.startsWith("tvbus"))
            return url;
        String id = "tvbus://" + url.substring(0, 12) + url.substring(20, url.length());
        return id;
    }

    /**
     * Parses a core callback's JSON into shared state and returns whether the callback carries a
     * usable result. Callers use the result to decide whether to continue.
     */
    private static boolean parseCallbackInfo(String callback, String data) {
        if (!callback.equals("onInfo"))
            MLog.e(logTag, "parseCallbackInfo" + " [" + callback + "] " + data);

        String channelName = "";
        if (channelData != null && !TextUtils.isEmpty(channelData.name))
            channelName = P2PManager.channelData.name;

        if (!TextUtils.isEmpty(callback)) {
            if (callback.equals("onStop"))
                MLog.e("P2PManager", "debug- parse: [" + callback + "] " + channelName + "\n" + data);
            else if (!callback.equals("onInfo"))
                MLog.i("P2PManager", "debug- parse: [" + callback + "] " + channelName + "\n" + data);
        } else
            MLog.w("P2PManager", "debug- parse: [" + callback + "] " + channelName + "\n" + data);

        // Data that is not valid JSON leaves info null, so the method returns false without
        // touching any state.
        JSONObject info = null;
        try {
            info = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (info == null)
            return false;

        boolean ret = false;
        // A callback name not listed here keeps ret false.
        switch (callback) {
            case "onInited":
                // ret is true for any value except 1. For example, tvcore=2 passes, but
                // tvcoreInited then reports failure. A missing key gives 1, so no init event fires
                // at all.
                initResult = info.optInt("tvcore", 1);
                ret = (initResult != 1);
                break;
            case "onPrepared":
                // useMPEGTS selects the "http" key, otherwise "hls" is used. When the chosen key
                // is absent, optString returns the null fallback, playbackUrl keeps its old value
                // and ret stays false.
                if (useMPEGTS && info.optString("http", null) != null) {
                    playbackUrl = info.optString("http", null);
                    ret = true;
                } else if (!useMPEGTS && info.optString("hls", null) != null) {
                    playbackUrl = info.optString("hls", null);
                    ret = true;
                }
                break;
            case "onStart":
                chMKCache = info.optString("mkcache", "");
                ret = true;
                break;
            case "onInfo":
                // Every field defaults to 0 when missing from the report.
                mBuffer = info.optInt("buffer", 0);
                if (mBuffer != lastBuffer) {
                    lastBuffer = mBuffer;
                    MLog.v(logTag, "debug- parse: [" + callback + "] " + channelName + "\n" + data);
                }
                mDlRate = info.optInt("download_rate", 0);
                mUlRate = info.optInt("upload_rate", 0);
                mDlTotal = info.optInt("download_total", 0);
                mUlTotal = info.optInt("upload_total", 0);
                mTmPlayerConn = info.optInt("hls_last_conn", 0);
                logBufferStatus();
                ret = true;
                break;
            case "onStop":
                // errno 1 or a missing errno gives false and no retry. Any other value reaches
                // showCHResult, which itself ignores 0.
                chResult = info.optInt("errno", 1);
                ret = (chResult != 1);
                break;
            case "onQut":
                ret = true;
                break;
        }
        return ret;
    }

    public static void setVideoView(PlayerView videoView) {
        playerView = videoView;
    }

    private void sendMessage(String msg) {
    }

    /**
     * P2P 區域
     **/
    private void showCHResult() {
        // Restarts the channel after the core stops with a non-zero errno.
        MLog.w(logTag, "showCHResult" + " " + chResult + "/count=" + retryCount);

        if (chResult == 0)
            return;

        handler.post(new Runnable() {
            @Override
            public void run() {
                // A result of -130 ends here without a retry or a toast.
                if (chResult == -130)
                    return;

                int SHOW_CHRESULT_COUNT = 500;
                // After 500 consecutive retries the count resets and the user sees a short error
                // toast instead of another restart.
                if (retryCount >= SHOW_CHRESULT_COUNT) {
                    retryCount = 0;
                    Toast.makeText(context, "播放出現問題，請再試一次", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The count is raised before startPlay, which keeps it because place is
                // "showCHResult".
                retryCount++;
                startPlay("showCHResult");
            }
        });
    }


    /**
     * Builds a fresh player for playbackUrl, which the onPrepared parse must have set. Runs on the
     * handler thread.
     */
    private void startPlayback(String place) {
        MLog.d(logTag, "startPlayback from " + place);

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (channelData == null || channelData.channelType == null)
                    return;

                // Arms the watchdog ten seconds ahead, giving the new player time to start before
                // checkPlayer may rebuild it.
                mMPCheckTime = System.nanoTime() + MP_START_CHECK_INTERVAL;

                // The old player is released whether or not it still plays. Release alone tells
                // its listener nothing, so only a playing one goes through stop and its idle
                // restart.
                if (PlayService.exoPlayer != null)
                    try {
                        if (isPlaying("startPlayback") > 0)
                            PlayService.exoPlayer.stop();
                        PlayService.exoPlayer.release();
                    } catch (Exception e) {
                        /* Ignore */
                    }

                // The new player replaces the shared instance in PlayService, which isPlaying and
                // mute also read.
                PlayService.exoPlayer = ExoPlayerFactory.newSimpleInstance(context);
                PlayService.exoPlayer.setVolume(isMute ? 0 : 1f);
                PlayService.exoPlayer.addListener(new Player.EventListener() {
                    @Override
                    public void onLoadingChanged(boolean isLoading) {
                        // Fires whenever loading starts, so playback begins, the current mute
                        // state is reapplied and onPlayerPrepared may be called more than once per
                        // player.
                        if (isLoading) {
                            PlayService.exoPlayer.setPlayWhenReady(true);
                            mute(isMute);
                            onPlayerPrepared();
                        }
                    }

                    @Override
                    public void onPlayerError(ExoPlaybackException error) {
                        // Stops player and core, then makes the watchdog deadline already passed
                        // so the next checkPlayer run can rebuild.
                        stopPlay("onPlayerError");
                        mMPCheckTime = System.nanoTime();
                        onPlayError("MediaPlayer OnErrorListener");
                    }

                    @Override
                    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                        mMPCheckTime = System.nanoTime();
                        switch (playbackState) {
                            case Player.STATE_IDLE: // 1
                                MLog.w(logTag, "onPlayerStateChanged [STATE_IDLE] playWhenReady=" + playWhenReady);
                                // An idle player, for example after stop, restarts the whole
                                // channel unless holdNotPlay is set.
                                if (!holdNotPlay)
                                    startPlay("onPlayerStateChanged/STATE_IDLE");
                                break;
                            case Player.STATE_BUFFERING: // 2
                                MLog.v(logTag, "onPlayerStateChanged [STATE_BUFFERING] playWhenReady=" + playWhenReady);
                                break;
                            case Player.STATE_READY: // 3
                                MLog.i(logTag, "onPlayerStateChanged [STATE_READY] playWhenReady=" + playWhenReady);
                                break;
                            case Player.STATE_ENDED: // 4
                                MLog.w(logTag, "onPlayerStateChanged [STATE_ENDED] playWhenReady=" + playWhenReady);
                                break;
                            default:
                                MLog.w(logTag, "onPlayerStateChanged playbackState = " + playbackState
                                        + ", playWhenReady=" + playWhenReady);
                                break;
                        }
                    }
                });

                DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, context.getPackageName()));
                HlsMediaSource hlsMediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(playbackUrl));
                PlayService.exoPlayer.prepare(hlsMediaSource);
                MLog.i(logTag, "MediaPlayer setVideoURI: " + playbackUrl);

                // VIDEO attaches the player to the view, while RADIO detaches it so only audio
                // plays. With no playerView the player is still prepared, but nothing is attached.
                switch (channelData.channelType) {
                    case VIDEO:
                        if (playerView == null)
                            return;
                        playerView.setPlayer(PlayService.exoPlayer);
                        MLog.w(logTag, "videoView set uri " + playbackUrl);
                        break;
                    case RADIO:
                        if (playerView == null)
                            return;
                        playerView.setPlayer(null);
                        break;
                }
            }
        });
    }

    protected abstract void onPlayStopped();

    /**
     * Posts so onCoreInited runs on the handler thread. Only initResult 0 counts as ready.
     */
    private void tvcoreInited() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                MLog.w(logTag, (initResult == 0) ? "tvcoreInited-Ready" : "tvcoreInited-Error");
                onCoreInited((initResult == 0));
            }
        });
    }

    public abstract void onCoreInited(boolean isInited);

    public abstract void onPlayerPrepared();

    public abstract void onPlayError(String error);

    /**
     * Broadcasts the current buffer and connection values under the action name BufferReceiver's
     * simple class name. It is sent after each parsed onInfo and again from stopPlay with buffer
     * 0.
     */
    private void updateStatus() {
        Intent intent = new Intent(BufferReceiver.class.getSimpleName());
        intent.putExtra("buffer", mBuffer);
        intent.putExtra("conn", mTmPlayerConn);
        context.sendBroadcast(intent);
    }

    /**
     * Callers treat a result above 0 as playing and 0 as not playing.
     */
    public int isPlaying(String place) {
        return PlayService.isPlaying(logTag + ",isPlaying- " + place);
    }

    /**
     * The flag is always stored, but the volume changes at once only while the player is loading.
     * Otherwise it takes effect at player creation or the next onLoadingChanged.
     */
    public void mute(boolean mute) {
        isMute = mute;
        if (PlayService.exoPlayer != null && PlayService.exoPlayer.isLoading()) {
            float vol = mute ? 0f : 1f;
            PlayService.exoPlayer.setVolume(vol);
        }
    }

    /**
     * Registers the callback listener on the TVCore instance, then starts TVService. A null
     * instance returns early and leaves mCore null, so the next startPlay tries again.
     */
    public void startCore(String place) {
        mCore = TVCore.getInstance();
        if (mCore == null)
            return;
        mCore.setTVListener(new TVListener() {
            @Override
            public void onInited(String data) {
                MLog.i(logTag, "TVCore is inited ... " + data);
                if (parseCallbackInfo("onInited", data))
                    tvcoreInited();
            }

            @Override
            public void onStart(String data) {
                parseCallbackInfo("onStart", data);
                MLog.i(logTag, "TVCore onStart ... " + data);
            }

            @Override
            public void onInfo(String data) {
                if (parseCallbackInfo("onInfo", data)) {
                    updateStatus();
                    // More than 10 restarts the channel, and startPlay stops the current player
                    // and core first.
                    if (mTmPlayerConn > 10)
                        startPlay("startCore/onInfo");
                }

                checkPlayer();
            }

            @Override
            public void onPrepared(String data) {
                MLog.i("P2PManager", "dex master TVCore onPrepared ... " + data);
                boolean isSuccess = parseCallbackInfo("onPrepared", data);

                MLog.w(logTag, "### P2P onPrepared " + channelData.name);

                // A player is built only when parsing succeeded and PlayService.activityIsRunning
                // is true.
                if(isSuccess && PlayService.activityIsRunning) {
                    startPlayback("core prepared");
                }
            }


            @Override
            public void onQuit(String data) {
                MLog.i(logTag, "TVCore onQuit ... " + data);
            }

            @Override
            public void onStop(String data) {
                if (parseCallbackInfo("onStop", data)) {
                    MLog.w(logTag, "on Stop " + data);
                    showCHResult();
                }
            }
        });
        MLog.e(logTag, "start core service...from " + place);

        Intent intent = new Intent(context, TVService.class);
        context.startService(intent);
    }

    /**
     * Starts the core lazily, then on the handler thread stops the current playback before any
     * check. A call with holdNotPlay, no channel, or a non-P2P stream therefore only stops
     * playback.
     */
    public void startPlay(String place) {
        if (mCore == null)
            startCore("start Play / " + place);

        handler.post(new Runnable() {
            @Override
            public void run() {
                stopPlay("startPlay/" + place);
                if (holdNotPlay) return;
                if (channelData == null)
                    return;
                if (channelData.streamType == null)
                    return;
                if (channelData.streamType != StreamType.P2P)
                    return;

                // A retry from showCHResult keeps its count, so the retry limit can be reached.
                if (!place.equals("showCHResult")) retryCount = 0;
                playerRestartCount = 0;
                // Long.MAX_VALUE keeps checkPlayer from rebuilding until startPlayback arms a real
                // deadline.
                mMPCheckTime = Long.MAX_VALUE;
                chStartTime = System.currentTimeMillis();

                if (!TextUtils.isEmpty(channelData.url_p2p)) {
                    String url = toTvbusUrl(channelData.url_p2p);
                    // mCore can still be null here when TVCore.getInstance returned null.
                    if (mCore != null && !TextUtils.isEmpty(url))
                        mCore.start(url);
                }
            }
        });
    }

    /**
     * Clearing mCore makes the next startPlay run startCore again, which registers a fresh
     * listener.
     */
    public void stopCore() {
        if (mCore != null)
            mCore.stop();

        Intent intent = new Intent(context, TVService.class);
        context.stopService(intent);

        mCore = null;
    }

    /**
     * Runs on the caller's thread. It stops and releases the player only when one is playing,
     * always stops the core, notifies the subclass and broadcasts a zero buffer.
     */
    public void stopPlay(String place) {
        MLog.i(logTag, "dex master stopPlay from " + place);

        if (PlayService.exoPlayer != null && isPlaying("stopPlay") > 0) {
            MLog.i(logTag, "dex master will to stop and release");
            try {
                PlayService.exoPlayer.stop();
                PlayService.exoPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
                MLog.e(logTag, "dex master stop error: " + e.getMessage());
            }
        }
        if (mCore != null)
            mCore.stop();
        onPlayStopped();
        mBuffer = 0;
        updateStatus();
    }
}
