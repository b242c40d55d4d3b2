/*
 * Loads the signed-in user from another app's content provider, checks the login token with a
 * server, and works out whether the user has paid, reporting each result through overridable
 * hooks. getUserInfo decrypts the stored user id, token, device code and phone and passes them to
 * getUserInfoDone; verify and checkBuy send the id and token to their URLs through Http callbacks.
 * checkBuy skips the network for phones in the VIP list by building a paid entity locally, and
 * either path ends in checkBuyDone after a 500 ms delay. The flags isChecking, verifing and
 * isVerify keep overlapping requests out, and some failures end in a dialog that exits the
 * process.
 */
package object;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import basic.BasicActivity;
import basic.dev4.NetworkStateReceiver;
import basic.http3.BasicBDBundle;
import basic.http3.Http;

import com.google.gson.Gson;
import com.melsabex.play_module.MLog;
import com.melsabex.twgtv4_special.R;
import com.teldevia.base.KSettingKt;

import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import tools.TestValue;

public abstract class UserInfoDevice {
    /**
     * Last token-check response, set by verify and shared by all instances.
     */
    public static UserInfoEntity userInfoEntity;
    static final String TAG = "UserInfoDevice";
    protected BasicActivity activity;

    public UserInfoDevice(BasicActivity activity) {
        this.activity = activity;
    }

