/*
 * Shows a payment page in a WebView by loading a small HTML document whose form submits itself by
 * POST, carrying the userId and token from the launching Intent. Links that the page opens are
 * loaded back into the same WebView. Each time the activity resumes, UserInfoDevice collects the
 * device values and checkBuy runs. When the purchase check reports a purchase, a MessageDialog
 * with the product end date is shown one second later, unless BasicActivity.isRunning is false by
 * then. onStop sets REQUEST_CODE as the activity result.
 */
package com.melsabex.twgtv4_special;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import basic.BasicActivity;

import com.melsabex.play_module.MLog;

import object.BuyEntity;
import object.UserInfoDevice;

public class PayActivity extends BasicActivity {

    final static String TAG = PayActivity.class.getSimpleName();

    /**
     * Also used as the result code that onStop sets.
     */
    public static final int REQUEST_CODE = 999;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        // WebView
        WebView webView = findViewById(R.id.webView);

        // 點連結時,不打開系統瀏覽器
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every URL is logged and loaded in this view, and returning true stops the
                // default handling.
                MLog.v(TAG, "load url=\n" + url);
                view.loadUrl(url);
                return true;
            }
        });

        // 打開JavaScript
        webView.getSettings().setJavaScriptEnabled(true);

        Intent intent = getIntent();
        // A missing extra is null here; String.valueOf then turns it into the text "null", which
        // is what the form would post.
        String userId = intent.getStringExtra("userId");
        String token = intent.getStringExtra("token");

        // Both values are HTML-encoded before they go into the form, so a quote in them cannot end
        // the value attribute early.
        MLog.d(TAG, "userId=" + userId);

        // 使用 POST 打開網頁
        String htmlStr = "<!DOCTYPE html><html><body onload='document.frm1.submit()'><form action='https://services.example/OttWeb/web/paymentMonOption.html' method='post' name='frm1'>  <input type='hidden' name='user_id' value='" + TextUtils.htmlEncode(String.valueOf(userId)) + "'><br>  <input type='hidden' name='token' value='" + TextUtils.htmlEncode(String.valueOf(token)) + "'><br>  <input type='hidden' name='prod_type' value='TWG'><br>  <input type='hidden' name='cp_customer' value=''><br></form></body></html>";

        // 打開網頁
        webView.loadData(htmlStr, "text/html", "UTF-8");

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Any exception from building the UserInfoDevice or from getUserInfo is printed, and
        // resume carries on.
        try {
            new UserInfoDevice(this) {
                @Override
                public void getUserInfoDone(String baidomMac, String appVersionName, String userId, String token) {
                    checkBuy(baidomMac, appVersionName, userId, token, "PayActivity onResume", true);
                }

                @Override
                public void checkBuyDone(boolean isBuy, BuyEntity buyEntity, String baidomMac, String appVersionName, String userId, String token) {
                    // Without a purchase nothing is shown.
                    if (!isBuy) {
                        return;
                    }
                    // The message is the string resource followed directly by prod_end_date.
                    String message = PayActivity.this.getString(R.string.buy_end_date_message_) + buyEntity.prod_end_date;
                    // The dialog waits 1000 ms; isRunning is checked only when the delay ends, so
                    // the dialog is skipped if it has become false by then.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!BasicActivity.isRunning) {
                                return;
                            }
                            new MessageDialog(PayActivity.this, message).show();
                        }
                    }, 1000);
                }

                // A failed purchase check leaves the page as it is.
                @Override
                protected void checkBuyError() {
                    // do nothing.
                }

                @Override
                protected void asNotBaidom() {
                    // do nothing.
                }
            }.getUserInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {

        super.onStop();

        setResult(PayActivity.REQUEST_CODE);
    }

}
