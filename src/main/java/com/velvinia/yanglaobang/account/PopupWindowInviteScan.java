/*
 * Full-screen popup showing a QR code of the invite link built from the user id saved under "id".
 * The code is drawn pixel by pixel from a ZXing bit matrix into a bitmap. Tapping the content or
 * the close text asks the host to dismiss the popup, so the host must be a ShareProfitActivity.
 */
package com.velvinia.yanglaobang.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.velvinia.yanglaobang.R;
import com.velvinia.yanglaobang.util.CommonMethod;

/**
 * 扫码邀请：显示邀请链接的二维码（与分享的链接相同），点关闭或二维码外部关闭
 */
public class PopupWindowInviteScan extends PopupWindow {
    /**
     * Width and height in pixels requested for the QR matrix.
     */
    private static final int QR_SIZE = 480;

    @SuppressLint("InflateParams")
    public PopupWindowInviteScan(final Activity activity) {
        super();
        View contentView = LayoutInflater.from(activity).inflate(R.layout.popupwindow_invite_scan, null);
        // The activity is cast on every tap, so a host of another type throws ClassCastException
        // when the popup is closed.
        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ShareProfitActivity) activity).dismissScanPopupWindow();
            }
        };
        // The listener on the root closes the popup on a tap anywhere in the full-screen layout
        // that no child view handles.
        contentView.setOnClickListener(closeListener);
        contentView.findViewById(R.id.tvClose).setOnClickListener(closeListener);
        ImageView ivQrCode = contentView.findViewById(R.id.ivQrCode);
        // If encoding fails, createQrCode returns null and the image view is left with no bitmap.
        ivQrCode.setImageBitmap(createQrCode("https://www.eldercare.example/index/activity?uid=" + CommonMethod.getData("id", "")));
        setContentView(contentView);
        // Both sizes are MATCH_PARENT, so the popup covers the window it is shown in.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(null);
    }

    /**
     * 生成黑白二维码图片；生成失败返回null
     */
    private Bitmap createQrCode(String content) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
            // The bitmap size is read back from the matrix instead of being taken from QR_SIZE.
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Pixels are stored row by row, so (x, y) goes to index y * width + x. With
                    // width 480, (2, 1) lands at 482. Set bits become black and all others white.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }
}
