package ru.evsatix.kiosk.apv;

import android.graphics.RectF;

/** A word of a page and its area in page points. */
public class TextWord extends RectF {
    public String w = "";
}
