/*
 * Base activity whose helper methods pack a request into a Bundle under an action key and post it
 * to a Handler created in onCreate, so toasts, dialogs, progress and login storage run on the main
 * thread in posting order. Login data goes into a SharedPreferences file held in static fields
 * shared by every subclass, and checkLogin reads its flag back. onCreate also sets a fullscreen,
 * untitled, always-on window and sets logging on or off. onResume and onPause keep a static flag
 * that tells BasicDialog whether an activity is in the foreground.
 */
package basic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.crashlytics.android.Crashlytics;
import com.melsabex.play_module.MLog;
import com.melsabex.twgtv4_special.R;
import com.melsabex.twgtv4_special.entity.LoginEntity;
import com.teldevia.base.KSettingKt;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;

import tools.Tools;

public class BasicActivity extends Activity {

    //登入資訊
    protected static SharedPreferences preferences;
    /**
     * Shared by all subclass instances; created once by the first onCreate that finds preferences
     * null, and written only from handler cases 60 and 61.
     */
    protected static SharedPreferences.Editor prefsEditor;

    //handler
    public Handler handler;

    /**
     * 對話視窗 (訊息)
     */
    public static final int ACTION_MESSAGE_DIALOG = 34;
    /**
     * 螢幕擷取
     */
    public static final int ACTION_SCREEN_SHOT = 30;
    /**
     * 對話視窗(進度)
     */
    public ProgressDialog progressDialog;
    public static final int ACTION_SHOW_PROGRESS = 12;
    public static final int ACTION_DISMISS_PROGRESS = 13;
    //訊息,吐司
    public static final int ACTION_TOAST = 33;
    /**
     * True between onResume and onPause; being static, one flag stands for all activities, and
     * BasicDialog.show refuses to show while it is false.
     */
    public static boolean isRunning = false;

