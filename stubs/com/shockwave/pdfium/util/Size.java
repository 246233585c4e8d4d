/* Stand-in for com.shockwave.pdfium.util.Size of the PDFium binding (pdfium-android): a page size in points. */
package com.shockwave.pdfium.util;

public class Size {
    private final int mWidth;
    private final int mHeight;

    public Size(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
