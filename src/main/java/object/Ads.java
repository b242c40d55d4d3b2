/*
 * Fetches the device's system settings and hands control back to the subclass through done().
 * get(update) records the mode and posts ACTION_GET_ADS to a lazily created Handler, which runs
 * getSystem(). getSystem() builds the api url from the MAC and device id and starts an async Http
 * request. Its callback applies setting overrides, stores the entity globally or copies only
 * playseq, records help images, and posts ACTION_DONE. The Handler then calls done(). Both the
 * success and the error callback post ACTION_DONE, and the update flag is the state shared between
 * get() and the callback.
 */
package object;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import basic.BasicActivity;
import basic.dev4.Http;

import com.google.gson.Gson;
import com.melsabex.twgtv4_special.R;
import com.melsabex.twgtv4_special.entity.SystemEntity;
import com.teldevia.base.KSettingKt;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tools.MLog;
import tools.MacTool;
import tools.Tools;

/**
 * 廣告類，向系統api獲取系統訊息
 */
public abstract class Ads {
    final String TAG = Ads.class.getSimpleName();
    /**
     * Set by get() before the request starts. When true, the callback only copies playseq onto the
     * stored entity and shows no error-message toast.
     */
    boolean update;
    /**
     * Action codes travel in the message Bundle under KEY_ACTION, and the handler switches on
     * them.
     */
    final int ACTION_GET_ADS = 100;
    final int ACTION_DONE = 200;
    BasicActivity activity;
    Handler handler;
    Api api;

    public Ads(BasicActivity activity, Api api) {
        this.activity = activity;
        this.api = api;
    }

    /**
     * Defaults to true, so the guide counts as new until setNewGuide or setHelp stores a value.
     */
    public static boolean asNewGuide(Context context) {
        return context.getSharedPreferences("help", Context.MODE_PRIVATE).getBoolean("asNew", true);
    }

    /**
     * Returns without posting ACTION_DONE when activity is null, so done() is not reached on that
     * path.
     */
    private void getSystem() {
        if (activity == null) return;
        String mac = new MacTool(activity).getMac_1(false, TAG);
        String deviceId = Tools.getDeviceId(activity);
        String getSystem = api.getSystem(mac, deviceId);
        MLog.w(TAG, "get system api=" + getSystem);
        new Http<SystemEntity>(activity, getSystem, SystemEntity.class) {

            @Override
            public void get(SystemEntity systemEntity) {
                MLog.d(TAG, "ads get systemEntity 0");
                // Null, missing or empty data is treated as a failure and routed through onError,
                // so done() still follows.
                if (systemEntity == null || systemEntity.data == null
                        || systemEntity.data.size() == 0) {
                    MLog.d(TAG, "ads get systemEntity 1");
                    onError();
                    return;
                }
                final SystemEntity.Data data = systemEntity.data.get(0);
                if (KSettingKt.getFORCE_SHOW_BUY()) {
                    data.boxisbuy = "1";
                }
                // A negative value or a parse failure falls back to PREVIEW_SEC_IF_ERROR. For
                // example, "-5" and "abc" both end up at that fallback, while "30" is kept unless
                // the short debug preview replaces it.
                try {
                    if (Integer.parseInt(data.videosecond) < 0) {
                        data.videosecond = String.valueOf(KSettingKt.getPREVIEW_SEC_IF_ERROR());
                    }
                    if (KSettingKt.getPREVIEW_SEC_SHORT()) {
                        //只有debug才用這方法
                        //debug模式的預覽秒數
                        Toast.makeText(activity, R.string.its_for_debug, Toast.LENGTH_SHORT).show();
                        data.videosecond = String.valueOf(KSettingKt.getPREVIEW_SEC_SHORT_TIME());
                    }
                } catch (Exception e) {
                    data.videosecond = String.valueOf(KSettingKt.getPREVIEW_SEC_IF_ERROR());
                }

                // "-1" means no forced play order.
                if (!KSettingKt.getPLAY_SEQ().equals("-1")) {
                    //只有debug才用這方法
                    //強制設定debug模式的播放順序
                    data.playseq = KSettingKt.getPLAY_SEQ();
                }
                SystemEntity old = KConsKt.getSystemEntity();
                // data is the same object as systemEntity.data.get(0), so the playseq copied onto
                // the old entity already includes the PLAY_SEQ override. The rest of the new
                // entity is discarded.
                if (update && old != null && old.data != null && !old.data.isEmpty()) {
                    //若為更新，就只更新播放順序，無最先預覽相關設定
                    old.data.get(0).playseq = systemEntity.data.get(0).playseq;
                    MLog.w(TAG, "debugXX update system (playseq=" + data.playseq + ")");
                } else {
                    //若非更新廣告，就直接紀錄在全局變數
                    KConsKt.setSystemEntity(systemEntity);
                }
                //紀錄可能會不小心印出使用者資訊，只能在調校前使用
                if (MLog.SHOW_LOG) {
                    MLog.v(TAG, "get system=" + new Gson().toJson(systemEntity));
                }
                //不是更新而且有系統訊息就顯示
                if (!update && !TextUtils.isEmpty(systemEntity.errorMessage)) {
                    // When update is false, the else branch above has just stored systemEntity, so
                    // this reads the new message.
                    Toast.makeText(activity, KConsKt.getSystemEntity().errorMessage, Toast.LENGTH_SHORT).show();
                }
                if (data.help != null && !data.help.isEmpty()) setHelp(data.help);
                toNext(ACTION_DONE);
            }

            @Override
            public void onError() {
                toNext(ACTION_DONE);
            }
        }.exec();
    }

