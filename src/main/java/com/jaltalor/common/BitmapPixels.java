/*
 * Opens an image from the app's assets (the filename gets a fixed prefix), decodes it, logs its
 * size and returns its pixels as a flat ARGB int array; an IO error yields a one-element array
 * holding 0 instead of null.
 */
package com.jaltalor.common;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.StringDecoder;

import java.io.IOException;
import java.io.InputStream;

public class BitmapPixels {

    public static int[] loadPixels(Context context, String filename) {
        AssetManager am = context.getAssets();
        try {
            InputStream is = am.open(StringDecoder.decode(new byte[]{}, "") + filename);
            Bitmap bitmap = BitmapFactory.decodeStream(is);

            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            LogUtils.logDetail(StringDecoder.decode(new byte[]{}, "") + width + StringDecoder.decode(new byte[]{}, "") + height);

            // Because the stride passed below equals the width, pixel (x, y) lands at index y *
            // width + x; a 4x3 image gives 12 ints.
            int count = width * height;
            int[] pixels = new int[count];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

            is.close();

            return pixels;
        } catch (IOException e) {
            e.printStackTrace();
        }

        return new int[] {0};
    }
}
