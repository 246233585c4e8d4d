/*
 * Turns touch events handed in by a caller into ink strokes on an offscreen ARGB bitmap, which is
 * created from the first usable size in onSizeChanged. Each finger's stroke is kept by pointer id
 * as a live path and drawn over the bitmap by a child view that setPage creates. When the finger
 * lifts, its path is drawn into the bitmap and dropped. setPage must run before startDraw,
 * continueDraw, finishDraw or cancelDraw, because they invalidate that child view. The bitmap must
 * exist before a stroke ends, because touch_up draws into its canvas. Eraser mode switches the
 * shared paint to CLEAR, so strokes make pixels transparent, and the bitmap can be read out or
 * replaced as a whole.
 */
package ru.evsatix.kiosk.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ru.evsatix.kiosk.apv.PathDrawing;
import ru.evsatix.kiosk.models.DrawingUnit;

public class InkAnnotView extends ViewGroup {

    private Context mContext;

    /**
     * A point extends a path only if it has moved this far on either axis: from (10,10), a move to
     * (12,13) is ignored, while a move to (14,10) adds a segment because dx is 4.
     */
    private static final float TOUCH_TOLERANCE = 4;

    private static final int INK_COLOR = 0x80E57373;
    private static final float INK_THICKNESS = 60;

    private int mInkColor;
    private float mInkThickness;

    private boolean eraseMode;

    private View mDrawingView;

    private Bitmap mBitmap;
    private Canvas mCanvas;
    /**
     * Strokes not yet drawn into the bitmap, keyed by MotionEvent pointer id so each finger draws
     * its own path.
     */
    private Map<Integer, PathDrawing> mPaths;

    private Paint mBitmapPaint;

    /**
     * One paint for every draw: touch_move and touch_up overwrite its color per path and
     * setEraserMode swaps its xfermode, so it holds whatever was set last.
     */
    private Paint mPaint;

    /**
     * Read only by getDraw, which turns each unit's point list into one row.
     */
    protected ArrayList<DrawingUnit> mDrawing;

    /**
     * Set once the bitmap exists, so later size changes keep the first bitmap and the ink already
     * in it.
     */
    private boolean alreadyBmp = false;

    /**
     * Last bitmap copied in by setInkAnnotBmp, or null after it was cleared with a null argument.
     */
    private Bitmap prevBmp;

    public InkAnnotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mInkColor = INK_COLOR;
        mInkThickness = INK_THICKNESS;
        mPaths = new HashMap<>();
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(INK_COLOR);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(INK_THICKNESS);
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    public InkAnnotView(Context context) {
        super(context);
        mContext = context;
        mInkColor = INK_COLOR;
        mInkThickness = INK_THICKNESS;
        mPaths = new HashMap<>();
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(INK_COLOR);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(INK_THICKNESS);
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    /**
     * The child view is built only on the first call; requestLayout leads to onLayout, which
     * stretches it over this view, and later calls only request layout again.
     */
    public void setPage() {
        if (mDrawingView == null) {
            int w = getLeft();
            int h = getTop();
            mDrawingView = new View(mContext) {

                @Override
                protected void onDraw(Canvas canvas) {
                    super.onDraw(canvas);

                    if (mBitmap != null) {
                        // Each pad is half the size gap: a bitmap 1000 high on a canvas 900 high
                        // gives hPadd 50, so source and destination are both 950 high, and equal
                        // sizes give the full bitmap at 1:1.
                        int hDif = mBitmap.getHeight() - canvas.getHeight();
                        int hPadd = hDif / 2;
                        int wDif = mBitmap.getWidth() - canvas.getWidth();
                        int wPadd = wDif / 2;
                        if (mBitmap != null) {
                            canvas.drawBitmap(mBitmap, new Rect(0, 0, mBitmap.getWidth() - wPadd, mBitmap.getHeight() - hPadd), new Rect(0, 0, canvas.getWidth() + wPadd, canvas.getHeight() + hPadd), mBitmapPaint);
                            // Live paths are drawn over the bitmap with the shared paint, so at
                            // that moment they all take its current color and xfermode.
                            for (PathDrawing p : mPaths.values()) {
                                canvas.drawPath(p.path, mPaint);
                            }
                        }
                    }
                }
            };
            addView(mDrawingView);
        }
        requestLayout();
    }

    /**
     * Reuses this pointer's path and stores the start point as the last position for the tolerance
     * check and curve midpoints.
     */
    private void touch_start(float x, float y, int pointerId) {
        Log.d("DRAWWW", "TOUCH_START");
        PathDrawing path = getPath(pointerId);
        path.path.reset();
        path.path.moveTo(x, y);
        path.mX = x;
        path.mY = y;
    }

    /**
     * Creates a path with the current ink color the first time a pointer id appears, so a move
     * without a start still has a path.
     */
    private PathDrawing getPath(int pointerId) {
        PathDrawing path = mPaths.get(pointerId);
        if (path == null) {
            path = new PathDrawing(mInkColor);
            mPaths.put(pointerId, path);
        }
        return path;
    }

    /**
     * Curves to the midpoint, with the last point as control: from (0,0), a move to (10,0) curves
     * to (5,0) and (10,0) becomes the last point. Returns true only when a segment was added.
     */
    private boolean touch_move(float x, float y, int pointerId) {
        Log.d("DRAWWW", "TOUCH_MOVE");
        boolean res = false;
        PathDrawing path = getPath(pointerId);
        float dx = Math.abs(x - path.mX);
        float dy = Math.abs(y - path.mY);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            path.path.quadTo(path.mX, path.mY, (x + path.mX) / 2, (y + path.mY) / 2);
            path.mX = x;
            path.mY = y;
            mPaint.setColor(path.pointerColor);
            mDrawingView.invalidate();
            res = true;
        }
        return res;
    }

