/*
 * Builds the settings page inside a given FrameLayout after two chained checks. set first runs a
 * version check, whose result marks whether an update exists, then an account check, and only then
 * inflates the page: a list of SettingBundle rows above a confirm button. Row clicks dispatch on
 * SettingType to a version update, wifi settings, QR login or purchase overlays, account clearing,
 * a screenshot or an adult-password change. An open QR overlay is held in baseLayout. disable
 * first closes that overlay, and a later call tears the page down and calls onDisabled. updateList
 * and updateLogin refresh the login and buy rows after account changes.
 */
package object.setting_view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import basic.BasicActivity;

import com.melsabex.twgtv4_special.OttAccountChecker;
import com.melsabex.twgtv4_special.QR_code_dialog;
import com.melsabex.twgtv4_special.R;
import com.melsabex.twgtv4_special.entity.SystemEntity;
import com.teldevia.base.KSettingKt;

import fcm.FMSR;

import java.util.ArrayList;
import java.util.List;

import object.KConsKt;
import object.VersionChecker;
import object.dialog.AdultPasswordModDialog;

import org.jetbrains.annotations.Nullable;

import tools.MLog;
import tools.SP;
import tools.Tools;

public abstract class SettingView {

    BasicActivity activity;
    ViewGroup parent;

    RelativeLayout main, container;
    ListView listView;

    /**
     * The same list object is handed to SettingAdapter, so click positions index straight into it.
     */
    List<SettingBundle> bundleList;
    SettingAdapter settingAdapter;

    /**
     * The QR overlay currently added to main, or null; dismissSub removes it.
     */
    BaseLayout baseLayout;

    /**
     * Set to the inverse of the version check's success flag. It drives the VERSION row's message
     * and what a click on that row does.
     */
    boolean beUpdate;

    /**
     * Kept so requestClearAccount does not open a second dialog while one is still showing.
     */
    AlertDialog clearDialog;

    //===========================================================================================
    public SettingView(BasicActivity act){
        this.activity =act;
    }

    /**
     * Called at the end of a full teardown in disable, after the parent has been hidden.
     */
    protected abstract void onDisabled();

    /**
     * Null until the check chain reaches the private set and inflates the page.
     */
    public View getView(){
        return main;
    }

    /**
     * Only stores the parent and starts the check chain; the page is built when the chain reaches
     * the private set.
     */
    public void set(FrameLayout fl){
        this.parent = fl;
        checkVersion();
    }

    private void checkVersion(){
        // next: checkAccount
        new VersionChecker(activity, KConsKt.getSystemEntity().data.get(0)) {
            @Override
            protected void done(boolean success) {
                // A failed check is recorded as an update being available.
                beUpdate = !success;
                checkAccount();
            }
        }.checkVersion(false);
    }

    private void checkAccount(){
        // next: set

        OttAccountChecker.getOttAccountAuth(activity, new OttAccountChecker.GetAccountAuthListener() {
            @Override
            public void onGet(boolean authSuccess, String strAccount, String strAuth, @Nullable String endDate) {
                set(authSuccess, strAccount, strAuth, endDate);
            }
        }, "SettingView 2", false);
    }

    /**
     * Its arguments come from the account check: authSuccess decides whether the buy row can
     * appear, and the other three shape the login row.
     */
    private void set(final boolean authSuccess, final String strAccount, final String strAuth, final String endDate){
        main = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.layout_program_main, parent, false);
        container = main.findViewById(com.melsabex.play_module.R.id.container);

        TextView tvTab = main.findViewById(R.id.tvTab);
        tvTab.setText("關於");

        // The MAC appears in the tab's right-hand label only when the feature flag is on and a
        // non-empty MAC is stored.
        if(KSettingKt.getSHOW_MAC_DIALOG()){
            String strMac = SP.getMac(activity).getAsString("wmac");

            if (!TextUtils.isEmpty(strMac)) {
                TextView tvTabR = main.findViewById(R.id.tvTabR);
                tvTabR.setVisibility(View.VISIBLE);
                tvTabR.setText(strMac);
                MLog.w("SettingView", "dex master wifi mac: " + strMac);

            }
        }


