/*
 * Builds a member login panel inside a container handed to set(): account and password fields, a
 * login button, a show-password checkbox and two QR cards. The constructor creates a Login service
 * and registers this object as its data listener, so login and logout results come back through
 * onLoginSuccess and onLogout. A login click sends the credentials to the service, or, when
 * activity.checkLogin() reports a session, asks for confirmation and logs out. On success the
 * panel removes itself with disable() and tells the MemberMainListener. set() must run before
 * disable() or any click, since it assigns every view field.
 */
package member;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import basic.BasicActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.melsabex.twgtv4_special.R;
import com.melsabex.twgtv4_special.entity.LoginEntity;

import connect.Login;
import connect.LoginDataListener;

import object.QrCode;

import tools.Tools;

public class MemberMain implements View.OnClickListener, LoginDataListener {
    /**
     * Registering this object on the new Login service routes its results to onLoginSuccess and
     * onLogout below.
     */
    public MemberMain(BasicActivity activity, MemberMainListener listener) {
        this.activity = activity;
        this.listener = listener;

        loginService = new Login(activity);
        loginService.setLoginDataListener(this);
    }

    /**
     * Assigned only by set(); disable() calls setVisibility on it outside its try block, so it
     * needs set() first.
     */
    ViewGroup container;

    BasicActivity activity;
    MemberMainListener listener;
    Login loginService;

    RelativeLayout memberLayout;

    EditText accountInput;
    EditText passwordInput;
    Button loginButton;
    Button forgotPwdButton;
    LinearLayout qrContainer;

    LinearLayout checkboxLayout;
    /**
     * Starts false; each checkbox click flips it, and the new value chooses both the password
     * transformation and the icon.
     */
    boolean passwordVisible;

    /**
     * Hides the container and detaches the panel; any exception from the removal is ignored, and
     * the container ends hidden either way.
     */
    public void disable() {
        container.setVisibility(View.GONE);

        try {
            container.removeView(memberLayout);
        } catch (Exception e) {
        }
        container.setVisibility(View.GONE);
    }

    private void hideForgotPasswordButton() {
        forgotPwdButton.setVisibility(View.GONE);
        forgotPwdButton.setEnabled(false);
        forgotPwdButton.setFocusable(false);

        // With the forgot-password button gone, the login button's left, down and right focus
        // targets point at itself, so D-pad moves from it stay on it.
        loginButton.setNextFocusLeftId(loginButton.getId());
        loginButton.setNextFocusDownId(loginButton.getId());
        loginButton.setNextFocusRightId(loginButton.getId());
    }

    /**
     * Adds the app download card with a fixed drawable; set() calls it after setQrPay, so the 32
     * px left margin spaces it from the pay card, and weight 1 on both cards splits the row's
     * spare width equally.
     */
    private void setQrApp() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        lp.weight = 1;
        lp.leftMargin = 32;