    private void initHandler() {
        // A Handler built without a Looper binds to the Looper of the creating thread, which here
        // is the thread that first calls toNext.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                int action = msg.getData().getInt(KSettingKt.getKEY_ACTION());
                switch (action) {
                    case ACTION_GET_ADS:
                        getSystem();
                        break;
                    case ACTION_DONE:
                        done();
                        break;
                }
            }
        };
    }

    /**
     * Rewrites the stored image set only when at least one non-empty image URL was not stored
     * before. For example, stored {a,b} and a list [b,c] stores {b,c} and sets asNew. A list [a]
     * writes nothing, so {a,b} stays. clear() wipes the whole "help" file, asNew included, before
     * both values are put back.
     */
    private void setHelp(List<SystemEntity.Help> helpList) {
        final SharedPreferences preferences = activity.getSharedPreferences("help", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        //拿取已記錄的help圖片
        Set<String> oldSet = preferences.getStringSet("help", new HashSet<>());

        boolean hasNew = false;
        Set<String> temp = new HashSet<>();
        for (SystemEntity.Help h : helpList) {
            if (h == null || TextUtils.isEmpty(h.img)) continue;
            if (!oldSet.contains(h.img)) hasNew = true;
            temp.add(h.img);
        }
        if (hasNew) {
            //有新help加入
            MLog.w("Ads", "dex master 有新的操作說明圖片");
            editor.clear();
            editor.putStringSet("help", temp);
            //表示有新help
            editor.putBoolean("asNew", true);
            editor.commit();
        }
    }

    /**
     * Passing true forces the guide to show next time. commit() writes synchronously.
     */
    public static void setNewGuide(Context context, boolean asNew) {
        //true為強制顯示引導說明
        context.getSharedPreferences("help", Context.MODE_PRIVATE).edit().putBoolean("asNew", asNew).commit();
    }

    public abstract void done();

    /**
     * 進入點
     *
     * @param update false 是首次取得，true 是更新
     */
    public void get(boolean update) {
        // Must be set before posting, because the request callback reads it later.
        this.update = update;
        toNext(ACTION_GET_ADS);
    }

    /**
     * Every step goes through the handler, so getSystem() and done() run on the handler's thread
     * rather than inside the caller's stack.
     */
    private void toNext(int action) {
        if (handler == null) initHandler();
        Bundle bundle = new Bundle();
        bundle.putInt(KSettingKt.getKEY_ACTION(), action);
        Message msg = new Message();
        msg.setData(bundle);
        handler.sendMessage(msg);
    }
}
