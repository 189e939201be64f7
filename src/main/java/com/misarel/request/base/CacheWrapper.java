/*
 * Request observer that, when loading finishes, extracts a quoted error_code value from the raw
 * response text; its pre-load and failure callbacks do nothing.
 */
package com.misarel.request.base;

import android.text.TextUtils;

import com.misarel.request.action.OnFailSessionObserver;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CacheWrapper<T extends BaseRequest<?>> implements BaseRequest.LoadObserver, OnFailSessionObserver {
	private T request = null;

	public CacheWrapper(T request_) {
		request_.registerLoadObserver(this);
		request_.registerFailObserver(this);
		request = request_;
	}

	@Override
	public void onPreLoadObserver() {
	}

	@Override
	public void onLoadFinishObserver() {
		String rawData = request.getRawData();
		// Null and empty raw data are both skipped by TextUtils.isEmpty.
		if (!TextUtils.isEmpty(rawData)) {
			String txtCode = null;
			// Group 1 captures an optional sign and digits between quotes, so , "error_code":"1",
			// yields "1"; with no match, txtCode stays null.
			Pattern pat = Pattern.compile("\\.*,\\s*\"error_code\"\\s*:\\s*\"([-+]?\\d+)?\"\\s*,\\.*");
			Matcher matcher = pat.matcher(rawData);
			if (matcher.find()) {
				txtCode = matcher.group(1);
			}
			if (!"1".equals(txtCode)) {
			}
		}
	}

	@Override
	public void onFailSession(String msg_, int failCode) {
	}

	public T getRequest() {
		return request;
	}
}
