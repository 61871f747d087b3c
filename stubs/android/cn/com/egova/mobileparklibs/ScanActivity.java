// Stand-in for the egova parking SDK's ScanActivity: takes a camera picture and reads a QR code from it.
package cn.com.egova.mobileparklibs;

import android.content.Intent;
import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.prirevio.ictc.standin.CameraPictureActivity;

public class ScanActivity extends CameraPictureActivity {

    @Override
    protected void onPicture(Bitmap picture) {
        String text = decode(picture);
        if (text != null) {
            setResult(RESULT_OK, new Intent().putExtra("2dcode", text));
        } else {
            setResult(RESULT_CANCELED);
        }
    }

    /** Returns the QR code's text, or null when the picture holds no readable code. */
    private static String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        try {
            return new QRCodeReader().decode(binary).getText();
        } catch (NotFoundException | ChecksumException | FormatException e) {
            return null;
        }
    }
}
