/*
 * Runs the app's startup screen: it shows intro ad images while it works through a fixed chain of
 * startup steps, then opens MainActivity. flowHandler holds the chain: each next() call moves
 * flowStep on to the next step with work, which is area check, VIP list, device and purchase
 * check, ads, OTT account check and channel list, and then toMain. Each step's callback calls
 * next() again, so the steps run one at a time, in order. Ad rotation runs beside the chain on a
 * Timer, and the adDone and mainRequested flags let whichever finishes last start MainActivity. On
 * Android M and later, storage permission may first be asked for, and the chain starts only on the
 * onResume that follows.
 */
package com.melsabex.twgtv4_special;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import basic.BasicActivity;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.melsabex.play_module.MLog;
import com.melsabex.twgtv4_special.entity.ScannerLoginEntity2;
import com.melsabex.twgtv4_special.entity.SystemEntity;
import com.squareup.picasso.Picasso;
import com.teldevia.base.KSettingKt;
import com.teldevia.base.istw.IParea;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import object.Ads;
import object.Api;
import object.BuyEntity;
import object.KConsKt;
import object.UserInfoDevice;
import object.VipApi;

import receiver.NetworkStateReceiver;

import tools.SP;

public class IntroActivity extends BasicActivity
{
    final String TAG = IntroActivity.class.getSimpleName();
    ImageView adImageView;
    Api api;
    Ads ads;
    /**
     * True once the intro ads are finished, or once there are none to rotate; toMain only opens
     * MainActivity when this is set.
     */
    boolean adDone;
    /**
     * Set by toMain, so that AdTask calls toMain again when the rotation ends after the startup
     * chain has already reached its last step.
     */
    boolean mainRequested;
    /**
     * Ticks once a second while intro images rotate; cancelled by Ads.done, by AdTask at the end
     * of the list, or when the activity stops running.
     */
    Timer adTimer;
    /**
     * Position in the startup chain, advanced only inside flowHandler; starts at 0, so the first
     * next() call lands on step 2, checkArea.
     */
    int flowStep;
    Handler flowHandler;

    @Override
    public void onBackPressed()
    {
        // Ends the whole process rather than only finishing this activity.
        System.exit(0);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        // Stored OTT login data is cleared before any step can read it.
        if (KSettingKt.getCLEAR_OTT_LOGIN())
        {
            SP.clearOTT(this,0);
        }
        // Created before anything can call next(), because next() sends its message through
        // flowHandler.
        initHandler();
        setContentView(R.layout.activity_intro);
        MLog.i(TAG, "model " + Build.MODEL + "," + Build.MANUFACTURER + "," + Build.PRODUCT + "," + Build.HARDWARE);
        // Default purchase state used when the device/purchase step never replaces it; with
        // isSubscriber "N", MainActivity gets "pay" = false.
        buyEntity = new BuyEntity();
        buyEntity.isSubscriber = "N";
        buyEntity.prod_type = "TWG";
        buyEntity.user_id = "user";
    }
    NetworkInfo networkInfo;
    NetworkStateReceiver networkReceiver;
    /**
     * True while the storage permission dialog is showing, so the onPause that the dialog causes
     * does not finish the activity.
     */
    boolean permissionPending;
    /** Set when the viewer denies storage, so that the startup goes on without it. */
    boolean permissionDenied;

