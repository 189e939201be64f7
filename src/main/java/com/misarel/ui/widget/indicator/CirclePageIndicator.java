/*
 * Draws one dot per adapter page of the attached ViewPager, using the fill paint for the current
 * page and the page paint for the others. setViewPager moves the single page-change listener to
 * the new pager, and a page change only triggers a redraw. The count is read from the adapter on
 * every measure and draw, so nothing shows until a pager with an adapter is set.
 */
package com.misarel.ui.widget.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of a ViewPager, centered; the current page's dot is filled.
 */
public class CirclePageIndicator extends View {
	private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mRadius;
	private ViewPager mViewPager = null;
	/**
	 * Kept as one field so setViewPager can remove this same listener from the old pager before
	 * adding it to the new one.
	 */
	private final ViewPager.SimpleOnPageChangeListener mListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			invalidate();
		}
	};

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The radius is 3dp, and each dot takes a step of four radii. At density 2, three pages
		// need 3 * 6 * 4 = 72px of width.
		mRadius = 3 * context.getResources().getDisplayMetrics().density;
		mPaintPage.setColor(0x88cccccc);
		mPaintFill.setColor(0xffffffff);
	}

	/**
	 * Follows the pager's pages; call again after giving the pager a new adapter.
	 */
	public void setViewPager(ViewPager viewPager) {
		if (mViewPager != null) {
			mViewPager.removeOnPageChangeListener(mListener);
		}
		mViewPager = viewPager;
		mViewPager.addOnPageChangeListener(mListener);
		// requestLayout is needed because the measured width depends on the page count.
		requestLayout();
		invalidate();
	}

	/**
	 * Returns zero with no pager or no adapter, which makes onDraw return early and onMeasure
	 * reserve only the padding width.
	 */
	private int getCount() {
		return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = (int) (getCount() * mRadius * 4) + getPaddingLeft() + getPaddingRight();
		int height = (int) (mRadius * 2) + 2 + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count == 0) {
			return;
		}
		float step = mRadius * 4;
		// Centers the row of count steps in the padded width, then moves half a step in to the
		// first dot's center. With width 100, no padding and 3 dots of step 24: (100 - 72) / 2 +
		// 12 = 26, then 50 and 74.
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - step * count) / 2 + step / 2;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		// Each index is compared with this, so only the current page's dot uses the fill paint.
		int current = mViewPager.getCurrentItem();
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * step, cy, mRadius, i == current ? mPaintFill : mPaintPage);
		}
	}
}