        // Inflating with attachToRoot false lets the layout params be set before addView.
        LinearLayout qrLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.card_qr_code, qrContainer, false);
        qrLayout.setLayoutParams(lp);
        // The card, title and image are disabled and not focusable so D-pad focus skips the QR
        // cards.
        qrLayout.setEnabled(false);
        qrLayout.setFocusable(false);

        qrContainer.addView(qrLayout);

        TextView tvTitle = qrLayout.findViewById(R.id.tv_title);
        tvTitle.setText(activity.getString(R.string.download_app));
        tvTitle.setEnabled(false);
        tvTitle.setFocusable(false);

        ImageView imageView = qrLayout.findViewById(R.id.imgQr);
        imageView.setImageResource(R.drawable.qr_app);
        imageView.setEnabled(false);
        imageView.setFocusable(false);
    }

    /**
     * Adds the pay card, whose image is a square QR bitmap encoded from the pay_url string at
     * qr_code_size pixels per side; it has no left margin because it is the first card in the row.
     */
    private void setQrPay() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        lp.weight = 1;

        LinearLayout qrLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.card_qr_code, qrContainer, false);
        qrLayout.setLayoutParams(lp);
        qrLayout.setEnabled(false);
        qrLayout.setFocusable(false);

        qrContainer.addView(qrLayout);

        TextView tvTitle = qrLayout.findViewById(R.id.tv_title);
        tvTitle.setEnabled(false);
        tvTitle.setFocusable(false);
        tvTitle.setText(activity.getString(R.string.qr_pay));

        ImageView imageView = qrLayout.findViewById(R.id.imgQr);
        imageView.setEnabled(false);
        imageView.setFocusable(false);

        QrCode qrCode = new QrCode();
        try {
            int size = activity.getResources().getDimensionPixelSize(R.dimen.qr_code_size);
            Bitmap bitmap = qrCode.encodeAsBitmap(activity.getString(R.string.pay_url), BarcodeFormat.QR_CODE, size, size);

            // On a null bitmap the image view keeps whatever the layout gives it.
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the keyboard first; the account is trimmed but the password is sent as typed, so its
     * spaces stay part of it.
     */
    private void toLogin() {
        Tools.hideKeyboard(activity, loginButton);
        loginService.toLogin(accountInput.getText().toString().trim(), passwordInput.getText().toString());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_forgot_pwd:
                break;
            case R.id.btn_login:
                // While logged in, the login button acts as logout; the dialog is not cancelable,
                // so only its two buttons close it.
                if (activity.checkLogin()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);

                    builder.setCancelable(false);

                    builder.setMessage(activity.getString(R.string.q_logout));

                    builder.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.setPositiveButton(activity.getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();

                            // Re-enables and clears both fields and focuses the account field
                            // before asking the service to log out; its onLogout callback then
                            // reaches the listener.
                            accountInput.setEnabled(true);
                            passwordInput.setEnabled(true);

                            accountInput.setText("");
                            passwordInput.setText("");

                            accountInput.requestFocus();

                            loginService.toLogout();
                        }
                    });
                    builder.show();
                } else {
                    toLogin();
                }
                break;
        }
    }

    @Override
    public void onLoginSuccess(LoginEntity.Data data) {
        Toast.makeText(activity, "登入成功", Toast.LENGTH_SHORT).show();

        disable();
        listener.onLoginSuccess();
    }

    @Override
    public void onLogout() {
        listener.onLogout();
    }

    /**
     * Each call inflates and adds a new panel and makes the container visible; the fields then
     * refer to that newest panel.
     */
    public void set(ViewGroup viewGroup) {
        container = viewGroup;

        memberLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.layout_member_main, viewGroup, false);
        container.addView(memberLayout);
        container.setVisibility(View.VISIBLE);

        accountInput = memberLayout.findViewById(R.id.et_account);
        passwordInput = memberLayout.findViewById(R.id.et_password);

        accountInput.requestFocus();

        loginButton = memberLayout.findViewById(R.id.btn_login);
        loginButton.setOnClickListener(MemberMain.this);

        forgotPwdButton = memberLayout.findViewById(R.id.btn_forgot_pwd);
        forgotPwdButton.setOnClickListener(this);

        qrContainer = memberLayout.findViewById(R.id.l_qr);
        qrContainer.setEnabled(false);

        setQrPay();
        setQrApp();

        // Focus is requested again after the QR cards are added, leaving the account field
        // focused.
        accountInput.requestFocus();

        // This id comes from the com.teldevia.base R class, not the app's own R.
        checkboxLayout = memberLayout.findViewById(com.teldevia.base.R.id.checkbox);
        // A null transformation shows the password as plain text and a new
        // PasswordTransformationMethod masks it again; the icon is swapped to match the state.
        checkboxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordVisible = !passwordVisible;
                if (passwordVisible) {
                    passwordInput.setTransformationMethod(null);
                    ((ImageView) memberLayout.findViewById(R.id.icon_checkbox)).setImageResource(R.drawable.ic_check_box_white_24dp);
                } else {
                    passwordInput.setTransformationMethod(new PasswordTransformationMethod());
                    ((ImageView) memberLayout.findViewById(R.id.icon_checkbox)).setImageResource(R.drawable.ic_check_box_outline_blank_white_24dp);
                }
            }
        });
    }
}
