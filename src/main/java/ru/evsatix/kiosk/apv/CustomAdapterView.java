/*
 * A ListView that tracks a displayed item, the first visible one or the next when over half of it
 * has scrolled above the top, and reports changes through overridable hooks. Touches go first to a
 * scale detector and, when no pinch is active, to a gesture detector; pinch, double tap and scroll
 * gestures update a shared zoom factor and x/y offsets. Every touch requests a layout, and on
 * measure each child is fitted to the list's size and then multiplied by the zoom factor.
 * Subclasses react through onMoveToChild, onMoveOffChild and onChildSetup.
 */
package ru.evsatix.kiosk.apv;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.LinkedList;

public class CustomAdapterView extends ListView implements GestureDetector.OnGestureListener,
		ScaleGestureDetector.OnScaleGestureListener,
		GestureDetector.OnDoubleTapListener {

	/**
	 * Bounds for the pinch zoom applied in onScale.
	 */
	private static final float MIN_SCALE = 1f;
	private static final float MAX_SCALE = 5f;

	private static final String LOG_TAG = CustomAdapterView.class.getSimpleName();

	/**
	 * Looked up by mCurrent in the double-tap, scale and touch handlers; when it holds no view for
	 * that index, their focus adjustments are skipped.
	 */
	private final SparseArray<View> mChildViews = new SparseArray<View>(3);
	private final LinkedList<View> mViewCache = new LinkedList<View>();
	private ScaleGestureDetector mScaleGestureDetector;
	private GestureDetector mGestureDetector;
	/**
	 * Pixel offsets accumulated by onScroll, shifted by zoom focus math and reset to zero when a
	 * pinch begins.
	 */
	private int mXScroll;
	private int mYScroll;
	// Index of the currently displayed item
	private int mCurrent = 0;
	/**
	 * Zoom factor applied to children in measureView; pinch keeps it within 1 to 5, double tap
	 * toggles it between 1 and 2, and refresh sets it back to 1.
	 */
	private float mScale = 1f;
	private boolean mScaling;

	private boolean mDown = false;
	private boolean mUp = false;
	private boolean mMoved = false;
	private boolean mResetLayout;
	private float mX, mY;
	private boolean mScrollDisabled;

	// true while the user is touching the view
	private boolean mUserInteracting;

	public CustomAdapterView(Context context) {
		super(context);

		mGestureDetector = new GestureDetector(this);
		mScaleGestureDetector = new ScaleGestureDetector(context, this);

		this.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {;}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// onMoveOffChild runs before mCurrent changes so it receives the old index, then
				// onMoveToChild gets the new one.
				if (visibleItemCount>0 && getDisplayedViewIndex() != mCurrent) {
					onMoveOffChild(mCurrent);
					mCurrent = getDisplayedViewIndex();
					onMoveToChild(getDisplayedViewIndex());
				}
			}
		});
	}

	/**
	 * Example: first visible item 3 with height 800 and top at -450; 450 exceeds 400, so item 4
	 * counts as displayed. If that child is not on screen, getView returns null and the index
	 * stays unchanged.
	 */
	public int getDisplayedViewIndex() {
		int res = super.getFirstVisiblePosition();
		View firstView = getView(res);
		if (firstView != null ){
			if (-firstView.getTop() > firstView.getHeight() / 2) {
				res++;
			}
		}
		return res;
	}

	public void moveToNext() {
		// Steps relative to mCurrent, which the scroll listener updates, not relative to the raw
		// first visible position.
		smoothScrollToPosition(mCurrent + 1);

	}

	public void moveToPrevious() {
		smoothScrollToPosition(mCurrent - 1);
	}

	/**
	 * Runs onChildSetup for every child currently attached to the list.
	 */
	public void resetupChildren() {
		for (int i = 0; i < getChildCount(); i++)
			onChildSetup(getFirstVisiblePosition() + i, getChildAt(i));
	}

	/**
	 * Visits only children attached to the list, in child order.
	 */
	public void applyToChildren(ViewMapper mapper) {
		for (int i = 0; i < getChildCount(); i++)
			mapper.applyToView(getChildAt(i));
	}

	public void refresh(boolean reset) {
		// Setting the zoom back to 1 and requesting layout makes measureView resize every child at
		// its fitted size.
		mScale = 1f;
		requestLayout();
	}

	/**
	 * The specified child view has been setup within the adapter view
	 * at the child indices specified.
	 */
	protected void onChildSetup(int i, View v) {}

	/**
	 * The specified item has become the displayed one after scrolling.
	 */
	protected void onMoveToChild(int i) {}

	/**
	 * Called to inform the view that the user has moved off the specified item.
	 */
	protected void onMoveOffChild(int i) {}

	protected void onSettle(View v) {}

	protected void onUnsettle(View v) {}

	protected void onNotInUse(View v) {}

	protected void onScaleChild(View v, Float scale) {}

	public View getView(int positionToGet) {
		View theView = null;
		int wantedPosition = positionToGet;
		// Converts an adapter position to a child index. Example: first visible position 5 with no
		// headers; asking for 7 gives child 2. Positions outside the attached children log a
		// warning and return null.
		int firstPosition = getFirstVisiblePosition() - getHeaderViewsCount();
		int wantedChild = wantedPosition - firstPosition;

		if (wantedChild < 0
				|| wantedChild >= getChildCount()) {

			Log.w(LOG_TAG, "Unable to get view for desired position, because it's not being displayed on screen.");
		} else{

			theView = getChildAt(wantedChild);

		}
		return theView;
	}

	public View getDisplayedView() {
		View theView = null;
		// Same conversion as getView, applied to the index from getDisplayedViewIndex.
		int wantedPosition = getDisplayedViewIndex();
		int firstPosition = getFirstVisiblePosition() - getHeaderViewsCount();
		int wantedChild = wantedPosition - firstPosition;

		if (wantedChild < 0
				|| wantedChild >= getChildCount()) {

			Log.w(LOG_TAG, "Unable to get view for desired position, because it's not being displayed on screen.");
		} else{

			theView = getChildAt(wantedChild);

		}
		return theView;
	}

	public void setDisplayedViewIndex(final int index) {
		// posted: ListView's own handling of a tap (after the gesture's, which may ask for a page) resets the selection
		post(new Runnable() {
			public void run() {
				setSelection(index);
			}
		});
	}

	public boolean onDown(MotionEvent e) {
		return true;
	}

	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	public boolean onDoubleTap(MotionEvent e) {

		Log.d(LOG_TAG + ",onDoubleTap", "");

		float prevScale = mScale;
		// Toggle: any zoom other than 1 returns to 1, so a double tap after pinching to 3 also
		// resets.
		mScale = mScale == 1f ? 2f : 1f;
		float factor = mScale/prevScale;

		View v = mChildViews.get(mCurrent);
		if (v != null) {
			Point focus = new Point((int)e.getX() - (v.getLeft()+mXScroll), (int)e.getY()- (v.getTop()+mYScroll));
			// Shifting by focus times (1 - factor) keeps the tapped point fixed; e.g. focus.x 100
			// zooming from 1 to 2 lowers mXScroll by 100.
			mXScroll += focus.x - focus.x*factor;
			mYScroll += focus.y - focus.y*factor;

			// When zooming back out, the offsets are replaced by the child's left and top divided
			// by the new scale and negated.
			if (prevScale != 1f) {
				mXScroll = (int)(v.getLeft()/mScale) * -1;
				mYScroll = (int)(v.getTop()/mScale) * -1;
			}

		}
		return true;
	}

	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return true;
	}

	public void onLongPress(MotionEvent e) {}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		Log.d(LOG_TAG + ":onScroll", "distanceX:\t" + distanceX + "\t\tdistanceY:\t" + distanceY);

		// GestureDetector reports distance as previous minus current position, so subtracting
		// moves the offsets with the finger.
		mXScroll -= distanceX;
		mYScroll -= distanceY;
		return true;
	}

	public void onShowPress(MotionEvent e) {}

	public boolean onSingleTapUp(MotionEvent e) {
		// Flag read by onLayout.
		mResetLayout = true;

		return true;
	}

	public boolean onScale(ScaleGestureDetector detector) {
		Log.d(LOG_TAG, "onScale");
		float prevScale = mScale;

		float scale_factor = 1.0f;
		float min_scale = MIN_SCALE * scale_factor;
		float max_scale = MAX_SCALE * scale_factor;

		// Example: mScale 4 with a detector factor of 1.5 gives 6, clamped to 5, so the effective
		// factor below is 1.25.
		mScale = Math.min(Math.max(mScale * detector.getScaleFactor(), min_scale), max_scale);
		float factor = mScale/prevScale;
		View v = mChildViews.get(mCurrent);
		if (v != null) {
			// The focus is measured from the child's origin shifted by the current offsets, and
			// moving the offsets by focus times (1 - factor) keeps the point under the fingers
			// still.
			Point focus = new Point((int)detector.getFocusX() - (v.getLeft()+mXScroll), (int)detector.getFocusY()- (v.getTop()+mYScroll));
			mXScroll += focus.x - focus.x*factor;
			mYScroll += focus.y - focus.y*factor;
			requestLayout();
		}
		invalidate();
		return true;
	}

	public boolean onScaleBegin(ScaleGestureDetector detector) {
		Log.d(LOG_TAG, "onScaleBegin");

		// While mScaling is true, onTouchEvent stops feeding the gesture detector, so no scroll or
		// double tap mixes into a pinch.
		mScaling = true;
		mYScroll = 0;
		mXScroll = 0;
		mScrollDisabled = true;
		return true;
	}

	public void onScaleEnd(ScaleGestureDetector detector) {
		Log.d(LOG_TAG, "onScaleEnd");
		mScaling = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The scale detector sees every event first so mScaling is current before the
		// gesture-detector check.
		mScaleGestureDetector.onTouchEvent(ev);

		View vv = mChildViews.get(mCurrent);
		if (vv != null) {
			Log.d( "TOUCH", "x: " + (ev.getX() - vv.getLeft())/mScale + ", y: " + (ev.getY() - vv.getTop())/mScale );
		}

		if(!mScaling) {
			mGestureDetector.onTouchEvent(ev);
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mUserInteracting = true;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			// mScrollDisabled and mUserInteracting are cleared only on ACTION_UP.
			mScrollDisabled = false;
			mUserInteracting = false;
		}

		// A layout is requested on every touch event so measureView applies the latest mScale
		// before ListView handles its own scrolling.
		requestLayout();
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int n = getChildCount();

		for (int i = 0; i < n; i++) {
			// Each child is measured again after ListView's pass so the fit-and-zoom sizing
			// replaces ListView's.
			measureView(getChildAt(i));
		}
	}


	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		MuPDFPageView displayedView = (MuPDFPageView) getDisplayedView();
		if (!mResetLayout) {}
	}

	private Point subScreenSizeOffset(View v) {
		// Centering offset for a child, clamped to 0 on each axis where the child is larger than
		// the list.
		return new Point(Math.max((getWidth() - v.getMeasuredWidth()) / 2, 0),
				Math.max((getHeight() - v.getMeasuredHeight()) / 2, 0));
	}
	private void measureView(View v) {

		ViewGroup.LayoutParams lp = v.getLayoutParams();
		// The child's layout params are overwritten on every measure pass.
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		v.setLayoutParams(lp);
		// The render scale is also set to mScale, applied on top of the zoomed measured size
		// below.
		v.setScaleY(mScale);
		v.setScaleX(mScale);

		// A spec of UNSPECIFIED with size 0 yields the child's natural size.
		v.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);

		// Fit the unconstrained size into this view, then apply the zoom
		float s = Math.min((float)getWidth() / v.getMeasuredWidth(), (float)getHeight() / v.getMeasuredHeight());

		// Example: a 1080x1920 list and a natural 540x960 child give s = 2; at mScale 1.5 the
		// child is measured at exactly 1620x2880.
		v.measure((int)(v.getMeasuredWidth() * s * mScale) | MeasureSpec.EXACTLY,(int)(v.getMeasuredHeight() * s * mScale) | MeasureSpec.EXACTLY);

		Log.d(LOG_TAG, "measureView, mScale: "+ mScale + ", scale: "+ s + ", v.getMeasuredWidth: " + v.getMeasuredWidth() + ", v.getMeasuredHeight(): " + v.getMeasuredHeight() + ", v: " + v);

	}

	public void prepareToDraw() {
		View v = getDisplayedView();
		if (v == null)
			return;
		int pos = getDisplayedViewIndex();

		// Example: a 1920-tall list and a 1200-tall child give 360, so the child is scrolled to
		// sit 360 px below the top, centered.
		int offset = getHeight() / 2 - v.getHeight() / 2;

		smoothScrollToPositionFromTop(pos ,Math.abs(offset));
	}

	/**
	 * Callback for applyToChildren, run once per attached child.
	 */
	abstract static class ViewMapper {
		abstract void applyToView(View view);
	}
}
