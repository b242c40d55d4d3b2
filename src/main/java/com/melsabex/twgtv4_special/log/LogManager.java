/*
 * Keeps log records on the device and uploads them in small batches. sendRecord builds a record;
 * when online, readLocal puts it into the shared records list and posts a read, the handler adds
 * every record stored in shared preferences, and readDone uploads up to two of them through MHttp.
 * When offline, the record is only added to the stored set. After an upload, the stored set is
 * replaced by what is left in memory and, on success, another round starts one second later while
 * records remain. Every store access runs as a message on one handler.
 */
package com.melsabex.twgtv4_special.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import basic.dev4.Http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melsabex.twgtv4_special.BasicBundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import receiver.NetworkStateReceiver;

import tools.MLog;
import tools.Tools;

public class LogManager {

    final String tag = LogManager.class.getSimpleName();
    Context context;
    String userId;
    String mobile;
    /**
     * Records of the current round: the new record plus those read from the store. The handler,
     * readDone and MHttp all read and change this one list.
     */
    List<LogBundle.Record> records;

    public LogManager(Context context, String userId, String mobile) {
        this.context = context;
        this.userId = userId;
        this.mobile = mobile;
        this.records = new ArrayList<>();
    }

    /**
     * Action codes carried in each message's bundle under "action"; the handler switches on that
     * value, not on message.what.
     */
    final static int ACT_WRITE_LOCAL = 10;
    final static int ACT_READ = 11;
    final static int ACT_OVERRIDE_LOCAL = 12;

    /**
     * Bound to the Looper of the constructing thread, so LogManager must be built on a thread that
     * has one, and every store step runs there in posting order.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            if (data == null) return;
            // Both the preferences file and the key are "log"; the whole set is read afresh for
            // each message.
            SharedPreferences pref = context.getSharedPreferences("log", Context.MODE_PRIVATE);
            // Each stored entry is one record serialized as JSON; identical strings collapse into
            // one entry. A copy, as the stored set must not be changed in place.
            Set<String> logs = new HashSet<>(pref.getStringSet("log", new HashSet<String>()));
            Gson gson = new GsonBuilder().create();
            if (records == null) records = new ArrayList<>();
            switch (data.getInt("action")) {
                case ACT_WRITE_LOCAL:
                    MLog.v(tag, "ACT_WRITE_LOCAL");
                    LogBundle.Record record = (LogBundle.Record) data.getSerializable(LogBundle.Record.class.getSimpleName());
                    if (record == null) return;
                    logs.add(gson.toJson(record));
                    // commit writes synchronously, so any message handled after this one reads the
                    // updated set.
                    pref.edit().putStringSet("log", logs).commit();
                    // The in-memory list is emptied; a success callback that arrives while it is
                    // still empty returns before removing or rewriting anything.
                    records.clear();
                    break;
                case ACT_READ:
                    MLog.v(tag, "ACT_READ");
                    // Stored entries are appended after whatever readLocal put in first. Entries
                    // that fail to parse are skipped, and since an override writes only the
                    // in-memory list, they vanish at the next override.
                    for (String value : logs) {
                        LogBundle.Record rec = null;
                        try {
                            rec = gson.fromJson(value, LogBundle.Record.class);
                            if (rec == null) continue;
                        } catch (Exception e) {
                            MLog.e(tag, e.getMessage());
                            continue;
                        }
                        records.add(rec);
                    }
                    readDone();
                    break;
                case ACT_OVERRIDE_LOCAL:
                    MLog.v(tag, "ACT_OVERRIDE_LOCAL");
                    // Replaces the stored set with exactly the in-memory list; for example, a list
                    // of [C] leaves only C stored, however many entries were there before.
                    Set<String> override = new HashSet<>();
                    for (LogBundle.Record log : records) {
                        override.add(gson.toJson(log));
                    }
                    pref.edit().putStringSet("log", override).commit();
                    break;
            }
        }
    };

    /**
     * Ignores a null type or empty text. Otherwise the record is stamped now, and the connectivity
     * check chooses between uploading along with the backlog and storing only.
     */
    public void sendRecord(LogType type, String log) {
        if (type == null || TextUtils.isEmpty(log)) return;
        LogBundle.Record record = LogBundle.newRecord(context, type.name(), log);
        MLog.v(tag, "LogType=" + type.name() + ":" + log);
        if (NetworkStateReceiver.isConnectedInternet(context)) {
            readLocal(record);
        } else {
            writeRecordLocal(record);
        }
    }

