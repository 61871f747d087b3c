// Stand-in for the ID card OCR SDK's IDCardScanActivity: takes a camera picture of the card.
package com.prirevio.ictc.activity;

import android.content.Intent;
import android.graphics.Bitmap;

import com.prirevio.ictc.standin.CameraPictureActivity;

public class IDCardScanActivity extends CameraPictureActivity {

    /** The whole picture is the card; its centre half stands for the portrait on it. */
    @Override
    protected void onPicture(Bitmap card) {
        int width = Math.max(1, card.getWidth() / 2);
        int height = Math.max(1, card.getHeight() / 2);
        Bitmap portrait = Bitmap.createBitmap(card, (card.getWidth() - width) / 2,
                (card.getHeight() - height) / 2, width, height);

        Intent result = new Intent();
        result.putExtra("side", getIntent().getIntExtra("side", 0));
        result.putExtra("idcardImg", toJpeg(card));
        result.putExtra("portraitImg", toJpeg(portrait));
        setResult(RESULT_OK, result);
    }
}
