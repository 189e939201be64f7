/*
 * Shows the seller behind an offer on a purchase demand and lets the user move on to pay for it.
 * The offer is read from the shared AppGlobalData field mSelectDemandOfferInfo, so that field must
 * be set before this screen is shown. initFragment copies the seller's name, address, phone,
 * person, scope and hours into text views, and sets the adopt button's label and enabled state.
 * Back and adopt clicks are passed to the navigation listener as MainActivity events.
 */
package com.misarel.ui.main.user;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrelin.unitedonline.R;
import com.misarel.app.AppGlobalData;
import com.misarel.app.LocalService;
import com.misarel.item.DemandPriceSheet;
import com.misarel.item.SellerInfo;
import com.misarel.ui.main.OnUniteClickListener;
import com.misarel.ui.main.UniteFragment;
import com.misarel.ui.start.MainActivity;

public class UserDemandAdoptOfferFragment extends UniteFragment implements OnClickListener {
    private Context mContext = null;
    private OnUniteClickListener mListener = null;
    private LocalService mLocalService = null;
    private AppGlobalData mAppData = null;

    /**
     * Set in onCreateView before initFragment runs. Until then initFragment does nothing, because
     * the text view fields are still null.
     */
    private boolean mInitView = false;

    private ImageView ivLogo;
    private TextView tvName;
    private TextView tvAddress;
    private TextView tvPhone;
    private TextView tvPerson;
    private TextView tvBusinessScope;
    private TextView tvBusinessHour;
    private Button btAdopt;

    public UserDemandAdoptOfferFragment(Context context, OnUniteClickListener listener, LocalService service) {
        mContext = context;
        mListener = listener;
        mLocalService = service;
        mAppData = AppGlobalData.getInstance();
    }

    @Override
    public void initFragment() {
        if (mInitView) {
            // Reads the shared selection again on every call, so an offer chosen elsewhere shows
            // the next time the fragment is initialised.
            updateSubviews(mAppData.mSelectDemandOfferInfo);
        }
    }

    @Override
    public void uninitFragment() {
    }

    @Override
    public void doCallbackEvent(int nEventID) {
        if (mInitView == false) {
            return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_adopt_offer, container, false);
        mInitView = true;
        initView(view);
        initFragment();
        return view;
    }

    /**
     * The adopt button's click listener is attached here by id. initSubviews separately keeps a
     * field for it, which is used to set its label and enabled state.
     */
    private void initView(View layout) {
        ((TextView) layout.findViewById(R.id.tvTitle)).setText("我的采购");
        layout.findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
        layout.findViewById(R.id.btnBack).setOnClickListener(this);

        layout.findViewById(R.id.btAdopt).setOnClickListener(this);

        initSubviews(layout);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btAdopt:
                onPayEvent();
                break;
            case R.id.btnBack:
                onBackEvent();
                break;
            default:
                break;
        }
    }

    private void onBackEvent() {
        if (mListener != null) {
            mListener.onUniteClickEvent(MainActivity.EVENT_BACK, null, null);
        }
    }

    /**
     * An adopt click does not change the offer here. It only asks the listener to move to the
     * purchase payment screen.
     */
    private void onPayEvent() {
        if (mListener != null) {
            mListener.onUniteClickEvent(MainActivity.EVENT_GOTO_PURCHASE_PAY, null, null);
        }
    }

    private void initSubviews(View layout) {
        ivLogo = (ImageView) layout.findViewById(R.id.ivLogo);
        tvName = (TextView) layout.findViewById(R.id.tvName);
        tvAddress = (TextView) layout.findViewById(R.id.tvAddress);
        tvPhone = (TextView) layout.findViewById(R.id.tvPhone);
        tvPerson = (TextView) layout.findViewById(R.id.tvPerson);
        tvBusinessScope = (TextView) layout.findViewById(R.id.tvBusinessScope);
        tvBusinessHour = (TextView) layout.findViewById(R.id.tvBusinessHour);
        btAdopt = (Button) layout.findViewById(R.id.btAdopt);
    }

    /**
     * Expects both info and info.memberInfo to be non-null; a null in either throws before any
     * view is updated.
     */
    private void updateSubviews(DemandPriceSheet info) {
        SellerInfo seller = info.memberInfo;
        tvName.setText(seller.name);
        tvAddress.setText(seller.address);
        tvPhone.setText(seller.phone);
        tvPerson.setText(seller.corporateName);
        tvBusinessScope.setText(seller.businessScope);
        tvBusinessHour.setText(seller.businessHour);
        // The label comes from the status. The button is clickable only for a new offer (status
        // 1), and a click sends event 55.
        btAdopt.setText(info.statusStringForCustomer());
        btAdopt.setEnabled(info.status == 1);
    }

}
