/*
 * Renders one document page as a view group. update draws the page through the core at the view's
 * pixel size on a background task, and onDraw stretches that bitmap over the view. The ink child
 * is laid out over the full area, and dispatchDraw paints search boxes and link highlights above
 * both. Page rectangles are in page points and are scaled by the view width divided by the page
 * width. An ink bitmap given to setPage waits in mInk until layout, when the ink child has a
 * bitmap to match, and is then scaled to that bitmap's size.
 */
package ru.evsatix.kiosk.apv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewGroup;

import ru.evsatix.kiosk.views.InkAnnotView;

/**
 * One page of the reader: the page drawn through the core at the view's size, the page's ink (InkAnnotView) over it,
 * then the search boxes and links. Unmeasured it is the page's size in points; given a width, the page's height.
 */
public class MuPDFPageView extends ViewGroup implements MuPDFView {
    /**
     * Colours are ARGB with partial alpha, so the page stays visible under the boxes.
     */
    private static final int SEARCH_COLOR = 0x8066CCFF;
    private static final int LINK_COLOR = 0x200000FF;
    private final MuPDFCore mCore;
    private final InkAnnotView mInkView;
    private final Paint mPaint = new Paint();
    /**
     * Stays -1 until setPage; update does nothing while it is negative.
     */
    private int mPageNumber = -1;
    /**
     * Size in page points, used for measuring and scaling until a page is set.
     */
    private PointF mSize = new PointF(612, 792);
    private LinkInfo[] mLinks = new LinkInfo[0];
    RectF[] mSearchBoxes;
    private boolean mHighlightLinks;
    private Runnable mChangeReporter;
    /**
     * Latest render of the whole page, or null until a draw task for the current page finishes.
     */
    private Bitmap mEntire;
    private AsyncTask<Void, Void, Bitmap> mDrawTask;
    private Bitmap mInk;
    /**
     * True from setPage until onLayout hands mInk to the ink view.
     */
    private boolean mInkPending;
    /**
     * Set by startDraw and cleared by setPage and getInkBitmap, so callers can ask whether strokes
     * were drawn since the layer was last set or read.
     */
    private boolean mInkChanged;

    public MuPDFPageView(Context context, MuPDFCore core) {
        super(context);
        mCore = core;
        // A ViewGroup skips onDraw by default; this turns it on so the page bitmap is drawn.
        setWillNotDraw(false);
        setBackgroundColor(Color.WHITE);
        mInkView = new InkAnnotView(context);
        addView(mInkView);
        mInkView.setPage();
    }

    /** Shows the page (0-based) with its saved ink layer, or none. */
    public void setPage(int page, Bitmap ink) {
        // For the same page again, the rendered bitmap and links are kept and only the ink is
        // replaced.
        if (page != mPageNumber) {
            mPageNumber = page;
            mSize = mCore.getPageSize(page);
            mLinks = mCore.getPageLinks(page);
            // Drops the old page's bitmap so it is not shown over the new page while the redraw
            // runs.
            mEntire = null;
            requestLayout();
            update();
        }
        mInk = ink;
        mInkPending = true;
        mInkChanged = false;
        // A layout is requested even for the same page, because the pending ink is applied only in
        // onLayout.
        requestLayout();
    }

    public int getPage() {
        return mPageNumber;
    }

    public boolean isInkChanged() {
        return mInkChanged;
    }

