/*
 * Works out OTT authorization from a chosen list of check types, run one at a time on a Handler.
 * update() stores the options, turns ALL into its concrete checks and sends message 1. Each
 * message runs the next check, and that check's callback sends message 1 again, until the list is
 * used up and the listener gets the last MAC result. The static helpers read the stored login and
 * MAC authorization without running any checks.
 */
package com.melsabex.twgtv4_special;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.melsabex.twgtv4_special.entity.ScannerLoginEntity2;
import com.teldevia.base.KSettingKt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tools.MLog;
import tools.MacTool;
import tools.SP;
import tools.Tools;

public class OttAccountChecker
{
    /**
     * ALL is never run itself: update() replaces it with the concrete types.
     */
    public enum CHECK_TYPE
    {
        ALL, TWG_ACCOUNT, MAC_FORCE_API, MAC;
    }


    public interface UpdateListener
    {
        void done(String auth, String from);
    }
    public interface GetAccountAuthListener
    {
        /**
         * @param isSuccess   false表示沒有account
         */
        void onGet(boolean isSuccess,String account,String auth, String endDate);
    }
    /**
     * Reports account, auth and end date from the stored login, falling back to the stored MAC
     * authorization. With isCheckDevice set and device type 1, it returns without calling the
     * listener.
     */
    public static void getOttAccountAuth(Context context, GetAccountAuthListener listener, String from, boolean isCheckDevice)
    {
        MLog.i(TAG,"getOttAccountAuth from " + from);
        if (isCheckDevice)
        {
            int type = tools.SP.getDeviceType(context);
            if (type == 1)
            {
                return;
            }
        }
        String  account = "", auth = "0";
        if (tools.SP.sle != null)
        {
            account = tools.SP.sle.account;
        }
        // Auth entries are indexed by key; for a duplicate key, the later entry wins.
        Map<String, ScannerLoginEntity2.Auth> authItemMap = new HashMap<>();
        if (tools.SP.sle != null && tools.SP.sle.auth != null)
        {
            for (ScannerLoginEntity2.Auth authItem : tools.SP.sle.auth)
            {
                authItemMap.put(authItem.key, authItem);
            }
        }
        // auth is "1" when SP reports a VIP channel, otherwise "0".
        auth = tools.SP.hasVIPchannel(TAG) ? "1" : auth;
        //optional: key=group id
        String endDate = "";
        // End date comes from key "1", else "2", else "3"; for keys {"2","5"} the date of "2" is
        // used.
        if (authItemMap.containsKey("1"))
        {
            ScannerLoginEntity2.Auth authItem = authItemMap.get("1");
            endDate = authItem.enddate;
        }
        else if (authItemMap.containsKey("2"))
        {
            ScannerLoginEntity2.Auth authItem = authItemMap.get("2");
            endDate = authItem.enddate;
        }
        else if (authItemMap.containsKey("3"))
        {
            ScannerLoginEntity2.Auth authItem = authItemMap.get("3");
            endDate = authItem.enddate;
        }
        // Only when no date was found yet, an entry keyed by the standard group's id gives the
        // date and also sets auth to "1".
        if (TextUtils.isEmpty(endDate) && GetChannel.standardGroup != null)
        {
            String groupID = String.valueOf(GetChannel.standardGroup.id);
            if(authItemMap.containsKey(groupID))
            {
                endDate = authItemMap.get(groupID).enddate;
                auth = "1";
            }
        }

        MLog.d(TAG, "[FCM] debug account=" + account + ", auth=" + auth + ", endDate=" + endDate);
        // An empty account or auth "0" switches fully to the MAC values, and the MAC end date
        // replaces any date found above.
        if (TextUtils.isEmpty(account) || auth.equals("0"))
        {
            ContentValues contentValues = tools.SP.getMac(context);
            String mac = contentValues.getAsString("wmac");
            endDate = contentValues.getAsString("macEnddate");
            String macauth = contentValues.getAsString("macauth");
            // A missing MAC auth counts as "0", which reports failure with an empty account.
            if (TextUtils.isEmpty(macauth)) macauth = "0";
            MLog.w(TAG, "[FCM] getOttAccountAuth get macAuth= " + macauth + " ,from=" + from);
            if (macauth.equals("0"))
            {
                if (listener != null)
                    listener.onGet(false,"",macauth,endDate);
            }
            else
            {
                if (listener != null)
                    listener.onGet(true,mac,macauth,endDate);
            }
        }
        else
        {
            if (listener != null)
                listener.onGet(true,account,auth,endDate);
        }
    }