    /**
     * Ends the stroke at the last recorded point, draws it into the bitmap, then removes the entry
     * so that pointer's next touch begins a new path.
     */
    private void touch_up(int pointerId) {
        Log.d("DRAWWW", "TOUCH_UP");
        PathDrawing path = getPath(pointerId);
        path.path.lineTo(path.mX, path.mY);
        mPaint.setColor(path.pointerColor);
        mCanvas.drawPath(path.path, mPaint);
        path.path.reset();
        mPaths.remove(pointerId);
    }

    /**
     * The action index picks the finger that just went down, which also covers a second finger on
     * ACTION_POINTER_DOWN.
     */
    public void startDraw(MotionEvent e) {
        if (eraseMode) {
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        float x = e.getX(e.getActionIndex());
        float y = e.getY(e.getActionIndex()) - getY();
        int pointerId = e.getPointerId(e.getActionIndex());
        touch_start(x, y, pointerId);
        mDrawingView.invalidate();
    }

    /**
     * A move event carries every active pointer, so each one is updated, and one redraw covers the
     * whole event.
     */
    public void continueDraw(MotionEvent e) {
        final int pointerCount = e.getPointerCount();
        boolean invalidateRequired = false;
        for (int i = 0; i < pointerCount; i++) {
            int pointerId = e.getPointerId(i);
            float x = e.getX(i) - getX();
            float y = e.getY(i) - getY();
            invalidateRequired |= touch_move(x, y, pointerId);
            // In eraser mode each new segment is cleared from the bitmap at once, and the path
            // restarts at the current point.
            if (eraseMode) {
                PathDrawing path = getPath(pointerId);
                path.path.lineTo(x, y);
                mCanvas.drawPath(path.path, mPaint);
                path.path.reset();
                path.path.moveTo(x, y);
                mDrawingView.invalidate();
            }
        }
        if (invalidateRequired) {
            mDrawingView.invalidate();
        }
    }

    /**
     * The action index names the finger that lifted, for both the last finger and any earlier one.
     */
    public void finishDraw(MotionEvent e) {
        int pointerId = e.getPointerId(e.getActionIndex());
        touch_up(pointerId);
        mDrawingView.invalidate();
    }

    /**
     * Drops only uncommitted strokes; anything already drawn into the bitmap stays.
     */
    public void cancelDraw() {
        this.mPaths.clear();
        mDrawingView.invalidate();
    }

    /**
     * Null when mDrawing is null; otherwise one PointF array per unit in list order, and an empty
     * list gives an empty outer array.
     */
    protected PointF[][] getDraw() {
        PointF[][] path = null;
        if (mDrawing != null) {
            path = new PointF[mDrawing.size()][];
            for (int i = 0; i < mDrawing.size(); i++) {
                DrawingUnit arc = mDrawing.get(i);
                path[i] = arc.points.toArray(new PointF[arc.points.size()]);
            }
        }
        return path;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The child is laid out at (0,0) in local coordinates and covers this view's full size.
        int w = right - left;
        int h = bottom - top;
        if (mDrawingView != null) {
            mDrawingView.layout(0, 0, w, h);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d("onSizeChangeddd", "oldw: " + oldw + "\tw: " + w + "\toldh: " + oldh + "\th: " + h);
        Log.d("onSizeChangeddd", "getWidth():" + getWidth() + ", getHeight():" + getHeight());
        // The bitmap is made only once, when both sizes are positive; an earlier bitmap is
        // recycled before it is replaced.
        if (!alreadyBmp) {
            if (getWidth() > 0 && h > 0) {
                if (mBitmap != null) {
                    mBitmap.recycle();
                    mBitmap = null;
                }
                mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                mCanvas = new Canvas(mBitmap);
                alreadyBmp = true;
            }
        }
    }

    /**
     * New paths take this color through getPath, while live paths keep their own pointerColor,
     * which touch_move applies again.
     */
    public void setInkColor(int inkColor) {
        this.mInkColor = inkColor;
        this.mPaint.setColor(inkColor);
        invalidate();
        requestLayout();
    }

    public int getInkColor() {
        return mInkColor;
    }

    /**
     * The width lives on the shared paint, so it applies to later drawing of live paths as well as
     * to strokes drawn into the bitmap.
     */
    public void setInkThickness(float inkThickness) {
        this.mInkThickness = inkThickness;
        this.mPaint.setStrokeWidth(inkThickness);
        invalidate();
        requestLayout();
    }

    public float getInkThickness() {
        return mInkThickness;
    }

    /**
     * CLEAR makes pixels transparent wherever the paint draws in the bitmap; null restores normal
     * drawing on top.
     */
    public void setEraserMode(boolean eraseMode) {
        this.eraseMode = eraseMode;
        if (eraseMode) {
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            mPaint.setXfermode(null);
        }
    }

    /**
     * A new blank bitmap of the same size replaces the old one, which is recycled, so a reference
     * from getInkAnnotBmp stops being usable; without a bitmap only the live paths are cleared.
     */
    public void eraseEntireWhiteboard() {
        mPaths.clear();
        int bitmapWidth = 0;
        int bitmapHeight = 0;
        if (mBitmap != null) {
            bitmapWidth = mBitmap.getWidth();
            bitmapHeight = mBitmap.getHeight();
            mBitmap.recycle();
            mBitmap = null;
            mBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);
        }
        mDrawingView.invalidate();
    }

    /**
     * Returns the live bitmap itself, which eraseEntireWhiteboard and setInkAnnotBmp later
     * recycle.
     */
    public Bitmap getInkAnnotBmp() {
        return mBitmap;
    }

    /**
     * Does nothing until the bitmap exists. A non-null bitmap is drawn unscaled at the origin onto
     * a new blank bitmap of the current size, so a larger source is cropped, and null leaves the
     * bitmap blank.
     */
    public void setInkAnnotBmp(final Bitmap bmp) {
        if (mBitmap != null) {
            if (bmp != null) {
                if (prevBmp != null || bmp.sameAs(prevBmp) == false) {
                    int bitmapWidth = mBitmap.getWidth();
                    int bitmapHeight = mBitmap.getHeight();
                    mBitmap.recycle();
                    mBitmap = null;
                    mBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                    mCanvas = new Canvas(mBitmap);
                    mCanvas.drawBitmap(bmp, new Matrix(), null);
                    prevBmp = bmp;
                }
            } else {
                int bitmapWidth = mBitmap.getWidth();
                int bitmapHeight = mBitmap.getHeight();
                mBitmap.recycle();
                mBitmap = null;
                mBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
                mCanvas = new Canvas(mBitmap);
                prevBmp = null;
            }
            // The redraw is posted to the main looper, so invalidate runs on the main thread
            // whatever thread called this.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (mDrawingView != null) {
                        mDrawingView.invalidate();
                    }
                }
            });
        }
    }
}
