/*
 * Describes one log upload request: action "log", the user id, the mobile and a list of Records,
 * which LogManager turns into a URL through getUrl. newRecord captures the app version, network
 * type, current time, device id and IP into a Record at the moment of the call.
 */
package com.melsabex.twgtv4_special.log;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melsabex.twgtv4_special.BasicBundle;

import java.io.Serializable;
import java.util.List;

import receiver.NetworkStateReceiver;

import tools.Tools;

public class LogBundle extends BasicBundle {

    public LogBundle(String userId, String mobile, List<Record> records) {
        this.user_id = userId;
        this.mobile = mobile;
        this.records = records;
    }

    public String action = "log";
    public String user_id;
    public String mobile;

    /**
     * Each call reads the context afresh, so the record shows the state at that moment; logType is
     * the LogType name passed in by sendRecord.
     */
    public static Record newRecord(Context context, String logType, String log) {
        Record rec = new Record();
        rec.app_ver = Tools.getVersionName(context);
        rec.network_status = network(context);
        // Milliseconds since the epoch, written as decimal text.
        rec.log_time = String.valueOf(System.currentTimeMillis());
        rec.log_type = logType;
        rec.log = log;
        rec.device_token = Tools.getDeviceId(context);
        rec.ip = NetworkStateReceiver.getIp(context);
        return rec;
    }

    /**
     * Returns "WIFI" only for a connected Wi-Fi network, "CABLE" for any other connected type such
     * as mobile data, and the no-network text when no network is active or connected.
     */
    private static String network(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            return networkInfo.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "CABLE";
        } else {
            return "無網路";
        }
    }

    public List<Record> records;

    public static class Record implements Serializable {
        public String app_ver;
        public String network_status;
        public String log_time;//timestamp
        public String log_type;
        public String log;
        public String device_token;
        public String ip;
    }
}
