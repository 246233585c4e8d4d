/*
 * Draws a vertical scrollbar track background: a rectangle filled with the background colour, plus
 * an accent-coloured circle for each marked page index, spaced evenly down the height. It uses the
 * same layout maths as the horizontal version, but along the height, and the insets along the
 * height are taken from leftPadding and rightPadding. Every value comes from setters and defaults
 * to zero.
 */
package ru.evsatix.kiosk;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.util.HashSet;
import java.util.Set;

public class VerticalScrollbarBackgroundDrawable extends Drawable {

    private static final String TAG = VerticalScrollbarBackgroundDrawable.class.getSimpleName();
    private Paint paint;
    private int backgroundColor;
    private int accentColor;
    private float leftPadding;
    private float topPadding;
    private float rightPadding;
    private float bottomPadding;
    private float thumbOffset;
    private float numPages;
    private float circlesRadius;
    /**
     * Marked page indices; duplicates collapse into one circle, and nothing in this class removes
     * entries.
     */
    private Set<Integer> bookmarksAndNotes;

    public VerticalScrollbarBackgroundDrawable() {
        paint = new Paint();
        paint.setAntiAlias(true);
        bookmarksAndNotes = new HashSet<>();
    }

    @Override
    public void draw(Canvas canvas) {
        int scrollbarHeight = getBounds().height();
        // Only the size of the bounds is used, and drawing starts at 0,0.
        int scrollbarWidth = getBounds().width();
        // first draw the background
        paint.setColor(backgroundColor);
        RectF bg = new RectF(0, 0, scrollbarWidth, scrollbarHeight);
        // Corner radii of 0 give a plain filled rectangle.
        canvas.drawRoundRect(bg, 0, 0, paint);
        paint.setColor(accentColor);
        // Centre y of page 0, and the matching inset at the bottom for the last page.
        float firstCircleLeftBound = leftPadding - thumbOffset + circlesRadius;
        float lastCircleRightBound = rightPadding - thumbOffset + circlesRadius;
        float scrollBarCentralZoneLength = scrollbarHeight - firstCircleLeftBound - lastCircleRightBound;
        // For example, height 800, paddings 30, thumbOffset 10 and radius 4 give insets of 24 each
        // and a zone of 752; with 95 pages that is 8 px per page, so page 10 sits at y 104. With
        // one page or fewer, all circles are drawn at the first position.
        float pixelsPerPage = numPages > 1 ? scrollBarCentralZoneLength / (numPages - 1) : 0;
        for (Integer pageIndex : bookmarksAndNotes) {
            // Circles are centred horizontally by integer division of the width; an index past
            // numPages - 1 lands below the last position.
            canvas.drawCircle(scrollbarWidth / 2, (leftPadding - thumbOffset + circlesRadius) + pageIndex * pixelsPerPage, circlesRadius, paint);
        }
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setAccentColor(int accentColor) {
        this.accentColor = accentColor;
    }

    public void setCirclesRadius(float circlesRadius) {
        this.circlesRadius = circlesRadius;
    }

    public void setLeftPadding(float leftPadding) {
        this.leftPadding = leftPadding;
    }

    public void setTopPadding(float topPadding) {
        this.topPadding = topPadding;
    }

    public void setRightPadding(float rightPadding) {
        this.rightPadding = rightPadding;
    }

    public void setBottomPadding(float bottomPadding) {
        this.bottomPadding = bottomPadding;
    }

    public void setThumbOffset(float thumbOffset) {
        this.thumbOffset = thumbOffset;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    public void setNumPages(float numPages) {
        this.numPages = numPages;
    }

    @Override
    public int getOpacity() {
        // Reported as translucent, so the views behind it are still drawn.
        return android.graphics.PixelFormat.TRANSLUCENT;
    }

    public void addBookmarkOrNote(int pageIndex) {
        bookmarksAndNotes.add(pageIndex);
    }

    @Override
    public String toString() {
        // Colours and the marked pages are left out of the text.
        return "VerticalScrollbarBackgroundDrawable{" +
                "circlesRadius=" + circlesRadius +
                ", leftPadding=" + leftPadding +
                ", topPadding=" + topPadding +
                ", rightPadding=" + rightPadding +
                ", bottomPadding=" + bottomPadding +
                ", thumbOffset=" + thumbOffset +
                ", numPages=" + numPages +
                '}';
    }
}