    /**
     * True only when the stored MAC auth is not "0" and Tools.overTime reports the MAC end date as
     * not passed.
     */
    public static boolean hasOttMacPermission(Context context)
    {
        boolean hasPermission = false;
        ContentValues contentValues = tools.SP.getMac(context);
        String endDate = contentValues.getAsString("macEnddate");
        String auth = contentValues.getAsString("macauth");
        boolean macOverTime = tools.Tools.overTime(endDate, "yyyy-MM-dd", true);
        if (auth.equals("0") || macOverTime)
        {
            hasPermission = false;
        }
        else
        {
            hasPermission = true;
        }
        return hasPermission;
    }

    private static final String TAG = "OttAccountChecker";
    Context context;
    /**
     * Filled by update() from its arguments; allowNetwork receives the networkOnly value.
     */
    boolean allowNetwork, allowCache, showDialog;
    UpdateListener updateListener;
    /**
     * Last result from a MAC check; it stays null when no MAC check has run.
     */
    String authResult;
    List<CHECK_TYPE> checkTypes;
    String caller;

    public OttAccountChecker(Context context, String from)
    {
        this.context = context;
        this.caller = from;
        MLog.w(TAG,"new OttAccountChecker from "+from);
    }

    public void update(UpdateListener updateListener, boolean networkOnly, boolean allowCache, boolean showDialog, CHECK_TYPE... checks)
    {
        this.updateListener = updateListener;
        this.allowNetwork = networkOnly;
        this.allowCache = allowCache;
        this.showDialog = showDialog;
        // Without ALL, the given types are run in the order they were passed.
        checkTypes = Arrays.asList(checks);
        if(checkTypes.contains(CHECK_TYPE.ALL))
        {
            // Expansion trace: values() gives ALL, TWG_ACCOUNT, MAC_FORCE_API, MAC; ALL is
            // skipped, and MAC is skipped because MAC_FORCE_API is already in the list, so ALL
            // becomes [TWG_ACCOUNT, MAC_FORCE_API].
            checkTypes = new ArrayList<>();
            for(CHECK_TYPE check : CHECK_TYPE.values())
            {
                if(check != CHECK_TYPE.ALL)
                {
                    if(check == CHECK_TYPE.MAC && checkTypes.contains(CHECK_TYPE.MAC_FORCE_API))
                    {
                        continue;
                    }
                    checkTypes.add(check);
                }
            }
        }
        if (KSettingKt.getCLEAR_OTT_LOGIN())
        {
            SP.clearOTT(context,0);
        }
        checkHandler.sendEmptyMessage(1);
    }

    /**
     * Runs on the thread whose Looper created it; each message 1 runs exactly one check and
     * returns, so checks never overlap.
     */
    Handler checkHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 1)
            {
                // Once every check has run, the listener gets authResult and the caller name.
                if (checkIndex >= checkTypes.size())
                {
                    if (updateListener != null)
                    {
                        updateListener.done(authResult, caller);
                    }
                    return;
                }
                while (checkIndex < checkTypes.size())
                {
                    CHECK_TYPE type = checkTypes.get(checkIndex);
                    int nowIndex = checkIndex;
                    // The index moves on before the check starts, so the check's callback message
                    // picks up the next type.
                    checkIndex++;
                    MLog.i(OttAccountChecker.class,"[FCM] check index: "+nowIndex+ ", CHECK_TYPE= "+type.name());
                    switch (type)
                    {
                        case MAC:
                            macApi(false);
                            return;
                        case TWG_ACCOUNT:
                            scannerApi();
                            return;
                        case MAC_FORCE_API:
                            macApi(true);
                            return;
                    }

                }
            }
        }
    };

    private void macApi(boolean forceApi)
    {
        // Device type 1 makes MacTool check the MAC only.
        boolean isOnlyMac = (SP.getDeviceType(context) == 1) ? true : false;
        MacTool macTool = new MacTool(context);
        macTool.getMac(new MacTool.GetMacListener()
        {
            @Override
            public void done(String authResult)
            {
                MLog.d(TAG,"mac tool done auth="+authResult);
                OttAccountChecker.this.authResult = authResult;
                checkHandler.sendEmptyMessage(1);
            }
        }, forceApi, isOnlyMac);
    }

    /**
     * Not reset by update(); it only grows as checks run.
     */
    int checkIndex;

    private void scannerApi()
    {
        // Passes allowNetwork and showDialog through; onLogin moves on to the next check whatever
        // data it receives.
        new RequestLoginByScannerApi(context,allowNetwork,true,showDialog)
        {
            @Override
            protected void onLogin(ScannerLoginEntity2.Data data)
            {
                checkHandler.sendEmptyMessage(1);
            }
        }.exec2(TAG);
    }
}
