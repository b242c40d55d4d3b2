/*
 * Runs the form for changing the adult-content password. The constructor captures the current
 * password from the login device entity, falling back to a default. modified() then checks the
 * three fields, matches the first one against that captured value, and sends the account and new
 * password to the server through Api and Http. On a status of 1 it writes the new password back
 * into the login entity, passes it to getNewPassword() and dismisses. Every server or network
 * failure goes to changeError(). The show-password checkbox switches all three fields between
 * masked and visible text.
 */
package object.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import basic.BasicDialog;
import basic.dev4.Http;

import com.melsabex.twgtv4_special.R;
import com.melsabex.twgtv4_special.entity.ChangePasswordEntity;

import object.Api;
import object.KConsKt;
import object.setting.Settings;

/**
 * Subclasses implement getNewPassword() and changeError() to react to the server's answer.
 */
abstract public class AdultPasswordModDialog extends BasicDialog {
    EditText etOrigin;
    EditText etNewPass;
    EditText etNewPass2;
    Button btnCancel;
    Button btnOk;

    //顯示密碼
    CheckBox cboxShow;
    //原來的密碼
    String pwdOrigin;

    @Override
    protected int getCustomLayoutResId() {
        return R.layout.dialog_adult_password;
    }

    public AdultPasswordModDialog(Context context) {
        super(context);
        //初始密碼
        try {
            // Any exception here, such as a missing login entity or an empty data list, is
            // swallowed and leaves pwdOrigin null.
            pwdOrigin= KConsKt.getLoginDeviceEntity().data.get(0).chpwd;
        }catch (Exception e){
        }
        // A null or empty stored password is replaced by Settings.ADULT_DEFAULT_PASSWORD before
        // any comparison happens.
        if(TextUtils.isEmpty(pwdOrigin)){
            pwdOrigin=Settings.ADULT_DEFAULT_PASSWORD;
        }
    }

    //檢查欄位是否空
    private boolean checkEmpty(EditText editText){
        // Returns true when the field is invalid, after showing a toast that explains why, so
        // callers stop at the first bad field.
        String value=editText.getText().toString();
        boolean isEmpty=TextUtils.isEmpty(value);
        if(isEmpty) {
            Toast.makeText(context,context.getString(R.string.pls_empty_input),Toast.LENGTH_SHORT).show();
            return true;
        }

        // Both bounds are inclusive: "123" (3 chars) and "1234567" (7) fail, while "1234" and
        // "123456" pass.
        if(value.length()<4 || value.length()>6){
            Toast.makeText(context,"密碼長度錯誤 (4~6字元)",Toast.LENGTH_SHORT).show();
            return true;
        }

        return false;
    }

    /**
     * Called with the new password after the server confirms the change, just before the dialog
     * dismisses itself.
     */
    abstract public void getNewPassword(String newPassword);
    /**
     * Called on a null or empty response, a status other than 1, or an Http error; the dialog
     * stays open.
     */
    abstract public void changeError();

    private void modified(){
         String account="";
        try{
            account= KConsKt.getLoginDeviceEntity().data.get(0).account;
        }catch (Exception e){

        }
        // A missing account stops the change with a non-cancelable alert, before any field is
        // validated.
        if(TextUtils.isEmpty(account)){
            AlertDialog.Builder builder=new AlertDialog.Builder(context);
            builder.setCancelable(false);
            builder.setMessage("資料錯誤");
            builder.setPositiveButton(context.getString(R.string.know),null);
            builder.show();
            return;
        }


        // Fields are checked in order (original, new, repeat), so only the first failing field
        // produces a toast.
        if(checkEmpty(etOrigin)){
            return;
        }
        if(checkEmpty(etNewPass)){
            return;
        }
        if(checkEmpty(etNewPass2)){
            return;
        }
        //先檢查輸入的密碼是否正確
        String originPwd=etOrigin.getText().toString();
        // The typed value is compared with pwdOrigin as captured by the constructor, not re-read
        // from the login entity.
        if(!originPwd.equals(pwdOrigin)){
            Toast.makeText(context,"原始密碼錯誤",Toast.LENGTH_SHORT).show();
            return;
        }

        String newPwd1=etNewPass.getText().toString();
        String newPwd2=etNewPass2.getText().toString();
        //再檢查新密碼是否相同
        if(!newPwd1.equals(newPwd2)){
            Toast.makeText(context,
                    "新密碼錯誤，請重新輸入新密碼",
                    Toast.LENGTH_SHORT).show();
            // On a mismatch only the two new-password fields are cleared; the original password
            // entry is kept.
            etNewPass.setText("");
            etNewPass2.setText("");
            return;
        }

        //改好密碼以後再檢查密碼,在請求server
        //1.account => 使用者帳號
        //2.chpwd=> 新密碼
        Api api=new Api(getContext());
        // Builds the change request from the account and the new password; both new fields are
        // equal at this point.
        String requestProperty=api.changePassword(account,newPwd1);
        Http<ChangePasswordEntity> http=new Http<ChangePasswordEntity>(getContext(), requestProperty,ChangePasswordEntity.class) {
            @Override
            public void get(ChangePasswordEntity result) {
                // A null result, a null data list or an empty data list all count as failure.
                if(result==null || result.data==null || result.data.size()==0){
                    AdultPasswordModDialog.this.changeError();
                    return;
                }
                // Only a status of exactly 1 means success; any other value goes to changeError().
                if(result.data.get(0).status!=1){
                    AdultPasswordModDialog.this.changeError();
                    return;
                }

                // Updates the in-memory login entity, so a dialog constructed later reads this
                // value as its original password.
                KConsKt.getLoginDeviceEntity().data.get(0).chpwd=etNewPass.getText().toString();
                AdultPasswordModDialog.this.getNewPassword(etNewPass.getText().toString());
                AdultPasswordModDialog.this.dismiss();
            }

            @Override
            public void onError(){
                AdultPasswordModDialog.this.changeError();
            }

        };
        // Starts the request; get() or onError() reports the outcome afterwards.
        http.exec();

    }



    @Override
    protected void initLayout() {
        etOrigin=(EditText) findViewById(R.id.etOrigin);
        etNewPass=(EditText) findViewById(R.id.etNewPass);
        etNewPass2=(EditText) findViewById(R.id.etNewPass2);
        btnCancel=(Button) findViewById(R.id.btn_cancel);
        btnOk=(Button) findViewById(R.id.btn_ok);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modified();
            }
        });


        cboxShow=(CheckBox)findViewById(R.id.cboxShow);
        cboxShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Masked text is the default; a checked box switches all three fields to visible
                // text together.
                int pwdType=InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD;
                if(isChecked){
                    pwdType=InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                }
                etOrigin.setInputType(pwdType);
                etNewPass.setInputType(pwdType);
                etNewPass2.setInputType(pwdType);
            }
        });

    }
}
