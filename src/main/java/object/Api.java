/*
 * Builds GET URLs for the server's actions by appending query parameters to host(). Each URL
 * carries a token and a date from getToken(), which stores both in fields. Java evaluates string
 * concatenation left to right, so the getToken call runs before date is read, and each URL pairs
 * its token with the matching date. Account and password values are percent-encoded with
 * Uri.encode; other values are appended as given.
 */
package object;

import android.content.Context;
import android.net.Uri;

import com.melsabex.twgtv4_special.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import tools.TestValue;
import tools.Tools;

public class Api {

    public static final boolean IS_SIT = false;

    /**
     * Set as a side effect of getToken and read by the URL builders right after it.
     */
    private String date, token;
    /**
     * When true, host() resolves the test host string.
     */
    boolean testHost = false;
    Context context;

    public Api(Context context) {
        this.context = context;
        this.testHost = TestValue.testHost;
    }

    public String changePassword(String account, String oldPwd) {
        return host() + "action=twgSchpwd&" +
                "token=" + getToken("nm") +
                "&date=" + date +
                "&account=" + Uri.encode(account) +
                "&pwd=" + Uri.encode(oldPwd);
    }

    /**
     * isName picks Schannel2, otherwise Prochannel2. Type 2 sends type=ott, and any other type
     * sends an empty type value.
     */
    public String getChannels(boolean isName, int type) {
        String action = isName ? "Schannel2" : "Prochannel2";
        String platform = type == 2 ? "ott" : "";
        return host() + "type=" + platform +
                "&action=" + action +
                "&token=" + getToken("n") +
                "&date=" + date;
    }

    public String getChannels2(int type) {
        String platform = type == 2 ? "ott" : "";
        return host() + "type=" + platform +
                "&action=allchannel" +
                "&token=" + getToken("n") +
                "&date=" + date;
    }

    public String getNotice() {
        return host() + "action=TVpost" +
                "&token=" + getToken(host()) +
                "&date=" + date;
    }

    /**
     * Ends with an empty chid parameter, so a channel id appended to the returned string becomes
     * its value.
     */
    public String getPrograms() {
        return host() + "action=program" +
                "&token=" + getToken(host()) +
                "&date=" + date +
                "&chid=";
    }

    /**
     * isSignIn is sent as isbd 1 or 0, and only account is encoded.
     */
    public String getSN(String boxId, String mac, String account, String registrationId, boolean isSignIn, String platform, String playId, String appVer) {
        return host() + "action=saveid" +
                "&token=" + getToken("n") +
                "&date=" + date +
                "&boxid=" + boxId +
                "&mac=" + mac +
                "&account=" + Uri.encode(account) +
                "&gcm=" + registrationId +
                "&isbd=" + (isSignIn ? 1 : 0) +
                "&device=" + platform +
                "&chid=" + playId +
                "&ver=" + appVer;
    }

    public String getSystem(String accept, String platform) {
        return host() + "action=twgSsystem" +
                "&token=" + getToken("nm") +
                "&date=" + date +
                "&mac=" + accept +
                "&device=" + platform;
    }

    /**
     * Chooses key t_k when action equals the host string and t_k_ otherwise, so arguments such as
     * "n" and "nm" select the same key. The token is Tools.toMD5 of the key plus today's date
     * formatted as yyyyMMdd in the default time zone, so it changes at local midnight.
     */
    public String getToken(String action) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        Calendar calendar = Calendar.getInstance();
        String tokenKey = context.getString(action.equals(host()) ? R.string.t_k : R.string.t_k_);

        date = simpleDateFormat.format(calendar.getTime());
        token = Tools.toMD5(tokenKey + date);
        return token;
    }

    public String getVerify(String account) {
        return host() + "action=TVverify" +
                "&token=" + getToken(host()) +
                "&date=" + date +
                "&account=" + Uri.encode(account);
    }

    public String getVip() {
        return host() + "action=vip" +
                "&token=" + getToken("n") +
                "&date=" + date;
    }

    /**
     * Resolved from resources on every call. getNotice, getPrograms and getVerify also pass it to
     * getToken to pick the other key.
     */
    public String host() {
        return context.getString(testHost ? R.string.host_test : com.melsabex.play_module.R.string.host);
    }

    public String requestLoginByScanner(String registrationId) {
        return host() + "action=qrlogin" +
                "&token=" + getToken("nm") +
                "&date=" + date +
                "&gcm=" + registrationId;
    }

    /**
     * Differs from requestLoginByScanner only in the action name, qrlogin2.
     */
    public String requestLoginByScanner2(String registrationId) {
        return host() + "action=qrlogin2" +
                "&token=" + getToken("nm") +
                "&date=" + date +
                "&gcm=" + registrationId;
    }
}
