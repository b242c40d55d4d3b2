/*
 * QR login layout. It shows a QR code made from KSettingKt.getQR_String followed by the FCM token,
 * swaps in a background bitmap from AdultMaskOTT when one is available, and keeps focus on the QR
 * image. Clicking the image runs OttAccountChecker.update. When that update reports done, the
 * subclass's onGetLogin runs. clickHold drops further clicks for five seconds after each accepted
 * click.
 */
package com.melsabex.twgtv4_special;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.teldevia.base.KSettingKt;

import object.AdultMaskOTT;
import object.BaseMask;
import object.BaseQR_Layout;
import object.SqureImageWidth;

import org.jetbrains.annotations.NotNull;

import tools.MLog;
import tools.SP;

abstract public class QR_code_dialog extends BaseQR_Layout {


    public QR_code_dialog(Context context, RelativeLayout relativeLayout) {
        super(context, relativeLayout);
    }


    @Override
    protected int getLayoutRes() {
        return R.layout.dialog_qr_code;
    }

    @Override
    @NotNull
    protected SqureImageWidth getQrImage() {

        return getMain().findViewById(R.id.id_img_qrcode);
    }

    @Override
    public void initView() {


        // The background is replaced only when the listener reports ok; otherwise the layout's own
        // image stays.
        AdultMaskOTT.getBitmap(new AdultMaskOTT.GetListener() {
            @Override
            public void done(boolean ok) {
                if (ok) {
                    ImageView iv = getMain().findViewById(R.id.imgBkg);
                    iv.setImageBitmap(BaseMask.bitBkp);
                }
            }
        });

        // The QR content is the fixed prefix with the FCM token appended.
        String fcmToken = SP.getFCMtoken(getContext(), true);
        setQRImage(KSettingKt.getQR_String() + fcmToken);


        ImageView qrImage = getQrImage();

        // Every focus direction points back to the image itself, so D-pad moves cannot take focus
        // away from it.
        qrImage.setFocusable(true);
        qrImage.setNextFocusDownId(qrImage.getId());
        qrImage.setNextFocusUpId(qrImage.getId());
        qrImage.setNextFocusRightId(qrImage.getId());
        qrImage.setNextFocusLeftId(qrImage.getId());
        qrImage.requestFocus();

        qrImage.setOnClickListener(this);


    }

    /**
     * Set on an accepted click and cleared 5000 ms later, whatever the update's outcome.
     */
    boolean clickHold = false;

    @Override
    public void onClick(View v) {
        if (clickHold) {
            return;
        }
        clickHold = true;
        MLog.e("QR_code_dialog", "[FCM] qrImg clicked.");

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                clickHold = false;
            }
        },5000);

        OttAccountChecker ottAccountChecker = new OttAccountChecker(getContext(), "QR_code_dialog");

        ottAccountChecker.update(new OttAccountChecker.UpdateListener() {
            @Override
            public void done(String ottToken, String ottIdentifier) {

                // onGetLogin is called only from here, so the subclass is notified only when the
                // update reports done.
                QR_code_dialog.this.onGetLogin();


            }
        }, true, false, true, OttAccountChecker.CHECK_TYPE.ALL);

    }

    protected abstract void onGetLogin();

}