        parent.addView(main);
        // An 80-pixel-high button sits along the bottom. The list is placed above it by id, so the
        // button's id must be set before the list's ABOVE rule reads it.
        final RelativeLayout.LayoutParams rs = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 80);
        rs.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        final Button button = new Button(activity);
        button.setLayoutParams(rs);
        button.setTextColor(Color.BLACK);
        button.setText(activity.getString(R.string.confirm));
        button.setId(R.id.id_setting_page_button_ok);
        container.addView(button);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Like any other exit, the first press may only close an open overlay instead of
                // the page.
                disable();
            }
        });

        RelativeLayout.LayoutParams layoutParams=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ABOVE, button.getId());
        listView=new ListView(activity);
        listView.setId(R.id.id_setting_page_list_view);
        listView.setLayoutParams(layoutParams);
        container.addView(listView);
        // Rows go in as login (device type 2 only), then buy, then version; updateLogin relies on
        // the login row being at index 0.
        bundleList=new ArrayList<>();

        SettingBundle login = getLoginBundle(strAccount, strAuth, endDate, "set from OttAccountChecker.onGet");
        if(login !=null) {
            bundleList.add(login);
        }

        boolean buy = false;
        // The buy row needs a device type other than 1, boxisbuy exactly "1" on the first data
        // entry, and a failed auth.
        if(SP.getDeviceType(activity) != 1){
            final List<SystemEntity.Data> datas = KConsKt.getSystemEntity().data;
            final SystemEntity.Data firstData = datas.get(0);
            if(!TextUtils.isEmpty(firstData.boxisbuy) && firstData.boxisbuy.equals("1")){
                buy = true;
            }
        }
        if(!authSuccess && buy) {
            bundleList.add(new SettingBundle("購買", "", SettingType.QR_CODE_BUY));
        }


        // The be_update text is used only when an update was detected; SettingAdapter colours that
        // exact text red.
        String versionMessage=beUpdate?activity.getString(R.string.be_update):"";
        bundleList.add(new SettingBundle("版本: " + Tools.getVersionName(activity), versionMessage, SettingType.VERSION));

        settingAdapter =new SettingAdapter(activity, bundleList);
        listView.setAdapter(settingAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions map straight into bundleList because the adapter shows that same list.
                SettingBundle settingBundle = bundleList.get(i);

                switch (settingBundle.settingType){
                    case VERSION:
                        // Without a pending update the row does nothing. With one, it runs
                        // checkVersion(true) and presses back on the activity when the check
                        // reports done, whatever the result.
                        if(beUpdate){
                            new VersionChecker(activity, KConsKt.getSystemEntity().data.get(0)) {
                                @Override
                                protected void done(boolean success) {
                                    activity.onBackPressed();
                                }
                            }.checkVersion(true);
                        }
                        break;
                    // open wifi setting
                    case NEXT_WIFI:
                        // The page is closed right after the launch attempt, even if
                        // openWifiSetting swallowed a failure.
                        openWifiSetting();
                        disable();
                        break;
                    case QR_CODE_DIALOG:
                        showQRLogin();
                        break;

                    case QR_CODE_BUY:
                        showQRBuy();
                        break;

                    case QR_CODE_MESSAGE:
                        // Re-reads the account instead of trusting the row: an unauthenticated
                        // user gets the QR login, and an authenticated one gets the clear-account
                        // prompt.
                        OttAccountChecker.getOttAccountAuth(activity, new OttAccountChecker.GetAccountAuthListener() {
                            @Override
                            public void onGet(boolean authSuccess, String strAccount, String strAuth, @Nullable String endDate) {
                                if(!authSuccess){
                                    showQRLogin();
                                }else{
                                    requestClearAccount();
                                }
                            }
                        }, "SettingView 0", false);
                        break;

                    case NEXT_SCREEN_SHOT:
                        screenShot();
                        break;
                    case NEXT_MODIFIED_ADULT_PASS:
                        modifyAdultPass();
                        break;
                }
            }
        });
        // Focus wiring keeps D-pad navigation inside the page. Left, right and up on the list stay
        // on the list and down goes to the button. From the button, only up leads away, back to
        // the list.
        listView.requestFocus();
        listView.setNextFocusDownId(button.getId());
        listView.setNextFocusRightId(listView.getId());
        listView.setNextFocusLeftId(listView.getId());
        listView.setNextFocusUpId(listView.getId());
        parent.setVisibility(View.VISIBLE);
        button.setNextFocusLeftId(button.getId());
        button.setNextFocusUpId(listView.getId());
        button.setNextFocusRightId(button.getId());
        button.setNextFocusDownId(button.getId());
        button.setEnabled(true);
        button.setFocusable(true);
        button.setBackgroundResource(R.drawable.button_selected);
    }

    /**
     * Returns null on any device type but 2. A missing account or auth gives a login row.
     * Otherwise the row shows the account and the end date. A ten-character account starting "09"
     * is masked, for example 0912345678 becomes 0912***678. An unmasked account with auth "2"
     * shows a fixed label instead.
     */
    private SettingBundle getLoginBundle(String strAccount, String strAuth, @Nullable String endDate, String from){

        if(SP.getDeviceType(activity) != 2){
            return null;
        }

        if(TextUtils.isEmpty(strAccount) || TextUtils.isEmpty(strAuth)) {
            return new SettingBundle("登入", "", SettingType.QR_CODE_DIALOG);
        }else{

            if(strAccount.length() == 10 && strAccount.startsWith("09")){
                strAccount = strAccount.substring(0, 4) + "***" + strAccount.substring(7);
            }else if(strAuth.equals("2")){
                strAccount = "HAMI PASS";
            }


            return new SettingBundle("登入帳號: "+ strAccount, "有效日期: "+ endDate, SettingType.QR_CODE_MESSAGE);
        }
    }

    /**
     * Does nothing unless the clear-login flag is on, the device is type 2, and no clear dialog is
     * already showing.
     */
    private void requestClearAccount(){
        if(!KSettingKt.getCLEAR_OTT_LOGIN()) return;
        if(SP.getDeviceType(activity) != 2) return;

        if(clearDialog !=null && clearDialog.isShowing()) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("是否清除登入帳號? (測試用)");

        builder.setNegativeButton("保留帳號", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton("清除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // After clearing, a non-cancelable notice appears, and any dismissal of it ends
                // the process through System.exit(0).
                SP.clearOTT(activity, 0);
                dialog.dismiss();

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage("請重新開啟app");

                        builder.setPositiveButton("關閉app", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                System.exit(0);
                            }
                        });
                        builder.setCancelable(false);
                        builder.show();
                    }
                });
            }
        });

        clearDialog = builder.create();
        clearDialog.show();




    }



    private void showQRLogin(){
        // On login, the overlay closes through dismissSub, which also refreshes the list, then
        // broadcasts an intent whose action is FMSR's simple class name with from and act extras.
        baseLayout = new QR_code_dialog(activity, main) {
            @Override
            protected void onGetLogin() {
                dismissSub();

                Intent intent = new Intent(FMSR.class.getSimpleName());
                intent.putExtra("from", "SettingView");
                intent.putExtra("act", 1);
                activity.sendBroadcast(intent);
            }
        };
        main.addView(baseLayout.getView());

    }

    private void showQRBuy(){
        // Any current overlay is removed before the purchase view takes its place.
        dismissSub();
        baseLayout = new QR_Buy_View(activity, main);
        main.addView(baseLayout.getView());
    }

    private void openWifiSetting(){
        Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
        // startActivity throws ActivityNotFoundException on devices without a wifi settings
        // screen; the exception is ignored.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
        }
    }

    private void modifyAdultPass(){
        // The callbacks only show a toast for success or failure.
        new AdultPasswordModDialog(activity){
            @Override
            public void getNewPassword(String password) {
                Toast.makeText(activity, "更改密碼成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void changeError() {
                Toast.makeText(activity, "更改密碼失敗", Toast.LENGTH_SHORT).show();
            }
        }.show();
    }

    private void screenShot(){
        // Closes the page, then sends ACTION_SCREEN_SHOT under the KEY_ACTION key to the activity
        // handler.
        this.disable();
        Bundle b = new Bundle();
        b.putInt(KSettingKt.getKEY_ACTION(), BasicActivity.ACTION_SCREEN_SHOT);
        Message msg = new Message();
        msg.setData(b);
        activity.handler.sendMessage(msg);
    }

    /**
     * Returns false when it only closed an overlay and true after tearing the page down. Failures
     * while removing views are ignored so that the parent is still hidden and onDisabled still
     * runs.
     */
    public boolean disable(){
        if(dismissSub()) {
            return false;
        }
        try {
            parent.removeView(main);
            container.removeView(listView);
        } catch (Exception e) {

        }
        listView=null;
        container=null;
        parent.setVisibility(View.GONE);
        onDisabled();
        return true;
    }

    /**
     * Removes the overlay if one is shown and returns focus to a visible list. It then refreshes
     * the list from a new account check and reports whether an overlay was removed.
     */
    private boolean dismissSub(){
        boolean dismiss = false;

        if(baseLayout !=null && baseLayout.isShown()){
            main.removeView(baseLayout.getView());
            baseLayout = null;
            dismiss = true;
        }
        if(listView !=null && listView.isShown()){
            listView.requestFocus();
        }
        // Runs on every call, overlay or not, so each close re-reads the account state.
        updateList();
        return dismiss;

    }

    public boolean isShown(){
        return main !=null && main.isShown();
    }

    public void updateList(){
        // Skipped until set has created the row list.
        if(bundleList == null) return;

        OttAccountChecker.getOttAccountAuth(activity, new OttAccountChecker.GetAccountAuthListener() {
            @Override
            public void onGet(boolean authSuccess, String strAccount, String strAuth, @Nullable String endDate) {
                MLog.d("SettingView", "[FCM] SettingView updated onGet permission="+authSuccess + ", accountOrMac="+strAccount+", auth="+strAuth+", endDate="+ endDate);

                // Loops over a copy because the loop body removes from and inserts into
                // bundleList.
                ArrayList<SettingBundle> copyList = new ArrayList<>(bundleList);

                for (SettingBundle settingBundle : copyList) {
                    switch (settingBundle.settingType){
                        case QR_CODE_DIALOG:
                        case QR_CODE_MESSAGE:

                            // A login row is replaced by a fresh one at index 0. On devices other
                            // than type 2, getLoginBundle returns null and the old row stays.
                            SettingBundle loginBundle = getLoginBundle(strAccount, strAuth ,endDate, "updateList");
                            if(loginBundle !=null) {
                                bundleList.remove(settingBundle);
                                bundleList.add(0, loginBundle);
                            }


                            break;

                        case QR_CODE_BUY:

                            // The buy row disappears once auth succeeds, and nothing here adds it
                            // back.
                            if(authSuccess) {
                                bundleList.remove(settingBundle);
                            }
                            break;

                    }
                }

                settingAdapter.update(bundleList);

            }
        }, "SettingView 1", false);

    }

    public void updateLogin(String strAccount, String strAuth, String endDate){
        // Replaces the row at index 0, which set() and updateList keep as the login row when one
        // exists; only device type 2 has one.
        if(bundleList == null || bundleList.isEmpty() || SP.getDeviceType(activity) != 2) return;

        bundleList.remove(0);
        // The device-type guard above matches getLoginBundle's own, so a row is normally built to
        // fill the removed slot.
        SettingBundle loginBundle = getLoginBundle(strAccount, strAuth ,endDate, "updateLogin");
        if(loginBundle !=null) {
            bundleList.add(0, loginBundle);
        }

        if(settingAdapter == null) return;
        settingAdapter.update(bundleList);
    }

}