    private void initHandler() {
        // The no-argument Handler binds to the looper of the calling thread; initHandler runs from
        // onCreate, so every case below executes on the main thread, one message at a time.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                // Dispatches on the int under the action key; a missing action reads as 0, matches
                // no case and does nothing.
                switch (bundle.getInt(KSettingKt.getKEY_ACTION())) {
                    case ACTION_TOAST:
                        String message = bundle.getString(KSettingKt.getKEY_VALUE());
                        Toast.makeText(BasicActivity.this, message, Toast.LENGTH_SHORT).show();
                        break;

                    case ACTION_SCREEN_SHOT://截圖
                        File file = null;
                        Tools tools = new Tools();
                        Bitmap bitmap = tools.getScreenShot(BasicActivity.this);

                        try {
                            // file stays null when saving throws IOException, and the null check
                            // below turns that into the failure toast.
                            file = tools.saveBitmap(bitmap, "screen_shot_" + System.currentTimeMillis() + ".jpg");
                        } catch (IOException e) {
                        }

                        if (file == null) {
                            Toast.makeText(BasicActivity.this, "擷圖失敗", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(BasicActivity.this, "圖片儲存在 " + file.getPath(), Toast.LENGTH_LONG).show();
                        }
                        break;

                    case ACTION_SHOW_PROGRESS:
                        try {
                            // A dialog is built only when none is showing, so repeated show
                            // requests leave a single dialog on screen; exceptions while showing
                            // are swallowed.
                            if (progressDialog == null || !progressDialog.isShowing()) {
                                progressDialog = new ProgressDialog(BasicActivity.this);
                                progressDialog.setCancelable(false);
                                progressDialog.setMessage(getApplicationContext().getString(R.string.pls_wait_));
                                progressDialog.show();
                            }
                        } catch (Exception e) {
                        }
                        break;

                    case ACTION_DISMISS_PROGRESS:
                        // Only a showing dialog is dismissed and cleared; a dismiss request with
                        // nothing showing does nothing.
                        if (progressDialog != null) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                        }
                        break;

                    case ACTION_MESSAGE_DIALOG:
                        AlertDialog.Builder builder = new AlertDialog.Builder(BasicActivity.this);
                        // Not cancelable, so the message stays until the button is pressed.
                        builder.setCancelable(false);
                        builder.setMessage(bundle
                                .getString(KSettingKt.getKEY_VALUE()));
                        builder.setNegativeButton(R.string.know,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.show();
                        break;

                    case 60: {// 儲存登入資訊
                        // Expects the LoginEntity.Data that storeLogin put under the serializable
                        // key; its fields are copied one by one into the shared editor.
                        LoginEntity.Data data = (LoginEntity.Data) bundle
                                .getSerializable(KSettingKt.getKEY_SERIALIZABLE());
                        prefsEditor
                                .putString(KSettingKt.getKEY_ACCOUNT(), data.account);
                        prefsEditor.putString(KSettingKt.getKEY_PROJECT(),
                                data.project);
                        prefsEditor
                                .putString(KSettingKt.getKEY_START_DATE(), data.start);
                        prefsEditor.putString(KSettingKt.getKEY_END_DATE(),
                                data.end);
                        // Only a digest is kept, so the file never holds the password itself.
                        prefsEditor.putString(KSettingKt.getKEY_PASSWORD(),
                                digest(bundle.getString(KSettingKt.getKEY_PASSWORD())));
                        prefsEditor.putString(KSettingKt.getKEY_KEY(),
                                data.key);
                        // commit writes synchronously, and this flag is what checkLogin reads.
                        prefsEditor.putBoolean(KSettingKt.getKEY_LOGIN_FLAG(), true);
                        prefsEditor.commit();
                    }

                    break;

                    case 61: {// 清除登入資訊
                        // Removes password, key and project and sets the flag false; account and
                        // the start and end dates stay in the file.
                        prefsEditor
                                .remove(KSettingKt.getKEY_PASSWORD());
                        prefsEditor.remove(KSettingKt.getKEY_KEY());
                        prefsEditor.remove(KSettingKt.getKEY_PROJECT());
                        prefsEditor.putBoolean(KSettingKt.getKEY_LOGIN_FLAG(),
                                false);
                        prefsEditor.commit();
                    }

                    break;
                }
            }
        };
    }

    /**
     * 檢查是否已登入
     */
    public boolean checkLogin() {
        // Opens the file by name rather than through the static field, so it works before
        // onCreate; it sees only commits the handler has already made, so a storeLogin or
        // clearLogin just posted is not yet visible.
        return getSharedPreferences(KSettingKt.getSTORE_FILE(), MODE_PRIVATE)
                .getBoolean(KSettingKt.getKEY_LOGIN_FLAG(), false);
    }

    /**
     * 將帳號相關暫存清空
     */
    public void clearLogin() {
        Bundle bundle = new Bundle();
        // Posted like the other helpers, so clearing happens later on the main thread; handler
        // must exist, so call this only after onCreate.
        bundle.putInt(KSettingKt.getKEY_ACTION(), 61);
        Message msg = new Message();
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Starts Crashlytics crash reporting through Fabric with this activity as context.
        Fabric.with(this, new Crashlytics());

        // Window features must be requested before any content is set, which is why this comes
        // before subclasses call setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //利用 static 特性, 關閉 app 前都只有第一個 activity 會是null
        if (preferences == null) {
            // Only the first activity to reach onCreate creates the file handle and its single
            // editor, which later activities reuse.
            preferences = getSharedPreferences(KSettingKt.getSTORE_FILE(), MODE_PRIVATE);
            prefsEditor = preferences.edit();
        }

        // 螢幕長亮
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Two separate MLog classes, in different packages, take the same logging switch.
        MLog.SHOW_LOG = KSettingKt.getFORCE_LOG();
        tools.MLog.SHOW_LOG = KSettingKt.getFORCE_LOG();
        // Must run before any helper below posts a message, since they all dereference handler.
        initHandler();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isRunning = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on resume and cleared on pause, so dialogs appear only while an activity is in the
        // foreground.
        isRunning = true;
    }

    /**
     * 訊息框
     */
    public void showMessage(String message) {
        Bundle bundle = new Bundle();
        // The handler reads the text back from the value key for ACTION_MESSAGE_DIALOG.
        bundle.putInt(KSettingKt.getKEY_ACTION(), ACTION_MESSAGE_DIALOG);
        bundle.putString(KSettingKt.getKEY_VALUE(), message);
        Message msg = new Message();
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * 進度條
     */
    public void showProgressDialog(boolean flag, String from) {
        // from appears only in this log line and does not affect the dialog.
        tools.MLog.w("BasicActivity", "showProgressDialog " + flag + " from: " + from);

        Bundle bundle = new Bundle();
        // true posts a show request and false a dismiss; repeating either leaves the dialog state
        // unchanged.
        bundle.putInt(KSettingKt.getKEY_ACTION(), flag ? ACTION_SHOW_PROGRESS
                : ACTION_DISMISS_PROGRESS);
        Message msg = new Message();
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Toast
     */
    public void showToast(String message) {
        Bundle bundle = new Bundle();
        bundle.putInt(KSettingKt.getKEY_ACTION(), ACTION_TOAST);
        bundle.putString(KSettingKt.getKEY_VALUE(), message);
        Message msg = new Message();
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /** The SHA-256 of text in hex, or "" when there is none. */
    private static String digest(String text) {
        try {
            // BigInteger with signum 1 treats the 32 digest bytes as unsigned, and %064x left-pads
            // with zeros, so a digest starting with byte 0x00 still gives 64 hex digits rather
            // than 62. A null text throws inside the try and yields the empty string.
            return String.format("%064x", new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 暫存帳號檔
     */
    public void storeLogin(LoginEntity.Data data, String psw) {
        Bundle bundle = new Bundle();
        bundle.putInt(KSettingKt.getKEY_ACTION(), 60);
        // data must be Serializable to fit in the Bundle; the raw password travels only in the
        // message, and case 60 hashes it before storing.
        bundle.putSerializable(KSettingKt.getKEY_SERIALIZABLE(), data);
        bundle.putString(KSettingKt.getKEY_PASSWORD(), psw);
        Message msg = new Message();
        msg.setData(bundle);
        handler.sendMessage(msg);
    }
}