    @Override
    protected void onPause()
    {
        super.onPause();
        // The network receiver is dropped on every pause, and onResume registers a new one.
        unregister();
        if (permissionPending == false)
        {
            // Any other pause ends the intro, so a later resume never finds a half-run chain.
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        if (requestCode == 3)
        {
            // An empty or non-granted result counts as a denial; permissionDenied keeps the next
            // onResume from asking again, so startup goes on without the permission.
            if (grantResults == null || grantResults.length == 0
                    || grantResults[0] != PackageManager.PERMISSION_GRANTED)
            {
                permissionDenied = true;
                Toast.makeText(this, "請允許電話權限, 方能取得裝置序號, 判別使用權限", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        permissionPending = false;
        // The Firebase instance token is only logged; a failed task logs a warning and has no
        // other effect.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>()
                {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task)
                    {
                        if (!task.isSuccessful())
                        {
                            MLog.w(TAG, "FCM getInstanceId failed" + task.getException());
                            return;
                        }
                        String msg = "FCM token=" + "\n" + task.getResult().getToken();
                        MLog.d(TAG, msg);
                    }
                });
        adImageView = findViewById(R.id.imgIntro);
        // api and ads are built once per instance and kept across resumes.
        if (api == null)
        {
            api = new Api(this);
        }
        if (ads == null)
        {
            ads = new Ads(this, api)
            {
                @Override
                public void done()
                {
                    MLog.d(TAG, "ads get done.");
                    // Any timer left from an earlier done() call is stopped before a new rotation
                    // may start.
                    if (adTimer != null)
                    {
                        adTimer.cancel();
                    }
                    // Index images come from the first data entry of the system entity; with no
                    // such entry, or an empty index list, there is nothing to rotate and adDone is
                    // set at once.
                    if (KConsKt.getSystemEntity() != null && KConsKt.getSystemEntity().data != null && KConsKt.getSystemEntity().data.size() > 0)
                    {
                        List<SystemEntity.ImgBundle> indexAd = KConsKt.getSystemEntity().data.get(0).index;
                        if (indexAd != null && !indexAd.isEmpty())
                        {
                            // The first image is loaded straight away; the timer only moves on to
                            // the second and later ones.
                            if (BasicActivity.isRunning)
                            {
                                logDebug("set ad index: "+indexAd.get(0).img);
                                Picasso.get().load(indexAd.get(0).img).into(adImageView, new com.squareup.picasso.Callback()
                                {
                                    @Override
                                    public void onSuccess()
                                    {

                                    }

                                    @Override
                                    public void onError(Exception e)
                                    {

                                    }
                                });
                            }
                            // 5 seconds per image is kept if reading index_sec throws.
                            int delay = 5;
                            try
                            {
                                delay = KConsKt.getSystemEntity().data.get(0).index_sec;
                                logDebug("輪播時間每張 " + delay + " 秒");
                            }
                            catch (Exception e)
                            {
                                logDebug("輪播時間每張 " + delay + " 秒," + e.getMessage());
                            }
                            if (BasicActivity.isRunning)
                            {
                                adTimer = new Timer();
                                // First tick after 100 ms, then one every 1000 ms; AdTask counts
                                // ticks up to delay before it swaps the image.
                                adTimer.schedule(new AdTask(indexAd, delay), 100, 1000);
                            }
                        }
                        else
                        {
                            adDone = true;
                        }
                    }
                    else
                    {
                        // Without system data there is nothing to rotate either.
                        adDone = true;
                    }
                    // The chain goes on to the OTT step without waiting for the rotation; toMain
                    // waits for adDone.
                    next();
                }
            };
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            {
                // With the permission granted, a leftover BD.apk in the public Downloads folder is
                // deleted.
                File bdApk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/BD.apk");
                if (bdApk.exists())
                {
                    bdApk.delete();
                }
            }
            else
            {
                // The permission is asked for only when the SCREEN_SHOT setting is on and it has
                // not already been denied; otherwise the flow goes on without it.
                if (KSettingKt.getSCREEN_SHOT() && !permissionDenied)
                {
                    // The flow is not started here; it starts on a later onResume in which this
                    // branch is not taken, once the permission is granted or was denied.
                    permissionPending = true;
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
                    return;
                }
            }
        }
        // Reached only when no permission request is pending, so the chain starts at most once per
        // pass through onResume.
        initReceiver();
        next();
    }

    BuyEntity buyEntity;

    private void next()
    {
        // Message 0 carries no data; handleMessage treats each message as "advance one step".
        flowHandler.sendEmptyMessage(0);
    }

    private void checkOtt()
    {
        // With VERIFY_OTT_ACCOUNT on, the checker runs every check type, and next() is called from
        // its done callback.
        if (KSettingKt.getVERIFY_OTT_ACCOUNT())
        {
            OttAccountChecker checker = new OttAccountChecker(this, TAG);
            checker.update(new OttAccountChecker.UpdateListener()
            {
                @Override
                public void done(String auth, String from)
                {
                    MLog.d(TAG, "OttAccountChecker done getAuth=" + auth + ", from " + from);
                    // With CLEAR_OTT_LOGIN on, the checker's result is replaced by a fixed
                    // in-memory login holding one auth entry with key "0".
                    if (KSettingKt.getCLEAR_OTT_LOGIN())
                    {
                        SP.clearOTT(IntroActivity.this,0);
                        SP.sle.account = "twdemo";
                        SP.sle.password = "";
                        SP.sle.auth = new ArrayList<>();
                        ScannerLoginEntity2.Auth authItem = new ScannerLoginEntity2.Auth();
                        authItem.key = "0";
                        authItem.enddate = "2050-01-01";
                        SP.sle.auth.add(authItem);
                    }
                    next();
                }
            }, false, false, false, OttAccountChecker.CHECK_TYPE.ALL);
        }
        else
        {
            if (KSettingKt.getCLEAR_OTT_LOGIN())
            {
                SP.clearOTT(this,0);
            }
            next();
        }
    }

    private void getChannels()
    {
        MLog.d(TAG, "getChannels");
        // The device type saved by the earlier device step (1 or 2) picks how channels are
        // fetched.
        int deviceType = SP.getDeviceType(this);
        GetChannel getChannel = new GetChannel(this, deviceType)
        {
            @Override
            protected void onChannelsLoaded()
            {
                // Tells MainActivity that the channels were already loaded here.
                MainActivity.isFromIntroGet = true;
                next();
            }

            @Override
            protected void showError(String msg)
            {
                // An error only shows the message; next() is not called, so the chain stops at
                // this step.
                IntroActivity.this.showMessage(msg);
            }
        };
        getChannel.getChannel(buyEntity, IntroActivity.class.getSimpleName());
    }

    private void getUserInfoDevice()
    {
        MLog.d(TAG, "getUserInfoDevice");
        // FORCE_OTT skips the device check and saves device type 2.
        if (KSettingKt.getFORCE_OTT())
        {
            SP.setDeviceType(this, 2);
            next();
        }
        else
        {
            try
            {
                UserInfoDevice userInfoDevice = new UserInfoDevice(this)
                {
                    @Override
                    public void checkBuyDone(boolean isBuy, BuyEntity buyData, String latest_bd_time, String endDate, String tt, String formatedTime)
                    {
                        // The purchase result replaces the default buyEntity, and toMain reads it
                        // for the "pay" extra.
                        buyEntity = buyData;
                        SP.setBDbuy(IntroActivity.this, isBuy, formatedTime);
                        next();
                    }

                    @Override
                    protected void checkBuyError()
                    {
                        // A purchase check failure shows a dialog that cannot be cancelled, and
                        // its button ends the process.
                        final AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                        dialog.setMessage("驗證VIP發生不明問題\n即將關閉APP");
                        dialog.setCancelable(false);
                        dialog.setPositiveButton(IntroActivity.this.getString(R.string.know), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                System.exit(0);
                            }
                        });
                        dialog.show();
                    }

                    @Override
                    public void verifyDone(String mac, String buyId, String device, String time)
                    {
                        // A verified device is saved as type 1 before its purchase is checked.
                        SP.setDeviceType(IntroActivity.this, 1);
                        String logTag = TAG;
                        checkBuy(mac, buyId, device, time, logTag, true);
                    }

                    @Override
                    public void verifyError()
                    {
                        // Unless RELEASE_NON_BAIDOM_USER is on, a failed verify is fatal: the
                        // dialog's only button exits the app.
                        if (!KSettingKt.getRELEASE_NON_BAIDOM_USER())
                        {
                            final AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                            dialog.setMessage(R.string.err_no_bd);
                            dialog.setCancelable(false);
                            dialog.setPositiveButton(IntroActivity.this.getString(R.string.know), new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    System.exit(0);
                                }
                            });
                            dialog.show();
                        }
                        else
                        {
                            asNotBaidom();
                        }
                    }

                    @Override
                    protected void asNotBaidom()
                    {
                        SP.setDeviceType(IntroActivity.this, 2);
                        next();
                    }

                    @Override
                    public void getUserInfoDone(String watchID1, String watchID2, String device1, String endDate)
                    {
                        // getUserInfo → getUserInfoDone → verify → verifyDone → checkBuy →
                        // checkBuyDone is the path that ends in next().
                        verify(watchID1, watchID2, device1, endDate);
                    }
                };
                userInfoDevice.getUserInfo();
            }
            catch (Exception ex)
            {
                // If building or starting UserInfoDevice throws, the trace is printed and next()
                // is not called from here.
                ex.printStackTrace();
            }
        }
    }

    private void getVip()
    {
        MLog.d(TAG, "getVip");
        // The VIP request advances the chain on success and on error alike.
        VipApi vipApi = new VipApi(this)
        {
            @Override
            protected void done()
            {
                next();
            }

            @Override
            protected void getError()
            {
                next();
            }
        };
        vipApi.get();
    }

    private void initReceiver()
    {
        // Any earlier receiver is dropped first, so at most one is registered at a time.
        unregister();
        networkReceiver = new NetworkStateReceiver()
        {
            @Override
            public void onConnected(NetworkInfo networkInfo, boolean isLoginVPN)
            {
                // Only connection info is kept; disconnect and signal changes are ignored.
                IntroActivity.this.networkInfo = networkInfo;
            }

            @Override
            public void onDisconnect()
            {

            }

            @Override
            public void onStrengthChanged(int wifiSignalStrength)
            {

            }
        }.register(this);
    }

    private void unregister()
    {
        if (networkReceiver != null)
        {
            try
            {
                // Exceptions from unregistering, such as for a receiver that is not registered,
                // are swallowed so that pausing cannot fail here.
                unregisterReceiver(networkReceiver);
            }
            catch (Exception ex)
            {

            }
            networkReceiver = null;
        }
    }

    private void toMain()
    {
        MLog.d(TAG, "toMain");
        // Recorded before the adDone check, so AdTask can call toMain again once the rotation
        // ends.
        mainRequested = true;
        MLog.d(TAG, "adDone=" + adDone);
        // While ads still rotate, nothing starts here; AdTask's last tick calls toMain.
        if (adDone)
        {
            // Uses the handler inherited from BasicActivity, with a one-second pause before
            // MainActivity starts.
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // Nothing starts if the activity stopped running during the delay.
                    if (isRunning == false)
                    {
                        return;
                    }
                    Intent intent = new Intent(IntroActivity.this, MainActivity.class);
                    // "pay" is true only when buyEntity is not null and its isSubscriber is
                    // exactly "Y".
                    intent.putExtra("pay", buyEntity != null && buyEntity.isSubscriber.equals("Y"));
                    intent.putExtra("start", true);
                    startActivity(intent);
                    finish();
                }
            }, 1000);
        }
    }

    private void initHandler()
    {
        // Trace: each message raises flowStep until it hits a case, so 1→2 checkArea, 3→4 getVip,
        // 5→6 getUserInfoDevice, 7–9 ads.get, 10–11 checkOtt, 12–13 getChannels and 14–16 toMain;
        // any later message climbs to 20 and returns without work.
        flowHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // each message advances the step counter to the next step that has work
                while (true)
                {
                    flowStep++;
                    // Once flowStep reaches 20, every further message returns at once.
                    if (flowStep >= 20)
                    {
                        return;
                    }
                    MLog.d(TAG, "flow: " + flowStep);
                    switch (flowStep)
                    {
                        case 2:
                            checkArea();
                            return;
                        case 4:
                            getVip();
                            return;
                        case 6:
                            getUserInfoDevice();
                            return;
                        case 9:
                            ads.get(false);
                            return;
                        case 11:
                            checkOtt();
                            return;
                        case 13:
                            getChannels();
                            return;
                        case 16:
                            toMain();
                            return;
                    }
                }
            }
        };
    }

    /**
     * Moves through the index images once, one image per intervalSec ticks, and sets adDone after
     * the last one; with 3 images and 5 s, images 2 and 3 show at 5 s and 10 s, and the rotation
     * ends at 15 s.
     */
    class AdTask extends TimerTask
    {
        List<SystemEntity.ImgBundle> imgBundles;
        int imageIndex = 0;
        final int intervalSec;
        int elapsedSec;
        public AdTask(List<SystemEntity.ImgBundle> indexAd, int intervalSec)
        {
            this.imgBundles = indexAd;
            this.intervalSec = intervalSec;
            logDebug("index ad size= "+ indexAd.size());
        }

        @Override
        public void run()
        {
            // Cancelling stops future ticks, but this tick still posts its Runnable.
            if (isRunning == false)
            {
                adTimer.cancel();
            }
            // The timer thread only posts the work; counting and image loading run on
            // flowHandler's thread.
            flowHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    elapsedSec++;
                    logDebug("run sec= "+ elapsedSec + "/"+ intervalSec + " sec");
                    // With intervalSec 0 or below, every tick moves to the next image.
                    if(elapsedSec < intervalSec)
                    {
                        return;
                    }
                    elapsedSec = 0;
                    // Index 0 was already shown by Ads.done, so counting starts from the second
                    // image.
                    imageIndex++;
                    if(imageIndex < imgBundles.size())
                    {
                        if(isRunning == false)
                        {
                            return;
                        }
                        try
                        {
                            String url = imgBundles.get(imageIndex).img;
                            logDebug("run ad index= "+ imageIndex + " " + url);
                            Picasso.get().load(url).into(adImageView);
                        }
                        catch (Exception ex)
                        {

                        }
                    }
                    else
                    {
                        // After the last image the rotation ends, and the chain goes on to
                        // MainActivity if toMain was already reached.
                        adDone = true;
                        adTimer.cancel();
                        if(mainRequested)
                        {
                            toMain();
                        }
                    }
                }
            });

        }
    }

    void logDebug(String msg)
    {
        // Only logs when MLog.SHOW_LOG is on, and tags each message with a "dex " prefix.
        if (MLog.SHOW_LOG)
        {
            MLog.d(TAG, "dex " + msg);
        }
    }

    private void checkArea()
    {
        new IParea(this, new IParea.AreaListener()
        {
            @Override
            public void response(IParea.Data data)
            {
                // Stays true when the lookup gives no data, so a failed lookup counts as in
                // Taiwan.
                boolean inTw = true;
                if (data != null)
                {
                    // The country must equal "taiwan", ignoring case; an empty or different
                    // country means not in Taiwan.
                    if (!TextUtils.isEmpty(data.country) && data.country.toLowerCase().equals("taiwan"))
                    {
                        inTw = true;
                    }
                    else
                    {
                        inTw = false;
                    }
                    if (KSettingKt.getFORCE_LOG())
                    {
                        MLog.v(TAG, "inTW response: " + new Gson().toJson(data));
                    }
                }
                else
                {
                    if (KSettingKt.getFORCE_LOG())
                    {
                        MLog.w(TAG, "inTW response null");
                    }
                    inTw = true;
                }
                // Saved as 1 for in Taiwan and 2 for not, under "IsTw", before the chain moves on.
                SP.setInTW(IntroActivity.this, inTw ? 1 : 2, "IsTw");
                next();
            }
        }).get();
    }
}
