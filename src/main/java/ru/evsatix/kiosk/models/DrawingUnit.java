/*
 * Describes one drawing stroke: a colour, a line thickness, an erase flag and the ordered list of
 * points it passes through.
 */
package ru.evsatix.kiosk.models;

import android.graphics.PointF;

import java.util.ArrayList;

public class DrawingUnit {

    public int color;
    public float thickness;
    public boolean erase;
    public ArrayList<PointF> points;

    /**
     * Keeps the given list as it is, and erase stays false.
     */
    public DrawingUnit(int color, float thickness, ArrayList<PointF> points) {
        this.color = color;
        this.thickness = thickness;
        this.points = points;
    }

    public DrawingUnit(int color, float thickness, boolean erase) {
        this.color = color;
        this.thickness = thickness;
        this.erase = erase;
        this.points = new ArrayList<>();
    }

    public void addPoint(PointF point) {
        this.points.add(point);
    }
}
