/*
 * Gates adult content behind a password that the user must retype. The constructor takes the
 * expected value from SP.sle or, failing that, from SP.getPWD(), and Base64-decodes it into
 * originPassword. Pressing OK compares the input with that value. A match shows a toast, dismisses
 * and calls onPass(), which subclasses override. show() can skip the check through the
 * IGNORE_PWD_DIALOG setting, or close at once when no password was loaded.
 */
package object.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import basic.BasicDialog;

import com.melsabex.twgtv4_special.R;
import com.melsabex.twgtv4_special.entity.ScannerLoginEntity2;
import com.teldevia.base.KSettingKt;

import tools.MLog;
import tools.SP;

/**
 * onPass() is empty here; callers override it to run what the password unlocks.
 */
public class OpenSexDialog extends BasicDialog implements View.OnClickListener {

    EditText etPassword;

    String originPassword;

    public OpenSexDialog(Context context) {
        super(context);
        String pwd = "";
        // The scanner login entity takes priority; the stored preference is used only when its
        // password is null or empty.
        ScannerLoginEntity2.Data sle = SP.sle;
        if (sle != null) {
            pwd = sle.password;
        }
        if (TextUtils.isEmpty(pwd)) {
            pwd = SP.getPWD(context);
        }
        if (!TextUtils.isEmpty(pwd)) {
            // The stored value is Base64 with NO_WRAP. originPassword stays null when neither
            // source has a value.
            byte[] pwd_B = Base64.decode(pwd, Base64.NO_WRAP);
            originPassword = new String(pwd_B);
            // Only a fixed message is logged, never the password itself.
            MLog.e(OpenSexDialog.class.getSimpleName(), "password loaded");
        }
    }

    @Override
    protected int getCustomLayoutResId() {
        return R.layout.dialog_open_sex;
    }

    @Override
    protected void initLayout() {
        etPassword = (EditText) findViewById(R.id.et_password);
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // When the typed text exactly equals the expected password, focus moves to the OK
                // button; nothing is submitted until it is pressed.
                if (s == null) return;
                // With no expected password, input never moves focus.
                if (TextUtils.isEmpty(originPassword)) return;
                String input = s.toString();
                if (input.equals(originPassword)) {
                    findViewById(R.id.btn_ok).requestFocus();
                }
            }
        });
        // When the WRITE_PWD_ON_DIALOG setting is on, the field is prefilled with the expected
        // password.
        if (KSettingKt.getWRITE_PWD_ON_DIALOG()) {
            if (!TextUtils.isEmpty(originPassword)) {
                etPassword.setText(originPassword);
            }
        }
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);

        CheckBox cboxShow = (CheckBox) findViewById(R.id.cboxShow);
        cboxShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showPassword(isChecked);
            }
        });
        // setChecked runs the listener only if the state actually changes. If the layout starts
        // the box unchecked, the field ends up showing visible text.
        cboxShow.setChecked(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                String input = etPassword.getText().toString();
                // Empty input is ignored silently, with no toast.
                if (TextUtils.isEmpty(input)) {
                    return;
                }
                // An empty expected password never matches. On a wrong password the field is
                // cleared for another try.
                if (!TextUtils.isEmpty(originPassword) && input.equals(originPassword)) {
                    toPass();
                } else {
                    Toast.makeText(context, R.string.err_pwd, Toast.LENGTH_SHORT).show();
                    etPassword.setText("");
                }
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }

    /**
     * Dismisses before calling onPass(), so the hook runs after the dialog is closed.
     */
    private void toPass() {
        Toast.makeText(context, R.string.adult_passed, Toast.LENGTH_SHORT).show();
        dismiss();
        onPass();
    }

    public void onPass() {

    }

    private void showPassword(boolean show) {
        // Visible mode uses a text keyboard; hidden mode switches the field to a numeric password
        // keyboard.
        int pwdType = show ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                : InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
        etPassword.setInputType(pwdType);
    }

    @Override
    public void show() {
        // super.show() runs first. Then either the bypass setting passes the user straight through
        // toPass(), or a missing password closes the dialog with a toast and onPass() is never
        // called.
        super.show();
        if (KSettingKt.getIGNORE_PWD_DIALOG()) {
            toPass();
            return;
        }
        if (TextUtils.isEmpty(originPassword)) {
            dismiss();
            Toast.makeText(context, R.string.no_pwd, Toast.LENGTH_SHORT).show();
        }
    }
}
