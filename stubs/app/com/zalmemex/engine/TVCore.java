/*
 * Stand-in for the native P2P engine, which can't be had. It moves no P2P traffic: a channel's
 * tvbus://<id> address is served as the HLS stream <id> of the backend stand-in server (base URL
 * from the system property tvcore.hls, this machine's stand-in by default). It reports through
 * TVListener, on its own thread, what the real engine reports: onInited once per start of the
 * core, onStart and onPrepared for each channel, onInfo every second while a channel runs (its
 * buffer fills while the stream answers), onStop when it stops and onQuit when the core quits.
 */
package com.zalmemex.engine;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class TVCore {
    private static TVCore instance;
    private final ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor();
    private TVListener listener;
    private boolean inited;
    private ScheduledFuture<?> info;
    private int buffer;

    public static synchronized TVCore getInstance() {
        if (instance == null) {
            instance = new TVCore();
        }
        return instance;
    }

    public void setTVListener(TVListener listener) {
        this.listener = listener;
    }

    synchronized void init() {
        if (inited) {
            return;
        }
        inited = true;
        report("inited", "{\"tvcore\":0}");
    }

    synchronized void quit() {
        stop();
        inited = false;
        report("quit", "{}");
    }

    public synchronized void start(String tvbusUrl) {
        init();
        stop();
        String id = tvbusUrl.substring(tvbusUrl.indexOf("://") + 3);
        final String hls = System.getProperty("tvcore.hls", "http://127.0.0.1:18080/hls/") + id + "/index.m3u8";
        report("start", "{\"mkcache\":\"\"}");
        report("prepared", "{\"hls\":\"" + hls + "\"}");
        buffer = 0;
        info = thread.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // The buffer fills while the channel's stream can be had and empties when not.
                buffer = reachable(hls) ? Math.min(100, buffer + 25) : 0;
                report("info", "{\"buffer\":" + buffer + ",\"download_rate\":0,\"upload_rate\":0"
                        + ",\"download_total\":0,\"upload_total\":0,\"hls_last_conn\":0}");
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    public synchronized void stop() {
        if (info == null) {
            return;
        }
        info.cancel(false);
        info = null;
        report("stop", "{\"errno\":0}");
    }

    static boolean reachable(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(500);
            connection.setReadTimeout(500);
            boolean ok = connection.getResponseCode() == 200;
            connection.disconnect();
            return ok;
        } catch (IOException e) {
            return false;
        }
    }

    private void report(final String event, final String json) {
        thread.execute(new Runnable() {
            @Override
            public void run() {
                TVListener l = listener;
                if (l == null) {
                    return;
                }
                switch (event) {
                    case "inited": l.onInited(json); break;
                    case "start": l.onStart(json); break;
                    case "prepared": l.onPrepared(json); break;
                    case "info": l.onInfo(json); break;
                    case "stop": l.onStop(json); break;
                    case "quit": l.onQuit(json); break;
                }
            }
        });
    }
}
