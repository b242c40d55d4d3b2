/*
 * Finds the device's MAC address, rejects values with long runs of zeros, stores it through SP and
 * registers it with the server, then reports the returned auth string, or an empty string, to a
 * GetMacListener. getMac either scans at once or starts from the stored MAC; getMac_1 scans and
 * stores, and send builds the request with Api.getSN and runs it through Http. The listener and
 * forceUpdate fields are set by getMac and read later by send and its callbacks, so a new getMac
 * call before a response arrives changes which listener receives it.
 */
package tools;

import android.content.ContentValues;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import basic.dev4.Http;

import com.google.gson.Gson;
import com.melsabex.play_module.PlayService;
import com.melsabex.twgtv4_special.R;
import com.melsabex.twgtv4_special.entity.MacEntity;
import com.teldevia.base.KSettingKt;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

import object.Api;

public class MacTool {

    final String tag = MacTool.class.getSimpleName();
    GetMacListener listener;
    boolean forceUpdate;

    public interface GetMacListener {
        void done(String macAuth);
    }

    /**
     * With updateOTT true the stored MAC is ignored and a fresh scan is sent; otherwise a stored
     * MAC with an end date is reused, and a scan runs when either of them is missing.
     */
    public void getMac(GetMacListener listener, boolean updateOTT, boolean forceUpdate) {
        this.listener = listener;
        this.forceUpdate = forceUpdate;
        if(updateOTT) {
            getMac_1(true, "getMac 0");
        }else {
            // 這邊是取得已存的mac，有mac就更新enddate，沒有就重新取得
            ContentValues values = SP.getMac(context);
            String wMac = values.getAsString("wmac");
            String from = "";
            boolean findError = false;
            if (TextUtils.isEmpty(wMac)) {
                from = "getMac 1";
                findError = true;
            } else {
                String macEnddate = values.getAsString("macEnddate");
                if (!TextUtils.isEmpty(macEnddate)) {
                    // The end date is read with the pattern yyyy-MM-dd; a true result resends the
                    // stored MAC, while a false one ends with an empty auth and no request.
                    if (Tools.overTime(macEnddate, "yyyy-MM-dd", false)) {
                        send(wMac); // SP 已存
                    } else {
                        listener.done("");
                    }
                } else {
                    from = "getMac 2";
                    findError = true;
                }
            }
            if(findError){
                getMac_1(true, from); // 回傳掃到的
            }
        }
    }
    public String getMac_1(boolean send, String from) {
        String mac = "";
        // NetworkInterface is tried first on API 23 and above; WifiManager is the fallback when
        // that gives nothing or on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mac = getMacAddress();
        }
        if (TextUtils.isEmpty(mac)) {
            WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            mac = wm.getConnectionInfo().getMacAddress();
        }
        MLog.d(tag, "get mac=" + mac);
        // With no MAC found this returns before storing or sending, so the listener gets no
        // callback from this path.
        if (TextUtils.isEmpty(mac)) {
            return "";
        } else {
            if (mac.contains(":")) {
                // Colons are stripped, so "0A:1B:2C:3D:4E:5F" becomes "0A1B2C3D4E5F".
                mac = mac.replace(":", "");
            }
        }
        if(KSettingKt.getTEST_SAME_MAC()) {
            mac = context.getString(R.string.mi_box_mac); // 小米盒2
        }

