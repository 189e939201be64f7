/*
 * Keeps a single shared registry of seller entries keyed by integer id, held in an instance
 * created when the class loads.
 */
package com.misarel.manager;

import android.util.SparseArray;

import com.misarel.item.SellerInfo;
import com.misarel.item.SellerSupplyInfo;

import java.util.ArrayList;
import java.util.List;

public class SellerInfoManager {
    private static SellerInfoManager mInstance = new SellerInfoManager();
    private SellerInfo mUserSellerInfo = null; 
    private List<SellerSupplyInfo> mCurrentSellerSupplyList = null;
    private SellerSupplyInfo mCurrentSellerSupplyInfo = null;

    private SparseArray<SellerInfo> mSellerInfoList = null;
    
    private SellerInfoManager() {
    	this.mSellerInfoList = new SparseArray<SellerInfo>();
    	this.mCurrentSellerSupplyList = new ArrayList<SellerSupplyInfo>();
    }
    
    public static SellerInfoManager getInstance() {
    	return mInstance;
    }
    
    /**
     * The first write wins: when the id is already present, the new sellerInfo is dropped rather
     * than merged or replaced. To swap an entry, call deleteSellerInfo first.
     */
    public void addSellerInfo(int id, SellerInfo sellerInfo) {
    	SellerInfo sellerInfoTemp = this.mSellerInfoList.get(id);
    	
    	if(sellerInfoTemp == null) {
    		this.mSellerInfoList.put(id, sellerInfo);
    	}
    }
    
    public void deleteSellerInfo(int id) {
    	this.mSellerInfoList.delete(id);
    }
    
    /**
     * Returns null when no seller is stored under id.
     */
    public SellerInfo getSellerInfo(int id) {
    	return this.mSellerInfoList.get(id);
    }
}
