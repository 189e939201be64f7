/*
 * Shows a grid of payment types (bank, WeChat, Alipay) and sends the user to a sub-screen for the
 * one they tap. Each sub-screen stores its CardInfo in AppGlobalData and returns here. The grid
 * adapter draws a check mark on every type that already has a stored card. Submit gathers all
 * stored cards into one BindCardInfoRequest, with this fragment as its observer. The submit button
 * is disabled between the pre-load and load-finished callbacks. A successful bind response sends
 * the flow on to the welcome group.
 */
package com.misarel.ui.login;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrelin.unitedonline.R;
import com.misarel.app.AppGlobalData;
import com.misarel.app.LocalService;
import com.misarel.item.CardInfo;
import com.misarel.item.PayTypeInfo;
import com.misarel.request.BindCardInfoRequest;
import com.misarel.ui.main.OnUniteClickListener;
import com.misarel.ui.main.UniteFragment;
import com.misarel.ui.start.WelcomeActivity;
import com.misarel.util.T;

import java.util.ArrayList;
import java.util.List;

public class RegisterCardFragment extends UniteFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Context mContext = null;
    private OnUniteClickListener mListener = null;
    private LocalService mLocalService = null;
    private AppGlobalData mAppData = null;
    /**
     * Built in initView with three entries in display order: bank, WeChat, Alipay. onItemClick
     * indexes it by grid position, and the adapter is given this same list, so the two must stay
     * in step.
     */
    private List<PayTypeInfo> mPayTypeInfoList = null;
    private CardAdapter mPayTypeAdapter = null;
    private boolean mInitView = false;

    private GridView mPayTypeView = null;
    private Button m_btnSubmit = null;

    public RegisterCardFragment(Context context, OnUniteClickListener listener, LocalService localService) {
        mContext = context;
        mListener = listener;
        mLocalService = localService;
        
        mAppData = AppGlobalData.getInstance();
    }

    /**
     * Redraws the grid so each row's mark matches the cards AppGlobalData holds right now. It
     * relies on initView having created the adapter, and onCreateView makes sure of that by
     * calling initView first.
     */
    @Override
    public void initFragment() {
        mPayTypeAdapter.notifyDataSetChanged();
    }

    @Override
    public void uninitFragment() {
        if (!mInitView) {
        }
    }

    @Override
    public void doCallbackEvent(int nEventID) {
        if (!mInitView) {
        }
    }

    /**
     * Only the bind-card response is acted on, matched by its HASH_CODE. On success the flow moves
     * to the welcome group. Other request ids are ignored.
     */
    @Override
    public void onParseSuccess(Object t, int requestId, Object o) {
        if (requestId == BindCardInfoRequest.HASH_CODE) {
            if (mListener != null) {
                mListener.onUniteClickEvent(WelcomeActivity.EVENT_GOTO_WELCOME_GROUP, null, null);
            }
        }
    }
    
    @Override
    public void onFailSession(String errorInfo, int errorCode, int id, Object o) {
    }
    
    /**
     * Paired with onPreLoadObserver: submit stays disabled while a request is in flight and is
     * re-enabled when it finishes, whatever the outcome. This blocks duplicate bind requests.
     */
    @Override
    public void onLoadFinishObserver(int requestId, Object o) {
        onSetEnabledEvent(true);
    }

    @Override
    public void onPreLoadObserver(int requestId) {
        onSetEnabledEvent(false);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_card, container, false);

        initView(view);
        initFragment();
        mInitView = true;
        return view;
    }

    private void initView(View layout) {
        TextView tvTitle = (TextView)layout.findViewById(R.id.tvTitle);
        tvTitle.setText("帐号信息");
        // Kept in a field so onSetEnabledEvent can toggle it while a request runs.
        m_btnSubmit = (Button)layout.findViewById(R.id.btnSubmit);
        
        Button btnBack = (Button)layout.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        
        Button btnSubmit = (Button)layout.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
        
        mPayTypeView = (GridView)layout.findViewById(R.id.gridview);
        mPayTypeInfoList = new ArrayList<PayTypeInfo>();
        mPayTypeInfoList.add(new PayTypeInfo(CardInfo.E_CARD_TYPE_BANK, "协议银行支付"));
        mPayTypeInfoList.add(new PayTypeInfo(CardInfo.E_CARD_TYPE_WECHAT, "微信支付"));
        mPayTypeInfoList.add(new PayTypeInfo(CardInfo.E_CARD_TYPE_ALIPAY, "支付宝支付"));

        mPayTypeAdapter = new CardAdapter(mContext, mPayTypeInfoList);
        mPayTypeView.setAdapter(mPayTypeAdapter);
        mPayTypeView.setOnItemClickListener(this);
    }
    
    private void onSetEnabledEvent(boolean enable) {
        m_btnSubmit.setEnabled(enable);
    }

    /**
     * Maps the tapped row's pay type to the navigation event for its sub-screen. With the list
     * order from initView, position 0 opens the bank screen, 1 opens WeChat and 2 opens Alipay. A
     * type with no matching branch does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int postion, long id) {
        PayTypeInfo info = mPayTypeInfoList.get(postion);
        if (info != null && mListener != null) {
            if (info.mPayType == CardInfo.E_CARD_TYPE_BANK) {
                mListener.onUniteClickEvent(WelcomeActivity.EVENT_GOTO_REGISTER_CARD_BANK_GROUP, null, null);
            }
            else if (info.mPayType == CardInfo.E_CARD_TYPE_WECHAT) {
                mListener.onUniteClickEvent(WelcomeActivity.EVENT_GOTO_REGISTER_CARD_WECHAT_GROUP, null, null);
            }
            else if (info.mPayType == CardInfo.E_CARD_TYPE_ALIPAY) {
                mListener.onUniteClickEvent(WelcomeActivity.EVENT_GOTO_REGISTER_CARD_ALIPAY_GROUP, null, null);
            }
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btnBack:
            onBackEvent();
            break;
            
        case R.id.btnSubmit:
            onSubmitEvent();
            break;

        default:
            break;
        }
    }

    private void onBackEvent() {
        if (mListener != null) {
            mListener.onUniteClickEvent(WelcomeActivity.EVENT_BACK, null, null);
        }
    }
    
    /**
     * Gathers every card the sub-screens have stored, in the fixed order bank, WeChat, Alipay,
     * then unCard, skipping nulls. For example, if only the WeChat card is set, the list is just
     * [wechatCard]. An empty list shows a prompt and sends no request.
     */
    private void onSubmitEvent() {
        List<CardInfo> list = new ArrayList<CardInfo>();
        if (mAppData.protocolCard != null) {
            list.add(mAppData.protocolCard);
        }
        if (mAppData.wechatCard != null) {
            list.add(mAppData.wechatCard);
        }
        if (mAppData.alipayCard != null) {
            list.add(mAppData.alipayCard);
        }
        if (mAppData.unCard != null) {
            list.add(mAppData.unCard);
        }
        
        if (list.size() == 0) {
            T.showShort(mContext, "请至少设置一种帐号信息");
            return;
        }
        
        // The fragment registers itself as all three observers, so progress and the result come
        // back through onPreLoadObserver, onLoadFinishObserver and onParseSuccess. The session id
        // comes from the shared app data.
        BindCardInfoRequest.Builder builder = new BindCardInfoRequest.Builder();
        builder.setObserverListener(this, this, this).setSessionId(mAppData.mSessionId).setCards(list).build();
    }
    
    /**
     * Grid adapter over the list passed to its constructor. It keeps that reference rather than a
     * copy, so changes to mPayTypeInfoList show up after notifyDataSetChanged.
     */
    public class CardAdapter extends BaseAdapter {

        private LayoutInflater mInflater = null;
        private List<PayTypeInfo> mInfoList = null;
        private int mPosition = 0;

        public CardAdapter(Context context, List<PayTypeInfo> list) {
            mInflater = LayoutInflater.from(context);
            mInfoList = list;
        }

        public void setSelectedPosition(int postion) {
            mPosition = postion;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mInfoList.size();
        }

        @Override
        public Object getItem(int postion) {
            return mInfoList.get(postion);
        }

        @Override
        public long getItemId(int postion) {
            return postion;
        }

        /**
         * Sets the row's title and type icon. It then draws icon_right when AppGlobalData holds a
         * card of that type and icon_circle when it does not, so the mark follows the stored data
         * rather than which row was tapped. A null holder or info leaves the row unchanged. The
         * bank and un types share the same icon.
         */
        private void updateItem(ViewHolder viewHolder, PayTypeInfo info, boolean bChecked) {
            if (viewHolder == null || info == null) {
                return;
            }

            viewHolder.tvTitle.setText(info.mPayText);
            if (info.mPayType == CardInfo.E_CARD_TYPE_BANK) {
                viewHolder.tvImage.setBackgroundResource(R.drawable.icon_yinglian);
                if (mAppData.protocolCard != null) {
                    viewHolder.ivChoiced.setBackgroundResource(R.drawable.icon_right);
                } else {
                    viewHolder.ivChoiced.setBackgroundResource(R.drawable.icon_circle);
                }
            } else if (info.mPayType == CardInfo.E_CARD_TYPE_WECHAT) {
                viewHolder.tvImage.setBackgroundResource(R.drawable.icon_weixin);
                if (mAppData.wechatCard != null) {
                    viewHolder.ivChoiced.setBackgroundResource(R.drawable.icon_right);
                } else {
                    viewHolder.ivChoiced.setBackgroundResource(R.drawable.icon_circle);
                }
            } else if (info.mPayType == CardInfo.E_CARD_TYPE_ALIPAY) {
                viewHolder.tvImage.setBackgroundResource(R.drawable.icon_zhifubao);
                if (mAppData.alipayCard != null) {
                    viewHolder.ivChoiced.setBackgroundResource(R.drawable.icon_right);
                } else {
                    viewHolder.ivChoiced.setBackgroundResource(R.drawable.icon_circle);
                }
            } else if (info.mPayType == CardInfo.E_CARD_TYPE_UN) {
                viewHolder.tvImage.setBackgroundResource(R.drawable.icon_yinglian);
                if (mAppData.unCard != null) {
                    viewHolder.ivChoiced.setBackgroundResource(R.drawable.icon_right);
                } else {
                    viewHolder.ivChoiced.setBackgroundResource(R.drawable.icon_circle);
                }
            }
        }

        @Override
        public View getView(int postion, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_pay_for, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.tvTitle = (TextView)convertView.findViewById(R.id.tvTitle);
                viewHolder.tvImage = (ImageView)convertView.findViewById(R.id.tvImage);
                viewHolder.ivChoiced = (ImageView)convertView.findViewById(R.id.ivChoiced);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            if (postion < mInfoList.size()) {
                updateItem(viewHolder, mInfoList.get(postion), postion == mPosition);
            }
            return convertView;
        }

    }

    /**
     * Static, so it holds no reference to the fragment. It caches one row's title, icon and state
     * views.
     */
    private static class ViewHolder {
        public TextView tvTitle = null;
        public ImageView tvImage = null;
        public ImageView ivChoiced = null;
    }

}
