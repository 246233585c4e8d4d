package ru.evsatix.kiosk.apv;

import android.graphics.Bitmap;

/** The bitmap a page view is drawn from, handed to AbstractCore.updatePage. */
public class BitmapHolder {
    public Bitmap bm;
}
