// Stand-in for the ID card OCR SDK's IDCardScanActivity: takes a camera picture of the card.
package com.prirevio.ictc.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;

public class IDCardScanActivity extends Activity {

    private static final int REQUEST_CAMERA = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        try {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        Object picture = null;
        if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            picture = data.getExtras().get("data");
        }
        if (!(picture instanceof Bitmap)) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Bitmap card = (Bitmap) picture;
        int width = Math.max(1, card.getWidth() / 2);
        int height = Math.max(1, card.getHeight() / 2);
        Bitmap portrait = Bitmap.createBitmap(card, (card.getWidth() - width) / 2,
                (card.getHeight() - height) / 2, width, height);

        Intent result = new Intent();
        result.putExtra("side", getIntent().getIntExtra("side", 0));
        result.putExtra("idcardImg", toJpeg(card));
        result.putExtra("portraitImg", toJpeg(portrait));
        setResult(RESULT_OK, result);
        finish();
    }

    private static byte[] toJpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
