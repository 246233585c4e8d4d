/*
 * A vertically scrolling document view built on CustomAdapterView that routes gestures according
 * to the current ReaderView.Mode. In Viewing and Selecting a tap is resolved first against the
 * displayed page's widgets and then against its links; in Selecting, scrolls extend the text
 * selection. In Drawing, down, move and up events become startDraw, continueDraw and finishDraw on
 * the displayed MuPDFView. tapDisabled is cleared on each ACTION_DOWN and set when a pinch begins,
 * so the tap that ends a scale gesture is ignored. Child pages pick up the shared SearchTaskResult
 * highlights and link highlighting, and render or drop high-quality bitmaps as the layout settles
 * or changes.
 */
package ru.evsatix.kiosk.apv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;

import ru.evsatix.kiosk.utils.Log;

public class VerticalMuPDFReaderView extends CustomAdapterView
        implements AbstractReaderView {
    private final Context mContext;
    private boolean mLinksEnabled = false;
    private ReaderView.Mode mMode = ReaderView.Mode.Viewing;
    private boolean tapDisabled = false;
    private boolean modeErase = false;
    private static final String TAG = "VerticalMuPDFReaderView";
    /**
     * Read once in the constructor from the default display, in pixels.
     */
    int height;//высота экрана
    /**
     * 25 density-independent pixels turned into pixels: at density 2.0 this is 50.
     */
    int pad;//размер полей
    /**
     * Empty hooks for subclasses: onDocMotion fires on Viewing-mode scrolls outside a pinch, and
     * onHit receives the result of every accepted tap.
     */
    protected void onDocMotion() {}
    protected void onHit(Hit item) {}
    @Override
    public void onTapMainDocArea(MotionEvent e) {}
    @Override
    public void onLongPress(MotionEvent e) {}
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }
    /**
     * resetupChildren re-runs onChildSetup, so pages already laid out pick up the new highlighting
     * state.
     */
    @Override
    public void setLinksEnabled(boolean b) {
        mLinksEnabled = b;
        resetupChildren();
    }
    @Override
    public ReaderView.Mode getMode() {
        return mMode;
    }
    @Override
    public void setMode(ReaderView.Mode m) {
        mMode = m;
    }
    public VerticalMuPDFReaderView(Activity context) {
        super(context);
        this.mContext = context;
        DisplayMetrics dm = getResources().getDisplayMetrics();//определяем плотность пикселей экрана устройства
        this.pad = (int)(25 * dm.density);
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        this.height= size.y;
        Log.d("DISPLAY","pad:"+ this.pad +", height:"+this.height);
        setFastScrollEnabled(false);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        Log.d("onSingleTapUp", "onSingleTapUp");
        // getDisplayedView may return null, for example when no page is shown; every branch below
        // checks for that.
        final MuPDFView pageView = (MuPDFView) getDisplayedView();

        if ((mMode == ReaderView.Mode.Viewing || mMode == ReaderView.Mode.Selecting) && !tapDisabled) {
            // A widget or annotation hit takes precedence; links and the main-area tap are
            // considered only when nothing was hit.
            Hit item = pageView != null ? pageView.passClickEvent(e.getX(), e.getY()) : Hit.Nothing;
            onHit(item);
            if (item == Hit.Nothing) {
                if (mLinksEnabled && pageView != null) {
                    LinkInfo link = pageView.hitLink(e.getX(), e.getY());
                    if (link != null) {
                        // An internal link jumps to its page index in this view, an external link
                        // opens its URL through an ACTION_VIEW intent, and a remote link is
                        // ignored.
                        link.acceptVisitor(new LinkInfoVisitor() {
                            @Override
                            public void visitInternal(LinkInfoInternal li) {
                                // Clicked on an internal (GoTo) link
                                setDisplayedViewIndex(li.pageNumber);
                            }

                            @Override
                            public void visitExternal(LinkInfoExternal li) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(li.url));
                                mContext.startActivity(intent);
                            }

                            @Override
                            public void visitRemote(LinkInfoRemote li) {
                                // Clicked on a remote (GoToR) link
                            }
                        });
                    } else {
                        onTapMainDocArea(e);
                    }
                } else {
                    onTapMainDocArea(e);
                }
            }
        } else if (mMode == ReaderView.Mode.Drawing && pageView != null) {
            // In Drawing mode a tap ends the stroke. In every mode the event still reaches the
            // superclass.
            pageView.finishDraw(e);
        }
        return super.onSingleTapUp(e);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Pinch zoom is blocked while drawing, so two-finger strokes do not rescale the page.
        if (mMode == ReaderView.Mode.Drawing) {
            return false;
        } else {
            return super.onScale(detector);
        }
    }

    @Override
    public boolean onDown(MotionEvent e) {
        final MuPDFView pageView = (MuPDFView) getDisplayedView();
        switch (mMode) {
            case Viewing:
                break;
            case Selecting:
                break;
            case Drawing:
                if (pageView != null) {
                    pageView.startDraw(e);
                }
                break;
            default:
                break;
        }
        return super.onDown(e);
    }

    /**
     * Viewing scrolls the view. Selecting instead extends the selection from the gesture's first
     * point to the current one and consumes the event without scrolling. Drawing extends the
     * stroke to the latest point.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        final MuPDFView pageView = (MuPDFView) getDisplayedView();
        switch (mMode) {
            case Viewing:
                if (!tapDisabled) {
                    onDocMotion();
                }
                return super.onScroll(e1, e2, distanceX, distanceY);
            case Selecting:
                if (pageView != null) {
                    pageView.elaborateSelection(true, e1.getX(), e1.getY(), e2.getX(), e2.getY());
                }
                return true;
            case Drawing:
                if (pageView != null) {
                    pageView.continueDraw(e2);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Only Viewing lets a fling scroll; every other mode consumes it.
        switch (mMode) {
            case Viewing:
                return super.onFling(e1, e2, velocityX, velocityY);
            default:
                return true;
        }
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector d) {
        // Taps are ignored once scaling has started
        tapDisabled = true;
        return super.onScaleBegin(d);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final MuPDFView pageView = (MuPDFView) getDisplayedView();
        // ACTION_DOWN falls through into ACTION_POINTER_DOWN on purpose: a new gesture both
        // re-enables taps and, in Drawing mode, starts a stroke. Drawing-mode events return true
        // before reaching the superclass, so they never scroll or zoom.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    tapDisabled = false;
                }
            case MotionEvent.ACTION_POINTER_DOWN:
                if (mMode == ReaderView.Mode.Drawing && pageView != null) {
                    pageView.startDraw(event);
                    return true;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                if (mMode == ReaderView.Mode.Drawing && pageView != null) {
                    pageView.finishDraw(event);
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mMode == ReaderView.Mode.Drawing && pageView != null) {
                    pageView.continueDraw(event);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setModeErase(boolean mod) {
        this.modeErase = mod;
    }

    /**
     * Page i gets its search boxes only when the current search has results on it; otherwise null
     * clears stale highlights. The change reporter makes a change on one page update every child
     * view.
     */
    @Override
    protected void onChildSetup(int i, View v) {
        if (SearchTaskResult.get() != null && SearchTaskResult.get().pageHasResults(i))
            ((MuPDFView) v).setSearchBoxes(SearchTaskResult.get().getSearchBoxesForPage(i));
        else
            ((MuPDFView) v).setSearchBoxes(null);

        ((MuPDFView) v).setLinkHighlighting(mLinksEnabled);
        ((MuPDFView) v).setChangeReporter(new Runnable() {
            @Override
            public void run() {
                applyToChildren(new ViewMapper() {
                    @Override
                    void applyToView(View view) {
                        ((MuPDFView) view).update();
                    }
                });
            }
        });
    }

    @Override
    protected void onMoveToChild(int i) {
        // Moving to a page with no results for the active search drops the global result and
        // re-sets up the children, so every highlight disappears. Nothing happens when no search
        // is active.
        if (SearchTaskResult.get() != null && !SearchTaskResult.get().pageHasResults(i)) {
            SearchTaskResult.set(null);
            resetupChildren();
        }
    }

    @Override
    public boolean getTapDisabled() {
        return this.tapDisabled;
    }

    @Override
    public boolean getLinksEnabled() {
        return this.mLinksEnabled;
    }

    @Override
    protected void onSettle(View v) {
        // When the layout has settled ask the page to render
        // in HQ
        ((MuPDFView) v).addHq(false);
    }

    @Override
    protected void onUnsettle(View v) {
        // When something changes making the previous settled view
        // no longer appropriate, tell the page to remove HQ
        ((MuPDFView) v).removeHq();
    }
}
