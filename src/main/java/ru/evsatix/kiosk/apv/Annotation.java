package ru.evsatix.kiosk.apv;

import android.graphics.RectF;

/** An annotation of a page: its area and type. */
public class Annotation extends RectF {
    public enum Type { TEXT, LINK, HIGHLIGHT, UNDERLINE, STRIKEOUT, INK, UNKNOWN }

    public Type type;
}
