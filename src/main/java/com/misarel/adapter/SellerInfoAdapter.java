/*
 * Feeds a seller list that is padded to fill one screen, or that shows a single no-data panel
 * instead. updateInfoList copies the given sellers. It switches to no-data mode when the only item
 * is a placeholder, and otherwise pads short lists with invisible placeholder rows up to
 * ONE_SCREEN_COUNT. getView then inflates a sized no-data layout, or binds a seller row through a
 * ViewHolder kept under tag_first. updateItem fills in the name, scope, logo, trade count and
 * stars.
 */
package com.misarel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrelin.unitedonline.R;
import com.misarel.item.SellerInfo;
import com.misarel.ui.widget.ExtendedStarView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SellerInfoAdapter extends BaseAdapter {

    /**
     * Minimum row count after padding: for 3 sellers, 4 placeholders are appended, giving getCount
     * 7.
     */
    public static final int ONE_SCREEN_COUNT = 7;
    public static final int ONE_REQUEST_COUNT = 10;

    private Context mContext = null;
    private LayoutInflater mInflater = null;
    private List<SellerInfo> mInfoList = null;

    /**
     * True only when the list is a single placeholder; then every row uses the no-data layout at
     * height mHeight.
     */
    private boolean isNoData;

    private int mHeight;


    /**
     * 步骤：
     * 1、保存context对象
     * 2、创建LayoutInfalter对象
     */
    public SellerInfoAdapter(Context context, List<SellerInfo> infoList) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        updateInfoList(infoList);
    }

    public void updateInfoList(List<SellerInfo> infoList) {

        // The list is created once and refilled in place, so a null argument keeps the current
        // rows and skips the redraw.
        if (mInfoList == null) {
            mInfoList = new ArrayList<SellerInfo>();
        }
        if (infoList != null) {
            mInfoList.clear();
            for (SellerInfo info : infoList) {
                mInfoList.add(info);
            }
            // Reset first so that a normal list arriving after a no-data one leaves no-data mode.
            isNoData = false;
            if (mInfoList.size() == 1 && mInfoList.get(0).isNoData()) {
                isNoData = mInfoList.get(0).isNoData();
                mHeight = mInfoList.get(0).getHeight();
            } else if (mInfoList.size() < ONE_SCREEN_COUNT) {
                mInfoList.addAll(createEmptyList(ONE_SCREEN_COUNT - mInfoList.size()));
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Returns size fresh items marked as no data; a size of zero or less gives an empty list.
     */
    public List<SellerInfo> createEmptyList(int size) {

        List<SellerInfo> emptyList = new ArrayList<SellerInfo>();
        if (size > 0) {
            SellerInfo info = null;
            for (int i = 0; i < size; i++) {
                info = new SellerInfo();
                info.setNoData(true);
                emptyList.add(info);
            }
        }
        return emptyList;
    }

    @Override
    public int getCount() {
        return mInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private void updateItem(ViewHolder viewHolder, SellerInfo newItem) {
        if (viewHolder == null || newItem == null || newItem.isNoData()) {
            return;
        }

        // 显示内容
        viewHolder.tvSellerTitle.setText(newItem.name);
        viewHolder.tvSellerType.setText(newItem.businessScope);

        // Picasso loads the logo from its URL asynchronously, scaled and cropped to 200 by 200
        // pixels, into the recycled image view.
        Picasso.with(mContext.getApplicationContext()).load(newItem.logoUrl).resize(200, 200).centerCrop().into(viewHolder.ivSellerLogo);

        // The trade count and stars are shown only for positive values; otherwise both are cleared.
        if (newItem.orderNum > 0) {
            viewHolder.tvSellNum.setText("已交易" + newItem.orderNum + "单");
        } else {
            viewHolder.tvSellNum.setText("");
        }

        // The star level is the score minus one, so a score of 3 sets level 2; a score of zero or
        // less sets -1.
        if (newItem.score > 0) {
            viewHolder.extendStarView.setStarLevel(newItem.score - 1);
        } else {
            viewHolder.extendStarView.setStarLevel(-1);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (isNoData) {
            // A new view is inflated on every call here without a tag_first holder, so after
            // leaving no-data mode these views are replaced by fresh seller rows rather than
            // reused.
            convertView = mInflater.inflate(R.layout.item_no_data_layout, null);
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT,
                    mHeight);
            RelativeLayout relativeLayout = (RelativeLayout) convertView.findViewById(R.id.rl_root_view);
            relativeLayout.setLayoutParams(layoutParams);
        } else {
            // Views lacking a holder under tag_first, such as no-data panels, are never reused as
            // seller rows.
            if (convertView == null || convertView.getTag(R.id.tag_first) == null) {
                // 创建View
                convertView = mInflater.inflate(R.layout.item_seller_info, parent, false);

                // 创建ViewHolder，保存View中控件引用
                viewHolder = new ViewHolder();
                viewHolder.llRootView = (LinearLayout) convertView.findViewById(R.id.ll_root_view);
                viewHolder.ivSellerLogo = (ImageView) convertView.findViewById(R.id.ivSellerLogo);
                viewHolder.extendStarView = (ExtendedStarView) convertView.findViewById(R.id.extendStarView);
                viewHolder.tvSellerTitle = (TextView) convertView.findViewById(R.id.tvSellerTitle);
                viewHolder.tvSellNum = (TextView) convertView.findViewById(R.id.tvSellNum);
                viewHolder.tvSellerType = (TextView) convertView.findViewById(R.id.tvSellerType);

                convertView.setTag(R.id.tag_first, viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag(R.id.tag_first);
            }

            if (position < mInfoList.size()) {
                convertView.setTag(R.id.tag_second, position);
                // Placeholder rows keep their space but are invisible, so the padding fills the
                // screen without showing content.
                if (mInfoList.get(position).isNoData()) {
                    viewHolder.llRootView.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.llRootView.setVisibility(View.VISIBLE);
                    // 更新显示内容
                    updateItem(viewHolder, mInfoList.get(position));
                }

            }
        }
        return convertView;
    }

    private static class ViewHolder {
        public LinearLayout llRootView = null;
        public ImageView ivSellerLogo = null;
        public ExtendedStarView extendStarView = null;
        public TextView tvSellerTitle = null;
        public TextView tvSellNum = null;
        public TextView tvSellerType = null;
    }

}
