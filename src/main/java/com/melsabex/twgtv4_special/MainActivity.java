/*
 * Runs the main TV screen: a channel list beside a 16:9 video frame, a top banner and a pop-up
 * program list, with playback handed to PlayService. Each play stores a ChannelData in
 * PlayService.channelData and then sends an intent carrying only an action; results come back
 * through PlayServiceReceiver and BufferReceiver. A choice from the list, number keys or
 * full-screen up/down passes through a debounce timer and actionHandler into selectedChannel, then
 * startPlay. startPlay either plays P2P at once or first fetches a hash URL in playM3u8. onResume
 * registers receivers and starts the core and the first channel; onPause undoes all of it.
 */
package com.melsabex.twgtv4_special;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import basic.BasicActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.melsabex.play_module.ChannelData;
import com.melsabex.play_module.ChannelType;
import com.melsabex.play_module.MessageMan;
import com.melsabex.play_module.PlayService;
import com.melsabex.play_module.StreamType;
import com.melsabex.play_module.receivers.BufferReceiver;
import com.melsabex.play_module.receivers.PlayServiceReceiver;
import com.melsabex.play_module.receivers.TimeUpdatedReceiver;
import com.melsabex.twgtv4_special.entity.ProgramEntity;
import com.melsabex.twgtv4_special.entity.ScannerLoginEntity2;
import com.melsabex.twgtv4_special.entity.SystemEntity;
import com.teldevia.base.ActRun;
import com.teldevia.base.ChannelRecorder;
import com.teldevia.base.KSettingKt;
import com.teldevia.base.RecordSender;

import fcm.FMSR;

import hash.GetHashurl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import member.MemberMain;

import notice.Notice;

import object.AdultMaskOTT;
import object.BannerButton;
import object.BannerTop;
import object.BaseMask;
import object.BuyEntity;
import object.ChannelRemember;
import object.KConsKt;
import object.MessageAdapter;
import object.ModeSwitch;
import object.NetworkStateDialog;
import object.NumberKey;
import object.NumberKeyTranslate;
import object.ProgramPage;
import object.Screenshot;
import object.UserInfoDevice;
import object.VersionChecker;
import object.VideoLayout;
import object.dialog.OpenSexDialog;
import object.dialog.YNDialog;
import object.setting.SettingManager;
import object.setting.Settings;
import object.setting_view.QR_Buy_View;
import object.setting_view.SettingView;

import receiver.NetworkStateReceiver;

import tools.MLog;
import tools.SP;
import tools.ScreenTools;
import tools.TestValue;
import tools.Tools;

/**
 * Implements NumberKey.NumberKeyListener through getChannelNumber and inputChannelNumber, and the
 * guide page's read-all callback through onGuidePageReadAll; logTag, the simple class name,
 * prefixes log lines and the tags passed to PlayService.isPlaying.
 */
public class MainActivity extends BasicActivity implements NumberKey.NumberKeyListener, GuidePage.OnGuidePageReadAllListener {
    static final String logTag = MainActivity.class.getSimpleName();

    /**
     * program list on bottom
     */
    RelativeLayout programListFrame;
    ListView programListView;
    ProgramAdapter programAdapter;
    /**
     * Built in onCreate as an anonymous subclass whose getDone, noData and nowProgram callbacks
     * fill programAdapter and programText; selectedChannel asks it for programs and the now title,
     * and the time receiver asks it to drop old programs.
     */
    ProgramManager programManager;

    /**
     * video layout
     */
    RelativeLayout videoFrame;
    VideoLayout videoLayout;
    /**
     * Layout params of listParent in windowed mode, captured in initView before any full-screen
     * change so listParentInFullScreenMode can put them back.
     */
    RelativeLayout.LayoutParams defaultListParams;
    /**
     * Windowed-mode params of videoFrame; a post in initView sets their height to width/16*9, and
     * setFullScreen(false) reapplies them after full screen replaced them with MATCH_PARENT
     * params.
     */
    RelativeLayout.LayoutParams videoLayoutParams;
    /**
     * True while the video fills the screen; it changes how up/down keys, Back, clicks and
     * selectedChannel's info overlay behave.
     */
    boolean isFullScreen;

    /**
     * bottom
     */
    RelativeLayout bottomFrame;

    /**
     * top
     */
    FrameLayout topFrame;
    BannerTop bannerTop;

    /**
     * main
     */
    boolean leaveToIntro;
    /**
     * Parent of both channel lists; in full screen it becomes a narrow overlay that Left shows and
     * Right or Back hides. leaveToIntro, declared above, is set before each jump to an intro
     * screen so that onDestroy does not end the process.
     */
    RelativeLayout listParent;
    FrameLayout subFrame;
    /**
     * Two list views share one slot: mainListView holds standard channels followed by special
     * groups, subListView holds one group's channels after a back entry, and currentListView
     * points at whichever is visible.
     */
    ListView mainListView, subListView, currentListView;
    /**
     * The switches in onProgramClick, the list click handler and getChannelNumber set
     * currentAdapter, currentListView and currentItems together, because selectedChannel indexes
     * currentItems with a position taken from the visible list.
     */
    ChannelAdapter mainChannelAdapter, subChannelAdapter, currentAdapter;
    List<Object> mainChannelItems, subChannelItems, currentItems;
    TextView programText;
    /**
     * Item last passed through selectedChannel, Group or Channel; setChannelList looks it up by
     * reference in the rebuilt list to restore channelIndex.
     */
    Object selectedItem;
    /**
     * Position within currentItems of the highlighted entry, not a channel number; initData and
     * showChannel reset it to 0 when it falls outside the list.
     */
    int channelIndex;
    Group mainGroup;
    MessageAdapter messageAdapter;
    SettingView settingView;

    /**
     * receivers
     */
    TimeUpdatedReceiver timeReceiver;
    NetworkStateReceiver networkReceiver;
    /**
     * Receiver for the FMSR login callbacks, registered in initReceiver and unregistered directly
     * in unregister rather than through the exception-swallowing helper.
     */
    FMSR fmsReceiver;

    /**
     * misc
     */
    AlertDialog refDialog;
    /**
     * The program, member and guide pages and the notice are non-null only while open;
     * onBackPressed and onKeyDown test them to decide which layer gets the key.
     */
    ProgramPage programPage;
    MemberMain memberMain;
    GuidePage guidePage;
    /**
     * Static, so once OpenSexDialog passes, groups with islock 1 open without asking again until
     * the process ends, which onDestroy or the exit dialog brings about with System.exit.
     */
    public static boolean isOpenSex;
    NumberKey numberKey;
    /**
     * Number of the current channel left-padded with zeros to three digits, e.g. "7" becomes
     * "007", as shown by videoLayout.
     */
    String channelNumber = "";
    ImageView errorImage;
    /**
     * Debounce timer shared by list selection and full-screen up/down; null whenever no countdown
     * runs, and cleared by its own timer thread when the countdown ends.
     */
    FastSelectTimer fastSelectTimer;
    /**
     * Assigned only when on-screen messages are enabled; onResume reinstalls it because onPause
     * clears the MessageMan listener, and otherwise onResume installs null.
     */
    MessageMan.Listener messageListener;
    /**
     * Target position for full-screen up/down, computed in onKeyDown with wraparound; -1 means
     * none, and action 10 ignores a negative value.
     */
    int pendingIndex;
    /**
     * Channel last chosen in selectedChannel, used for the same-channel check and for pruning old
     * programs; playingChannel is instead the one whose stream was last requested.
     */
    Channel currentChannel;
    Notice notice;
    boolean suppressFastSelect;

    // set once the P2P core reports that it is initialised
    boolean p2pInited;
    /**
     * Periodic task posting action 100 for the current selection; replaced on every selection and
     * cancelled in onPause.
     */
    Timer channelTimer;
    /**
     * Counts time-updated broadcasts; when it reaches getVerifyTime the OTT account is checked and
     * the count restarts at zero.
     */
    int verifyCounter;
    /**
     * Main-thread Handler running the numbered actions posted by next(); timer threads use it to
     * get back onto the UI thread.
     */
    Handler actionHandler;
    /**
     * Guards the buy paths against repeated presses for 5 seconds; onActivityResult for request
     * 999 and checkBuyError release it earlier.
     */
    boolean payClickLocked;
    /**
     * Static one-shot flag: when set, getChannelData skips the next channel download and clears
     * it.
     */
    public static boolean isFromIntroGet;
    /**
     * When true, onKeyDown consumes every key before any other check sees it.
     */
    boolean keyBlocked;
    /**
     * Kept so watchOverTime shows at most one long-watch dialog at a time.
     */
    AlertDialog watchDialog;
    /**
     * At most one network dialog is kept; onNetWorkChange dismisses and forgets it when the
     * network returns.
     */
    NetworkStateDialog networkDialog;
    BufferReceiver bufferReceiver;
    PlayServiceReceiver playServiceReceiver;
    /**
     * Channel whose stream was last requested; playM3u8 compares it by reference to drop hash
     * answers that arrive after another channel was chosen, onCoreInit replays it, and onPause
     * clears it.
     */
    Channel playingChannel;
    /**
     * Created on the first Up, Left or Right key that needs it and fed those key presses.
     */
    Screenshot screenshot;

