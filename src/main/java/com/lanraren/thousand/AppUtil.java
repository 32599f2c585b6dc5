/*
 * Reads the raw privacy_policy resource one byte at a time into memory and returns it as a string.
 */
package com.lanraren.thousand;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AppUtil {
    public static String readPrivacyFile(Context context) {
        InputStream inputStream = context.getResources().openRawResource(R.raw.privacy_policy);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        int i;
        try {
            i = inputStream.read();
            while (i != -1) {
                byteArrayOutputStream.write(i);
                i = inputStream.read();
            }
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return byteArrayOutputStream.toString();
    }
}
