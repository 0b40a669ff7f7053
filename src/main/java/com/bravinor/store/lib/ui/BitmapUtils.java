/*
 * Converts drawable resources to bitmaps and rescales bitmaps for display.
 */
package com.bravinor.store.lib.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class BitmapUtils {

    /** The drawable resource as a bitmap; non-bitmap drawables are drawn at their intrinsic size. */
    public static Bitmap getBitmap(Context context, int resId) {
        // A BitmapDrawable already holds a bitmap, which is returned directly.
        Drawable drawable = context.getResources().getDrawable(resId);
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Second try is decoding the raw resource, which yields null for resources that are not
        // bitmap images, such as vector or shape drawables.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        if (bitmap != null) {
            return bitmap;
        }
        // getIntrinsicWidth and getIntrinsicHeight return -1 when a drawable has no fixed size;
        // clamping to 1 keeps createBitmap from rejecting the size and gives a 1×1 bitmap in that
        // case.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // draw paints only inside the drawable's bounds, so they are set to the whole bitmap
        // first.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /** The bitmap scaled to width x height px. */
    public static Bitmap conversionBitmap(Bitmap bitmap, int width, int height) {
        // Sizes below 1 are raised to 1 because createScaledBitmap rejects non-positive sizes;
        // filtering is on for smoother scaling.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, width), Math.max(1, height), true);
    }
}
