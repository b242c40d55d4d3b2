/*
 * Loads the channel list from the server, sorts its groups into the shared specialGroups list and
 * one standardGroup, sets each channel's free and lock flags, and then calls onChannelsLoaded. The
 * public getChannel starts a chain of callbacks: the OTT account check sets accountAuthed, the
 * private getChannel works out paid from the purchase record, UserInfoDevice may override paid,
 * and getChannel2 then fetches and builds the groups. Both results are static, so every instance
 * shares them and each successful load replaces them. Subclasses supply onChannelsLoaded and may
 * override showError.
 */
package com.melsabex.twgtv4_special;

import android.text.TextUtils;

import basic.BasicActivity;
import basic.dev4.Http;

import com.google.gson.Gson;
import com.melsabex.twgtv4_special.entity.ChannelEntity;
import com.melsabex.twgtv4_special.entity.ScannerLoginEntity2;
import com.teldevia.base.KSettingKt;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import object.Api;
import object.BuyEntity;
import object.ModeSwitch;
import object.UserInfoDevice;

import tools.MLog;
import tools.SP;
import tools.TestValue;

public abstract class GetChannel {
    static final String LOG_TAG = GetChannel.class.getSimpleName();
    BasicActivity activity;
    UserInfoDevice userInfoDevice;
    Api api;
    /**
     * Set by the OTT account check before paid is worked out; either flag being true makes every
     * standard-group channel free.
     */
    boolean accountAuthed;
    boolean paid;
    int channelType;
    /**
     * Reset to null at the start of each successful parse and left null when the server sends no
     * usable hidden VIP group.
     */
    public static Group standardGroup;
    public static List<Group> specialGroups;

    public GetChannel(BasicActivity activity, int channelType) {
        this.activity = activity;
        this.api = new Api(activity);
        this.channelType = channelType;
    }

    protected abstract void onChannelsLoaded();

    /**
     * Does nothing by default; it is reached when the request fails or the response has no data,
     * and in those cases the static groups are left as they were.
     */
    protected void showError(String error) {
    }


    /**
     * The where argument is used only in the log line.
     */
    public void getChannel(BuyEntity be, String where) {
        MLog.e(LOG_TAG, "get channel from " + where);

        OttAccountChecker.getOttAccountAuth(activity, new OttAccountChecker.GetAccountAuthListener() {
            @Override
            public void onGet(boolean auth, String ottAccount, String useVia, String where) {
                accountAuthed = auth;
                getChannel(be);
            }
        }, LOG_TAG, false);
    }

    private void getChannel(BuyEntity be) {
        // Paid needs both a subscriber flag of "Y" and an end date still in the future. An empty,
        // missing or unparseable end date leaves paid false.
        paid = be != null && be.isSubscriber.equals("Y");

        String endDate = be != null ? be.prod_end_date:"";
        MLog.i(LOG_TAG, "debug: endDate: " + endDate);

        if (!TextUtils.isEmpty(endDate)) {
            // The pattern follows the text. For example, a date with slashes and a time uses
            // "yyyy/MM/dd HH:mm:ss", and a date with dashes and no colon uses "yyyy-MM-dd".
            String pattern = endDate.contains("/") ? "yyyy/MM/dd":"yyyy-MM-dd";

            if (endDate.contains(":")) pattern += " HH:mm:ss";

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);

            Date date = null;

            try {
                date = simpleDateFormat.parse(endDate);
            } catch (ParseException e) {
                e.printStackTrace();

                MLog.e(LOG_TAG, "debug: getChannel ERROR: " + e.getMessage());
            }

            if (date != null) {
                MLog.i(LOG_TAG, "debug: now: " + simpleDateFormat.format(new Date()));

                // Both values are in whole seconds, so paid turns false from the second the end
                // time is reached.
                long endTime = date.getTime() / 1000;
                long now = System.currentTimeMillis() / 1000;
                if (now >= endTime) paid = false;
            } else {
                paid = false;
            }
        } else {
            paid = false;
        }


