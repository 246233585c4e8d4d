/*
 * Declares what callers need from a paged reader view: the displayed child and its index, next and
 * previous moves, the mode, erase, link and tap flags, refresh and draw preparation, plus
 * ViewGroup-style child and layout calls.
 */
package ru.evsatix.kiosk.apv;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

public interface AbstractReaderView {
    View getDisplayedView();
    void resetupChildren();
    void onTapMainDocArea(MotionEvent e);
    Adapter getAdapter();
    void moveToNext();
    void moveToPrevious();
    View getChildAt(int i);
    int getChildCount();
    void setLayoutParams(ViewGroup.LayoutParams layoutParams);
    int getFirstVisiblePosition();
    void setMode(ReaderView.Mode mode);
    ReaderView.Mode getMode();
    void refresh(boolean reset);
    boolean getLinksEnabled();
    void setLinksEnabled(boolean b);
    boolean getTapDisabled();
    void setDisplayedViewIndex(int i);
    int getDisplayedViewIndex();
    void setModeErase(boolean b);
    void prepareToDraw();
}
