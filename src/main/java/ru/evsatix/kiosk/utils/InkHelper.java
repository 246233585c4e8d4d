/*
 * Holds one shared ink color and stroke thickness, created on the first getInstance call and then
 * read or replaced through plain getters and setters.
 */
package ru.evsatix.kiosk.utils;

public class InkHelper {

    private int mColor;
    private float mThickness;

    private static InkHelper mInstance = null;

    /**
     * Private, so instances come only from getInstance.
     */
    private InkHelper() {
        mColor = 0x60FF0000;
        mThickness = 40;
    }

    public static InkHelper getInstance() {
        if (mInstance == null) {
            mInstance = new InkHelper();
        }
        return mInstance;
    }

    public int getColor() {
        return mColor;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public float getThickness() {
        return mThickness;
    }

    public void setThickness(float thickness) {
        mThickness = thickness;
    }

}
