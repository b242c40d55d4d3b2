/*
 * Keeps per-channel viewing statistics in the ch_record_1 preferences file and channel names in
 * ch_name. Each record is a comma string keyed by channel id: the id, the accumulated play
 * seconds, then one Unix-second timestamp per click, e.g. "5,30,t1,t2". channelClicked appends
 * timestamps and channelPlaySec adds seconds. The query methods rank records by click count or by
 * seconds and turn them into Record objects. RecordSender reads those results and deletes the sent
 * ids through removeChannelById. Play-second updates are throttled by a static ten-second window,
 * and logging happens only when KSettingKt's FORCE_LOG flag is on.
 */
package com.teldevia.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.teldevia.base.record.Record;
import com.teldevia.base.record.RecordEnum;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ChannelRecorder {
    /**
     * Unix second of the last play update accepted by hasHold; it is static, so one window is
     * shared by every caller in the process.
     */
    private static int holdSec = 0;

    private static SharedPreferences sp(Context ctx) {
        return ctx.getSharedPreferences("ch_record_1", Context.MODE_PRIVATE);
    }

    /**
     * Only the first name stored for an id is kept; later names for the same id are ignored.
     */
    public static void setChName(Context context, String chid, String name) {
        final SharedPreferences nameSP = context.getSharedPreferences("ch_name", Context.MODE_PRIVATE);
        if (!nameSP.contains(chid)) {
            nameSP.edit().putString(chid, name).commit();
        }
    }

    /**
     * Batch form of the single-name setter: ids already present are skipped, and commit runs only
     * when at least one new name was queued.
     */
    public static void setChName(Context context, HashMap<String, String> map) {
        if (map != null && !map.isEmpty()) {
            Set<String> keys = map.keySet();
            boolean hasCommit = false;
            SharedPreferences nameSP = context.getSharedPreferences("ch_name", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = nameSP.edit();
            for (String key : keys) {
                if (nameSP.contains(key)) {
                    continue;
                }
                editor.putString(key, map.get(key));
                if (!hasCommit) {
                    hasCommit = true;
                }
            }
            if (hasCommit) {
                editor.commit();
            }
        }
    }

    public static String getChName(Context context, String chid) {
        final SharedPreferences nameSP = context.getSharedPreferences("ch_name", Context.MODE_PRIVATE);
        // Unknown ids return a fixed fallback text instead of null.
        return nameSP.getString(chid, "(沒有存到頻道名稱)");
    }

    public static void clearAll(Context context) {
        final SharedPreferences sp = sp(context);
        // Clears the play and click records only; names in ch_name stay.
        sp.edit().clear().commit();
    }

    /**
     * Returns the number of stored click timestamps after this click, which is the field count
     * minus the id and seconds fields. E.g. a fresh "5,0" becomes "5,0,t", three fields, so it
     * returns 1.
     */
    public static int channelClicked(Context context, String chid, String chName) {
        setChName(context, chid, chName);
        SharedPreferences sp = sp(context);
        String current = getRecord(context, chid);
        final long currentSec = System.currentTimeMillis() / 1000L;
        current += "," + currentSec;
        sp.edit().putString(chid, current).commit();
        return current.split(",").length - 2;
    }

    /**
     * Adds addSec to the seconds field and writes the record back with its timestamps intact. A
     * call within ten seconds of the last accepted one is dropped entirely, including the name
     * update, so those seconds are not counted.
     */
    public static void channelPlaySec(Context context, String chid, String chName,
                                      int addSec, String from) {
        if (hasHold()) {
            return;
        }
        setChName(context, chid, chName);
        log("channelPlaySec addSec= " + addSec + ", "
                + chid + " (" + chName + "), from " + from, 0);
        String[] previous = getRecord(context, chid).split(",");
        String sec = previous[1];
        int record = 0;
        try {
            // An unparsable seconds field restarts the count from zero instead of stopping the
            // update.
            record = Integer.parseInt(sec);
        } catch (NumberFormatException ignore) {

        }
        record += addSec;
        previous[1] = String.valueOf(record);
        sec = "";
        // Rejoins every field, so e.g. "5,30,t" with addSec 20 is saved as "5,50,t".
        for (int i = 0; i < previous.length; i++) {
            if (!sec.isEmpty()) {
                sec += ",";
            }
            sec += previous[i];
        }
        final SharedPreferences sp = sp(context);
        sp.edit().putString(chid, sec).commit();
    }

    public static void removeChannelById(Context context, String... chid) {
        final SharedPreferences sp = sp(context);
        final SharedPreferences.Editor edit = sp.edit();
        // Removals are queued and committed once, after the loop.
        for (String s : chid) {
            edit.remove(s);
            log("remove click play record chid: " + s, 4);
        }
        edit.commit();
    }

    public static String getRecord(Context context, String chid) {
        final SharedPreferences sp = sp(context);
        String value = sp.getString(chid, "");
        // A channel with no record reads as "chid,0", so a new channel looks like zero seconds and
        // no clicks.
        if (value.isEmpty()) {
            value = chid + "," + 0;
        }
        return value;
    }

    /**
     * Returns the raw record strings in map order; each value is cast to String, so the file must
     * hold only strings.
     */
    public static List<String> getRecordAll(Context context) {
        final SharedPreferences sp = sp(context);
        Map<String, ?> all = sp.getAll();
        if (all == null || all.isEmpty()) {
            return new ArrayList<String>();
        }
        Collection<?> values = all.values();
        List<String> clone = new ArrayList<>();
        for (Object value : values) {
            clone.add((String) value);
        }
        return clone;
    }

    /**
     * Returns up to fetchSize records that have at least one click, most clicks first. It returns
     * null when the store is empty or nothing qualifies. Zero seconds are allowed here, unlike in
     * getLongerClickRecord. With fetchSize zero or less the size check never matches, so every
     * qualifying record is returned.
     */
    public static List<Record> getClickOverCount(Context context, int fetchSize) {
        final SharedPreferences sp = sp(context);
        Map<String, ?> all = sp.getAll();
        if (all == null || all.isEmpty()) {
            return null;
        }

        // Keyed by field count in descending order, so channels with more clicks come first. Two
        // channels with the same count share one key and are both kept.
        TreeMap<Integer, List<Record>> treeMap = new TreeMap<>(Collections.reverseOrder());
        for (String key : all.keySet()) {
            String value = (String) all.get(key);
            if (TextUtils.isEmpty(value) || !value.contains(",")) {
                continue;
            }
            String[] split = value.split(",");
            // Fewer than three fields means there are no click timestamps, e.g. "5,30".
            if (split.length < 3) {
                continue;
            }
            if (!treeMap.containsKey(split.length)) {
                treeMap.put(split.length, new ArrayList<Record>());
            }
            treeMap.get(split.length).add(convert(key, split, false));
        }
        if (treeMap.isEmpty()) {
            return null;
        }
        List<Record> sorted = new ArrayList<>();
        for (List<Record> sameCount : treeMap.values()) {
            sorted.addAll(sameCount);
        }
        List<Record> recordList = new ArrayList<>();
        // Records with the same click count stay in getAll's map order before the cut to
        // fetchSize.
        for (Record record : sorted) {
            recordList.add(record);
            if (recordList.size() == fetchSize) {
                break;
            }
        }
        return recordList;
    }

    /**
     * Returns the raw stored string with the highest seconds, or empty text if none exceeds zero.
     * The comparison is strict, so among ties the first one met in map order wins.
     */
    public static String getRecordByUseTimeLongest(Context context) {
        final SharedPreferences sp = sp(context);
        Map<String, ?> all = sp.getAll();
        if (all == null || all.isEmpty()) {
            return "";
        }
        String longest = "";
        String avoidEncodeValue;
        int sec = 0;
        for (String key : all.keySet()) {
            try {
                avoidEncodeValue = (String) all.get(key);
                log("(getRecordByUseTime) " + avoidEncodeValue, 0);
            } catch (Exception ee) {
                continue;
            }
            if (TextUtils.isEmpty(avoidEncodeValue) || !avoidEncodeValue.contains(",")) {
                continue;
            }
            String[] split = avoidEncodeValue.split(",");
            // A trailing comma leaves one field after split, e.g. "5," gives ["5"], so such values
            // are skipped.
            if (split.length < 2) {
                continue;
            }
            try {
                int currentSec = Integer.parseInt(split[1]);
                if (currentSec > sec) {
                    sec = currentSec;
                    longest = avoidEncodeValue;
                    try {
                        log("(getRecordByUseTime) longest: " + longest, 3);
                    } catch (Exception ignore) {

                    }
                }
            } catch (Exception e) {
            }
        }
        return longest;
    }

    /**
     * Ranks records by accumulated seconds, highest first, and returns up to size of them, or null
     * if none survive. As a side effect it deletes from storage every record that is empty, has no
     * comma, has fewer than two fields, has unparsable seconds, or exceeds KSettingKt's
     * IGNORE_TOO_LARGE_PLAY_SEC limit.
     */
    public static List<Record> getLongerClickRecord(Context context, int size) {
        final SharedPreferences sp = sp(context);
        Map<String, ?> all = sp.getAll();
        if (all == null || all.isEmpty()) {
            return null;
        }
        // Keyed by seconds in descending order. Channels with equal seconds share one key and are
        // all kept.
        TreeMap<Integer, List<String>> treeMap = new TreeMap<>(Collections.reverseOrder());
        HashMap<String, String[]> splitByKey = new HashMap<>();

        String avoidEncodeValue;
        for (String key : all.keySet()) {
            try {
                avoidEncodeValue = (String) all.get(key);
                log("(getRecordByUseTime) key= " + key + ", value= " + avoidEncodeValue, 0);
            } catch (Exception ee) {
                continue;
            }
            // 檢查格式1
            if (TextUtils.isEmpty(avoidEncodeValue) || !avoidEncodeValue.contains(",")) {
                removeChannelById(context, key);
                continue;
            }
            // 檢查格式2
            String[] split = avoidEncodeValue.split(",");
            if (split.length < 2) {
                removeChannelById(context, key);
                continue;
            }
            // 檢查 積累的秒數
            int currentSec;
            try {
                currentSec = Integer.parseInt(split[1]);
                if (currentSec > KSettingKt.getIGNORE_TOO_LARGE_PLAY_SEC()) {
                    removeChannelById(context, key);
                    continue;
                }
            } catch (NumberFormatException nfe) {
                removeChannelById(context, key);
                continue;
            }
            if (!treeMap.containsKey(currentSec)) {
                treeMap.put(currentSec, new ArrayList<String>());
            }
            treeMap.get(currentSec).add(key);
            // The split fields are kept so convert does not have to reparse the stored string.
            splitByKey.put(key, split);
        }

        if (treeMap.isEmpty()) {
            return null;
        }
        final Gson jsonLogger = KSettingKt.getFORCE_LOG()
                ? new Gson()
                : null;

        List<String> keys = new ArrayList<>();
        for (List<String> sameSec : treeMap.values()) {
            keys.addAll(sameSec);
        }
        List<Record> recordList = new ArrayList<>();
        // convert is called with true, so zero-second records are skipped here without counting
        // toward size, and the result can be an empty list rather than null.
        for (String k : keys) {
            Record converted = convert(k, splitByKey.get(k), true);
            if (converted == null) {
                continue;
            }
            recordList.add(converted);
            if (jsonLogger != null) {
                log("(fetch longer time record): " + jsonLogger.toJson(converted), 2);
            }
            if (recordList.size() == size) {
                break;
            }
        }
        return recordList;
    }

    /**
     * Builds a CLICK_CH Record from split fields: field 1 is the seconds, and every field from
     * index 2 on is a click timestamp. Returns null for unparsable seconds, and also for zero
     * seconds when the flag is true.
     */
    private static Record convert(String chid, String[] split, boolean converted) {
        int sec;
        try {
            sec = Integer.parseInt(split[1]);
        } catch (NumberFormatException nfe) {
            return null;
        }
        if (converted && sec == 0) {
            return null;
        }
        Record r = new Record(RecordEnum.CLICK_CH, chid, sec);
        if (split.length > 2) {
            for (int i = 2; i < split.length; i++) {
                r.addClickUnix(split[i]);
            }
        }
        return r;
    }

    /**
     * Dumps every record with its channel name and formatted play time, only when FORCE_LOG is on.
     */
    public static void logAll(Context c) {
        if (!KSettingKt.getFORCE_LOG()) {
            return;
        }
        final String tag = "[RECORD]";
        log(tag + " -------------------------------------------------------", 0);
        List<String> recordAll = getRecordAll(c);
        if (recordAll == null || recordAll.isEmpty()) {
            log(tag + " NONE", 2);
        } else {
            for (String s : recordAll) {
                if (!TextUtils.isEmpty(s) && s.contains(",")) {
                    String[] split = s.split(",");
                    log(tag + " " + s
                            + " (" + getChName(c, split[0]) + ")"
                            + " 播放了 " + logPlayTime(split[1]), 2);
                }
            }
        }
        log(tag + " -------------------------------------------------------", 0);
    }

    /**
     * Formats seconds as hour:minute:second without padding. E.g. 3725 seconds gives 62 minutes,
     * which becomes 1 hour 2 minutes with 5 seconds left over, so "1:2:5".
     */
    private static String logPlayTime(String second) {
        int sec = Integer.parseInt(second);
        int min = 0;
        int hour = 0;
        if (sec >= 60) {
            min = sec / 60;
            if (min >= 60) {
                hour = min / 60;
                min = min % 60;
            }
            sec = sec % 60;
        }
        return hour + ":" + min + ":" + sec;
    }

    /**
     * Level 0 maps to verbose, 1 to debug, 2 to info, 3 to warn and anything else to error;
     * nothing is written unless FORCE_LOG is on.
     */
    private static void log(String msg, int level) {
        if (!KSettingKt.getFORCE_LOG()) {
            return;
        }
        String tag = "ChannelRecorder";
        switch (level) {
            case 0:
                Log.v(tag, "devtrace record: " + msg);
                break;
            case 1:
                Log.d(tag, "devtrace record: " + msg);
                break;
            case 2:
                Log.i(tag, "devtrace record: " + msg);
                break;
            case 3:
                Log.w(tag, "devtrace record: " + msg);
                break;
            default:
                Log.e(tag, "devtrace record: " + msg);
        }
    }

    /**
     * Returns true when less than ten seconds have passed since the last accepted call; otherwise
     * it records now as the start of a new window. E.g. after a call accepted at t, a call at t+9
     * is held and one at t+10 passes. The first call passes because holdSec starts at zero.
     */
    private static boolean hasHold() {
        final int currentSec = (int) (System.currentTimeMillis() / 1000L);
        if (currentSec - holdSec < 10) {
            return true;
        }
        holdSec = currentSec;
        return false;
    }
}
