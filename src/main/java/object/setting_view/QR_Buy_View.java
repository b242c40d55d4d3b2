/*
 * Shows a purchase QR code built from the first system data entry's buy URL followed by the
 * device's wifi MAC. The background image is loaded once with Picasso and cached in a static
 * bitmap that all instances share. getBitmap either reports the cached bitmap at once or starts a
 * load and reports when the load finishes or fails. initView uses getBitmap to fill the
 * background, then renders the QR and gives it focus.
 */
package object.setting_view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.melsabex.twgtv4_special.R;
import com.melsabex.twgtv4_special.entity.SystemEntity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.List;

import object.BaseQR_Layout;
import object.KConsKt;
import object.SqureImageWidth;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import tools.MLog;
import tools.SP;

public class QR_Buy_View extends BaseQR_Layout {

    /**
     * Reused until it is null or recycled; in either of those cases getBitmap loads it again.
     */
    public static Bitmap bitmapBkg;

    public QR_Buy_View(@Nullable Context context, @NotNull RelativeLayout main) {
        super(context, main);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.dialog_qr_code;
    }

    @NotNull
    @Override
    protected SqureImageWidth getQrImage() {
        return getMain().findViewById(R.id.id_img_qrcode);
    }

    /** The pending background load, held here because Picasso keeps its targets only weakly. */
    static Target bitmapBkgTarget;

    /**
     * The listener fires when a bitmap is already cached or when a load succeeds or fails, so
     * callers must check bitmapBkg themselves. An empty mask URL returns without calling it.
     * listener may be null.
     */
    public static void getBitmap(final GetBitmapListener listener, String from){
        if(bitmapBkg ==null|| bitmapBkg.isRecycled()){

            final List<SystemEntity.Data> datas = KConsKt.getSystemEntity().data;
            // Needs at least one data entry; an empty list throws IndexOutOfBoundsException. An
            // empty boxbuymask loads nothing, as with the other mask images.
            final SystemEntity.Data data = datas.get(0);
            if (TextUtils.isEmpty(data.boxbuymask)) return;
            Picasso.get()
                    .load(data.boxbuymask)
                    .into(bitmapBkgTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            MLog.i(QR_Buy_View.class, "get bitmap done.");
                            bitmapBkg = bitmap;
                            if(listener !=null) listener.onGet();
                        }

                        @Override
                        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                            MLog.e(QR_Buy_View.class, "get bitmap fail.");
                            // Failure still notifies the caller, leaving bitmapBkg as it was, so a
                            // previously recycled or null bitmap keeps the callback from using it.
                            if(listener !=null)listener.onGet();
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    });
        }else{
            if(listener !=null) listener.onGet();
        }
    }

    @Override
    public void initView() {
        // When the load failed or never started, the callback leaves imgBkg unchanged.
        getBitmap(new GetBitmapListener() {
            @Override
            public void onGet() {
                if(bitmapBkg !=null && !bitmapBkg.isRecycled()){
                    ImageView imgBkg = getMain().findViewById(R.id.imgBkg);
                    imgBkg.setImageBitmap(bitmapBkg);
                }
            }
        }, "QR_Buy_View");


        final List<SystemEntity.Data> datas = KConsKt.getSystemEntity().data;
        // Assumes at least one data entry, as getBitmap does.
        final SystemEntity.Data data = datas.get(0);

        String mac = SP.getMac(getContext()).getAsString("wmac");
        // The MAC is appended with no separator, so boxbuyurl must already end with whatever the
        // MAC should follow.
        String strQr = data.boxbuyurl + mac;

        MLog.v(QR_Buy_View.class, "strQr: "+strQr);

        setQRImage(strQr);

        ImageView imgQr = getQrImage();
        // Focus goes to the QR image so remote or D-pad navigation lands on it; its clicks are
        // routed to this view's onClick.
        imgQr.requestFocus();
        imgQr.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Single callback for getBitmap. It carries no result, so the receiver reads the static
     * bitmapBkg.
     */
    public interface GetBitmapListener {
        void onGet();
    }

}
