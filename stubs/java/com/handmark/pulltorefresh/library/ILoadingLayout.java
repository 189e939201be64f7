// Small stand-in for the PullToRefresh library, written for this project from its callers.
package com.handmark.pulltorefresh.library;

import android.graphics.drawable.Drawable;

/**
 * Texts shown by the pull indicator.
 */
public interface ILoadingLayout {

	void setLastUpdatedLabel(CharSequence label);

	void setLoadingDrawable(Drawable drawable);

	void setPullLabel(CharSequence pullLabel);

	void setRefreshingLabel(CharSequence refreshingLabel);

	void setReleaseLabel(CharSequence releaseLabel);
}
