/*
 * Shows a loading dialog while requests run and hides it when they finish, for activities that
 * switch tagged fragments. The dialog is built on the first pre-load callback and then reused, and
 * the callbacks with and without a request id behave the same. It is dismissed in onDestroy. Both
 * session-failure callbacks do nothing here, so subclasses override them to react.
 */
package com.misarel.activity;

import com.misarel.request.action.OnFailSessionObserver;
import com.misarel.request.action.OnFailSessionObserver2;
import com.misarel.request.action.OnLoadObserver2;
import com.misarel.ui.widget.LoadingDialog;

public abstract class NetTagFragActivity extends TagFragmentActivity implements OnLoadObserver2, OnFailSessionObserver, OnFailSessionObserver2 {
  
    protected LoadingDialog dialog;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void onPreLoadObserver() {
        if (dialog == null) {
            dialog = new LoadingDialog(this);
        }
        dialog.show();
    }

    public void onLoadFinishObserver() {
        if (dialog != null) {
            // Hiding keeps the dialog instance for the next request; only onDestroy dismisses it.
            dialog.hide();
        }
    }

    @Override
    public void onPreLoadObserver(int requestId) {
        if (dialog == null) {
            dialog = new LoadingDialog(this);
        }
        dialog.show();
    }

    @Override
    public void onLoadFinishObserver(int requestId, Object data) {
        if (dialog != null) {
            dialog.hide();
        }
    }

    @Override
    public void onFailSession(String errorInfo, int failCode, int id, Object callBackData) {
    	
    }
    
    public void onFailSession(String errorInfo, int failCode) {
    	
    }
    
}
