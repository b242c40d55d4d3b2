/*
 * Fetches and caches the program schedule of each channel and reports through three abstract
 * callbacks: getDone with the list, noData, and nowProgram with the current and next program. The
 * static programMap, shared by every instance, caches lists by channel id. getProgram answers from
 * the cache, or it requests the schedule over Http. It then drops programs whose start and end are
 * both past, caches the rest when any remain, calls getNowProgram and finally getDone.
 * removeOldProgram(int, String) trims a cached list again and fetches once more when every program
 * has expired. Times are "HH:mm" strings placed on today's date.
 */
package com.melsabex.twgtv4_special;

import android.content.Context;

import basic.dev4.Http;

import com.melsabex.twgtv4_special.entity.ProgramEntity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import object.Api;

import tools.MLog;

abstract public class ProgramManager {

    final String TAG = "ProgramManager";

    /**
     * Static, so the cache outlives instances; the first constructor creates it.
     */
    static TreeMap<Integer, List<ProgramEntity.Data>> programMap;

    Context context;

    public ProgramManager(Context context) {
        this.context = context;
        if (programMap == null) {
            programMap = new TreeMap<>();
        }
    }

    public abstract void getDone(List<ProgramEntity.Data> list);

    public abstract void noData();

    public abstract void nowProgram(ProgramEntity.Data current, ProgramEntity.Data next);

    /**
     * Only the hour and minute are replaced. Date, seconds and milliseconds stay those of the
     * moment each Calendar is created. A value without a colon or with non-numeric parts throws.
     * Example: "20:00"–"21:00" at 21:30 puts both ends before now and gives true, so the program
     * counts as expired.
     */
    private boolean before(String sTime, String eTime, Calendar now) {
        Calendar cStart = Calendar.getInstance();
        Calendar cEnd = Calendar.getInstance();
        String[] sTimes = sTime.split(":");
        String[] eTimes = eTime.split(":");

        cStart.set(Calendar.HOUR_OF_DAY, Integer.valueOf(sTimes[0]));
        cStart.set(Calendar.MINUTE, Integer.valueOf(sTimes[1]));

        cEnd.set(Calendar.HOUR_OF_DAY, Integer.valueOf(eTimes[0]));
        cEnd.set(Calendar.MINUTE, Integer.valueOf(eTimes[1]));

        boolean startBefore = cStart.before(now);
        boolean endBefore = cEnd.before(now);

        return startBefore && endBefore;
    }

    /**
     * Same placement as above for one time. "20:00" at 20:30 gives true.
     */
    private boolean before(String time, Calendar now) {
        Calendar cTime = Calendar.getInstance();
        String[] sTimes = time.split(":");

        cTime.set(Calendar.HOUR_OF_DAY, Integer.valueOf(sTimes[0]));
        cTime.set(Calendar.MINUTE, Integer.valueOf(sTimes[1]));

        return cTime.before(now);
    }

    /**
     * 取得現在播放的節目 -- 根據時間判斷
     */
    public void getNowProgram(int channelId, String tag) throws NumberFormatException {
        MLog.v(TAG, "program get now from " + tag + ", chid=" + channelId);

        // An uncached channel returns without any callback.
        if (!programMap.containsKey(channelId)) {
            return;
        }

        List<ProgramEntity.Data> list = programMap.get(channelId);
        // A cached empty list reports nowProgram(null, null).
        if (list == null || list.size() == 0) {
            MLog.w(TAG, "program no program list");
            nowProgram(null, null);
            return;
        }


        Iterator<ProgramEntity.Data> iterator = list.iterator();
        Calendar now = Calendar.getInstance();
        while (iterator.hasNext()) {

            ProgramEntity.Data program = iterator.next();

            MLog.d(TAG, "program stime=" + program.stime + ", etime=" + program.etime + " " + program.pname);

            // Example: stime "20:00", etime "21:00", now 20:30. Start is before now and end is
            // not, so this is the current program. If no entry matches, no callback fires.
            boolean isNow = before(program.stime, now) && !before(program.etime, now);

            if (isNow) {
                MLog.w(TAG, "program get now=from=" + tag + "\n" + program.pname + "/" + program.stime + "-" + program.etime);
                ProgramEntity.Data data = null;
                // The next program is the following list entry, or null when the current one is
                // last, so list order decides it.
                if (iterator.hasNext()) {
                    data = iterator.next();
                }
                nowProgram(program, data);
                return;
            }
        }


    }

