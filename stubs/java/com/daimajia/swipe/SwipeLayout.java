// Small stand-in for the swipe layout library, written for this project from its callers.
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/**
 * The first child is the bottom view, laid out at the right edge and hidden while closed; the
 * last child is the surface. Swiping the surface left opens it and shows the bottom view. A tap
 * closes an open layout; on a closed one inside an AdapterView it clicks the item.
 */
public class SwipeLayout extends FrameLayout {

	public interface SwipeListener {
		void onOpen(SwipeLayout layout);
	}

	private SwipeListener mListener;
	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private float mStartTranslation;
	private boolean mDragging = false;
	private boolean mOpen = false;

	public SwipeLayout(Context context) {
		this(context, null);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void addSwipeListener(SwipeListener listener) {
		mListener = listener;
	}

	public boolean isOpen() {
		return mOpen;
	}

	public void open() {
		mOpen = true;
		getBottomView().setVisibility(VISIBLE);
		getSurfaceView().setTranslationX(-getBottomView().getWidth());
		if (mListener != null) {
			mListener.onOpen(this);
		}
	}

	public void close() {
		mOpen = false;
		getSurfaceView().setTranslationX(0);
		getBottomView().setVisibility(INVISIBLE);
	}

	private View getBottomView() {
		return getChildAt(0);
	}

	private View getSurfaceView() {
		return getChildAt(getChildCount() - 1);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		getBottomView().setVisibility(INVISIBLE);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		View b = getBottomView();
		b.layout(getWidth() - b.getMeasuredWidth(), b.getTop(), getWidth(), b.getBottom());
		if (mOpen) {
			getSurfaceView().setTranslationX(-b.getWidth());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			onDown(ev);
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			checkDrag(ev);
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			onDown(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDragging || checkDrag(ev)) {
				float x = mStartTranslation + ev.getX() - mDownX;
				getBottomView().setVisibility(VISIBLE);
				getSurfaceView().setTranslationX(Math.max(-getBottomView().getWidth(), Math.min(0, x)));
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				settle();
			} else if (mOpen) {
				close();
			} else {
				clickItem();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				settle();
			}
			break;
		}
		return true;
	}

	private void onDown(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mStartTranslation = getSurfaceView().getTranslationX();
		mDragging = false;
	}

	private boolean checkDrag(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
			mDragging = true;
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return mDragging;
	}

	private void settle() {
		mDragging = false;
		if (getSurfaceView().getTranslationX() < -getBottomView().getWidth() / 2) {
			open();
		} else {
			close();
		}
	}

	/** This layout takes the touches, so a tap on it clicks the enclosing AdapterView item. */
	private void clickItem() {
		View item = this;
		ViewParent parent = getParent();
		while (parent instanceof View && !(parent instanceof AdapterView)) {
			item = (View) parent;
			parent = parent.getParent();
		}
		if (parent instanceof AdapterView) {
			AdapterView<?> adapterView = (AdapterView<?>) parent;
			int position = adapterView.getPositionForView(item);
			if (position != AdapterView.INVALID_POSITION) {
				adapterView.performItemClick(item, position, adapterView.getItemIdAtPosition(position));
			}
		}
	}
}
