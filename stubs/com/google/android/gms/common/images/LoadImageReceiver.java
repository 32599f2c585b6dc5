// Stand-in for the Play services app's image loader: the real ImageManager (play-services-base)
// asks that app for every image by the broadcast LOAD_IMAGE, with the image's Uri and a
// ResultReceiver, and reads the answer's file descriptor. This answers each request with a plain
// placeholder avatar, a PNG file of its own in the cache folder (answers may overlap). The host
// registers it (the Play services app is part of the device, not of this app).
package com.google.android.gms.common.images;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.ResultReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class LoadImageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra("com.google.android.gms.extras.resultReceiver");
        Bundle result = new Bundle();
        try {
            File file = File.createTempFile("avatar", ".png", context.getCacheDir());
            Bitmap avatar = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
            avatar.eraseColor(Color.GRAY);
            try (FileOutputStream out = new FileOutputStream(file)) {
                avatar.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            result.putParcelable("com.google.android.gms.extra.fileDescriptor",
                    ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
        } catch (IOException e) {
            // No file descriptor: ImageManager reports the image as not loaded.
        }
        receiver.send(0, result);
    }
}