    /**
     * Decrypts base64 AES/CBC/PKCS5 text with the given key and the IV from resources; a null key,
     * a key that is not exactly 16 characters, or any decryption error returns an empty string,
     * which getUserInfo treats as missing data.
     */
    private String decrypt(String key, String _data) {
        try {
            if ( key == null ) {
                Log.w(TAG, "key is empty.");
                return "";
            }
            if ( key.length() != 16 ) {
                return "";
            }

            byte[] raw = key.getBytes("ASCII");
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec,new IvParameterSpec(activity.getString(R.string.iv).getBytes()));
            byte[] decrypted = null;
            decrypted = cipher.doFinal(Base64.decode(_data, Base64.DEFAULT));
            return new String(decrypted);
        }
        catch(Exception e) {
            return "";
        }
    }

    /**
     * Paid only when the code is "00" and the subscriber flag is "Y"; a null entity counts as
     * unpaid.
     */
    public static boolean isPay(BuyEntity buyEntity) {
        if(buyEntity == null)
            return false;

        return buyEntity.errCde.equals("00") && buyEntity.isSubscriber.equals("Y");
    }

    /**
     * Delivers the result to checkBuyDone 500 ms later on the calling thread's looper, working out
     * pay with isPay when it runs.
     */
    private void toCheckDoneFlow(BuyEntity buyEntity, String user_id, String token, String device_code, String phone) {
        new Handler().postDelayed(new MRun(buyEntity) {
            @Override
            public void run() {
                checkBuyDone(isPay(buyEntity), buyEntity,  user_id,  token,  device_code,  phone);
            }
        }, 500);
    }

    /**
     * Runnable that carries the entity into the delayed callback.
     */
    abstract class MRun implements Runnable {
        BuyEntity buyEntity;

        public MRun(BuyEntity buyEntity) {
            this.buyEntity = buyEntity;
        }
    }

    /**
     * isVerify lets only one token response be handled; verifing blocks repeat verify calls;
     * isChecking blocks overlapping purchase checks; checkCount counts unpaid or error results in
     * a row.
     */
    boolean isVerify;
    boolean verifing;
    boolean isChecking;
    int checkCount = 0;

    public void checkBuy(final String user_id, final String token, final String device_code, final String phone, final String from, final boolean sendLog) {
        if (isChecking)
            return;

        // A non-empty end date means the phone is in the VIP list, so a paid entity ending that
        // day is built locally and no request is sent.
        String endDate = isDef(phone);
        if(!TextUtils.isEmpty(endDate)) {
            BuyEntity buyEntity = getDef(user_id, endDate);

            // TestValue.isPay is set from the saved mode only on this local path.
            TestValue.isPay =
                    new ModeSwitch(activity).getMode() == ModeSwitch.Mode.PAY;

            toCheckDoneFlow(buyEntity, user_id, token, device_code, phone);
        } else {
            // Set before the request and cleared at the start of get; onError clears it only when
            // sendLog is true.
            isChecking = true;
            MLog.w(TAG, "check buy.................................");
            String url = activity.getString(R.string.url_check_mon);
            BasicBDBundle bundle = new BasicBDBundle();
            bundle.user_id = user_id;
            bundle.token = token;
            bundle.prod_type = activity.getString(R.string.prod_type_1);
            new Http<BuyEntity>(activity, url, bundle, BuyEntity.class) {
                @Override
                public void get(BuyEntity buyEntity) {
                    isChecking = false;
                    if (buyEntity == null) {
                        onError();
                        return;
                    }

                    MLog.i(TAG, "debug: (取得購買狀態)" + new Gson().toJson(buyEntity));

                    // With sendLog false, a "00" response returns here without calling any hook.
                    if (buyEntity.errCde.equals("00")) {
                        if(sendLog) {
                            // Retries happen only for results after onActivityResult: an unpaid
                            // result is requested again after 300 ms at most twice; on the third,
                            // checkCount resets, showNoBuyMessage runs and the unpaid result is
                            // still delivered.
                            if (buyEntity.isSubscriber.equals("Y") || !from.equals("onActivityResult")) {
                                checkCount = 0;
                            } else {
                                ++checkCount;
                                if(checkCount < 3) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            checkBuy(user_id, token, device_code, phone, from, sendLog);
                                        }
                                    }, 300);
                                    return;
                                } else {
                                    checkCount = 0;
                                    showNoBuyMessage();
                                }
                            }

                            toCheckDoneFlow(buyEntity, user_id, token, device_code, phone);
                            return;
                        }
                    }
                    else {
                        // Any other code shows its message, or a built one naming errCde, in a
                        // dialog whose button exits the process; with sendLog set, the dialog is
                        // skipped when the activity is no longer running.
                        ++checkCount;
                        String msg = buyEntity.errMsg;
                        if(TextUtils.isEmpty(msg)) {
                            msg = "未知錯誤:errCde=" + buyEntity.errCde;
                        }

                        if (sendLog && !activity.isRunning)
                            return;

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage(msg);
                        builder.setPositiveButton(R.string.know, new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                System.exit(0);
                            }
                        }).show();
                    }
                }

                @Override
                public void onError() {
                    // When Http reports a failure directly and sendLog is false, isChecking stays
                    // true and later checkBuy calls return at once.
                    if(sendLog) {
                        isChecking = false;
                    }
                    checkBuyError();
                }
            }.exec();
        }
    }

    // builds a subscribed entity that ends on the given date
    public BuyEntity getDef(String user_id, String end_date) {
        BuyEntity buyEntity = new BuyEntity();
        buyEntity.prod_type = "TWG";
        buyEntity.isSubscriber = "Y";
        buyEntity.errCde = "00";
        buyEntity.user_id = user_id;
        // A date string D becomes "D 23:59:59", the last second of that day.
        buyEntity.prod_end_date = end_date + " 23:59:59";
        return buyEntity;
    }

    /**
     * Called when the purchase request fails; empty here so subclasses can override it.
     */
    protected void checkBuyError() { }

    protected abstract void asNotBaidom();

    /**
     * Called after the third unpaid result following onActivityResult.
     */
    protected void showNoBuyMessage() {

    }

    /**
     * Sends the id and token to the token-check URL; nothing in this class sets verifing back to
     * false, so each instance sends this request once.
     */
    public void verify(final String user_id, final String token, final String device_code, final String phone) {
        if(verifing)
            return;

        verifing = true;
        BasicBDBundle bundle = new BasicBDBundle();
        bundle.user_id = user_id;
        bundle.token = token;
        bundle.prod_type = activity.getString(R.string.prod_type_0);

        final String checkTokenUrl = activity.getString(R.string.url_check_token);
        new Http<UserInfoEntity>(activity, checkTokenUrl, bundle, UserInfoEntity.class) {
            @Override
            public void get(UserInfoEntity userInfoEntity) {
                // Only the first response is handled; a null one goes to onError and then
                // verifyError, with isVerify still set.
                if(isVerify) {
                    return;
                }
                isVerify = true;

                if (userInfoEntity == null) {
                    onError();
                    return;
                }

                // Stored statically before verifyDone, so the hook and other code can read it.
                UserInfoDevice.userInfoEntity = userInfoEntity;
                MLog.i(TAG, new Gson().toJson(userInfoEntity));
                verifyDone(user_id, token, device_code, phone);
            }

            @Override
            public void onError() {
                verifyError();
            }
        }.exec();
    }

    public void verifyDone(String user_id, String token, String device_code, String phone) {
    }

    public void verifyError() {}

    /**
     * Receives the paid flag and the entity from either path of checkBuy.
     */
    public void checkBuyDone(boolean pay, BuyEntity buyEntity, String user_id, String token, String device_code, String phone) { }

    /**
     * Reads the first row of login_info from the provider; a query exception, a null cursor or no
     * rows calls notBDandExit instead of getUserInfoDone.
     */
    public void getUserInfo() throws Exception {
        final String TABLE_NAME = "login_info";
        final String COL_USER_ID = "user_id";
        final String COL_TOKEN = "token";
        final String COL_DEVICE_CODE = "device_code";
        final String COL_PHONE_NUMBER = "phone";
        final String[] PROJECTION = new String[] {COL_USER_ID, COL_TOKEN, COL_DEVICE_CODE, COL_PHONE_NUMBER};
        final  Uri CONTENT_URI = Uri.parse("content://" + "com.instudio.user_info" + "/" + TABLE_NAME);

        ContentResolver resolver = activity.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(CONTENT_URI, PROJECTION, null, null, null);
        }
        catch (Exception e) {
            notBDandExit();
            return;
        }
        if (cursor == null || cursor.getCount() ==0) {
            if (cursor != null) cursor.close();
            notBDandExit();
            return;
        }

        cursor.moveToFirst();
        // The same resource key decrypts every column; any column that fails to decrypt comes back
        // empty.
        String key = activity.getString(R.string.k);
        String user_id = decrypt(key, cursor.getString(cursor.getColumnIndex(COL_USER_ID)));
        String token = decrypt(key, cursor.getString(cursor.getColumnIndex(COL_TOKEN)));
        String device_code = decrypt(key, cursor.getString(cursor.getColumnIndex(COL_DEVICE_CODE)));
        String phone_number = decrypt(key, cursor.getString(cursor.getColumnIndex(COL_PHONE_NUMBER)));

        // User id, token and phone are required; an empty device code is let through.
        if(TextUtils.isEmpty(user_id) || TextUtils.isEmpty(token) || TextUtils.isEmpty(phone_number)) {
            cursor.close();
            notBDandExit();
            return;
        }

        cursor.close();
        // Only the token is masked; the other values are logged as plain text.
        if(MLog.SHOW_LOG) {
            String log = "";
            log += "user_id" + ":" + user_id;
            log += ", ";
            log += "token" + ":" + "***";
            log += ", ";
            log += "device_code" + ":" + device_code;
            log += ", ";
            log += "phone" + ":" + phone_number;
            MLog.i(TAG, "get user info= " + log);
        }

        getUserInfoDone(user_id, token, device_code, phone_number);
    }

    /**
     * Receives the decrypted login values; device_code may be empty.
     */
    public  void getUserInfoDone(String user_id, String token, String device_code, String phone_number) { }

    /**
     * Returns the end date stored for phone in the VIP map, or an empty string when the phone is
     * not listed; checkBuy treats a non-empty result as paid.
     */
    public String isDef(String phone) {
        MLog.d(TAG, "debug: phone: " + phone);
        HashMap<String, String> phoneList = VipApi.getList(activity);

        if(phoneList.keySet().contains(phone)) {
            return phoneList.get(phone);
        }
        else
            return "";
    }

    /**
     * Shows msg in a dialog that cannot be cancelled and whose button exits the process.
     */
    class ERun implements Runnable {
        String msg;

        public ERun(String msg) {
            this.msg = msg;
        }

        @Override
        public void run() {
            AlertDialog.Builder b = new AlertDialog.Builder(activity);
            b.setCancelable(false);
            b.setMessage(msg);
            b.setPositiveButton(activity.getString(R.string.know),

                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            System.exit(0);
                        }
                    }
            );

            // The dialog is built but not shown when the activity is no longer running.
            if (!activity.isRunning)
                return;

            b.show();
        }
    }

    /**
     * With the release flag set, the asNotBaidom hook handles it; otherwise an exit dialog is
     * posted to the activity handler, using err_no_bd when the device has internet and
     * err_no_net_exit when it does not.
     */
    public void notBDandExit() {
        if(KSettingKt.getRELEASE_NON_BAIDOM_USER()) {
            asNotBaidom();
        } else {
            boolean connect = NetworkStateReceiver.isConnectedInternet(activity);
            int textId = connect ? R.string.err_no_bd : R.string.err_no_net_exit;
            activity.handler.post(new ERun(activity.getString(textId)));
        }
    }
}
