// Small stand-in for the swipe layout library, written for this project from its callers.
package com.daimajia.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.util.Attributes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter whose rows hold a SwipeLayout. A row view is made once by generateView and filled by
 * fillValues on every getView; the adapter tracks which rows are open.
 */
public abstract class BaseSwipeAdapter extends BaseAdapter {

	private Attributes.Mode mMode = Attributes.Mode.Single;
	private final Map<SwipeLayout, Integer> mLayouts = new HashMap<SwipeLayout, Integer>();

	public abstract int getSwipeLayoutResourceId(int position);

	public abstract View generateView(int position, ViewGroup parent);

	public abstract void fillValues(int position, View convertView);

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = generateView(position, parent);
		}
		SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
		if (swipeLayout != null) {
			if (!mLayouts.containsKey(swipeLayout)) {
				swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {

					@Override
					public void onOpen(SwipeLayout layout) {
						if (mMode == Attributes.Mode.Single) {
							for (SwipeLayout other : mLayouts.keySet()) {
								if (other != layout) {
									other.close();
								}
							}
						}
					}
				});
			} else if (mLayouts.get(swipeLayout) != position) {
				// A recycled row starts closed.
				swipeLayout.close();
			}
			mLayouts.put(swipeLayout, position);
		}
		fillValues(position, v);
		return v;
	}

	public void setMode(Attributes.Mode mode) {
		mMode = mode;
	}

	public List<Integer> getOpenItems() {
		List<Integer> items = new ArrayList<Integer>();
		for (Map.Entry<SwipeLayout, Integer> entry : mLayouts.entrySet()) {
			if (entry.getKey().isOpen()) {
				items.add(entry.getValue());
			}
		}
		return items;
	}

	public void closeAllItems() {
		for (SwipeLayout layout : mLayouts.keySet()) {
			layout.close();
		}
	}
}
