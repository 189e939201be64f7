/*
 * Keeps the shopping cart as one shared map from id to order item and computes totals on demand
 * from the stored items.
 */
package com.misarel.manager;

import android.util.SparseArray;

import com.misarel.item.OrderFormItem;

import java.util.ArrayList;
import java.util.List;

public class ShoppingCartManager {
    private static ShoppingCartManager mInstance = new ShoppingCartManager();
    
    private SparseArray<OrderFormItem> mOrderInfoList = null;
    
    private ShoppingCartManager() {
    	this.mOrderInfoList = new SparseArray<OrderFormItem>();
    }
    
    public static ShoppingCartManager getInstance() {
    	return mInstance;
    }
    
    /**
     * A new id stores the given item itself; an existing id keeps its stored object and passes the
     * new one to onUpdateInfo.
     */
    public void addOrderInfo(int id, OrderFormItem orderInfo) {
    	OrderFormItem orderInfoTemp = this.mOrderInfoList.get(id);
    	
    	if(orderInfoTemp == null) {
    		this.mOrderInfoList.put(id, orderInfo);
    	}else {
    		orderInfoTemp.onUpdateInfo(orderInfo);
    	}
    }
    
    /**
     * Does nothing when the id is not in the cart.
     */
    public void changOrderInfoNum(int id, int num) {
    	OrderFormItem orderInfoTemp = this.mOrderInfoList.get(id);
    	
    	if(orderInfoTemp != null) {
    		orderInfoTemp.num = num;
    	}
    }
    
    public void deleteOrderInfo(int id) {
    	this.mOrderInfoList.delete(id);
    }
    
    /**
     * Copies the items into a fresh list in ascending id order, so changing the list does not
     * change the cart, though the item objects are shared.
     */
    public List<OrderFormItem> getOrderInfoList() {
    	List<OrderFormItem> orderInfoList = new ArrayList<OrderFormItem>();
    	int nSize = this.mOrderInfoList.size();
    	
    	for(int i = 0; i < nSize; i++) {
    		OrderFormItem orderInfoTemp = this.mOrderInfoList.valueAt(i);
    		orderInfoList.add(orderInfoTemp);
    	}
    	
    	return orderInfoList;
    }
    
    /**
     * Sums quantity times unit price: items with num 2 at price 150 and num 3 at price 20 give
     * 360. Every stored item needs a non-null product.
     */
    public int getAmount() {
    	int nAmount = 0;
    	int nSize   = this.mOrderInfoList.size();
    	
    	for(int i = 0; i < nSize; i++) {
    		OrderFormItem orderInfoTemp = this.mOrderInfoList.valueAt(i);
    		nAmount += (orderInfoTemp.num * orderInfoTemp.product.price);
    	}
    	
    	return nAmount;
    }
    
    /**
     * Counts units, not lines: two items with num 2 and num 3 give 5.
     */
    public int getSize() {
    	int nSize   = 0;
    	
    	for(int i = 0, nCount = this.mOrderInfoList.size(); i < nCount; i++) {
    		OrderFormItem orderInfoTemp = this.mOrderInfoList.valueAt(i);
    		nSize += orderInfoTemp.num;
    	}
    	
    	return nSize;
    }
    
    public void clearAll() {
    	this.mOrderInfoList.clear();
    }
    
}
