package ru.evsatix.kiosk.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class BitmapUtils {

    /** A new bitmap of base's size with top drawn over base. */
    public static Bitmap overlay(Bitmap base, Bitmap top) {
        Bitmap result = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(base, 0, 0, null);
        canvas.drawBitmap(top, 0, 0, null);
        return result;
    }
}
