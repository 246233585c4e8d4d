package ru.evsatix.kiosk.apv;

import android.graphics.RectF;

/** A link's area on its page (page points, y down). */
public class LinkInfo {
    public final RectF rect;

    public LinkInfo(float l, float t, float r, float b) {
        rect = new RectF(l, t, r, b);
    }

    public void acceptVisitor(LinkInfoVisitor visitor) {
    }
}
