// Shared by the stand-ins for the camera SDK screens and the parking SDK's scanner: asks the system
// camera for a picture and hands it to onPicture, or finishes with RESULT_CANCELED without one.
package com.prirevio.ictc.standin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;

public abstract class CameraPictureActivity extends Activity {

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
        if (picture instanceof Bitmap) {
            onPicture((Bitmap) picture);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /** Sets the screen's result from the camera picture; the screen finishes after it. */
    protected abstract void onPicture(Bitmap picture);

    protected static byte[] toJpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
