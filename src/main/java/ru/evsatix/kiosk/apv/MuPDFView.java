package ru.evsatix.kiosk.apv;

import android.graphics.RectF;
import android.view.MotionEvent;

/** What the reader view asks of the page it shows; coordinates are the reader view's. */
public interface MuPDFView {
    Hit passClickEvent(float x, float y);
    LinkInfo hitLink(float x, float y);
    void startDraw(MotionEvent e);
    void continueDraw(MotionEvent e);
    void finishDraw(MotionEvent e);
    void elaborateSelection(boolean start, float x0, float y0, float x1, float y1);
    void setSearchBoxes(RectF[] searchBoxes);
    void setLinkHighlighting(boolean f);
    void setChangeReporter(Runnable reporter);
    void update();
    void addHq(boolean update);
    void removeHq();
}
