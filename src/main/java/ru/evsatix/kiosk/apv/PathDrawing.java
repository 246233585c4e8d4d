package ru.evsatix.kiosk.apv;

import android.graphics.Path;

/** One pointer's stroke being drawn: its path, last point and colour. */
public class PathDrawing {
    public Path path = new Path();
    public float mX;
    public float mY;
    public int pointerColor;

    public PathDrawing(int color) {
        this.pointerColor = color;
    }
}
