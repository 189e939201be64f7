/*
 * Keeps a single process-wide registry of logistics entries keyed by integer id, held in an
 * instance created when the class loads.
 */
package com.misarel.manager;

import android.util.SparseArray;

import com.misarel.item.LogisticsInfo;

public class LogisticsInfoManager {
    private static LogisticsInfoManager mInstance = new LogisticsInfoManager();
    
    private SparseArray<LogisticsInfo> mLogisticsInfoList = null;
    
    private LogisticsInfoManager() {
    	this.mLogisticsInfoList = new SparseArray<LogisticsInfo>();
    }
    
    public static LogisticsInfoManager getInstance() {
    	return mInstance;
    }
    
    /**
     * The first entry stored under an id is kept, and a later add with the same id is ignored, so
     * delete the id first to replace its entry.
     */
    public void addLogisticsInfo(int id, LogisticsInfo logisticsInfo) {
    	LogisticsInfo logisticsInfoTemp = this.mLogisticsInfoList.get(id);
    	
    	if(logisticsInfoTemp == null) {
    		this.mLogisticsInfoList.put(id, logisticsInfo);
    	}
    }
    
    public void deleteLogisticsInfo(int id) {
    	this.mLogisticsInfoList.delete(id);
    }
    
    /**
     * Returns null for an id that was never added or has been deleted.
     */
    public LogisticsInfo getLogisticsInfo(int id) {
    	return this.mLogisticsInfoList.get(id);
    }
}
