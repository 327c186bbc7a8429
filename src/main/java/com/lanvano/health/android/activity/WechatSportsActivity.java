/*
 * Reads a code string from the launching intent and, when one is present, draws it into the
 * screen's image view as a black-on-white QR bitmap. onCreate sets the layout first so that the
 * image view can be found, and createQrCode turns the zxing bit matrix into pixels.
 */
package com.lanvano.health.android.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lanvano.health.android.BaseActivity;
import com.lanvofen.ifit.android.R;

/**
 * WeChat sports: shows the bracelet's WeChat code (extra "extra_code") as a QR code for WeChat
 * to scan.
 */
public class WechatSportsActivity extends BaseActivity {

    /**
     * Width and height in pixels of both the encoded matrix and the bitmap. At ARGB_8888 a 480 by
     * 480 bitmap takes 921,600 bytes.
     */
    private static final int QR_SIZE = 480;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_sports);
        setStatusBarHeight();
        initTitleBar(R.string.wechat_sports);
        String code = getIntent().getStringExtra("extra_code");
        // A missing or empty extra leaves the image view as the layout defines it, and an encoding
        // failure does the same after logging.
        if (!TextUtils.isEmpty(code)) {
            try {
                ((ImageView) findViewById(R.id.qrcode_iv)).setImageBitmap(createQrCode(code));
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }
    }

    private Bitmap createQrCode(String content) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
        int[] pixels = new int[QR_SIZE * QR_SIZE];
        // Pixels are stored row by row, so module (x=10, y=2) lands at index 2*480+10 = 970.
        for (int y = 0; y < QR_SIZE; y++) {
            for (int x = 0; x < QR_SIZE; x++) {
                pixels[y * QR_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
    }
}