    /**
     * Resets the list to just record (empty when null, as on retry); the handler then adds stored
     * records. While a read is still waiting, record only joins the list that read will send.
     */
    private void readLocal(LogBundle.Record record) {
        if (this.records == null) this.records = new ArrayList<>();
        boolean readWaiting = handler.hasMessages(ACT_READ);
        if (!readWaiting) this.records.clear();
        if (record != null) this.records.add(record);
        if (readWaiting) return;
        Bundle bundle = new Bundle();
        bundle.putInt("action", ACT_READ);
        Message message = new Message();
        // what is set only for reads, so hasMessages(ACT_READ) above can find a read that is still
        // waiting; all other messages keep what at 0.
        message.what = ACT_READ;
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * Posts the record to the handler, which adds it to the stored set without touching the
     * network.
     */
    private void writeRecordLocal(LogBundle.Record record) {
        Bundle bundle = new Bundle();
        bundle.putInt("action", ACT_WRITE_LOCAL);
        bundle.putSerializable(LogBundle.Record.class.getSimpleName(), record);
        Message message = new Message();
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * Picks the batch and starts the upload; runs inside the ACT_READ handling, after the stored
     * records have been added.
     */
    private void readDone() {
        if (this.records == null || this.records.size() == 0) return;
        // sends at most two records of the current app version; records of other versions are dropped
        List<LogBundle.Record> send = new ArrayList<>();
        String version = Tools.getVersionName(this.context);
        Iterator<LogBundle.Record> iterator = this.records.iterator();
        while (iterator.hasNext()) {
            LogBundle.Record record = iterator.next();
            // Example: with current version V and list [new V, A W, B V, C V], the batch is new
            // and B, A is removed from the list, and C waits for the next round.
            if (record.app_ver.equals(version)) {
                if (send.size() < 2) send.add(record);
            } else {
                iterator.remove();
            }
        }
        BasicBundle bundle = new LogBundle(userId, mobile, send);
        // The same send list goes into the URL bundle and into MHttp, which removes exactly these
        // records from the list on success.
        new MHttp(context, bundle.getUrl(context), send).exec();
    }

    /**
     * Uploads one batch and, when the reply comes, updates the shared list and the store; its own
     * records field holds only that batch.
     */
    class MHttp extends Http<LogEntity> {

        List<LogBundle.Record> records;

        public MHttp(Context context, String url, List<LogBundle.Record> records) {
            super(context, url, LogEntity.class);
            this.records = records;
            MLog.v(tag, "send log=" + url);
        }

        @Override
        public void get(LogEntity logEntity) {
            // A missing reply or empty data counts as failure.
            if (logEntity == null || logEntity.data == null || logEntity.data.size() == 0) {
                onError();
                return;
            }
            int status = logEntity.data.get(0).status;
            if (status == 1) {
                MLog.i(tag, "send log success");
                if (LogManager.this.records == null ||
                        LogManager.this.records.size() == 0) return;
                // Record keeps Object equality, so remove matches by identity; the batch holds the
                // very objects in the list, so each sent record is found.
                for (LogBundle.Record record : records) {
                    LogManager.this.records.remove(record);
                }
                // Queued before the delayed retry, so the store already holds the remaining
                // records when the retry's read runs.
                overrideLocal();
                if (LogManager.this.records.size() > 0) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MLog.d(tag,"has record and send again....... size="+LogManager.this.records.size());
                            // null adds no new record: the list is cleared, unless a read is
                            // already waiting, and then refilled from the store.
                            LogManager.this.readLocal(null);
                        }
                    }, 1000);
                }
            } else if (!TextUtils.isEmpty(logEntity.errorMessage)) {
                MLog.e(tag, "send log ERROR: " + logEntity.errorMessage);
                onError();
            } else {
                onError();
            }
        }

        @Override
        public void onError() {
            MLog.e(tag, "send log ERROR......!!!!!!!!!!!!!!!!!!!!");
            // The unsent records, the new one among them, are stored for a later round.
            overrideLocal();
        }

        /** Has the handler replace the stored records with those still in memory. */
        private void overrideLocal() {
            Bundle bundle = new Bundle();
            bundle.putInt("action", ACT_OVERRIDE_LOCAL);
            Message message = new Message();
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }
}
