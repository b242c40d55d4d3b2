/*
 * Shows a single switch that turns the on-screen log on or off. Each toggle sets
 * Settings.SHOW_SCREEN_LOG and sends the listener a map from SettingEnum.SHOW_LOG to a Bundle
 * holding KEY_SHOW_LOG. It then saves the value through SettingManager. Changes apply immediately;
 * the confirm button only closes the dialog.
 */
package object.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

import basic.BasicDialog;

import com.melsabex.twgtv4_special.R;

import java.util.HashMap;

import object.setting.SettingEnum;
import object.setting.SettingManager;
import object.setting.Settings;

public class SettingDialog extends BasicDialog implements View.OnClickListener {

    /**
     * Receives the changed settings, one Bundle per SettingEnum key; here the map always has
     * exactly one entry.
     */
    public interface SettingDialogListener {
        void onSettingDialogSet(HashMap<SettingEnum, Bundle> settings);
    }

    //Setting
    SettingDialogListener settingDialogListener;
    SettingManager settingManager;
    //Widget
    Switch swLog;


    /**
     * listener is called without a null check on every toggle, so it must be non-null.
     */
    public SettingDialog(Context context, SettingDialogListener listener) {
        super(context);
        settingDialogListener = listener;
        settingManager = new SettingManager(context);
    }

    @Override
    protected int getCustomLayoutResId() {
        return R.layout.dialog_setting;
    }

    @Override
    protected void initLayout() {
        swLog = (Switch) findViewById(R.id.sw_log);
        // The stored value is applied before the listener is attached, so opening the dialog
        // triggers no callback.
        swLog.setChecked(settingManager.getShowLog());
        swLog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Order: the static flag first, then the listener, then persistence through
                // SettingManager.
                Settings.SHOW_SCREEN_LOG = isChecked;
                Bundle bundle = new Bundle();
                bundle.putBoolean("KEY_SHOW_LOG", isChecked);
                HashMap<SettingEnum, Bundle> settings = new HashMap<>();
                settings.put(SettingEnum.SHOW_LOG, bundle);
                settingDialogListener.onSettingDialogSet(settings);
                // swLog.isChecked() equals isChecked inside this callback.
                settingManager.setShowLog(swLog.isChecked());
            }
        });
        final Button btn = (Button) findViewById(R.id.btn_confirm);
        btn.setOnClickListener(this);
        btn.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Highlights the confirm button while it has focus and restores the dialog
                // background when focus leaves.
                btn.setBackgroundColor(context.getResources().getColor(hasFocus ?
                        R.color.dialog_button_selected :
                        R.color.dialog_background
                ));
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button is handled; it just dismisses, since each toggle has already
        // been saved.
        switch (v.getId()) {
            case R.id.btn_confirm:
                dismiss();
                break;
        }
    }
}
