/*
 * Tells the user an update exists and shows a QR code for the APK URL taken from the system
 * entity. A forced update hides the "next" button. Every dismissal ends in
 * onDismiss(haveToUpdate), so the caller learns whether to update.
 */
package object.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;

import basic.BasicDialog;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.melsabex.twgtv4_special.R;
import com.melsabex.twgtv4_special.entity.SystemEntity;

import object.KConsKt;
import object.QrCode;
import object.SqureImageWidth;

/**
 * Subclasses decide in onDismiss() what to do with the user's choice.
 */
abstract public class UpdateDialog extends BasicDialog {
    //Force to update
    boolean haveToUpdate;

    /**
     * Receives true when the update was forced or the update button was pressed, and false
     * otherwise.
     */
    protected abstract void onDismiss(boolean haveToUpdate);

    @Override
    protected int getCustomLayoutResId() {
        return R.layout.dialog_update;
    }

    public UpdateDialog(Context context, boolean isForce) {
        super(context);
        this.haveToUpdate = isForce;
    }


    @Override
    protected void initLayout() {
        final SqureImageWidth imageView=(SqureImageWidth) findViewById(R.id.imgQR);
        // Posting defers the work until the view has a measured width; that width is used for both
        // sides of the square QR bitmap.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                SqureImageWidth imgQR=(SqureImageWidth) findViewById(R.id.imgQR);
                int imageWidth=imgQR.getWidth();

                // Only the first entry of the system entity's data list supplies the APK URL.
                SystemEntity.Data data=KConsKt.getSystemEntity().data.get(0);

                QrCode qrCode=new QrCode();
                try {
                    Bitmap bitmap= qrCode.encodeAsBitmap(data.apk_url, BarcodeFormat.QR_CODE,imageWidth,imageWidth);
                    imgQR.setImageBitmap(bitmap);
                }catch ( WriterException ex){
                    ex.printStackTrace();
                }catch (OutOfMemoryError ex){
                    ex.printStackTrace();
                }catch (Exception e){
                    e.printStackTrace();
                }


            }
        });

        Button btnNext=(Button) findViewById(R.id.btnNext);
        // Only an optional update gets a "next" button that closes without updating.
        if(!haveToUpdate){
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }else{
            btnNext.setVisibility(View.GONE);
        }

        Button btnUpdate=(Button) findViewById(R.id.btnUpdate);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is set before dismiss() so the dismiss listener reports true.
                haveToUpdate=true;
                dismiss();
            }
        });
        btnUpdate.requestFocus();

        // Every way of closing the dialog passes through this listener, so onDismiss() fires
        // exactly once per dismissal.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                UpdateDialog.this.onDismiss(haveToUpdate);
            }
        });
    }
}
