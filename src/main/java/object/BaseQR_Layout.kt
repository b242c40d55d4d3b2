/*
 * Adds a square QR image view to the inflated layout's frame and fills it with an encoded QR
 * bitmap once layout has given it a width. Subclasses supply the layout through BaseLayout, and
 * the posted block encodes into whatever getQrImage returns, sizing the bitmap from that view's
 * width.
 */
package `object`

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import com.google.zxing.BarcodeFormat
import com.google.zxing.WriterException
import com.melsabex.twgtv4_special.R

import `object`.setting_view.BaseLayout

abstract class BaseQR_Layout(context: Context?, parent: RelativeLayout) : BaseLayout(context, parent) {
    protected fun setQRImage(qrString: String) {
        // The cast is to a non-null type, so a null main or a missing frame throws here.
        val frame = main?.findViewById<RelativeLayout>(R.id.frame) as RelativeLayout
        val qrCodeImg = SqureImageWidth(context)
        qrCodeImg.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        qrCodeImg.scaleType = ImageView.ScaleType.CENTER_INSIDE
        qrCodeImg.id = R.id.id_img_qrcode
        frame.addView(qrCodeImg)
        // Pointing every focus direction at itself keeps D-pad focus on the QR image.
        qrCodeImg.nextFocusDownId = qrCodeImg.id
        qrCodeImg.nextFocusUpId = qrCodeImg.id
        qrCodeImg.nextFocusRightId = qrCodeImg.id
        qrCodeImg.nextFocusLeftId = qrCodeImg.id

        // Encode once the view is laid out so its width is known
        qrCodeImg.post {
            val qrImage = getQrImage()
            qrImage.requestFocus()
            // Width is used for both sides, so a 400-pixel-wide view gets a 400x400 bitmap.
            val qrImageHeight = qrImage.width
            try {
                val bitmap = QrCode().encodeAsBitmap(qrString, BarcodeFormat.QR_CODE, qrImageHeight, qrImageHeight)
                qrImage.setImageBitmap(bitmap)
            } catch (e: WriterException) {
                e.printStackTrace()
            }
        }
    }

    protected abstract fun getQrImage(): SqureImageWidth
}
