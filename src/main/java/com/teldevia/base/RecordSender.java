/*
 * Sends viewing statistics to the server as RecordBundle URLs: app-open times from baseSP, the top
 * channel by clicks or by play seconds from ChannelRecorder, or the single longest-played record.
 * Every send needs a non-empty wmac from baseSP.getMac and ends in a ClickHttp request. On status
 * 1, that request's response clears stored open times for OPEN sends and logs the remaining
 * records. sendOpen, sendClickOverCount and sendLongestPlayTime share one static ten-second
 * throttle; sendRecord and sendClick are not throttled.
 */
package com.teldevia.base;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.teldevia.base.record.Record;
import com.teldevia.base.record.RecordBundle;
import com.teldevia.base.record.RecordEnum;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class RecordSender {


    /**
     * Unix second of the last accepted throttled send; it is static, so all instances share one
     * window, e.g. sendOpen at t blocks sendLongestPlayTime at t+3.
     */
    private static int sendTime = 0;

    private boolean hasHold() {
        final int currentSec = (int) (System.currentTimeMillis() / 1000L);
        if (currentSec - sendTime < 10) {
            return true;
        }
        sendTime = currentSec;
        return false;
    }

    public RecordSender() {
    }


    /**
     * Records this open first, then sends every stored open time as one OPEN record with item id
     * 0. A throttled call returns before recording, so that open is not stored at all. Opens
     * recorded while wmac is empty or while requests fail stay stored and go out with a later
     * send, because only a successful response clears them.
     */
    public void sendOpen(Context context) {
        if (hasHold()) {
            return;
        }
        final List<String> openTime = baseSP.addOpenApp(context);

        if (openTime == null || openTime.isEmpty()) {
            return;
        }
        ContentValues contentValues = baseSP.getMac(context);
        RecordBundle bundle = new RecordBundle();
        bundle.mac = contentValues.getAsString("wmac");
        if (TextUtils.isEmpty(bundle.mac)) {
            return;
        }
        bundle.records = new ArrayList<>();
        final String itemId = "0";
        Record r = new Record(RecordEnum.OPEN, itemId, 0);
        for (String time : openTime) {
            r.addClickUnix(time);
        }
        bundle.records.add(r);
        final String url = bundle.getUrl(context);
        log("request send record: " + url, 0);
        final ClickHttp clickHttp = new ClickHttp(context, url, SendType.OPEN);
        clickHttp.execute();
    }

    /**
     * Sends the given records and deletes their ids from ChannelRecorder before the request runs,
     * not when it succeeds. Returns without sending or deleting when the list is empty or wmac is
     * missing.
     */
    public void sendRecord(Context context, List<Record> list, SendType from) {
        log("send record from " + from.name(), 3);

        if (list == null || list.isEmpty()) {
            return;
        }
        ContentValues contentValues = baseSP.getMac(context);
        String wmac = contentValues.getAsString("wmac");
        if (TextUtils.isEmpty(wmac)) {
            return;
        }
        RecordBundle bundle = new RecordBundle();
        bundle.mac = wmac;
        bundle.records = list;
        // These records are what goes out.
        log("request (test) send record: " + bundle.getUrl(context), 3);

        // 把要送出的ID從 記錄中移除
        log("send record size: " + list.size(), 4);
        String[] removes = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            Record r = list.get(i);
            if (r == null) {
                log("will remove record is null -- ? ", 4);
                continue;
            }
            removes[i] = r.itemid;
        }
        ChannelRecorder.removeChannelById(context, removes);

        // 送出最新記錄
        ChannelRecorder.logAll(context);
        final ClickHttp clickHttp = new ClickHttp(context, bundle.getUrl(context), from);
        clickHttp.execute();
    }

    /**
     * Sends the record with the most play seconds without removing it from storage, so repeated
     * calls can send the same channel again.
     */
    public void sendClick(Context context, SendType type) {

        String record = ChannelRecorder.getRecordByUseTimeLongest(context);
        if (TextUtils.isEmpty(record) || !record.contains(",")) {
            return;
        }
        ContentValues contentValues = baseSP.getMac(context);
        RecordBundle bundle = new RecordBundle();
        bundle.mac = contentValues.getAsString("wmac");
        if (TextUtils.isEmpty(bundle.mac)) {
            return;
        }
        String[] split = record.split(",");
        // Keeps at most six fields, the id, the seconds and four click times, e.g.
        // "7,120,a,b,c,d,e" drops e.
        if (split.length > 6) {
            String[] tmp = new String[6];
            for (int i = 0; i < tmp.length; i++) {
                tmp[i] = split[i];
            }
            split = tmp;
        }
        bundle.records = new ArrayList<>();

        int sec = 0;
        try {
            sec = Integer.parseInt(split[1]);
        } catch (NumberFormatException ignore) {

        }
        // A record with zero seconds is sent only if it has at least one click time.
        if (sec == 0) {
            boolean empty = split.length <= 2;
            if (empty) {
                return;
            }
        }

        Record r = new Record(RecordEnum.CLICK_CH, split[0], sec);
        bundle.records.add(r);
        if (split.length > 2) {
            for (int i = 2; i < split.length; i++) {
                r.addClickUnix(split[i]);
            }
        }
        final String url = bundle.getUrl(context);
        log("request send record: " + url, 0);
        final ClickHttp clickHttp = new ClickHttp(context, url, type);
        clickHttp.execute();
    }

    /**
     * Throttled; sends only the single most-clicked channel, through sendRecord, which deletes it
     * locally.
     */
    public void sendClickOverCount(Context context, int maxCount) {
        if (hasHold()) {
            return;
        }
        // wmac is checked here as well as in sendRecord, so a missing address skips the ranking
        // work.
        ContentValues contentValues = baseSP.getMac(context);
        String wmac = contentValues.getAsString("wmac");
        if (TextUtils.isEmpty(wmac)) {
            return;
        }
        List<Record> list = ChannelRecorder.getClickOverCount(context, 1);
        sendRecord(context, list, SendType.CLICK);
    }

    /**
     * Throttled; sends the channel with the most play seconds through sendRecord, and
     * getLongerClickRecord prunes malformed or oversized records first.
     */
    public void sendLongestPlayTime(Context context) {
        if (hasHold()) {
            return;
        }
        List<Record> list = ChannelRecorder.getLongerClickRecord(
                context, 1);
        sendRecord(context, list, SendType.PLAYTIME);
    }

    private void log(String msg, int level) {
        if (!KSettingKt.getFORCE_LOG()) {
            return;
        }
        String tag = "RecordSender";
        switch (level) {
            case 0:
                Log.v(tag, "devtrace record " + msg);
                break;
            case 1:
                Log.d(tag, "devtrace record " + msg);
                break;
            case 2:
                Log.i(tag, "devtrace record " + msg);
                break;
            case 3:
                Log.w(tag, "devtrace record " + msg);
                break;
            default:
                Log.e(tag, "devtrace record " + msg);
        }
    }

    enum SendType {
        OPEN, CLICK, PLAYTIME
    }

    /**
     * An inner class, so each request keeps a reference to its RecordSender, as well as to the
     * context, until it finishes.
     */
    class ClickHttp extends Http<StatusEntity> {

        Context context;
        SendType sendType;

        public ClickHttp(Context context, String url, SendType sendType) {
            super(url, StatusEntity.class);
            this.context = context;
            this.sendType = sendType;
        }

        void logResponseError() {
            String tag = "RecordSender";
            Log.e(tag, "response ERROR");
        }

        /**
         * Success means the first data item has status 1; a null entity or empty data is logged as
         * an error and changes nothing.
         */
        @Override
        public void response(@Nullable StatusEntity statusEntity) {
            if (statusEntity == null) {
                logResponseError();
                return;
            }
            if (statusEntity.data == null || statusEntity.data.isEmpty()) {
                logResponseError();
                return;
            }
            boolean success = statusEntity.data.get(0).status == 1;
            log("response record success " + success, success ? 2 : 4);
            if (success) {
                // Open times are cleared only after a confirmed OPEN send, which is what lets
                // earlier opens be resent.
                if (sendType == SendType.OPEN) {
                    baseSP.clearOpen(context);
                }
                ChannelRecorder.logAll(context);
            }
        }
    }
}