    public void getProgram(int channelId, String tag) {
        // 讀取節目表
        MLog.v(TAG, "program get " + channelId);
        // On a cache hit both callbacks run right away, nowProgram (if a program matches) before
        // getDone.
        if (programMap.containsKey(channelId)) {
            MLog.v(TAG, "program contains " + channelId);

            getNowProgram(channelId, "getProgram");
            getDone(programMap.get(channelId));
            return;
        }

        // 取得節目單的API
        String url = new Api(context).getPrograms() + channelId;
        // The URL is the programs API base with the channel id appended.
        MLog.v(TAG, "program request " + url);

        // The channel id goes into the request as programId, so the callback knows which cache key
        // to fill.
        new ProgramHttp<ProgramEntity>(context, url, ProgramEntity.class, channelId) {
            @Override
            public void get(ProgramEntity json) {

                // A null response or an empty data list reports noData and caches nothing.
                if (json == null || json.data == null || json.data.size() == 0) {
                    MLog.i(TAG, "program response no data.");
                    noData();
                    return;
                }

                try {
                    List<ProgramEntity.Data> list = removeOldProgram(json.data);
                    // An empty trimmed list is not cached. The next getProgram requests again,
                    // getNowProgram here then returns silently, and getDone still receives the
                    // empty list.
                    if (list != null && !list.isEmpty()) {
                        programMap.put(programId, list);
                    }
                    getNowProgram(programId, "H");
                    getDone(list);
                } catch (Exception e) {
                    e.printStackTrace();
                    noData();
                }


            }

            @Override
            public void onError() {
                MLog.w(TAG, "program response ERROR.");
                noData();
            }
        }.exec();
    }

    /**
     * 移除過期的節目
     */
    public List<ProgramEntity.Data> removeOldProgram(List<ProgramEntity.Data> list) throws Exception {
        // Keeps every program that has not fully ended and returns a new list; the input list is
        // not modified.
        Iterator<ProgramEntity.Data> iterator = list.iterator();
        List<ProgramEntity.Data> newList = new ArrayList<>();
        Calendar now = Calendar.getInstance();
        while (iterator.hasNext()) {
            ProgramEntity.Data data = iterator.next();
            if (!before(data.stime, data.etime, now)) {
                newList.add(data);
            }
        }
        return newList;
    }

    /**
     * 移除以過期的節目
     */
    public void removeOldProgram(int channelId, String tag) {

        // Nothing cached for this channel gives noData, without fetching.
        if (!programMap.containsKey(channelId)) {
            // 沒有此頻道節目
            noData();
            return;
        }

        try {
            List<ProgramEntity.Data> preList = programMap.get(channelId);
            int preListSize = preList.size();
            List<ProgramEntity.Data> list = removeOldProgram(preList);


            int listSize = list.size();

            // The trimmed list replaces the cached one before the checks below.
            programMap.put(channelId, list);

            if (listSize == 0 && preListSize > 0) {
                //所有節目都過期了.. 再抓一次
                // The emptied entry goes first, or getProgram would answer from it.
                programMap.remove(channelId);
                getProgram(channelId, "removeOldProgram");
                return;
            }

            // Reached when the cached list was already empty before trimming.
            if (listSize == 0) {
                //還是沒有資料
                noData();
                return;
            }

            getNowProgram(channelId, "removeOldProgram");
            getDone(list);


        } catch (Exception e) {
            e.printStackTrace();
            noData();
        }
    }

    /**
     * Carries the channel id into the anonymous response handler in getProgram.
     */
    abstract class ProgramHttp<T> extends Http<T> {
        int programId;

        public ProgramHttp(Context context, String url, Class<T> c, int programId) {
            super(context, url, c);
            this.programId = programId;
        }
    }

}
