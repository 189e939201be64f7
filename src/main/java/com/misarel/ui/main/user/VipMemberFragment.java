/*
 * Works out a member score on the device from three numbers the user types: online trade,
 * recommended trade and login days. No request is sent for it. Tapping the button with id
 * btnRequestCode reads the fields, converts them, applies a tiered formula and writes the
 * whole-number result followed by 分 into the total view. The back button asks the listener for the
 * user info group rather than a plain back event.
 */
package com.misarel.ui.main.user;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.torrelin.unitedonline.R;
import com.misarel.app.AppGlobalData;
import com.misarel.app.LocalService;
import com.misarel.ui.main.OnUniteClickListener;
import com.misarel.ui.main.UniteFragment;
import com.misarel.ui.start.MainActivity;
import com.misarel.util.T;

public class VipMemberFragment extends UniteFragment implements View.OnClickListener {

	private Context mContext = null;
	private OnUniteClickListener mListener = null;
	private LocalService mLocalService = null;
	private AppGlobalData mAppData = null;
	
	private boolean mInitView = false;
	
	private EditText m_etTradeOnline;
    private EditText m_etLoginDays;
    private EditText m_etRecommend;
    private TextView m_tvTotalIntegral;

	public VipMemberFragment(Context context, OnUniteClickListener listener, LocalService localService) {
		mContext = context;
		mListener = listener;
		mLocalService = localService;
		
		mAppData = AppGlobalData.getInstance();
	}

	public void initFragment() {}
	public void uninitFragment() {}
	public void doCallbackEvent(int nEventID) {
		if(!mInitView) {
			return;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_vip_member, container, false);

		mInitView = true;
		initView(view);
		initFragment();
		
		return view;
	}
	
	private void initView(View layout) {
		TextView tvTitle = (TextView) layout.findViewById(R.id.tvTitle);
		tvTitle.setText("会员积分");
		
		layout.findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
		layout.findViewById(R.id.btnBack).setOnClickListener(this);
		layout.findViewById(R.id.btnRequestCode).setOnClickListener(this);
		
		m_etTradeOnline = (EditText) layout.findViewById(R.id.etTradeOnline);
        m_etLoginDays = (EditText) layout.findViewById(R.id.etLoginDays);
        m_etRecommend = (EditText) layout.findViewById(R.id.etRecommend);
		m_tvTotalIntegral = (TextView) layout.findViewById(R.id.tvTotalIntegral);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btnRequestCode:
				onCalculateScoreEvent();
				break;

			case R.id.btnBack:
				onBackEvent();
				break;
				
			default:
				break;
		}
	}
	
	private void onBackEvent() {
		if(mListener != null) {
			mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_USER_INFO_GROUP, null, null);
		}
	}
	
	private void onCalculateScoreEvent() {
		
		String strOnlineTrade = m_etTradeOnline.getText().toString();
        String strRecomdTrade = m_etRecommend.getText().toString();
        String strLoginDays = m_etLoginDays.getText().toString();

        // An empty field counts as zero. Text that is no number, such as a lone ".", asks for the
        // field again and nothing is calculated.
        float fOnlineTrade = 0;
        if(!TextUtils.isEmpty(strOnlineTrade)){
        	try {
        		// Trade amounts are multiplied by 10000 before the tiers are tested, so entering
        		// 60 gives 600000.
        		fOnlineTrade = (Float.parseFloat(m_etTradeOnline.getText().toString())) * 10000; //线上交投 
        	} catch (NumberFormatException e) {
        		T.showShort(mContext, "请输入线上交易额");
        		return;
        	}
        }

        float fRecomdTrade = 0;
        if(!TextUtils.isEmpty(strRecomdTrade)){
            try {
                fRecomdTrade = (Float.parseFloat(m_etRecommend.getText().toString())) * 10000; //推荐交投 
            } catch (NumberFormatException e) {
                T.showShort(mContext, "请输入推荐交易额");
                return;
            }
        }
        
        int nLoginDays = 0;
        if(!TextUtils.isEmpty(strLoginDays)){
            // Integer.parseInt takes whole numbers only, so "3.5" asks for the days again.
            try {
                nLoginDays = Integer.parseInt(m_etLoginDays.getText().toString());          //登录天数 
            } catch (NumberFormatException e) {
                T.showShort(mContext, "请输入登录天数");
                return;
            }
        }
        
        float fTotalTrade = 0;					//	总线上交投积分 
        float fTotalScore = 0;					//	总分数 
        float fTempScale = 1;
        // The else-if chain applies only one tier: field values of 500 or more (5000000 after
        // scaling) give scale 1.3 and 4000 points, 200 or more give 1.2 and 2000, 50 or more give
        // 1.1 and 1000, and anything lower keeps scale 1 and no bonus.
        if(fOnlineTrade >= 5000000){
           fTempScale = (float) 1.3; 
           fTotalScore += 4000;
        }
        else if(fOnlineTrade >= 2000000)
        {
           fTempScale = (float) 1.2; 
           fTotalScore += 2000;
        }
        else if(fOnlineTrade >= 500000)
        {
           fTempScale = (float) 1.1; 
           fTotalScore += 1000;
        }
        // This 1000 is added in every case, so a form with all fields empty scores 1000.
        fTotalScore += 1000;
        // Worked case: online 60, recommended 1.2 and login days 10 give 600000, so tier 1.1 with
        // a 1000 bonus, plus 1000 base, plus 600000 / 60 * 1.1 = 11000, plus 10 / 4.0 = 2.5, plus
        // 12000 / 600 = 20, for 13022.5.
        fTotalTrade = fOnlineTrade / 60 * fTempScale;
        fTotalScore += fTotalTrade;
        // Dividing by 4.0 keeps the fraction, so three days add 0.75 rather than 0; the compound
        // assignment narrows the sum back to float.
        fTotalScore += nLoginDays/4.0;
        fTotalScore += fRecomdTrade/600;
        // The int cast truncates toward zero, so 13022.5 is shown as 13022分.
        m_tvTotalIntegral.setText(String.valueOf((int)fTotalScore) + "分");

	}
}
