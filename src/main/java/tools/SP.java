/*
 * Static helpers over several SharedPreferences files: "system" for region, device type and BD
 * purchase, "fcm" for the push token, "sle" for a password and "ott_login" for OTT account data,
 * with MAC storage delegated to baseSP. Every write uses commit, which writes synchronously on the
 * calling thread. The static sle field holds login data that hasVIPchannel checks.
 */
package tools;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.melsabex.twgtv4_special.GetChannel;
import com.melsabex.twgtv4_special.Group;
import com.melsabex.twgtv4_special.entity.ScannerLoginEntity2;
import com.teldevia.base.KSettingKt;
import com.teldevia.base.baseSP;

import java.util.List;
import java.util.Map;

public class SP {

    /**
     * Null until assigned from outside; while it is null, hasVIPchannel returns false.
     */
    public static ScannerLoginEntity2.Data sle;

    public static void setInTW(Context c, int inTW, String from){
        MLog.w("SP", "設定是否台灣地區 " + inTW + " from "+from);
        c.getSharedPreferences("system", Context.MODE_PRIVATE).edit().putInt("inTW", inTW).commit();
    }

    public static int getInTW(Context c){
        // Returns 0 when the value was never set.
        return c.getSharedPreferences("system", Context.MODE_PRIVATE).getInt("inTW", 0);
    }

    public static void setFCMtoken(Context c, String token){
        c.getSharedPreferences("fcm", Context.MODE_PRIVATE).edit().putString("token", token).commit();
    }

    /**
     * A test flag makes this return the device id in every case; otherwise an empty stored token
     * is replaced by the device id only when ifEmptyUseDeviceId is true.
     */
    public static String getFCMtoken(Context c, boolean ifEmptyUseDeviceId){
        SharedPreferences sp = c.getSharedPreferences("fcm", Context.MODE_PRIVATE);
        if(KSettingKt.getREPLACE_GCM_TO_DEVICE_FOR_TEST()){
            return Tools.getDeviceId(c);
        }else {
            String v = sp.getString("token", "");
            if (TextUtils.isEmpty(v) && ifEmptyUseDeviceId) {
                v = Tools.getDeviceId(c);
            }
            return v;
        }
    }

    public static void setDeviceType(Context c, int deviceType){
        c.getSharedPreferences("system", Context.MODE_PRIVATE).edit().putInt("device_type", deviceType).commit();
    }

    public static int getDeviceType(Context c){
        // Defaults to 0; MacTool treats only 1 and 2 as types with a phone or account to send.
        return c.getSharedPreferences("system", Context.MODE_PRIVATE).getInt("device_type", 0);
    }

    public static boolean getBDbuy(Context c){
        return c.getSharedPreferences("system", Context.MODE_PRIVATE).getBoolean("bd_buy", false);
    }

    public static String getBDphone(Context c){
        return c.getSharedPreferences("system", Context.MODE_PRIVATE).getString("phone", "");
    }

    public static void setBDbuy(Context c, boolean v, String phone){
        // The flag and the phone are written in one commit, so they are stored together.
        SharedPreferences.Editor e = c.getSharedPreferences("system", Context.MODE_PRIVATE).edit();
        e.putBoolean("bd_buy", v);
        e.putString("phone", phone);
        e.commit();
    }

    /**
     * Kept in the "sle" file, separate from the ott_login file that clearOTT edits.
     */
    public static void setPWD(Context c, String pwd){
        c.getSharedPreferences("sle", Context.MODE_PRIVATE).edit().putString("password", pwd).commit();
    }

    public static String getPWD(Context c){
        return c.getSharedPreferences("sle", Context.MODE_PRIVATE).getString("password", "");
    }

    /**
     * MacTool calls both setMac forms with an empty type.
     */
    public static void setMac(Context c, String type, String mac, String endDate, String auth){
        baseSP.setMac(c, type, mac, endDate, auth);
    }
    public static void setMac(Context c, String type, String mac){
        baseSP.setMac(c, type, mac);
    }

    /**
     * MacTool reads the keys "wmac" and "macEnddate" from the returned values.
     */
    public static ContentValues getMac(Context c){
        return baseSP.getMac(c);
    }

    /**
     * Each map entry becomes a string preference in ott_login, so {"account": "x"} makes
     * getOttAccount return "x"; keys absent from the map are kept, and a null or empty map changes
     * nothing.
     */
    public static void setAccountFromFCM(Context c, Map<String, String> data){
        if(data==null || data.isEmpty())
            return;
        SharedPreferences.Editor e = getOTTLoginSP(c).edit();
        for (String key:data.keySet()){
            e.putString(key, data.get(key));
        }
        e.commit();
    }

    public static SharedPreferences getOTTLoginSP(Context c){
        return c.getSharedPreferences("ott_login", Context.MODE_PRIVATE);
    }

    public static String getOttAccount(Context c){
        SharedPreferences sp = getOTTLoginSP(c);
        return sp.getString("account", "");
    }

    public static void clearOTT(Context c, int type){
        SharedPreferences.Editor edt = getOTTLoginSP(c).edit();
        // Type 0 empties the file, 1 removes the account keys and 2 removes the MAC keys; any
        // other type commits no change.
        switch (type){
            case 0: // all
                edt.clear();
                break;
            case 1:
                edt.remove("account");
                edt.remove("auth");
                edt.remove("endDate");
                edt.remove("sentTime");
                edt.remove("password");
                break;
            case 2: // mac
                edt.remove("mac");
                edt.remove("wmac");
                edt.remove("macEnddate");
                edt.remove("macauth");
                break;
        }
        edt.commit();
    }

    public static boolean hasVIPchannel(String from){
        boolean hasVIP = false;
        if(sle==null)
            return false;
        List<ScannerLoginEntity2.Auth> auth = sle.auth;
        if(auth==null)
            return false;
        // Keys "1", "2" and "3" grant VIP, as does a key equal to the standard group id when that
        // group is set; only the group match stops the loop early. With keys "5" and "2" and a
        // group id of 7, the result is true.
        for(ScannerLoginEntity2.Auth a: auth){
            if(a.key.equals("1")) hasVIP = true;
            if(a.key.equals("2")) hasVIP = true;
            if(a.key.equals("3")) hasVIP = true;
            if(GetChannel.standardGroup!=null) {
                if (a.key.equals(String.valueOf(GetChannel.standardGroup.id))) {
                    hasVIP = true;
                    break;
                }
            }
        }
        MLog.e("SP", "[FCM] hasVIPchannel: "+hasVIP+", from "+from);
        return hasVIP;
    }
}
