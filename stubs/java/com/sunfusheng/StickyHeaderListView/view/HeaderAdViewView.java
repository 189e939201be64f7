// Small stand-in for the StickyHeaderListView library, written for this project from its callers.
package com.sunfusheng.StickyHeaderListView.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.squareup.picasso.Picasso;
import com.sunfusheng.StickyHeaderListView.util.DensityUtil;

import java.util.List;

/**
 * List header showing banner images one at a time, 180 dp high. While rotating it moves to the
 * next image every 4 seconds. A tap on the image tells the listener the index shown.
 */
public class HeaderAdViewView implements Runnable {

	public interface OnAdClickListener {
		void onAdClick(int position);
	}

	private Activity mActivity;
	private ImageView mImageView;
	private List<String> mList;
	private int mIndex = 0;
	private boolean mRotating = false;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private OnAdClickListener mListener;

	public HeaderAdViewView(Activity activity) {
		mActivity = activity;
	}

	public void fillView(List<String> list, ListView listView) {
		mImageView = new ImageView(mActivity);
		mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mImageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				DensityUtil.dip2px(mActivity, 180)));
		mImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onAdClick(mIndex);
				}
			}
		});
		listView.addHeaderView(mImageView, null, false);
		dealWithTheView(list);
	}

	public void setOnAdClickListener(OnAdClickListener listener) {
		mListener = listener;
	}

	public void dealWithTheView(List<String> list) {
		mList = list;
		mIndex = 0;
		showImage();
		if (mRotating) {
			startADRotate();
		}
	}

	private void showImage() {
		if (mList == null || mIndex >= mList.size() || TextUtils.isEmpty(mList.get(mIndex))) {
			mImageView.setImageDrawable(null);
			return;
		}
		Picasso.with(mActivity).load(mList.get(mIndex)).into(mImageView);
	}

	public void startADRotate() {
		mRotating = true;
		mHandler.removeCallbacks(this);
		if (mList != null && mList.size() > 1) {
			mHandler.postDelayed(this, 4000);
		}
	}

	public void stopADRotate() {
		mRotating = false;
		mHandler.removeCallbacks(this);
	}

	@Override
	public void run() {
		// The caller may have emptied the list since; rotation then waits for dealWithTheView.
		if (mList.size() > 1) {
			mIndex = (mIndex + 1) % mList.size();
			showImage();
			mHandler.postDelayed(this, 4000);
		}
	}
}