        userInfoDevice = new UserInfoDevice(activity) {

            @Override
            public void getUserInfoDone(String phone, String nick, String email, String def) {
                // When isDef returns a non-empty value, paid ends up taken from ModeSwitch and is
                // true only in PAY mode. Otherwise paid keeps the value from the end-date check.
                boolean isDef = !TextUtils.isEmpty(userInfoDevice.isDef(def));
                boolean changePay = TestValue.changePay || isDef;
                if (isDef && changePay) {
                    paid = TestValue.isPay;
                    if (isDef) {
                        ModeSwitch modeSwitch = new ModeSwitch(activity);

                        ModeSwitch.Mode mode = modeSwitch.getMode();

                        paid = mode == ModeSwitch.Mode.PAY;
                    }
                    MLog.d(LOG_TAG, "change pay......................" + paid);
                }

                getChannel2();
            }

            @Override
            protected void asNotBaidom() {
                getChannel2();
            }
        };
        // An exception from getUserInfo is only printed and is not rethrown.
        try {
            userInfoDevice.getUserInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getChannel2() {
        String url = api.getChannels2(channelType);
        MLog.w(LOG_TAG, "[FCM] channel get channel2: " + url);
        new Http<ChannelEntity>(activity, url, ChannelEntity.class) {

            @Override
            public void onError() {
                showError(GetChannel.this.activity.getString(R.string.no_data_pls_wait));
            }

            @Override
            public void get(ChannelEntity entity) {
                // A null entity, null data or empty data all go to onError, and only the first
                // data entry is used.
                if (entity == null || entity.data == null || entity.data.isEmpty()) {
                    onError();
                    return;
                }
                ChannelEntity.Data cs = entity.data.get(0);
                if (cs == null) {
                    onError();
                    return;
                }

                // Keyed by each auth key; it is compared against group ids turned into strings. A
                // repeated key keeps the last auth.
                Map<String, ScannerLoginEntity2.Auth> allowedGroupMap = new HashMap<>();
                if(SP.sle != null) {
                    MLog.w(LOG_TAG, "[FCM] before get channel auth:\n" + new Gson().toJson(SP.sle));
                    List<ScannerLoginEntity2.Auth> authGroups = SP.sle.auth;
                    if(authGroups != null) {
                        for(ScannerLoginEntity2.Auth auth: authGroups) {
                            allowedGroupMap.put(auth.key, auth);
                        }
                    }
                }

                MLog.i(LOG_TAG, "[FCM] auth:" + new Gson().toJson(allowedGroupMap));
                standardGroup = null;
                // Sorted by seq as a string, so a seq of "10" comes before "9". A repeated seq
                // keeps only the last group.
                TreeMap<String, Group> groupTreeMap = new TreeMap<>();

                // hidden VIP groups; the first one becomes the standard group
                ArrayList<Group> vipGroups = new ArrayList<>();
                // Channels of hidden non-VIP groups, keyed by channel id. A standard-group channel
                // whose id appears here becomes free.
                Map<String, Channel> hiddenMap = new HashMap<>();

                for (Group group : cs.Group) {
                    MLog.w(LOG_TAG, "channel get group 2 [ID]:" + group.id + " [name]:" + group.name
                            + " [isshow]:" + group.isshow + " [islock]:" + group.islock
                            + " [vip]:" + group.isvip + " [KEY]:" + group.key);

                    // Groups without channels are skipped before any other check, even hidden VIP
                    // ones.
                    if (group.channels == null || group.channels.isEmpty()) continue;

                    // Hidden groups never reach specialGroups. VIP ones are candidates for the
                    // standard group, and the rest only feed hiddenMap.
                    if (group.isshow.equals("0")) {
                        if (group.isvip.equals("1")) {
                            vipGroups.add(group);
                        } else {
                            for (Channel c : group.channels) {
                                hiddenMap.put(String.valueOf(c.id), c);
                            }
                        }
                        continue;
                    }

                    // A locked group is kept only when the device type is 2 and the group is
                    // either in the auth map or FORCE_ADULT is on.
                    if ((group.islock == 1 && !allowedGroupMap.containsKey(String.valueOf(group.id)) && !KSettingKt.getFORCE_ADULT())
                            || (group.islock == 1 && SP.getDeviceType(GetChannel.this.activity) != 2)) {
                        continue;
                    }

                    // Every locked group that gets this far, and any authorized group, has all its
                    // channels marked free.
                    boolean markFree = (group.islock == 1) || allowedGroupMap.containsKey(String.valueOf(group.id));

                    group.channels = orderChannels(group, markFree);

                    groupTreeMap.put(group.seq, group);
                    MLog.e(LOG_TAG, "[FCM] put special group:" + group.name + ", id=" + group.id + ", seq=" + group.seq);
                }

                specialGroups = new ArrayList<>(groupTreeMap.values());

                // Only the first hidden VIP group in server order becomes the standard group; the
                // break ends the loop after it.
                for (Group group : vipGroups) {
                    if (standardGroup != null) continue;

                    standardGroup = group;

                    MLog.i(LOG_TAG, "[FCM] standardGroup id=" + standardGroup.id);
                    standardGroup.channels = orderChannels(standardGroup, false);

                    for (Channel c : standardGroup.channels) {
                        // Each check can only set free to true: a hidden-group id, paid,
                        // accountAuthed, SP.hasVIPchannel, or the standard group's id being in the
                        // auth map.
                        if(hiddenMap.containsKey(String.valueOf(c.id)) || paid || accountAuthed) {
                            c.free = true;
                        }
                        if(SP.hasVIPchannel(LOG_TAG)) {
                            c.free = true;
                        }

                        if (allowedGroupMap.containsKey(String.valueOf(standardGroup.id))) {
                            c.free = true;
                        }
                    }
                    break;
                }

                // Called even when no VIP group was found, so standardGroup may be null here.
                onChannelsLoaded();
            }
        }.exec();
    }

    /**
     * Drops channels with area_lock 1 unless SP.getInTW is 1. Orders the rest by num as a number
     * (Group.getChannelMap), and a repeated num keeps only the last channel. markFree and a locked
     * group only ever set flags to true.
     */
    private List<Channel> orderChannels(Group group, boolean markFree) {
        if(group == null || group.channels == null) return new ArrayList<>();

        List<Channel> kept = new ArrayList<>();
        boolean inTw = SP.getInTW(activity) == 1;
        for(Channel c: group.channels) {
            if(c.area_lock == 1 && !inTw) {
                MLog.w(LOG_TAG, "該頻道限制海外播放, 略過 " + c.name);
                continue;
            }
            if(markFree) c.free = true;

            if(group.islock == 1) c.islock = true;
            kept.add(c);
        }
        // The filtered list is stored on the group first because getChannelMap reads
        // group.channels.
        group.channels = kept;
        return new ArrayList<>(group.getChannelMap().values());
    }

}
