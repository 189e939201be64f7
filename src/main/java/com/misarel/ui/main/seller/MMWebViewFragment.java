/*
 * Shows a web page inside the fragment with a fixed title and a back button. The URL is read from
 * the shared AppGlobalData singleton when the view is built, and links tapped in the page open in
 * the same WebView. The back button is reported to the owning listener as MainActivity.EVENT_BACK,
 * which leaves navigation to that listener.
 */
package com.misarel.ui.main.seller;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.torrelin.unitedonline.R;
import com.misarel.app.AppGlobalData;
import com.misarel.app.LocalService;
import com.misarel.ui.main.OnUniteClickListener;
import com.misarel.ui.main.UniteFragment;
import com.misarel.ui.start.MainActivity;

public class MMWebViewFragment extends UniteFragment
        implements View.OnClickListener{

    private Context mContext = null;
    private OnUniteClickListener mListener = null;
    private LocalService mLocalService = null;
    private AppGlobalData mAppData = null;

    /**
     * mInitView becomes true once the layout is inflated, but mInitFragment only after
     * initFragment has run, so doCallbackEvent ignores events until the view is fully set up.
     */
    private boolean mInitView = false;
    private boolean mInitFragment = false;

    private WebView browser = null;


    public MMWebViewFragment(Context context, OnUniteClickListener listener,
                              LocalService localService)
    {
        mContext = context;
        mListener = listener;
        mLocalService = localService;
        mAppData = AppGlobalData.getInstance();
    }


    @Override
    public void initFragment() {
        if( !mInitView ) return;


    }

    @Override
    public void uninitFragment() {

    }

    @Override
    public void doCallbackEvent(int nEventID) {
        if( !mInitFragment ) return;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_web_view,container, false);
        // Set before initFragment is called so that its guard lets it run.
        mInitView = true;
        initView(layout);

        initFragment();
        mInitFragment = true;
        return layout;
    }

    private void initView(View layout)
    {
        TextView tvTitle = (TextView)layout.findViewById(R.id.tvTitle);

        tvTitle.setText("活动详情");

        Button btnBack = (Button)layout.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);
        btnBack.setVisibility(View.VISIBLE);

        browser = (WebView)layout.findViewById(R.id.webview);
        // The page address comes from the shared app data, so it has to be set before this
        // fragment's view is created.
        browser.loadUrl(mAppData.mSelectAdWebUrl);

        browser.getSettings().setSupportZoom(true);
        browser.getSettings().setBuiltInZoomControls(false);
        browser.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps navigation inside this WebView
                // instead of handing the URL to another app.
                view.loadUrl(url);
                return true;
            }
        });

    }


    @Override
    public void onClick(View v) {
        switch( v.getId() )
        {
            case R.id.btnBack:
                onBackEvent();
                break;
        }
    }

    private void onBackEvent()
    {
        // A null listener turns the back press into a no-op.
        if( mListener != null )
        {
            mListener.onUniteClickEvent(MainActivity.EVENT_BACK,null,null);
        }
    }
}