    /********************************************************************************************
     *
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getFCM();

        // getDone fills the program list or falls back to noData; noData clears the list and posts
        // action 303 with true to show the no-data text; nowProgram shows the current title half a
        // second later, or clears it when there is no current program.
        programManager = new ProgramManager(this) {
            @Override
            public void getDone(List<ProgramEntity.Data> programs) {
                if (programs == null ||
                        programs.size() == 0) {
                    noData();
                    return;
                }
                try {
                    // Any exception while hiding the no-data text or filling the adapter is
                    // swallowed, leaving the earlier list shown.
                    MainActivity.this.findViewById(R.id.tv_no_data).setVisibility(View.INVISIBLE);
                    programAdapter.set(programs);

                } catch (Exception e) {
                }
            }

            @Override
            public void noData() {
                programText.setText("");
                programAdapter.clear();
                MainActivity.this.next(303, true);
            }

            @Override
            public void nowProgram(final ProgramEntity.Data now, final ProgramEntity.Data next) {
                if (now == null) {
                    programText.setText("");
                    return;
                }
                // The title is set 500 ms later on the activity's handler; an empty pname shows an
                // empty title.
                MainActivity.this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        programText.setText(now != null &&
                                !TextUtils.isEmpty(now.pname) ? now.pname : "");
                    }
                }, 500);
            }
        };

        // numberKey is created before initData and initView; initData may already finish the
        // activity for the intro screen, and then initView stops at checkData because leaveToIntro
        // is set.
        numberKey = new NumberKey(this);
        initData();
        initView();
    }

    /**
     * Fetches the Firebase instance ID token asynchronously; on failure only the exception message
     * is logged, on success the token is passed to SP.setFCMtoken.
     */
    private void getFCM() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            MLog.e(logTag, "FCM error: " + task.getException().getMessage());
                            return;
                        }
                        String token = task.getResult().getToken();
                        SP.setFCMtoken(MainActivity.this, token);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        numberKey.off();

        // Unless the activity is leaving for an intro screen, destroying it ends the whole
        // process, so static state such as isOpenSex and the GetChannel groups starts fresh on the
        // next launch.
        if (!leaveToIntro) {
            System.exit(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These flags are set before the data check, which may finish the activity at once;
        // sendOpen runs on every resume and decides for itself whether to report.
        ActRun.isMainRunning = true;
        sendOpen();
        PlayService.activityIsRunning = true;
        // Channel or system data may be gone after a pause; without it the intro screen loads
        // everything again and this activity finishes.
        if (checkNoData()) {
            leaveToIntro = true;
            Intent intent = new Intent(this, IntroTVActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        // Receivers, the core and the message listener are set on every resume because onPause
        // drops them.
        initReceiver();
        MessageMan.setListener(messageListener);
        startCore();
        // After a pause p2pInited is false, so startFirstChannel prefers a channel that has url2
        // and startPlay takes the m3u8 route until onCoreInit reports the core ready.
        startFirstChannel("onResume");
        bannerTop.updateTime();
        videoFrame.setEnabled(true);
        videoFrame.setFocusable(true);
        // The start extra is honoured once: it is cleared right after, so later resumes of the
        // same intent skip the version check.
        if (getIntent().getBooleanExtra("start", false)) {
            checkVersion();
        }
        getIntent().putExtra("start", false);
        // From onResume the pay check runs without a progress dialog.
        checkPay("onResume");
        // For device type 2 two bitmaps are requested later, the QR buy one after 600 ms when
        // boxisbuy is "1" and the OTT mask one after 1500 ms; data.get(0) relies on checkNoData
        // above having found at least one entry.
        if (SP.getDeviceType(this) == 2) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SystemEntity.Data data = KConsKt.getSystemEntity().data.get(0);
                    if (!TextUtils.isEmpty(data.boxisbuy) &&
                            data.boxisbuy.equals("1")) {
                        QR_Buy_View.getBitmap(null, MainActivity.class.getSimpleName());
                    }
                }
            }, 600);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AdultMaskOTT.getBitmap(null);
                }
            }, 1500);
        }
    }

    @Override
    protected void onPause() {
        ActRun.isMainRunning = false;
        // Records the pause moment under "exitapp", which sendOpen on the next resume compares
        // with the current time.
        recordPauseTime("onPause");
        stopCore();
        // The next startFirstChannel then treats the core as not ready and prefers url2, and
        // starts its channel again, as nothing plays any more.
        p2pInited = false;
        playingChannel = null;
        PlayService.activityIsRunning = false;
        // The periodic play check would otherwise keep posting action 100 while paused.
        if (channelTimer != null) {
            channelTimer.cancel();
        }
        MessageMan.setListener(null);
        // Playback is stopped only when PlayService reports it as playing; the pending intents
        // here and elsewhere use request code 0 and no flags, and carry only an action.
        if (PlayService.isPlaying(logTag + ",onPause") > 0) {
            Intent intent = new Intent(getApplicationContext(), PlayService.class);
            intent.setAction("ACT_STOP_PLAY");
            PendingIntent pending = PendingIntent.getService(getApplicationContext(), 0, intent, 0);
            try {
                pending.send();
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
        // Every receiver registered in initReceiver and startCore is dropped here, before
        // super.onPause.
        unregister();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Zeroes TimeUpdatedReceiver.startAppUnixTime on every stop.
        TimeUpdatedReceiver.startAppUnixTime = 0L;
    }

    private void initHandler() {
        // Actions are read from the KEY_ACTION int of the message bundle built by next(); the
        // Handler binds to the thread that creates it, the main thread when initData calls this.
        actionHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle dataBundle = msg.getData();
                int what = dataBundle.getInt("KEY_ACTION");
                switch (what) {
                    // Action 12 comes from fastSelectChannel's timer and plays whatever
                    // channelIndex holds once the list has stopped moving.
                    case 12:
                        /* fast select channel */
                        selectedChannel(channelIndex, "ACTION_FAST_SELECT_CHANNEL");
                        break;

                    // Action 10 comes from the full-screen up/down timer; it moves channelIndex,
                    // the adapter highlight and the hidden list to pendingIndex before playing it,
                    // so the list matches when it is shown again.
                    case 10:
                        /* up / down select channel */
                        if (pendingIndex < 0) {
                            return;
                        }
                        channelIndex = pendingIndex;
                        currentAdapter.select(pendingIndex, "ACTION_UP_DOWN_SELECT_CHANNEL");
                        selectChannelList(pendingIndex, false, "ACTION_UP_DOWN_SELECT_CHANNEL");
                        selectedChannel(pendingIndex, "ACTION_UP_DOWN_SELECT_CHANNEL");
                        break;

                    // Action 303 shows the no-data text when KEY_VALUE is true, hides it
                    // otherwise, and clears the now title.
                    case 303:
                        /* no program */
                        findViewById(R.id.tv_no_data).setVisibility(
                                dataBundle.getBoolean("KEY_VALUE") ? View.VISIBLE : View.INVISIBLE);
                        programText.setText("");
                        break;

                    case 99:
                        /* 執行 checkDefaultFullScreen 的動作 */
                        checkDefaultFullScreen();
                        break;

                    // Action 100 is posted by the channel timer; it shows the error image only
                    // when PlayService reports nothing playing and the current channel data is not
                    // a radio channel.
                    case 100:
                        /* check playing: show the error image when nothing is playing yet */
                        if (PlayService.isPlaying(logTag + ", " + "ACTION_CHECK_PLAYING") != 0) {
                            /* 有在播放，直接 return ，不做動作 */
                            return;
                        }
                        /* radio channels are left alone */
                        if (PlayService.channelData != null &&
                                PlayService.channelData.channelType != null &&
                                PlayService.channelData.channelType == ChannelType.RADIO) {
                            return;
                        }
                        showImageError(true);
                        break;
                }
            }
        };
    }

    private void initData() {
        if (checkNoData()) {
            /* 沒有頻道資料，回到開始畫面 */
            leaveToIntro = true;
            Intent intent = new Intent(this, IntroTVActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        // mainGroup is the standard group: its islock decides unlock in startPlay and its channel
        // numbers drive the number-key lookup. Here mainChannelItems holds standard channels only;
        // setChannelList later appends the special groups.
        mainGroup = GetChannel.standardGroup;
        mainChannelItems = new ArrayList<>();
        currentItems = mainChannelItems;
        for (Channel channel : GetChannel.standardGroup.channels) {
            mainChannelItems.add(channel);
        }

        /////////////////////////////////////////////////////////////////////////
        SettingManager settingManager = new SettingManager(this);
        // A remembered index outside the list falls back to the first entry, e.g. 40 with 30
        // channels gives 0.
        channelIndex = settingManager.getLastChannelNumber();
        if (channelIndex < 0 ||
                channelIndex >= mainChannelItems.size()) {
            channelIndex = 0;
        }
        /////////////////////////////////////////////////////////////////////////
        Settings.SHOW_SCREEN_LOG = settingManager.getShowLog();

        // actionHandler is created last, after the early return; next(int, boolean) creates it on
        // demand if it is still missing, next(int) does not.
        initHandler();
    }

    private boolean checkData() {
        boolean hasData = true;
        // With no standard group, refresh leaves for the intro screen with leaveToIntro set. Once
        // initData has left for it, there is no view to set up either.
        if (GetChannel.standardGroup == null || leaveToIntro) {
            hasData = false;
        }
        // refresh sets leaveToIntro itself, so it runs only once.
        if (!hasData && !leaveToIntro) {
            refresh();
        }
        return hasData;
    }

    private void initView() {
        if (!checkData()) {
            return;
        }
        programText = (TextView) findViewById(R.id.tvProgram);

        listParent = (RelativeLayout) findViewById(R.id.listParent);
        // Focus landing on the list parent is passed to the visible channel list, which is
        // scrolled to channelIndex.
        listParent.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus &&
                        currentListView.isShown()) {
                    currentListView.requestFocus();
                    if (channelIndex != -1) {
                        selectChannelList(channelIndex, false, "listParent onFocusChange");
                    }
                }
            }
        });
        // Taken before any full-screen change so windowed layout can be restored later.
        defaultListParams = (RelativeLayout.LayoutParams) listParent.getLayoutParams();

        initProgramList();

        topFrame = (FrameLayout) findViewById(R.id.frame_top);
        topFrame.setEnabled(false);
        bannerTop = new BannerTop(this, topFrame);
        // The pay extra picks the VIP button label before checkPay refreshes it from the server
        // answer.
        boolean fromPay = getIntent().getBooleanExtra("pay", false);
        bannerTop.setVipButtonString(fromPay ? R.string.c_vip : R.string.be_vip);
        bannerTop.setBannerTopListener(new BannerTop.BannerTopListener() {
            @Override
            public void onGuideClick() {
                guidePage = new GuidePage(MainActivity.this, MainActivity.this);
                guidePage.set(subFrame);
            }

            @Override
            public void onModeClick() {
                // The mode dialog flips between VIP and unpaid: switchMode returns the new mode,
                // TestValue.isPay records whether it is PAY, and checkPay reruns with a progress
                // dialog.
                final ModeSwitch modeSwitch = new ModeSwitch(MainActivity.this);
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                ModeSwitch.Mode curMode = modeSwitch.getMode();
                builder.setMessage("目前模式為：\n" + (curMode == ModeSwitch.Mode.PAY ? "VIP" : "未購買"));
                builder.setPositiveButton("好的", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.setNegativeButton("切換至 " + (curMode == ModeSwitch.Mode.PAY ? "未購買" : "VIP"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                TestValue.isPay = modeSwitch.switchMode() == ModeSwitch.Mode.PAY;
                                checkPay("onModeClick");
                            }
                        });
                AlertDialog dialog = builder.show();
                // Focus goes to the positive button so the remote's OK key dismisses the dialog
                // rather than switching mode.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).requestFocus();
            }

            @Override
            public void onAboutClick() {
                settingView = new SettingView(MainActivity.this) {
                    @Override
                    protected void onDisabled() {
                        bannerTop.setButtonFocus();
                    }
                };
                settingView.set(subFrame);
            }

            @Override
            public void onProgramClick() {
                // The program page reports a chosen channel; it is found by id, first in the
                // standard group, then in each special group, and the list holding it is made
                // current before playing.
                programPage = new ProgramPage(MainActivity.this) {
                    @Override
                    public void onChannelClick(Channel channel) {
                        MLog.d(MainActivity.logTag, "program click channel=" + channel.name + ", id=" + channel.id);

                        /* 只需要比對頻道 id 即可 */
                        boolean found = false;
                        // index counts standard channels before the match; because the main list
                        // starts with exactly these channels, it is also the position in
                        // mainChannelItems.
                        int index = 0;
                        for (Channel temp : GetChannel.standardGroup.channels) {
                            if (temp.id == channel.id) {
                                found = true;
                                break;
                            }
                            ++index;
                        }
                        if (found) {
                            currentItems = mainChannelItems;
                            currentAdapter = mainChannelAdapter;
                            currentListView = mainListView;
                            setCurChannelListView(currentListView);
                            currentAdapter.select(index, "onProgramClick");
                        } else {
                            // items is reused for each special group and cleared at its start; the
                            // loop adds all of a group's channels but stops counting index at the
                            // match, and the outer loop breaks at the first matching group, so
                            // items ends as that group's list.
                            List<Object> items = new ArrayList<>();
                            for (Group group : GetChannel.specialGroups) {
                                items.clear();
                                index = 0;
                                for (Channel temp : group.channels) {
                                    items.add(temp);
                                    if (temp.id == channel.id) {
                                        found = true;
                                    } else {
                                        if (!found) {
                                            ++index;
                                        }
                                    }
                                }

                                if (found) {
                                    /* 這裡還要 +1 */
                                    ++index;
                                    // The back entry inserted at position 0 shifts every channel
                                    // down by one, hence the increment above: a match at the
                                    // group's third channel, index 2, becomes position 3.
                                    Group group_back = new Group();
                                    group_back.name = MainActivity.this.getString(R.string.back_g);
                                    items.add(0, group_back);
                                    Channel temp = (Channel) items.get(index);
                                    MLog.w(MainActivity.logTag, "program match channel:" + temp.name + ", id=" + temp.id + ", index=" + index);
                                    subChannelAdapter = new ChannelAdapter(MainActivity.this);

                                    subChannelItems = items;
                                    currentItems = subChannelItems;
                                    currentAdapter = subChannelAdapter;
                                    currentAdapter.setData(items);
                                    currentListView = subListView;
                                    currentListView.setAdapter(subChannelAdapter);
                                    setCurChannelListView(subListView);
                                    currentAdapter.select(index, "onProgramClick");
                                    break;
                                }
                            }
                        }

                        // On a match the program page is closed and the channel plays in full
                        // screen; with no match nothing changes and the page stays open.
                        if (found) {
                            channelIndex = index;
                            showChannel("onProgramClick", false, false);
                            selectedChannel(index, "onProgramClick");
                            if (programPage != null) {
                                programPage.dismiss();
                            }
                            programPage = null;
                            setFullScreen(true);
                        }
                    }
                };
                // The program page lists the standard group first, then the special groups in
                // their order.
                ArrayList<Group> groups = new ArrayList<>(GetChannel.specialGroups);
                groups.add(0, GetChannel.standardGroup);
                programPage.set(subFrame, groups);
            }

            @Override
            public void onBuyClick() {
                // A second press within 5 seconds is ignored; the lock also clears when
                // PayActivity returns or the buy check fails.
                if (payClickLocked) {
                    return;
                }
                payClickLocked = true;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        payClickLocked = false;
                    }
                }, 5000);
                toPayActivity("function");
            }
        });

        bottomFrame = (RelativeLayout) findViewById(R.id.frame_bottom);
        bottomFrame.setFocusable(false);

        videoFrame = (RelativeLayout) findViewById(R.id.frame_video);
        // Up from the banner leads back to the video frame.
        bannerTop.setFocusUpView(videoFrame);
        // Gaining focus clears the list highlight, sends Left back to the visible list, and moves
        // focus onto the adult mask when it is showing.
        videoFrame.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                MLog.v(MainActivity.logTag, "debug1 frameVideo focus " + hasFocus);
                if (hasFocus) {
                    if (currentAdapter != null) {
                        currentAdapter.select(-1, "frameVideo onFocusChange");
                    }
                    videoFrame.setNextFocusLeftId(currentListView.getId());
                    if (videoLayout.getAdultMask() != null) {
                        BaseMask adultMask = videoLayout.getAdultMask();
                        if (adultMask.isShow()) {
                            adultMask.requestFocus(logTag + "/frameVideo/onFocusChange");
                        }
                    }
                }
            }
        });
        // After layout the frame is widened to 16:9 of its height, e.g. a height of 540 px gives
        // round(540/9*16) = 960 px.
        videoFrame.post(
                new Runnable() {
                    @Override
                    public void run() {
                        /* 影片播放比例 16:9 */
                        int width = Math.round((float) videoFrame.getHeight() / 9 * 16);
                        ViewGroup.LayoutParams params = videoFrame.getLayoutParams();
                        params.width = width;
                        videoFrame.setLayoutParams(params);
                    }
                }
        );

        videoFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While an OTT adult mask is shown, a click reruns the OTT account check instead
                // of going full screen; if the account auth then cannot be fetched, SP.clearOTT is
                // called with 0.
                if (videoLayout.isShowMask() &&
                        videoLayout.getAdultMask() instanceof AdultMaskOTT) {
                    new OttAccountChecker(MainActivity.this, logTag + " 0").update(new OttAccountChecker.UpdateListener() {
                        @Override
                        public void done(String getAuth, String from) {
                            MLog.w(MainActivity.logTag, "OttAccountChecker check done from " + from + ", getAuth=" + getAuth);
                            OttAccountChecker.getOttAccountAuth(MainActivity.this, new OttAccountChecker.GetAccountAuthListener() {
                                @Override
                                public void onGet(boolean success, String ottAccount, String auth, String secret) {
                                    if (!success) {
                                        SP.clearOTT(MainActivity.this, 0);
                                    }
                                }
                            }, MainActivity.logTag + "2", false);
                        }
                    }, true, false, true, OttAccountChecker.CHECK_TYPE.ALL);
                    return;
                }
                if (!isFullScreen) {
                    setFullScreen(true);
                }
            }
        });

        // Kept for restoring windowed layout; the second post below sets its height.
        videoLayoutParams = (RelativeLayout.LayoutParams) videoFrame.getLayoutParams();

        // isVideoLayoutFore reports whether the settings view is up, whenMaskShown and
        // onMaskDismiss redirect focus between banner and mask, and onPayClick opens payment.
        videoLayout = new VideoLayout(this) {
            @Override
            protected boolean isVideoLayoutFore() {
                return settingView != null &&
                        settingView.isShown();
            }

            @Override
            protected void whenMaskShown() {
                if (videoFrame.isFocused()) {
                    BaseMask adultMask = videoLayout.getAdultMask();
                    if (adultMask != null) {
                        /* 將焦點設定至 mask */
                        adultMask.requestFocus(logTag + "/videoLayout/whenMaskShown");
                    }

                    // When the mask appears while the video frame has focus, Up from the mask's
                    // bottom object goes to the second banner button, Down from every banner
                    // button goes to that object, and Left goes to the list; buttonList needs at
                    // least two buttons.
                    int clipIconId = bannerTop.buttonList.get(1).getId();
                    videoLayout.getAdultMask().getBottomObject().setNextFocusUpId(clipIconId);

                    for (BannerButton bannerButton : bannerTop.buttonList) {
                        bannerButton.setNextFocusDownId(videoLayout.getAdultMask().getBottomObject().getId());
                    }

                    videoLayout.getAdultMask().getBottomObject().setNextFocusLeftId(currentListView.getId());
                }
            }

            @Override
            protected void onMaskDismiss() {
                /* 解除遮罩：banner 按鈕往下回到 video */
                for (BannerButton bannerButton : bannerTop.buttonList) {
                    bannerButton.setNextFocusDownId(videoFrame.getId());
                }
            }

            // Same 5-second lock as onBuyClick, timed on the activity handler; the pay flow is
            // posted so it runs after the mask's click handling has returned.
            @Override
            protected void onPayClick() {
                if (payClickLocked) {
                    return;
                }
                payClickLocked = true;
                MainActivity.this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        payClickLocked = false;
                    }
                }, 5000);
                MainActivity.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        toPayActivity("mask");
                    }
                });
            }
        };
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        videoLayout.setLayoutParams(layoutParams);
        videoLayout.set();
        videoFrame.addView(videoLayout);
        // videoLayout is neither focusable nor enabled, so focus and clicks stay on videoFrame.
        videoLayout.setFocusable(false);
        videoLayout.setEnabled(false);

        mainListView = (ListView) findViewById(R.id.mainChannelListView);
        subListView = (ListView) findViewById(R.id.subChannelListView);
        currentListView = mainListView;
        // Installs focus and item listeners on the main list; the focus listeners set just below
        // replace the one installed here, as a view holds a single focus listener, until
        // setCurChannelListView runs again.
        setCurChannelListView(currentListView);

        mainListView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mainListView.setSelection(channelIndex);
            }
        });

        subListView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                subListView.setSelection(channelIndex);
            }
        });


        // set the height of listViews
        try {
            // Both lists get the same height, item height times Settings.CHANNEL_LIST_HEIGHT_UNIT,
            // e.g. 60 px items and a unit of 8 give 480 px; any failure keeps the layout's own
            // heights.
            ViewGroup.LayoutParams mainParams = mainListView.getLayoutParams();
            ViewGroup.LayoutParams subParams = subListView.getLayoutParams();
            Resources resources = getResources();
            int itemHeight = (int) resources.getDimension(R.dimen.channel_item_height);
            mainParams.height = itemHeight * Settings.CHANNEL_LIST_HEIGHT_UNIT;
            mainListView.setLayoutParams(mainParams);
            subParams.height = mainParams.height;
            subListView.setLayoutParams(subParams);
        } catch (Exception e) {
        }

        listParent.setNextFocusRightId(videoFrame.getId());

        subFrame = (FrameLayout) findViewById(R.id.frame_sub);

        // Runs after layout: sets the windowed height to 9/16 of the width, e.g. 960 px wide gives
        // 540 px, then posts action 99.
        videoFrame.post(new Runnable() {
            @Override
            public void run() {
                videoLayoutParams.height = (int) ((float) videoFrame.getWidth() / 16 * 9);
                videoFrame.setLayoutParams(videoLayoutParams);

                next(99);
            }
        });

        // Builds the main list with the special groups appended and selects channelIndex.
        setChannelList("initView");

        // With on-screen messages enabled, a right-aligned list one third of the screen wide is
        // added; it sits mostly off-screen and slides in when focused.
        if (KSettingKt.getSHOW_MSG_ON_SCREEN()) {
            RelativeLayout rootView = (RelativeLayout) findViewById(R.id.activity_main);
            ListView msgListView = new ListView(this);
            msgListView.setId(R.id.id_msg_list_view);
            msgListView.setDivider(null);
            msgListView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                /* 失去焦點之後就設它在螢幕外，獲得焦點之後，縮到原本該在的位置 */
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Focused, the list shows a third of the screen width on a dark background;
                    // unfocused, only a twentieth stays visible, e.g. on a 1920 px screen x is
                    // 1280 versus 1824.
                    ListView lv = (ListView) findViewById(R.id.id_msg_list_view);
                    int screenWidth = ScreenTools.getScreenWidth(MainActivity.this);
                    int newX = 0;
                    if (hasFocus) {
                        lv.setBackgroundColor(Color.parseColor("#DD000000"));
                        newX = screenWidth / 3;
                    } else {
                        lv.setBackgroundColor(Color.TRANSPARENT);
                        newX = screenWidth / 20;
                    }
                    lv.setX(screenWidth - newX);
                }
            });
            int scrWidth = ScreenTools.getScreenWidth(this);
            int width = scrWidth / 3;

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_TOP, videoFrame.getId());
            int mTop = getResources().getDimensionPixelOffset(R.dimen.m6);
            params.setMargins(0, mTop, 0, 0);
            msgListView.setLayoutParams(params);
            rootView.addView(msgListView);

            // The initial parked position needs the view laid out first, hence the post.
            msgListView.post(new Runnable() {
                @Override
                public void run() {
                    ListView lv = (ListView) findViewById(R.id.id_msg_list_view);
                    int screenWidth = ScreenTools.getScreenWidth(MainActivity.this);
                    int newX = screenWidth - screenWidth / 20;
                    lv.setX(newX);
                }
            });

            // Right from the video reaches the message list.
            videoFrame.setNextFocusRightId(msgListView.getId());

            // Messages may arrive on any thread, so each is added on the UI thread; the list
            // scrolls to the newest, and an M3U8_COMPLETION message replays the playing m3u8
            // channel with a fresh hash.
            MessageMan.setListener(messageListener = new MessageMan.Listener() {
                @Override
                public void onMessage(final String msg, final MessageMan.MsgColor color) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ListView lv = (ListView) findViewById(R.id.id_msg_list_view);
                            if (messageAdapter == null) {
                                messageAdapter = new MessageAdapter(MainActivity.this);
                                lv.setAdapter(messageAdapter);
                            }
                            messageAdapter.addMsg(msg, color);
                            lv.smoothScrollToPosition(messageAdapter.getCount());

                            switch (color) {
                                case M3U8_COMPLETION:
                                    if (PlayService.channelData != null &&
                                            PlayService.channelData.streamType == StreamType.M3U8 &&
                                            playingChannel != null) {
                                        playM3u8(playingChannel, true, "M3U8_COMPLETION");
                                    }
                                    break;
                            }
                        }
                    });
                }
            });
        }

        insertStreamTypeTxt();
    }

    /**
     * Adds a bold white label at the bottom right of the video frame, only when getDEX_() is on;
     * setStreamTypeTxt finds it again by its id.
     */
    private void insertStreamTypeTxt() {
        if (!KSettingKt.getDEX_()) {
            /* 只給 dex 版使用 */
            return;
        }
        TextView txt = new TextView(this);
        txt.setId(R.id.id_stream_type_tx);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        txt.setLayoutParams(params);
        txt.setPadding(6, 6, 6, 6);
        txt.setBackgroundColor(Color.parseColor("#80000000"));
        txt.setTextColor(Color.WHITE);
        txt.setTextSize(14);
        txt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        txt.setFocusable(false);
        videoFrame.addView(txt);
    }

    private void setStreamTypeTxt(String txt) {
        if (!KSettingKt.getDEX_()) {
            /* 只給 dex 版使用 */
            return;
        }
        TextView textView = (TextView) findViewById(R.id.id_stream_type_tx);
        // Text changes only while the label is shown; otherwise the call does nothing.
        if (textView != null &&
                textView.isShown()) {
            textView.setText(txt);
        }
    }

    /**
     * Builds and registers three receivers on each resume, keeping the instance register returns
     * for unregister; startCore adds the two playback receivers.
     */
    private void initReceiver() {
        // Network callbacks only update the banner's Wi-Fi strength and connection state; the null
        // checks cover events before bannerTop exists.
        networkReceiver = new NetworkStateReceiver() {
            @Override
            public void onStrengthChanged(int strength) {
                if (bannerTop != null) {
                    bannerTop.setWifiStrength(strength);
                }
            }

            @Override
            public void onConnected(NetworkInfo networkInfo, boolean strong) {
                if (bannerTop != null) {
                    bannerTop.setNetworkState(networkInfo);
                }
            }

            @Override
            public void onDisconnect() {
                if (bannerTop != null) {
                    bannerTop.setNetworkState(null);
                }
            }
        }.register(MainActivity.this);

        /* 清庫記錄與驗證時間 */
        timeReceiver = new TimeUpdatedReceiver() {
            @Override
            protected void onTimeUpdated() {
                // Each time broadcast also records a pause time under "exitapp", so sendOpen on
                // resume measures from the last tick or pause, whichever came later.
                recordPauseTime("TimeUpdatedReceiver");
                bannerTop.updateTime();

                /////////////////////////////////////////////////////////////////
                /* 清庫 */
                try {
                    // A null currentChannel or a failure in pruning is swallowed.
                    programManager.removeOldProgram(currentChannel.id, logTag + " onTimeUpdated");
                } catch (Exception e) {
                }

                /////////////////////////////////////////////////////////////////
                verifyCounter++;
                // With a verify time of 30 the check runs on every 30th broadcast; a failed
                // account auth leads to checkChannelPermission, which may show the expiry dialog,
                // and then SP.clearOTT with 0.
                if (verifyCounter >= getVerifyTime()) {
                    /* check the OTT account once the verify time has passed */
                    verifyCounter = 0;
                    new OttAccountChecker(MainActivity.this, logTag + " 2").update(new OttAccountChecker.UpdateListener() {
                        @Override
                        public void done(final String getAuth, String from) {
                            MLog.w(MainActivity.logTag, "OttAccountChecker check done from " + from + ", getAuth=" + getAuth);
                            OttAccountChecker.getOttAccountAuth(MainActivity.this, new OttAccountChecker.GetAccountAuthListener() {
                                @Override
                                public void onGet(boolean success, String ottAccount, String auth, String secret) {
                                    if (!success) {
                                        // no auth: check channel permission and clear OTT
                                        checkChannelPermission();
                                        SP.clearOTT(MainActivity.this, 0);
                                    }
                                }
                            }, MainActivity.logTag + "0", true);
                        }
                    }, false, true, false, OttAccountChecker.CHECK_TYPE.ALL);
                }
                /////////////////////////////////////////////////////////////////
                /* replay m3u8 five minutes before its end time */
                long then = PlayService.endTimeUnix / 60;
                // Both sides are compared in whole minutes: with endTimeUnix 6000 s, then is 100
                // and the replay fires while now/60 is 95, from 5700 s to 5759 s; an endTimeUnix
                // of 0 makes then - 5 negative, which never matches.
                long now = Calendar.getInstance().getTimeInMillis() / 1000;
                MLog.i(MainActivity.logTag, "now=" + now + ", PlayService.endTimeUnix=" + PlayService.endTimeUnix);
                now = now / 60;
                if (now == (then - 5)) {
                    MessageMan.send("end time and replay", MessageMan.MsgColor.RED);
                    if (PlayService.channelData != null &&
                            PlayService.channelData.streamType == StreamType.M3U8 &&
                            playingChannel != null) {
                        playM3u8(playingChannel, true, "timeUpdatedReceiver");
                    }
                }
                //////////////////////////////////////////////////////
                PlayService.isPlaying(logTag + ", onTimeUpdated");
                // The body runs at most once: it appends a DIVIDER line of 50 dashes unless the
                // newest message is already a divider, so idle ticks do not stack dividers.
                for (int i = 0; messageAdapter != null &&
                        messageAdapter.getCount() > 0; ++i) {
                    String temp = "";
                    for (int j = 0; j < 50; ++j) {
                        temp += "-";
                    }
                    if (messageAdapter.getLastItem().msgColor == MessageMan.MsgColor.DIVIDER) {
                        break;
                    }
                    MessageMan.send(temp, MessageMan.MsgColor.DIVIDER);
                    break;
                }
            }
        }.register(this);

        // Both FMSR callbacks reload channels with getChannel2 and then call refreshChannelForOTT;
        // the FCM-login path first logs in through the scanner API and disables the settings view
        // if it is open.
        fmsReceiver = new FMSR() {
            @Override
            protected void onAsLogin() {
                final int deviceType = SP.getDeviceType(MainActivity.this);
                new GetChannel(MainActivity.this, deviceType) {
                    @Override
                    protected void onChannelsLoaded() {
                        refreshChannelForOTT("fmsr/asLogin/GetChannel/done");
                    }
                }.getChannel2();
            }

            @Override
            protected void onFcmLogin() {
                new RequestLoginByScannerApi(MainActivity.this, true, false, true) {
                    @Override
                    protected void onLogin(ScannerLoginEntity2.Data data) {
                        // A null login result calls SP.clearOTT with 1 and reloads nothing.
                        if (data == null) {
                            SP.clearOTT(context, 1);
                            return;
                        }

                        if (settingView != null) {
                            settingView.disable();
                        }
                        final int deviceType = SP.getDeviceType(MainActivity.this);
                        new GetChannel(MainActivity.this, deviceType) {
                            @Override
                            protected void onChannelsLoaded() {
                                refreshChannelForOTT("fmsr/RequestLoginByScannerApi/GetChannel/done");
                            }
                        }.getChannel2();
                    }
                }.exec2(MainActivity.logTag + " fmsr onGetFCMLogin");
            }
        }.register(this);

    }

    /**
     * Each receiver field is nulled after unregistering so a second call skips it; fmsReceiver is
     * unregistered directly, the rest through the helper.
     */
    private void unregister() {
        unregister(bufferReceiver);
        unregister(networkReceiver);
        unregister(playServiceReceiver);
        unregister(timeReceiver);
        bufferReceiver = null;
        networkReceiver = null;
        playServiceReceiver = null;
        timeReceiver = null;
        if (fmsReceiver != null) {
            unregisterReceiver(fmsReceiver);
            fmsReceiver = null;
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
     * the helper swallows any exception from it.
     */
    private void unregister(BroadcastReceiver receiver) {
        if (receiver != null) {
            try {
                unregisterReceiver(receiver);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 透過 fcm messaging 或是 掃描 QR code 進來後呼叫
     */
    private void refreshChannelForOTT(String from) {
        // Hides the progress dialog, rebuilds the main list and plays its first entry, because
        // showChannel with noSelect resets channelIndex to 0.
        showProgressDialog(false, from);
        setChannelList(from);
        showChannel(from, true, true);

        /* all channels free: hide the adult mask */
        boolean isAllFree = true;
        // When no standard channel is non-free the adult mask is hidden; an empty standard group
        // also counts as all free.
        for (Channel channel : GetChannel.standardGroup.channels) {
            if (!channel.free) {
                isAllFree = false;
                break;
            }
        }
        if (isAllFree) {
            if (videoLayout != null) {
                videoLayout.hideAdultMask();
            }
        }
    }

    private void checkDefaultFullScreen() {
    }

    /**
     * True when the channel group, the system entity or its data list is missing or empty; callers
     * rely on false to use getSystemEntity().data.get(0) without further checks.
     */
    private boolean checkNoData() {
        return
                GetChannel.standardGroup == null ||
                        KConsKt.getSystemEntity() == null ||
                        KConsKt.getSystemEntity().data == null ||
                        KConsKt.getSystemEntity().data.size() == 0;
    }


    /**
     * Starts from KSettingKt's CHECK_OTT_ACCOUNT_DURING and takes boxverify of the first system
     * entry when one exists; sendOpen reads the result as minutes, the time receiver as a tick
     * count, and 0 makes the account check run on every tick.
     */
    private int getVerifyTime() {
        int verifyTime = KSettingKt.getCHECK_OTT_ACCOUNT_DURING();
        SystemEntity entity = KConsKt.getSystemEntity();
        if (entity != null) {
            List<SystemEntity.Data> dataList = entity.data;
            if (dataList != null &&
                    dataList.size() > 0) {
                verifyTime = entity.data.get(0).boxverify;
            }
        }
        return verifyTime;
    }

    /**
     * Reads the previous "exitapp" time, overwrites it with now and sends the open record; with
     * SEND_OPEN_TIME_IN_OVER_VERIFY set it sends only after at least the verify time, e.g. 30
     * minutes is 1,800,000 ms. A missing key reads as 0, so the first run sends.
     */
    private void sendOpen() {
        /* 驗證時間後要送 */
        long verifyDuring = getVerifyTime() * 60 * 1000;
        SharedPreferences sp = getSharedPreferences("app", MODE_PRIVATE);
        long old = sp.getLong("exitapp", 0);
        Calendar now = Calendar.getInstance();
        long nowUnix = now.getTimeInMillis();
        // commit writes synchronously, so a later read sees the new time.
        sp.edit().putLong("exitapp", nowUnix).commit();
        if (KSettingKt.getSEND_OPEN_TIME_IN_OVER_VERIFY()) {
            /* only send when the time since the last pause exceeds the verify time */
            long during = nowUnix - old;
            if (during < verifyDuring) {
                return;
            } else {
                @SuppressLint("SimpleDateFormat")
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                // The calendar is reused only to format the previous exit time for the log.
                now.setTimeInMillis(old);
                String oldTime = sdf.format(now.getTime());
                MLog.w(logTag, "dex master 超過退背景有效時間, 要傳送open app記錄 verifyTime:" +
                        verifyDuring + ", 上次退背景是在 " + oldTime);
            }
        }
        new RecordSender().sendOpen(this);
    }

    /**
     * Rebuilds the main list from GetChannel, standard channels first and then one entry per
     * special group, and installs a fresh adapter on the main view and the current view; non-free
     * standard channels are only logged.
     */
    private void setChannelList(String tag) {
        mainChannelItems = new ArrayList<>();
        for (Channel channel : GetChannel.standardGroup.channels) {
            mainChannelItems.add(channel);
            if (!channel.free) {
                MLog.e(MainActivity.logTag, "[FCM] main ch " + channel.name + " no free ");
            }
        }
        for (Group group : GetChannel.specialGroups) {
            mainChannelItems.add(group);
        }

        currentListView.setVisibility(View.VISIBLE);
        mainChannelAdapter = new ChannelAdapter(MainActivity.this);
        mainListView.setAdapter(mainChannelAdapter);
        currentAdapter = mainChannelAdapter;
        currentListView.setAdapter(currentAdapter);
        currentAdapter.setData(mainChannelItems);
        currentItems = mainChannelItems;
        videoFrame.setNextFocusLeftId(currentListView.getId());
        // The previous selection is looked up by reference; if no entry is that same object,
        // channelIndex keeps its old value.
        if (selectedItem != null) {
            if (currentItems != null) {
                for (int i = 0; i < currentItems.size(); ++i) {
                    if (currentItems.get(i) == selectedItem) {
                        channelIndex = i;
                        break;
                    }
                }
            }
        }
        // Restores the selection without taking focus.
        selectChannelList(channelIndex, false, "setChannelList");
    }

    /**
     * Makes listView the visible list and rewires focus: Up goes to the first banner button, Right
     * to the video frame, Left and Down stay on the list, and the first banner button's Left
     * points back to it. It also installs the focus, selection and click listeners, replacing
     * earlier ones.
     */
    private void setCurChannelListView(ListView listView) {
        currentListView = listView;

        if (currentListView.getId() == R.id.mainChannelListView) {
            mainListView.setVisibility(View.VISIBLE);
            subListView.setVisibility(View.GONE);
        } else if (currentListView.getId() == R.id.subChannelListView) {
            mainListView.setVisibility(View.GONE);
            subListView.setVisibility(View.VISIBLE);
        }
        BannerButton bannerBtn = bannerTop.buttonList.get(0);
        bannerBtn.setNextFocusLeftId(currentListView.getId());
        currentListView.setNextFocusDownId(currentListView.getId());
        currentListView.setNextFocusUpId(bannerTop.buttonList.get(0).getId());
        currentListView.setNextFocusRightId(videoFrame.getId());
        currentListView.setNextFocusLeftId(currentListView.getId());
        bannerTop.setNextFocusLeftId(currentListView.getId());
        currentListView.setFocusable(true);
        currentListView.setFocusableInTouchMode(true);
        // Focus shows the highlight at channelIndex; losing focus clears it with -1.
        currentListView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (currentAdapter != null) {
                    currentAdapter.select(hasFocus ? channelIndex : -1, "listViewChannel onFocusChange");
                }
            }
        });
        currentListView.setItemsCanFocus(true);

        // Moving the selection with the D-pad updates channelIndex and restarts the debounce, so
        // the channel plays only once the selection rests.
        currentListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                channelIndex = position;
                suppressFastSelect = false;
                currentAdapter.select(position, "listViewChannel onItemSelected");
                fastSelectChannel(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        currentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
                // A click on an entry other than the current one first takes the same debounce
                // path as a selection.
                if (channelIndex != position) {
                    channelIndex = position;
                    suppressFastSelect = false;
                    currentAdapter.select(position, "listViewChannel onItemSelected");
                    fastSelectChannel(position);
                }
                Object obj = adapterView.getItemAtPosition(position);
                if (obj instanceof Group) {
                    /* 這可能是從 mainChannelListView 或是 subChannelListView 來的 */
                    Group group = (Group) obj;
                    // The back entry is recognised by its name matching back_g, and returns to the
                    // main list at the adapter's previousPosition.
                    if (group.name.equals(getString(R.string.back_g))) {
                        currentItems = mainChannelItems;
                        currentAdapter = mainChannelAdapter;
                        setCurChannelListView(mainListView);
                        currentAdapter.select(currentAdapter.previousPosition, "onItemClick");
                    } else {
                        // A locked group asks for the code once per process; passing only sets
                        // isOpenSex, so the group opens on the next click.
                        if (group.islock == 1 && !isOpenSex) {
                            new OpenSexDialog(MainActivity.this) {
                                @Override
                                public void onPass() {
                                    isOpenSex = true;
                                }
                            }.show();
                        } else {
                            // The sub list is the group's channels after a back entry at 0, so the
                            // group's channel k sits at position k + 1.
                            List<Object> objects = new ArrayList<>();
                            for (Channel c : group.channels) {
                                objects.add(c);
                            }
                            Group g = new Group();
                            g.name = getString(R.string.back_g);
                            objects.add(0, g);
                            subChannelItems = objects;
                            currentItems = subChannelItems;
                            subChannelAdapter = new ChannelAdapter(MainActivity.this);
                            subChannelAdapter.setData(subChannelItems);
                            currentAdapter = subChannelAdapter;
                            subListView.setAdapter(currentAdapter);
                            setCurChannelListView(subListView);
                        }
                    }
                    return;
                }

                // Clicking a channel in windowed mode goes full screen, unless an OTT mask is up,
                // in which case the account check reruns instead.
                if (!isFullScreen) {
                    if (videoLayout.isShowMask() &&
                            videoLayout.getAdultMask() instanceof AdultMaskOTT) {
                        new OttAccountChecker(MainActivity.this, logTag + " 1").update(null, true, true, true,
                                OttAccountChecker.CHECK_TYPE.ALL);
                        return;
                    }

                    setFullScreen(true);
                }
            }
        });

        currentListView.requestFocus();
    }

    /**
     * Switches between full-screen and windowed video and keeps banner, list, focus and padding in
     * step with it; videoLayout.resize runs last, after the padding is set.
     */
    private void setFullScreen(boolean fullScreen) {
        isFullScreen = fullScreen;
        bannerTop.setEnable(!fullScreen);
        listParentInFullScreenMode(fullScreen);
        int padding = 0;
        // Full screen gives the list parent a translucent dark background so it can float over the
        // video.
        listParent.setBackgroundColor(fullScreen ? Color.parseColor("#A0000000") : 0);
        if (fullScreen) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            videoFrame.setLayoutParams(params);
            videoFrame.requestFocus();
            listParent.setVisibility(View.GONE);
            bottomFrame.setVisibility(View.GONE);
            // In full screen every direction from the video frame points at itself, so D-pad moves
            // leave focus where it is.
            videoFrame.setNextFocusDownId(videoFrame.getId());
            videoFrame.setNextFocusUpId(videoFrame.getId());
            videoFrame.setNextFocusRightId(videoFrame.getId());
            videoFrame.setNextFocusLeftId(videoFrame.getId());
            if (videoLayout.isShowMask()) {
                videoLayout.getAdultMask().requestFocus(logTag + "/setFullScreen");
            }
        } else {
            videoFrame.setLayoutParams(videoLayoutParams);
            videoLayout.showInfo(null);
            // menuClick toggles, so calling it while the program list is shown hides it.
            if (programListView.isShown()) {
                menuClick();
            }
            listParent.setVisibility(View.VISIBLE);
            if (currentListView.isShown()) {
                selectChannelList(channelIndex, true, "setFullScreen");
            }
            bottomFrame.setVisibility(View.VISIBLE);
            videoFrame.setNextFocusDownId(videoFrame.getId());
            videoFrame.setNextFocusUpId(topFrame.getId());
            videoFrame.setNextFocusLeftId(currentListView.getId());
            // Right goes to the message list when it exists, otherwise it stays on the video.
            View msgListView = findViewById(R.id.id_msg_list_view);
            if (msgListView != null) {
                videoFrame.setNextFocusRightId(msgListView.getId());
            } else {
                videoFrame.setNextFocusRightId(videoFrame.getId());
            }
        }
        if (!fullScreen) {
            // Only windowed mode gets the m4 padding; full screen uses 0.
            padding = getResources().getDimensionPixelSize(R.dimen.m4);
        }
        videoFrame.setPadding(padding, padding, padding, padding);
        videoLayout.resize();
    }


    /**
     * Toggles the program list and moves focus to its first row, or back to the channel list when
     * hiding it.
     */
    private void menuClick() {
        boolean isShown = !programListView.isShown();
        programListFrame.setVisibility(isShown ? View.VISIBLE : View.GONE);
        if (isShown) {
            programListView.requestFocus();
            programListView.setSelection(0);
        } else {
            currentListView.requestFocus();
        }
    }

    /**
     * Gets the device's user info, checks the purchase state, then opens PayActivity with userId
     * and token under request code 999; a buy-check error releases payClickLocked, and an
     * exception while starting is only printed.
     */
    private void toPayActivity(final String from) {
        try {
            new UserInfoDevice(this) {
                @Override
                protected void asNotBaidom() {

                }

                @Override
                public void getUserInfoDone(String userId, String userToken, String userName, String boxData) {
                    checkBuy(userId, userToken, userName, boxData, "onBuyClick - " + from, true);
                }

                @Override
                public void checkBuyDone(boolean isPay, BuyEntity entity, String userId, String userToken, String userName, String boxData) {
                    MLog.w(MainActivity.logTag, "user id=" + userId + " token=" + userToken);

                    Intent i = new Intent(MainActivity.this, PayActivity.class);
                    i.putExtra("userId", userId);
                    i.putExtra("token", userToken);
                    MainActivity.this.startActivityForResult(i, 999);
                }

                @Override
                protected void checkBuyError() {
                    payClickLocked = false;
                }
            }.getUserInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 登記結束的時間點
     *
     * @param from
     */
    private void recordPauseTime(String from) {
        // Stores the current time in ms under "exitapp" in the app preferences, the key sendOpen
        // reads.
        SharedPreferences sp = getSharedPreferences("app", MODE_PRIVATE);
        Calendar now = Calendar.getInstance();
        @SuppressLint("SimpleDateFormat")
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        long unixTime = now.getTimeInMillis();
        String nowTime = sdf.format(new Date(unixTime));
        MLog.w(MainActivity.logTag, "dex master record pause time: " + nowTime + " (" + from + ")");
        sp.edit().putLong("exitapp", unixTime).commit();
    }

    /**
     * Posts an action for actionHandler from any thread; unlike the two-argument form it expects
     * the handler to exist and carries no KEY_VALUE.
     */
    private void next(int action) {
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_ACTION", action);
        Message message = new Message();
        message.setData(bundle);
        actionHandler.sendMessage(message);
    }

    /**
     * Also carries KEY_VALUE, and creates actionHandler first when it is still null.
     */
    private void next(final int action, final boolean value) {
        if (actionHandler == null) {
            initHandler();
        }
        {
            Bundle bundle = new Bundle();
            bundle.putInt("KEY_ACTION", action);
            bundle.putBoolean("KEY_VALUE", value);
            Message message = new Message();
            message.setData(bundle);
            actionHandler.sendMessage(message);
        }
    }

    /**
     * Scrolls the visible list so index sits at the top edge and selects it, optionally taking
     * focus first; if the list already reports that position nothing happens, including the focus
     * request.
     */
    private void selectChannelList(int index, boolean request, String from) {
        final int origin = currentListView.getSelectedItemPosition();

        logSelect("select channel list: " + index + ", origin= " + origin + " from:" + from);

        if (origin == index) {
            /* 不變動無需重來 */
            return;
        }

        if (request) {
            currentListView.requestFocus();
        }
        currentListView.setSelectionFromTop(index, 0);
    }


    /**
     * Acts on a settled choice at index in currentItems: a channel gets its number shown, is
     * remembered and played, and its programs are loaded; for a Group only selectedItem,
     * channelIndex and the play-check timer change.
     */
    private void selectedChannel(final int index, final String from) {
        programText.setSelected(false);
        programText.setText("");
        if (currentItems == null) {
            return;
        }
        showImageError(false);
        Object obj = null;
        try {
            // An index outside currentItems throws and is caught below, which returns before
            // selectedItem or channelIndex change.
            obj = currentItems.get(index);
            if (obj == null) {
                return;
            }
            if (!(obj instanceof Group)) {
                if (obj instanceof Channel) {
                    Channel channel = (Channel) obj;
                    // Reselecting the channel that is already current neither restarts playback
                    // nor resets the channel timer; only its now title, cleared above, comes back.
                    // A resume starts it again, as onPause stopped it.
                    if (currentChannel != null &&
                            currentChannel.id == channel.id && !from.equals("startFirstChannel")) {
                        // Reselecting the current channel, except at startup, only reloads its now
                        // title.
                        programManager.getNowProgram(channel.id, logTag + " selectedChannel");
                        return;
                    }
                    currentChannel = channel;

                    /////////////////////////////////////////////////////////////////////////////////////
                    ChannelData channelData = PlayService.channelData;
                    // Apart from startup, a channel PlayService is already playing under the same
                    // name is left alone; currentChannel has already been updated by then.
                    if (!from.equals("startFirstChannel")) {
                        boolean isPlaying = PlayService.isPlaying(logTag + ", selectedChannel") > 0;
                        if (isPlaying &&
                                channelData != null &&
                                channelData.name.equals(channel.name)) {
                            /* 有在播放已經不用處理了 */
                            return;
                        }
                    }
                    /////////////////////////////////////////////////////////////////////////////////////

                    String chNumber = channel.num;
                    // Pads the number to three digits, e.g. "7" to "007" and "42" to "042"; longer
                    // numbers stay as they are.
                    for (; chNumber.length() < 3; ) {
                        chNumber = "0" + chNumber;
                    }
                    this.channelNumber = chNumber;
                    videoLayout.setChannelNumber(channelNumber);
                }
            }
        } catch (Exception e) {
            return;
        }

        // Groups are recorded too, so setChannelList can find a group entry again after a rebuild.
        selectedItem = obj;
        channelIndex = index;

        boolean isChannel = obj instanceof Channel;
        if (isChannel) {
            videoLayout.showProgress(true);
        }
        if (isFullScreen && isChannel) {
            videoLayout.showInfo(currentChannel.name);
        }

        // Launches marked with the intro extra do not overwrite the remembered last channel.
        boolean fromIntro = this.getIntent().getBooleanExtra("intro", false);
        if (isChannel) {
            Channel channel = (Channel) obj;

            /* save channel click event */
            ChannelRecorder.channelClicked(this, String.valueOf(channel.id), channel.name);

            if (!fromIntro) {
                /* 記住最後一次頻道點選的位置 */
                new ChannelRemember(this).setLast(String.valueOf(GetChannel.standardGroup.id),
                        String.valueOf(channel.id),
                        "selectedChannel");
            }
            // unlock starts true for a locked main group; otherwise startPlay derives it from the
            // system settings.
            startPlay(channel, "selectedChannel," + from, mainGroup.islock == 1);

            /* program */
            if (programAdapter == null) {
                // The program adapter is created on the first channel selection.
                programAdapter = new ProgramAdapter(this);
                programListView.setAdapter(programAdapter);
            }
            MLog.w(MainActivity.logTag, "get program " + channel.name + "/" + channel.id);
            programManager.getProgram(channel.id, logTag + " selectedChannel");
        }

        //////////////////////////////////////////////////////////////////////////////
        if (channelTimer != null) {
            // Only the latest selection's timer runs: the old one is cancelled and a new one posts
            // action 100 after Settings.CHECK_PLAY_DELAY_TIME and then at that period.
            channelTimer.cancel();
        }
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                next(100);
            }
        };
        channelTimer = new Timer();
        /* check playing every 10 seconds */
        channelTimer.schedule(timerTask, Settings.CHECK_PLAY_DELAY_TIME, Settings.CHECK_PLAY_DELAY_TIME);
    }

    /**
     * Returns the first Channel in currentItems whose id, as a string, equals channelId, or -1
     * when none matches or there is no list; Group entries are skipped.
     */
    private int getChannelIndexById(String groupId, String channelId) {
        if (currentItems == null) {
            return -1;
        }
        for (int i = 0; i < currentItems.size(); ++i) {
            Object obj = currentItems.get(i);
            if (obj instanceof Channel &&
                    channelId.equals(String.valueOf(((Channel) obj).id))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Chooses the startup channel: the remembered one when both remembered ids are set and it lies
     * within the standard group, else the first. Until the P2P core is up, a channel without url2
     * gives way to the first standard channel that has one; if none has, the index stays.
     */
    private void startFirstChannel(String from) {
        ChannelRemember remember = new ChannelRemember(this);
        String lastGID = remember.getLastGID();
        String lastCID = remember.getLastCID();
        MLog.d(logTag, "debug2 last gid=" + lastGID + " cid=" + lastCID);
        int index;
        if (!TextUtils.isEmpty(lastGID) &&
                !TextUtils.isEmpty(lastCID)) {
            index = getChannelIndexById(lastGID, lastCID);
            // The index comes from currentItems but is checked against the standard group's size,
            // which lines up while the main list is current because standard channels lead it.
            if (index == -1 ||
                    index >= GetChannel.standardGroup.channels.size()) {
                index = 0;
            }
            MLog.d(logTag, "預設為第 " + index + " 台頻道: " +
                    GetChannel.standardGroup.channels.get(index).name);
        } else {
            index = 0;
        }
        if (!p2pInited) {
            Channel channel = GetChannel.standardGroup.channels.get(index);
            if (TextUtils.isEmpty(channel.url2)) {
                MLog.w(logTag, "<P2P尚未初始化完成，尋找第一個 m3u8 非空值的頻道>");
                for (int i = 0; i < GetChannel.standardGroup.channels.size(); ++i) {
                    channel = GetChannel.standardGroup.channels.get(i);
                    if (!TextUtils.isEmpty(channel.url2)) {
                        MLog.e(logTag, "第一個 m3u8 不是空值的是 " + channel.name);
                        index = i;
                        break;
                    }
                }
            }
            MLog.w(logTag, "<P2P尚未初始化完成，播放預設頻道: " + channel.name + ">");
        } else {
            MLog.w(logTag, "<P2P初始化完成，直接播放預設頻道>");
        }
        // The startFirstChannel tag makes selectedChannel skip both of its same-channel checks and
        // makes startPlay use url2.
        selectChannelList(index, true, "startFirstChannel");
        selectedChannel(index, "startFirstChannel");
    }

    private void fastSelectChannel(int index) {
        /* for user fast touch */
        channelIndex = index;
        // The first selection starts a 100 ms timer, and every later one only resets its
        // countdown. Action 12 is therefore posted 600 ms after the last selection, not once per
        // step. The timer is shared with the full-screen up/down path in onKeyDown and posts the
        // action of whichever path created it.
        // Read once: the timer thread may clear the field as its countdown ends.
        FastSelectTimer timer = fastSelectTimer;
        if (timer == null) {
            timer = fastSelectTimer = new FastSelectTimer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer thread every 100 ms, so 600 ms takes six ticks without a
                    // reset; at zero the timer cancels itself, clears the field so the next
                    // selection makes a new one, and posts action 12.
                    fastSelectTimer.countdown -= 100;
                    if (fastSelectTimer.countdown > 0) {
                        return;
                    }
                    fastSelectTimer.cancel();
                    fastSelectTimer = null;
                    next(12);
                }
            }, 100, 100);
        }
        timer.reset();
    }

    /**
     * Picks the stream URL and play route for channel and stores the ChannelData PlayService will
     * use; a null channel does nothing.
     */
    private void startPlay(Channel channel, String from, boolean unlock) {
        if (channel == null) {
            return;
        }

        // url is preferred; startup forces url2, and an empty choice falls back to url2.
        String streamURL = channel.url;
        if (from.contains("startFirstChannel")) {
            /* 這裡強制用 m3u8 進入 */
            streamURL = channel.url2;
        }
        if (TextUtils.isEmpty(streamURL)) {
            streamURL = channel.url2;
        }
        // With neither URL, the channel is still recorded as playingChannel, the error image is
        // shown and playback is stopped.
        if (TextUtils.isEmpty(streamURL)) {
            MLog.e(logTag, "二個URL都是空的 " + channel.name);
            playingChannel = channel;
            showImageError(true);
            stopPlay();
            return;
        }

        // Any URL starting with http, https included, counts as M3U8; everything else is P2P.
        StreamType streamType = streamURL.startsWith("http") ?
                StreamType.M3U8 : StreamType.P2P;
        MLog.d(MainActivity.logTag, "play type: " + streamType.name());
        // A number starting with 9, e.g. "901", marks a radio channel.
        ChannelType channelType = !TextUtils.isEmpty(channel.num) &&
                channel.num.startsWith("9") ?
                ChannelType.RADIO : ChannelType.VIDEO;

        // Without a locked group, unlock follows the first system entry's playseq being "1";
        // NOT_M3U8_ONLY forces false and M3U8_ONLY, checked last, forces true, so it wins when
        // both are set.
        if (!unlock) {
            SystemEntity entity = KConsKt.getSystemEntity();
            String playSeq = entity.data.get(0).playseq;
            unlock = !TextUtils.isEmpty(playSeq) &&
                    playSeq.equals("1");

            if (KSettingKt.getNOT_M3U8_ONLY()) {
                /* 只會播放 P2P */
                unlock = false;
            }
            if (KSettingKt.getM3U8_ONLY()) {
                /* 只會播放 m3u8 */
                unlock = true;
            }
        }

        // Unlocked channels, and channels with url2 while the core is not ready, take the m3u8
        // route with StreamType.M3U8 whatever the URL; only the onCoreInit retry forces a new hash
        // here.
        if (unlock ||
                (!TextUtils.isEmpty(channel.url2) && !p2pInited)) {
            PlayService.channelData = new ChannelData(channel.url, channel.url2,
                    unlock,
                    channelType,
                    StreamType.M3U8,
                    channel.name,
                    channel.free,
                    channel.num,
                    channel.id,
                    "0");
            // The core's retry fetches the hash again, as the same-channel check would stop it.
            playM3u8(channel, from.equals("onCoreInit"), "start play, " + from);
            return;
        }

        boolean sendStart = true;
        // The onCoreInit retry plays without showing the mask first; any other call returns when
        // the same-named channel is already playing.
        if (from.equals("onCoreInit")) {
            sendStart = false;
        } else if (playingChannel != null &&
                channel != null &&
                playingChannel.name.equals(channel.name) &&
                PlayService.isPlaying(logTag + ", startPlay") > 0) {
            return;
        }

        PlayService.channelData = new ChannelData(channel.url, channel.url2,
                unlock,
                channelType,
                streamType,
                channel.name,
                channel.free,
                channel.num,
                channel.id,
                "1");

        // An http URL still needs a hash URL before PlayService can play it.
        if (streamType == StreamType.M3U8) {
            playM3u8(channel, from.equals("onCoreInit"), "為了取得hash url" + ", " + from);
            return;
        }

        // P2P plays at once through ACT_START_PLAY with the ChannelData stored above.
        playingChannel = channel;
        sendPlay("startPlay", sendStart);
    }

    /**
     * PlayService.channelData must be set before this, as the intent carries only the action; with
     * showAdult the mask is shown first, passing false as its first argument, while
     * onPlayerPrepared passes true for non-free channels.
     */
    private void sendPlay(String from, boolean showAdult) {
        if (showAdult) {
            videoLayout.showAdultMask(false, isFullScreen,
                    bannerTop == null ? 0 : bannerTop.getFocusUpObjectId());
        }
        Intent intent = new Intent(getApplicationContext(), PlayService.class);
        intent.setAction("ACT_START_PLAY");
        PendingIntent pending = PendingIntent.getService(getApplicationContext(), 0, intent, 0);
        try {
            pending.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a hash URL for url2 and starts playback with it; a repeat for the channel already
     * marked playing returns unless next is true, as in the completion and end-time replays and
     * the onCoreInit retry.
     */
    private void playM3u8(final Channel channel, boolean next, String from) {
        MLog.i(logTag, "play m3u8 channel " + channel.name + ", from " + from);
        if (playingChannel != null && playingChannel.name.equals(channel.name) && !next) {
            return;
        }

        // playingChannel is set before the asynchronous request so its answer can be matched
        // against it by reference.
        playingChannel = channel;

        new GetHashurl(MainActivity.this, channel.url2) {
            @Override
            public void returnurl(String hash_m3u8) {
                MLog.w(MainActivity.logTag, "Hash get: " + channel.name);
                // An answer for a channel that is no longer the one to play is dropped.
                if (playingChannel != channel) {
                    return;
                }
                ChannelData channelData = PlayService.channelData;
                // An identical hash while playing is skipped, so the replay paths restart playback
                // only when the hash URL changed.
                if (!TextUtils.isEmpty(channelData.hash_m3u8) &&
                        channelData.hash_m3u8.equals(hash_m3u8) &&
                        PlayService.isPlaying(logTag + ", " + "GetHashurl") > 0) {
                    /* 同一個 hash url 不用 play */
                    return;
                }
                if (PlayService.channelData != null) {
                    PlayService.channelData.hash_m3u8 = hash_m3u8;
                }
                sendPlay("GetHashurl", true);
            }

            @Override
            public void err() {
                MLog.e(MainActivity.logTag, "Hash error");
            }
        }.exec();
    }

    private void stopPlay() {
        Intent intent = new Intent(getApplicationContext(), PlayService.class);
        intent.setAction("ACT_STOP_PLAY");
        PendingIntent pending = PendingIntent.getService(getApplicationContext(), 0, intent, 0);
        try {
            pending.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    private void stopCore() {
        Intent intent = new Intent(getApplicationContext(), PlayService.class);
        intent.setAction("ACT_STOP_SERVICE");
        PendingIntent pending = PendingIntent.getService(getApplicationContext(), 0, intent, 0);
        try {
            pending.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives PlayService the player view, registers the playback and buffer receivers, and only
     * then sends ACT_INIT, so broadcasts that follow initialisation reach this activity.
     */
    private void startCore() {
        PlayService.setVideoView(videoLayout.playerView);

        playServiceReceiver = new PlayServiceReceiver() {

            @Override
            public void onPlayerPrepared(String streamName) {
                videoLayout.showProgress(false);
                videoLayout.showDefImage(false);
                showImageError(false);
                if (PlayService.channelData == null) {
                    return;
                }

                // Non-free channels get the adult mask once the player is prepared.
                if (!PlayService.channelData.free) {
                    videoLayout.showAdultMask(true, isFullScreen,
                            bannerTop == null ? 0 : bannerTop.getFocusUpObjectId());
                }
                MainActivity.this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        /* 延遲更改 */
                        programText.setSelected(true);
                    }
                }, 5000);
                setStreamTypeTxt(streamName);
            }

            @Override
            public void onPlayError() {
                videoLayout.showProgress(false);
            }

            @Override
            public void onPlayTimeChanged(String timeText, int totalSeconds) {
                // Formats the played seconds as mm:ss, e.g. 125 s gives "02:05"; from 100 minutes
                // on, the minutes take three digits.
                int min = 0;
                int sec = totalSeconds;
                if (totalSeconds >= 60) {
                    min = totalSeconds / 60;
                }
                if (totalSeconds >= 60) {
                    sec = totalSeconds % 60;
                }
                String minStr = min < 10 ? "0" + min : String.valueOf(min);
                String secStr = sec < 10 ? "0" + sec : String.valueOf(sec);
                String txt = "已播放 " + minStr + ":" + secStr + timeText;
                setStreamTypeTxt(txt);
            }

            @Override
            public void onNetworkStatusChanged(boolean isOk) {
                onNetWorkChange(isOk);
            }

            @Override
            public void onCoreInit() {
                // When the core comes up with nothing playing, the channel last requested is
                // started again through startPlay's onCoreInit route.
                p2pInited = true;
                /* p2p init 完成要检查是不是在播放，不是则播放指定频道 */
                if (PlayService.isPlaying(logTag + ",onCoreInit") == 0 &&
                        playingChannel != null) {
                    MLog.w(MainActivity.logTag, "dex master P2P 初始化完成，且尚未開始播放頻道，執行播放命令 holdChannel");
                    startPlay(playingChannel, "onCoreInit", false);
                } else {
                    MLog.w(MainActivity.logTag, "dex master P2P 初始化完成，且正在播放頻道，不執行任何動作");
                }
                setStreamTypeTxt("P2P inited");
            }

            @Override
            public void watchOverTime() {
                // The dialog cannot be cancelled; continuing resends play, showing the mask first.
                if (!KSettingKt.getSHOW_WATCH_LONG_TIME_DIALOG()) {
                    return;
                }
                if (watchDialog != null &&
                        watchDialog.isShowing()) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage(R.string.watch_over_time);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.know, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.continue_watch, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        sendPlay("watchOverTime", true);
                    }
                });
                watchDialog = builder.create();
                watchDialog.show();
            }

            @Override
            public void onChannelType(final ChannelType channelType) {
                if (videoLayout != null) {
                    videoLayout.showRadioAd(channelType == ChannelType.RADIO);
                }
            }

            @Override
            public void onNetworkResumePlay() {
                showImageError(false);
            }
        }.register(this);

        bufferReceiver = new BufferReceiver() {
            @Override
            protected void onBufferUpdate(int buffer, int secondBuffer) {
                if (videoLayout != null) {
                    videoLayout.bufferView.value(buffer);
                }
                // The error image is hidden once buffer exceeds 10 while secondBuffer is under 4.
                if (buffer > 10 &&
                        secondBuffer < 4) {
                    showImageError(false);
                }
            }
        }.register(this);

        Intent intent = new Intent(getApplicationContext(), PlayService.class);
        intent.setAction("ACT_INIT");
        PendingIntent pending = PendingIntent.getService(getApplicationContext(), 0, intent, 0);
        try {
            pending.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    private void initProgramList() {
        /* program list */
        programListFrame = (RelativeLayout) findViewById(R.id.frame_program_list);
        // The program list frame takes the bottom half of the screen and starts hidden; next(303,
        // false) hides the no-data text.
        ScreenTools screenTools = new ScreenTools(this);
        int height = screenTools.getScreenHeight();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                height / 2);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        programListFrame.setLayoutParams(params);
        programListFrame.setPadding(22, 0, 22, 22);
        programListFrame.setVisibility(View.GONE);
        programListView = (ListView) findViewById(R.id.program_list_view);

        next(303, false);
    }

    void logSelect(String txt) {
    }

    /**************************************************************************************
     *
     */
    @Override
    public void getChannelNumber(String num) {
        // The typed number comes padded to three digits, so num is padded the same way before
        // they are compared. There is no break, so with duplicates the last match wins. i indexes
        // mainGroup.channels, which lead the main list, so the main list is made current first.
        for (int i = 0; i < mainGroup.channels.size(); ++i) {
            String chNumber = mainGroup.channels.get(i).num;
            while (chNumber.length() < 3) {
                chNumber = "0" + chNumber;
            }
            if (chNumber.equals(num)) {
                if (currentListView != mainListView) {
                    currentItems = mainChannelItems;
                    currentAdapter = mainChannelAdapter;
                    setCurChannelListView(mainListView);
                }
                selectChannelList(i, false, "getChannelNumber");
                selectedChannel(i, "getChannelNumber");
            }
        }
    }

    @Override
    public void inputChannelNumber(String num) {
        // Shows the digits typed so far on the video layout; the lookup itself happens in
        // getChannelNumber.
        videoLayout.setChannelNumber(num);
    }

    /**
     * Handles remote keys; returning false leaves the key to the system's default handling, such
     * as focus movement, after these checks.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyBlocked) {
            return true;
        }

        /* Menu 開啟節目清單 */
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // Menu in full screen hides the channel list and toggles the program list; in windowed
            // mode it falls through to the checks below.
            if (isFullScreen) {
                if (listParent.getVisibility() == View.VISIBLE) {
                    listParent.setVisibility(View.GONE);
                }
                menuClick();
                return true;
            }
        }


        // Digit keys go to numberKey, which later calls getChannelNumber or inputChannelNumber.
        int number = NumberKeyTranslate.translate(keyCode);
        if (number != -1) {
            numberKey.inputNumber(number);
            return true;
        }

        // pendingIndex is cleared on every key, so only up/down in full screen reach the debounce
        // below.
        pendingIndex = -1;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                if (currentListView != null && !currentListView.isFocused()) {
                    if (screenshot == null) {
                        screenshot = new Screenshot(this);
                    }
                    screenshot.click(Screenshot.ClickKey.UP);
                }
                if (programListView.isShown()) {
                    return false;
                }

                // In windowed mode with the list focused, Up on the first row wraps to the last,
                // e.g. 12 entries go from 0 to 11; other rows move normally.
                if (currentListView.isShown() &&
                        !isFullScreen &&
                        currentAdapter != null) {
                    /* program or group */
                    if (!currentListView.isFocused()) {
                        return false;
                    }

                    if (currentListView.getSelectedItemPosition() == 0) {
                        selectChannelList(currentAdapter.getCount() - 1, false, "KEYCODE_DPAD_UP");
                        return true;
                    }

                } else if (isFullScreen) {
                    // In full screen Up targets the entry before channelIndex, wrapping from 0 to
                    // the last.
                    pendingIndex = channelIndex - 1;
                    if (currentItems != null && pendingIndex < 0) {
                        pendingIndex = currentItems.size() - 1;
                    }
                }
                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (programListView.isShown()) {
                    return false;
                }

                if (currentListView.isShown() &&
                        !isFullScreen &&
                        currentAdapter != null) {
                    // Down on the last row wraps to the first in windowed mode, and in full screen
                    // targets the next entry, wrapping past the end to 0.
                    if (currentListView.getSelectedItemPosition() ==
                            currentAdapter.getCount() - 1) {
                        selectChannelList(0, false, "KEYCODE_DPAD_DOWN");
                        return true;
                    }
                } else if (isFullScreen) {
                    pendingIndex = channelIndex + 1;
                    if (currentItems != null &&
                            pendingIndex >= currentItems.size()) {
                        pendingIndex = 0;
                    }
                }
                break;

            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (screenshot == null) {
                    screenshot = new Screenshot(this);
                }
                screenshot.click(Screenshot.ClickKey.LEFT);
                // Left and Right are swallowed while the guide page is open, and forwarded to the
                // program page while it is open.
                if (guidePage != null) {
                    break;
                }
                if (programPage != null) {
                    programPage.leftClick();
                    break;
                }

                // In windowed mode Left from the video returns focus and highlight to channelIndex
                // in the list; in full screen it closes the program list and brings up the channel
                // list.
                boolean videoFrameFocused = Tools.checkFocused(videoFrame);
                if (currentListView.isShown() && !isFullScreen && videoFrameFocused) {
                    currentListView.requestFocus();
                    currentListView.setSelection(channelIndex);
                    currentAdapter.select(channelIndex, "KEYCODE_DPAD_LEFT");
                }
                if (isFullScreen) {
                    if (programListView.isShown()) {
                        menuClick();
                    }

                    if (!currentListView.isShown()) {
                        /*  全螢幕的時候按左會出現頻道分類清單 */
                        showChannel("KEYCODE_DPAD_LEFT", false, false);
                    }
                }
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (screenshot == null) {
                    screenshot = new Screenshot(this);
                }
                screenshot.click(Screenshot.ClickKey.RIGHT);
                if (guidePage != null) {
                    break;
                }
                if (programPage != null) {
                    programPage.rightClick();
                    break;
                }

                // Right in full screen hides the channel list, and moves focus onto a shown mask
                // when the list had focus.
                if (currentListView.isShown()) {
                    /* 全螢幕時從頻道按右會隱藏清單 */
                    if (isFullScreen) {
                        listParent.setVisibility(View.GONE);
                    }
                }

                if (videoLayout.isShowMask() &&
                        currentListView.isFocused()) {
                    BaseMask adultMask = videoLayout.getAdultMask();
                    adultMask.requestFocus(logTag + "/KeyEvent.KEYCODE_DPAD_RIGHT");
                }
                break;
        }

        // Full-screen up/down with no list showing restarts the shared debounce, whose timer posts
        // action 10 after 600 ms without another key; channelIndex only moves in action 10, so a
        // burst of presses plays once, at the last press's target.
        if (isFullScreen &&
                pendingIndex != -1 &&
                !listParent.isShown() &&
                !currentListView.isShown() &&
                !programListView.isShown()) {
            FastSelectTimer timer = fastSelectTimer;
            if (timer == null) {
                timer = fastSelectTimer = new FastSelectTimer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        fastSelectTimer.countdown -= 100;
                        if (fastSelectTimer.countdown > 0) {
                            return;
                        }
                        fastSelectTimer.cancel();
                        fastSelectTimer = null;
                        next(10);
                    }
                }, 100, 100);
            }
            timer.reset();
        }

        return false;
    }

    /**
     * Closes one layer per Back press, in order: settings view, member page, program page, notice
     * (child item first), program list, guide page, full-screen channel list, full screen itself,
     * and last an exit dialog.
     */
    @Override
    public void onBackPressed() {
        if (settingView != null) {
            // disable returning false means the settings view handled Back itself and stays open.
            if (!settingView.disable()) {
                return;
            }
            settingView = null;
            videoFrame.requestFocus();
            return;
        }
        if (memberMain != null) {
            memberMain.disable();
            bannerTop.setButtonFocus();
            memberMain = null;

            videoFrame.requestFocus();
            return;
        }
        if (programPage != null &&
                programPage.onBackPressed()) {
            return;
        }
        // A program page that did not consume Back is dropped.
        programPage = null;
        if (notice != null) {
            if (notice.hasChild()) {
                notice.disItem();
                return;
            }
            notice.disable();
            bannerTop.setButtonFocus();
            notice = null;
            videoFrame.requestFocus();
            return;
        }

        if (programListView.isShown()) {
            menuClick();
            return;
        }
        if (guidePage != null) {
            guidePage.dismiss();
            guidePage = null;
            videoFrame.requestFocus();
            return;
        }
        if (isFullScreen) {
            if (listParent.getVisibility() == View.VISIBLE) {
                listParent.setVisibility(View.GONE);
                return;
            }
            setFullScreen(false);
            return;
        }
        YNDialog dialog = new YNDialog(MainActivity.this, getString(R.string.su_exit) + " " +
                getString(R.string.app_name) + " ?") {
            @Override
            protected void onOkClicked() {
                // Confirming exit ends the process.
                System.exit(0);
            }
        };
        dialog.show();
    }

    /**
     * Full screen narrows the list parent to 28% of the screen width at full height, e.g. 1920 px
     * gives 537 after truncation; windowed mode restores defaultListParams.
     */
    private void listParentInFullScreenMode(boolean fullScreen) {
        RelativeLayout.LayoutParams lp = defaultListParams;
        if (fullScreen) {
            int scrWidth = ScreenTools.getScreenWidth(this);
            int width = (int) (scrWidth * 0.28f);
            lp = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.MATCH_PARENT);
        }
        listParent.setLayoutParams(lp);
    }

    /**
     * Creates the error image on first use, stretched over the video frame and added after its
     * other children; later calls only change visibility when it differs.
     */
    private void showImageError(boolean show) {
        if (errorImage == null) {
            errorImage = new ImageView(MainActivity.this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            errorImage.setLayoutParams(params);
            errorImage.setImageResource(R.drawable.fix);
            errorImage.setScaleType(ImageView.ScaleType.FIT_XY);
            videoFrame.addView(errorImage);
        }

        if (show &&
                errorImage.getVisibility() != View.VISIBLE) {
            errorImage.setVisibility(View.VISIBLE);
        } else if (!show &&
                errorImage.getVisibility() != View.GONE) {
            errorImage.setVisibility(View.GONE);
        }
    }


    @Override
    public void onGuidePageReadAll() {
        if (bannerTop != null) {
            bannerTop.showGuideNewText(false);
        }
    }

    /*********************************************************************************************
     *
     */
    class FastSelectTimer extends Timer {
        int countdown;

        FastSelectTimer() {
            reset();
        }

        void reset() {
            countdown = 600;
        }
    }

    /**
     * Leaves for IntroTVActivity with leaveToIntro set, so onDestroy does not end the process.
     */
    private void refresh() {
        leaveToIntro = true;
        Intent intent = new Intent(this, IntroTVActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Same as refresh, but leaves for IntroActivity.
     */
    private void toIntro() {
        leaveToIntro = true;
        Intent intent = new Intent(this, IntroActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Shows the expiry notice when SHOW_REF_DIALOG is on, one at a time; it cannot be cancelled,
     * and its dismissal leads to refresh and the intro screen.
     */
    private void showRefDialog() {
        if (!KSettingKt.getSHOW_REF_DIALOG()) {
            return;
        }
        if (refDialog != null &&
                refDialog.isShowing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.as_end_date) + "\n" + getString(R.string.will_logout));
        builder.setPositiveButton(R.string.know, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                refresh();
            }
        });
        refDialog = builder.create();
        refDialog.show();

    }

    /**
     * Looks up the device's user, settles the VIP state and loads channels for it. A non-empty
     * isDef result hides the pay button and loads channels for the default entity at once;
     * otherwise the purchase check runs after 2 seconds and checkBuyDone sets the VIP label before
     * loading.
     */
    private void checkPay(final String from) {
        if (!from.equals("onResume")) {
            showProgressDialog(true, "checkPay 0");
        }
        try {
            new UserInfoDevice(this) {
                @Override
                protected void asNotBaidom() {

                }

                @Override
                public void getUserInfoDone(final String userId, final String token, final String phone, final String boxData) {
                    String is_pay = isDef(boxData);
                    boolean boxDef = !TextUtils.isEmpty(is_pay);

                    bannerTop.hidePayButton(boxDef);

                    if (boxDef) {
                        BuyEntity buyEntity = getDef(userId, is_pay);
                        getChannelData(buyEntity, "getUserInfoDone " + from);
                        return;
                    }
                    /* 延遲後再檢查購買狀態 */
                    MainActivity.this.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            checkBuy(userId, token, phone, boxData, "onActivityResult", true);
                        }
                    }, 2000);
                }

                @Override
                public void checkBuyDone(boolean isPay, BuyEntity entity, String userId, String token, String phone, String boxData) {
                    MLog.w(MainActivity.logTag, "checkBuyDone............................................");
                    bannerTop.setVipButtonString(isPay ? R.string.c_vip : R.string.be_vip);
                    getChannelData(entity, "checkBuyDone " + from);
                }

                @Override
                protected void checkBuyError() {
                    // On a check error the progress dialog closes and an error message shows;
                    // channels are not reloaded.
                    MainActivity.this.showProgressDialog(false, "checkPay 1");
                    MainActivity.this.showMessage("驗證VIP錯誤");
                }

                @Override
                protected void showNoBuyMessage() {
                    // The no-purchase notice is shown only when SHOW_NO_BUY_DIALOG is on.
                    if (!KSettingKt.getSHOW_NO_BUY_DIALOG()) {
                        return;
                    }

                    new AlertDialog.Builder(MainActivity.this).setMessage(R.string.no_buy)
                            .setPositiveButton(R.string.know, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            }.getUserInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads channels for entity, except once when isFromIntroGet is set. On success the main
     * list is rebuilt and its first entry played; on error a non-cancelable message shows and,
     * once acknowledged, the list is rebuilt and played from the data already held.
     */
    private void getChannelData(BuyEntity entity, String from) {
        if (isFromIntroGet) {
            /* 頻道已由 Intro 取得 */
            isFromIntroGet = false;
            showProgressDialog(false, "getChannelData " + from);
            return;
        }

        final int deviceType = SP.getDeviceType(this);
        new GetChannel(MainActivity.this, deviceType) {
            @Override
            protected void onChannelsLoaded() {
                MainActivity.this.showProgressDialog(false, "getChannelData 1");
                setChannelList("getChannelData");
                showChannel("GetChannel/done", true, true);
            }

            @Override
            protected void showError(String text) {
                MainActivity.this.showProgressDialog(false, "showMessage");
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                builder.setMessage(text).setCancelable(false);
                builder.setPositiveButton(R.string.know, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        setChannelList("showMessage");
                        showChannel("GetChannel/showMessage", true, true);
                    }
                });
                builder.show();
            }
        }.getChannel(entity, MainActivity.class.getSimpleName());
    }

    /**
     * Shows the list parent at the width for the current mode, focuses the visible list and
     * highlights channelIndex; noSelect, -1 and out-of-range values become 0, e.g. 15 with 10
     * entries. With play set, the entry starts only if it is a Channel, not a Group.
     */
    private void showChannel(final String tag,
                             final boolean noSelect,
                             final boolean play) {
        listParent.setVisibility(View.VISIBLE);
        listParentInFullScreenMode(isFullScreen);

        currentListView.setVisibility(View.VISIBLE);
        currentListView.requestFocus();

        if (noSelect) {
            channelIndex = 0;
        }
        if (channelIndex == -1) {
            channelIndex = 0;
        }
        if (currentItems != null &&
                channelIndex >= currentItems.size()) {
            channelIndex = 0;
        }

        if (currentAdapter != null) {
            currentAdapter.select(channelIndex, "showChannel");
        }
        selectChannelList(channelIndex, false, "showChannel");
        currentAdapter.notifyDataSetChanged();
        if (play) {
            Object channel = currentAdapter.getItem(channelIndex);
            if (channel instanceof Channel) {
                startPlay((Channel) channel, "showChannel", false);
            }
        }
    }


    private void checkChannelPermission() {
        /* every channel free: show the expiry dialog */
        boolean showRefDialog = true;
        // Null entries are skipped; the expiry dialog shows only when no standard channel is
        // non-free, an empty group included.
        for (Channel c : GetChannel.standardGroup.channels) {
            if (c == null) {
                continue;
            }
            if (c.free) {
                continue;
            }
            showRefDialog = false;
            break;
        }
        if (showRefDialog) {
            showRefDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 999 is PayActivity from toPayActivity and releases the pay lock; request 10086
        // clears VersionChecker.toInstall and checks the version again.
        if (requestCode == 999) {
            MLog.w(logTag, "back from PayActivity...........................");
            payClickLocked = false;
        }
        if (requestCode == 10086) {
            VersionChecker.toInstall = false;
            checkVersion();
        }
    }

    /**
     * A set toInstall flag skips one check and is cleared; otherwise VersionChecker runs with the
     * first system data entry, which relies on that list being non-empty, and its done callback
     * ignores the result.
     */
    private void checkVersion() {
        if (VersionChecker.toInstall) {
            VersionChecker.toInstall = false;
            return;
        }

        new VersionChecker(this, KConsKt.getSystemEntity().data.get(0)) {
            @Override
            protected void done(boolean hasNew) {

            }
        }.checkVersion(true);
    }

    /**
     * 網路狀態改變
     *
     * @param internetOk true 有網路，false 沒網路
     */
    private void onNetWorkChange(boolean internetOk) {
        // When the network returns, the dialog is dismissed and forgotten and the error image
        // hidden; when it is lost, a NetworkStateDialog is shown unless one already is, and its
        // exit ends the process.
        if (internetOk) {
            if (networkDialog != null &&
                    networkDialog.isShowing()) {
                networkDialog.dismiss();
            }
            networkDialog = null;
            showImageError(false);
            return;
        }

        if (networkDialog != null &&
                networkDialog.isShowing()) {
            return;
        }

        MLog.d(logTag, "show dialog.............");
        networkDialog = new NetworkStateDialog(this) {
            @Override
            public void hasNetwork() {

            }

            @Override
            public void exit() {
                System.exit(0);
            }
        };
        networkDialog.show();
    }

}