        MLog.w(tag, "check mac before: " + mac + ", from=" + from);
        String checkMac = checkMac(mac);
        MLog.w(tag, "check mac= " + checkMac + ", from=" + from);
        // The checked value is stored even when checkMac rejected it and returned an empty string.
        SP.setMac(context, "", checkMac);
        if (send) {
            send(checkMac);
        }
        return checkMac;
    }

    //for 6.0获取mac地址
    private String getMacAddress() {
        String Mac = "";
        try {
            // Every interface is visited and Mac is overwritten each time, so the result is the
            // last interface in enumeration order that has a non-empty hardware address.
            Enumeration<NetworkInterface> all = NetworkInterface.getNetworkInterfaces();
            while (all.hasMoreElements()) {
                NetworkInterface nif = all.nextElement();
                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null || macBytes.length == 0)
                    continue;

                StringBuilder res1 = new StringBuilder();
                // Each byte becomes two upper-case hex digits plus a colon, and the trailing colon
                // is then removed, so bytes 0x0A and 0x1B give "0A:1B".
                for (byte b : macBytes)
                    res1.append(String.format("%02X:", b));

                if (res1.length() > 0)
                    res1.deleteCharAt(res1.length() - 1);
                Mac = res1.toString();
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return Mac;
    }

    // five or more consecutive '0' characters mark the mac as invalid
    private String checkMac(String mac) {
        if (TextUtils.isEmpty(mac))
            return "";
        boolean finding = false;
        char[] chars = mac.toCharArray();
        int count = 0;
        // The zero count resets on any other character: "00A000" peaks at 3 and is kept, while
        // "B00000C" reaches 5 and is rejected.
        for (char c : chars) {
            if (c == '0') {
                count++;
                if (count >= 5) {
                    finding = true;
                    break;
                }
            } else {
                count = 0;
            }
        }

        if (finding == true) {
            return "";
        }
        return mac;
    }

    private void send(String mac) {
        // An empty MAC ends with done("") and no request.
        if (TextUtils.isEmpty(mac)) {
            if (listener != null) {
                listener.done("");
            }
            return;
        }
        Api api = new Api(context);
        String bdphone="";
        int device_type = SP.getDeviceType(context);
        // The phone sent with the request depends on the stored device type: type 1 sends the BD
        // phone only when bd_buy is set, type 2 sends the OTT account, and any other type sends an
        // empty string.
        if(device_type == 1){
            if(SP.getBDbuy(context)){
                bdphone = SP.getBDphone(context);
            }
        }else if(device_type == 2){
            bdphone = SP.getOttAccount(context);
        }
        // Passing false means an empty stored token is sent as is rather than replaced by the
        // device id.
        String fcMtoken = SP.getFCMtoken(context, false);

        String deviceId = Tools.getDeviceId(context);
        com.melsabex.play_module.MLog.w(tag, "device id: "+deviceId);
        String channelId="";
        // The current channel id is added only while PlayService reports playback; any exception
        // while reading it leaves the id empty.
        if (PlayService.isPlaying(tag) > 0) {
            try {
                channelId = String.valueOf(PlayService.channelData.id);
            } catch (Exception e) {
            }
        }
        String url = api.getSN(mac, "", bdphone, fcMtoken,forceUpdate, deviceId, channelId, String.valueOf(Tools.getVersionCode(context)));
        com.melsabex.play_module.MLog.i(tag, "dex master mac request: "+url);
        new Http<MacEntity>(context, url, MacEntity.class) {

            @Override
            public void get(MacEntity data) {
                // Only the first entry of the response is used; its end date and auth are stored
                // with the MAC and the auth is reported. An empty or missing data list is handled
                // like a failed request.
                if (data != null && data.data != null && data.data.size() > 0) {
                    com.melsabex.play_module.MLog.i(tag, "dex master mac response " + new Gson().toJson(data));
                    MacEntity.Data entity = data.data.get(0);
                    SP.setMac(context, "", mac, entity.enddate, entity.auth);
                    if(listener!=null){
                        listener.done(entity.auth);
                    }
                } else {
                    onError();
                }
            }

            @Override
            public void onError() {
                com.melsabex.play_module.MLog.e(tag, "mac response ERROR.");
                if(listener!=null){
                    listener.done("");
                }
            }
        }.exec();
    }

    /**
     * Set once by the constructor and used for every preference, system-service, resource and
     * request call.
     */
    Context context;

    public MacTool(Context context) {
        this.context = context;
    }

}
