/*
 * Asks the server whether a phone has scanned this device's QR code, sending the FCM token in the
 * request URL. exec2 sends the request. When the response carries at least one data entry, the
 * first entry is stored in the static SP.sle, its password is saved if it is non-empty, a login
 * toast is shown if showLoginToast is set, and onLogin receives the entry. Any missing piece goes
 * to onError. onError may show a toast and, when notifyFailure is set, calls onLogin(null).
 */
package com.melsabex.twgtv4_special;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import basic.BasicActivity;
import basic.dev4.Http;

import com.melsabex.twgtv4_special.entity.ScannerLoginEntity2;
import com.teldevia.base.DEXKt;

import object.Api;

import tools.MLog;
import tools.SP;

public class RequestLoginByScannerApi {

    Context context;


    /**
     * showErrorToast controls the failure toast, notifyFailure controls the onLogin(null) call on
     * failure, and showLoginToast controls the success toast.
     */
    boolean showErrorToast;
    boolean notifyFailure;
    boolean showLoginToast;

    public RequestLoginByScannerApi(Context context,
                                    boolean showErrorToast, boolean notifyFailure, boolean showLoginToast) {
        this.context = context;

        this.showErrorToast = showErrorToast;
        this.notifyFailure = notifyFailure;
        this.showLoginToast = showLoginToast;

    }

    /**
     * Meant for subclasses; it receives the first data entry on success, or null on failure when
     * notifyFailure is set.
     */
    protected void onLogin(ScannerLoginEntity2.Data data) {
    }

    public void exec2(final String from) {
        MLog.d("RequestLoginByScannerApi", "[FCM] exec2 from " + from);
        final String fcm = SP.getFCMtoken(context, true);


        String url = new Api(context).requestLoginByScanner2(fcm);
        MLog.w("RequestLoginByScannerApi", "qrcode login request2: " + url);
        new Http<ScannerLoginEntity2>(context, url, ScannerLoginEntity2.class) {
            @Override
            public void get(ScannerLoginEntity2 entity) {
                // A null entity, a null or empty data list, and a null first entry all take the
                // same path as a failed request.
                if (entity == null) {
                    onError();
                    return;
                }
                if (entity.data == null) {
                    onError();
                    return;
                }
                if (entity.data.isEmpty()) {
                    onError();
                    return;
                }
                ScannerLoginEntity2.Data data = entity.data.get(0);
                if (data == null) {
                    onError();
                    return;
                }

                MLog.w("RequestLoginByScannerApi", "[FCM] account=" + data.account);


                // Static and shared, so each successful login overwrites the previous entry.
                SP.sle = entity.data.get(0);

                // An empty password leaves the stored one unchanged.
                if (!TextUtils.isEmpty(SP.sle.password)) {
                    SP.setPWD(RequestLoginByScannerApi.this.context, SP.sle.password);
                }

                if (showLoginToast) {
                    // Both toasts appear only while BasicActivity.isRunning is true; the callbacks
                    // run either way.
                    if (BasicActivity.isRunning) {
                        DEXKt.loginToast(RequestLoginByScannerApi.this.context, SP.sle.account, from);
                    }
                }

                onLogin(SP.sle);

            }

            @Override
            public void onError() {
                if (showErrorToast) {
                    if (BasicActivity.isRunning) {
                        Toast.makeText(RequestLoginByScannerApi.this.context, "請先以範例手機版掃瞄上方 QRcode", Toast.LENGTH_LONG).show();
                    }
                }
                if (notifyFailure) {
                    onLogin(null);
                }
            }
        }.exec();
    }

}
