/*
 * Handles login state for a BasicActivity. toLogin checks that the account and password are not
 * empty and shows a Toast if either is; otherwise it shows a progress dialog and keeps the
 * password. getLoginData rebuilds the saved login from SharedPreferences, and toLogout clears it
 * through the activity and tells the listener. storeData passes the password kept by toLogin to
 * activity.storeLogin, so toLogin must run first.
 */
package connect;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import basic.BasicActivity;

import com.melsabex.twgtv4_special.entity.LoginEntity;
import com.teldevia.base.KSettingKt;

public class Login {
    BasicActivity activity;
    LoginDataListener listener;
    private String password;

    public Login(BasicActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns an empty string when both inputs are filled, else the message to show; the account
     * is checked first, so with both empty only the account prompt appears.
     */
    private String check(String account, String pwd) {
        String message = "";
        if (TextUtils.isEmpty(account)) {
            return "請輸入帳號";
        }
        if (TextUtils.isEmpty(pwd)) {
            return "請輸入密碼";
        }

        return message;
    }

    /**
     * Only the first entry of loginEntity.data is stored, together with a digest of the password
     * kept by toLogin.
     */
    private void storeData(LoginEntity loginEntity) {
        LoginEntity.Data data = loginEntity.data.get(0);
        activity.storeLogin(data, password);
    }

    //確認登入狀況。資料有缺都會視為尚未登入。
    public LoginEntity.Data getLoginData() {
        // The activity's own check gates everything; then each of six stored strings must be
        // non-empty, else the result is null.
        if (!activity.checkLogin()) {
            return null;
        }

        LoginEntity.Data loginData = new LoginEntity().getNewLoginData();
        // Missing keys read as empty strings, which the checks below treat as not logged in.
        SharedPreferences shared = activity.getSharedPreferences(KSettingKt.getSTORE_FILE(), Context.MODE_PRIVATE);

        loginData.account = shared.getString(KSettingKt.getKEY_ACCOUNT(), "");
        if (TextUtils.isEmpty(loginData.account)) {
            return null;
        }

        loginData.password = shared.getString(KSettingKt.getKEY_PASSWORD(), "");
        if (TextUtils.isEmpty(loginData.password)) {
            return null;
        }

        loginData.project = shared.getString(KSettingKt.getKEY_PROJECT(), "");
        if (TextUtils.isEmpty(loginData.project)) {
            return null;
        }

        loginData.key = shared.getString(KSettingKt.getKEY_KEY(), "");
        if (TextUtils.isEmpty(loginData.key)) {
            return null;
        }

        loginData.start = shared.getString(KSettingKt.getKEY_START_DATE(), "");
        if (TextUtils.isEmpty(loginData.start)) {
            return null;
        }

        loginData.end = shared.getString(KSettingKt.getKEY_END_DATE(), "");
        if (TextUtils.isEmpty(loginData.end)) {
            return null;
        }

        return loginData;
    }

    public void setLoginDataListener(LoginDataListener listener) {
        this.listener = listener;
    }

    public void toLogin(String account, String pwd) {
        String message = check(account, pwd);
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            return;
        }
        activity.showProgressDialog(true, "Login");
        // Keeps the password for storeData.
        password = pwd;
    }

    public void toLogout() {
        activity.clearLogin();
        // The listener is optional; without one, logout only clears the stored login.
        if (null != listener) {
            listener.onLogout();
        }
    }
}
