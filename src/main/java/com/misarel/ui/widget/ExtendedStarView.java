/*
 * Five-star rating display that inflates extended_star and collects ivStar0 to ivStar4, in that
 * order, into a list. setStarLevel then switches each star's background between the on and off
 * drawables.
 */
package com.misarel.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.torrelin.unitedonline.R;

import java.util.ArrayList;
import java.util.List;

public class ExtendedStarView extends LinearLayout {
	/**
	 * List order is star order; setStarLevel's index loops depend on it, and its size bounds the
	 * accepted levels.
	 */
	private List<View> mStarViewList = new ArrayList<View>();
	
	public ExtendedStarView(Context context) {
		this(context, null);
	}
	public ExtendedStarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	public ExtendedStarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.extended_star, this, true);
		
		init();
	}
	
	private void init() {
		mStarViewList.add(findViewById(R.id.ivStar0));
		mStarViewList.add(findViewById(R.id.ivStar1));
		mStarViewList.add(findViewById(R.id.ivStar2));
		mStarViewList.add(findViewById(R.id.ivStar3));
		mStarViewList.add(findViewById(R.id.ivStar4));
	}
	
	/**
	 * level is zero-based: level 2 lights stars 0 to 2 and turns off 3 and 4. Level -1 turns every
	 * star off; other values outside 0 to 4 are ignored.
	 */
	public void setStarLevel(int level) {
		// Level 4 passes because 4 < 5 and lights all five stars; level 5 or -2 returns with every
		// star unchanged.
		if(level >= mStarViewList.size() || level < -1) {
			return;
		}
		
		for(int i = 0; i <= level; i++) {
			mStarViewList.get(i).setBackgroundResource(R.drawable.icon_star_on);
		}
		
		// Stars above the level are reset on every call, so going from 4 down to 1 turns stars 2
		// to 4 back off.
		for(int i = level + 1; i < mStarViewList.size(); i++) {
			mStarViewList.get(i).setBackgroundResource(R.drawable.icon_star_off);
		}
	}
}
