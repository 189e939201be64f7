/*
 * Checks that SellerInfoAdapter rebinds every field of a recycled row. A view first made for a
 * no-data marker is handed back as convertView for a seller with orders and a full score. That row
 * is then reused for a seller with zero orders and zero score, which must not keep any of the
 * first seller's text or stars.
 */
package com.misarel.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.misarel.item.SellerInfo;
import com.torrelin.unitedonline.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The seller and carrier lists' rows, as the list view recycles them. */
@RunWith(RobolectricTestRunner.class)
public class SellerInfoAdapterTest {
	/**
	 * Builds a SellerInfo with its name, order count and score set; every seller shares the same
	 * logo uri.
	 */
	static SellerInfo seller(String name, int orders, int score) {
		SellerInfo info = new SellerInfo();
		info.name = name;
		info.logoUrl = "file:///logo.png";
		info.orderNum = orders;
		info.score = score;
		return info;
	}

	@Test
	public void recycledRowsShowOnlyTheirOwnSeller() {
		Context context = RuntimeEnvironment.getApplication();
		FrameLayout parent = new FrameLayout(context);
		SellerInfo marker = new SellerInfo();
		// The marker entry is the only item in the list before updateInfoList replaces it with
		// real sellers.
		marker.setNoData(true);
		SellerInfoAdapter adapter = new SellerInfoAdapter(context, Arrays.asList(marker));
		View noData = adapter.getView(0, null, parent);

		// the no-data row comes back as convertView once sellers arrive
		adapter.updateInfoList(Arrays.asList(seller("甲", 3, 5), seller("乙", 0, 0)));
		View row = adapter.getView(0, noData, parent);
		assertEquals("已交易3单", ((TextView) row.findViewById(R.id.tvSellNum)).getText().toString());
		// With score 5 the fifth star, ivStar4, is expected to be on; getCreatedFromResId reports
		// which drawable resource the background was loaded from.
		assertEquals(R.drawable.icon_star_on, shadowOf(row.findViewById(R.id.ivStar4).getBackground()).getCreatedFromResId());

		// a seller with no orders and no score keeps nothing of the row's last seller
		row = adapter.getView(1, row, parent);
		assertEquals("乙", ((TextView) row.findViewById(R.id.tvSellerTitle)).getText().toString());
		// Zero orders must give an empty count, not the "已交易3单" left over from the row's previous
		// seller.
		assertEquals("", ((TextView) row.findViewById(R.id.tvSellNum)).getText().toString());
		// With score 0 even the first star must use the off drawable.
		assertEquals(R.drawable.icon_star_off, shadowOf(row.findViewById(R.id.ivStar0).getBackground()).getCreatedFromResId());
	}
}