    /** The ink layer as drawn, the view's size; null before the view is laid out. */
    public Bitmap getInkBitmap() {
        // Reading the layer counts as taking the changes, so the flag resets here.
        mInkChanged = false;
        return mInkView.getInkAnnotBmp();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: a 612 × 792 page measured at exactly 1000 px wide with an unspecified height
        // gets 1000 × 792 / 612 = 1294 px tall after the int cast.
        int w = (int) mSize.x;
        int h = (int) mSize.y;
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            w = MeasureSpec.getSize(widthMeasureSpec);
            h = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                    ? (int) (w * mSize.y / mSize.x) : MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        mInkView.layout(0, 0, r - l, b - t);
        Bitmap layer = mInkView.getInkAnnotBmp();
        // Waits until the ink view reports a bitmap; that bitmap's size sets the scale, so ink
        // saved at another size fits this one, and a null mInk clears the layer.
        if (mInkPending && layer != null) {
            mInkPending = false;
            mInkView.setInkAnnotBmp(mInk == null ? null
                    : Bitmap.createScaledBitmap(mInk, layer.getWidth(), layer.getHeight(), true));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new size leaves the current bitmap at the wrong resolution, and it also covers the
        // first layout, when update in setPage returned early for want of a size.
        update();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mEntire != null) {
            // A null source rectangle takes the whole bitmap and stretches it to the view, so an
            // older render still fills the page until the redraw arrives.
            canvas.drawBitmap(mEntire, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children, which means the ink, are drawn first, so boxes and highlights sit above the
        // strokes.
        super.dispatchDraw(canvas);
        // Example: a view 1224 px wide showing a 612-point page gives a scale of 2, so a box with
        // left 100 is drawn at 200 px.
        float scale = getWidth() / mSize.x;
        mPaint.setStyle(Paint.Style.FILL);
        if (mSearchBoxes != null) {
            mPaint.setColor(SEARCH_COLOR);
            for (RectF r : mSearchBoxes) {
                canvas.drawRect(r.left * scale, r.top * scale, r.right * scale, r.bottom * scale, mPaint);
            }
        }
        if (mHighlightLinks) {
            mPaint.setColor(LINK_COLOR);
            for (LinkInfo link : mLinks) {
                RectF r = link.rect;
                canvas.drawRect(r.left * scale, r.top * scale, r.right * scale, r.bottom * scale, mPaint);
            }
        }
    }

    @Override
    public Hit passClickEvent(float x, float y) {
        return Hit.Nothing;
    }

    @Override
    public LinkInfo hitLink(float x, float y) {
        // Converts reader coordinates to page points by subtracting this view's offset in its
        // parent, then dividing by the scale. Example: left 50, scale 2 and x 250 give px 100. The
        // first link in array order that contains the point wins.
        float scale = getWidth() / mSize.x;
        float px = (x - getLeft()) / scale;
        float py = (y - getTop()) / scale;
        for (LinkInfo link : mLinks) {
            if (link.rect.contains(px, py)) {
                return link;
            }
        }
        return null;
    }

    private MotionEvent toPage(MotionEvent e) {
        // Works on a copy so the caller's event keeps its coordinates; each caller recycles the
        // copy after use.
        MotionEvent local = MotionEvent.obtain(e);
        local.offsetLocation(-getLeft(), -getTop());
        return local;
    }

    @Override
    public void startDraw(MotionEvent e) {
        // Only starting a stroke marks the ink as changed.
        mInkChanged = true;
        MotionEvent local = toPage(e);
        mInkView.startDraw(local);
        local.recycle();
    }

    @Override
    public void continueDraw(MotionEvent e) {
        MotionEvent local = toPage(e);
        mInkView.continueDraw(local);
        local.recycle();
    }

    @Override
    public void finishDraw(MotionEvent e) {
        MotionEvent local = toPage(e);
        mInkView.finishDraw(local);
        local.recycle();
    }

    @Override
    public void elaborateSelection(boolean start, float x0, float y0, float x1, float y1) {
    }

    @Override
    public void setSearchBoxes(RectF[] searchBoxes) {
        mSearchBoxes = searchBoxes;
        invalidate();
    }

    @Override
    public void setLinkHighlighting(boolean f) {
        mHighlightLinks = f;
        invalidate();
    }

    @Override
    public void setChangeReporter(Runnable reporter) {
        mChangeReporter = reporter;
    }

    /** Draws the page again at the view's size, in the background. */
    @Override
    public void update() {
        final int page = mPageNumber;
        final int w = getWidth();
        final int h = getHeight();
        // With no page or no size yet there is nothing to draw; setPage and onSizeChanged call
        // this again later.
        if (page < 0 || w <= 0 || h <= 0) {
            return;
        }
        if (mDrawTask != null) {
            // cancel(false) lets a running render finish, but the platform then runs onCancelled
            // instead of onPostExecute, so an outdated bitmap is never shown.
            mDrawTask.cancel(false);
        }
        mDrawTask = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                // Uses the page and size captured above, so the render matches the request even if
                // the fields change meanwhile.
                return mCore.drawPage(page, w, h, 0, 0, w, h);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // The page is checked again because setPage may have moved this view to another
                // page while drawing.
                if (bitmap != null && page == mPageNumber) {
                    mEntire = bitmap;
                    invalidate();
                }
            }
        }.execute();
    }

    @Override
    public void addHq(boolean update) {
        // Redraws when asked to, or when no bitmap exists yet; removeHq has nothing to free here.
        if (update || mEntire == null) {
            update();
        }
    }

    @Override
    public void removeHq() {
    }
}
