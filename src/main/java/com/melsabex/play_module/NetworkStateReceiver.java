/*
 * Turns system connectivity and Wi-Fi signal broadcasts into three callbacks. register listens for
 * CONNECTIVITY_ACTION and RSSI_CHANGED_ACTION. onReceive maps an RSSI change straight to
 * onStrengthChanged. Any other broadcast re-reads the active network and calls onDisconnect or
 * onConnected, adding a signal reading when that network is Wi-Fi. isConnectedInternet and getIp
 * are static, so they work without registering.
 */
package com.melsabex.play_module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Reports connectivity changes and the Wi-Fi signal level (0 to 3). The caller owns the
 * registration and must unregister the returned receiver.
 */
public abstract class NetworkStateReceiver extends BroadcastReceiver {
    /**
     * Passed to calculateSignalLevel as its number of levels.
     */
    static final int WIFI_LEVELS = 4;

    public abstract void onConnected(NetworkInfo networkInfo, boolean isVPN);

    public abstract void onDisconnect();

    public abstract void onStrengthChanged(int level);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if (WifiManager.RSSI_CHANGED_ACTION.equals(intent.getAction())) {
            // A missing extra gives Integer.MIN_VALUE, the weakest possible reading, which
            // calculateSignalLevel maps to level 0.
            int rssi = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, Integer.MIN_VALUE);
            onStrengthChanged(WifiManager.calculateSignalLevel(rssi, WIFI_LEVELS));
            // Returns here so that a signal change never triggers a connect or disconnect
            // callback.
            return;
        }
        NetworkInfo info = getActiveNetworkInfo(context);
        // A missing ConnectivityManager or no active network counts as disconnected, the same as a
        // network that is not connected.
        if (info == null || !info.isConnected()) {
            onDisconnect();
            return;
        }
        // isVPN is true only when the active network itself has the VPN type.
        onConnected(info, info.getType() == ConnectivityManager.TYPE_VPN);
        // A Wi-Fi connection reports its level at once instead of waiting for the next RSSI
        // broadcast.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            int rssi = wifiManager.getConnectionInfo().getRssi();
            onStrengthChanged(WifiManager.calculateSignalLevel(rssi, WIFI_LEVELS));
        }
    }

    public NetworkStateReceiver register(Context context) {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        context.registerReceiver(this, filter);
        // Returns this so the caller can keep the instance for the matching unregisterReceiver.
        return this;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnectedInternet(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * The first IPv4 address of a network interface that is not the loopback, or "".
     */
    public static String getIp(Context context) {
        try {
            // Any exception while listing interfaces or addresses falls through to the
            // empty-string result.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    // IPv6 and loopback addresses are skipped; when several addresses qualify, the
                    // order of the interfaces decides which one is returned.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
        }
        return "";
    }
}
