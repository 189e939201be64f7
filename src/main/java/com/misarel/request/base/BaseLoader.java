/*
 * Base for JSON requests with body type T: subclasses give the API path, fill the POST parameters
 * and parse the body. parseResult turns raw text into a Result2 through parseHeader, which asks
 * for a body only when code is 1. handleResult then throws FailSessionException on any other code,
 * or else passes the body to each registered parse observer.
 */
package com.misarel.request.base;

import com.misarel.app.Server;
import com.misarel.exception.FailSessionException;
import com.misarel.request.action.OnParseObserver;
import com.misarel.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseLoader<T> extends BaseRequest<Result2<T>> {
	private List<OnParseObserver<T>> parseObservers = new ArrayList<OnParseObserver<T>>();

	public BaseLoader(boolean reloadUseable, boolean cache) {
		if (cache) {
			// The wrapper registers itself on this request as a load and fail observer, so no
			// field is needed to keep it.
			new CacheWrapper<BaseLoader<T>>(this);
		}
		if (reloadUseable) {
			new ReLoginWrapper<BaseLoader<T>>(this);
		}
	}

	public BaseLoader() {
		// Defaults to relogin handling on and caching off.
		this(true, false);
	}

	@Override
	protected Result2<T> parseResult(String srcData) {
		Result2<T> result = null;
		try {
			JSONObject body = new JSONObject(srcData);
			result = parseHeader(body);
		} catch (JSONException e) {
			e.printStackTrace();
			// Catches malformed text and JSONException from parseBody alike. The -4098 path fills
			// in the URL, whereas parseHeader leaves it empty.
			result = new Result2<T>(-4098, "返回数据格式错误", getUrl(), null);
		}
		return result;
	}

	@Override
	protected void handleResult(Result2<T> result) throws FailSessionException {
		// 有服务器错误, 抛出异常
		if (result.getErrorCode() != 1) {
			LogUtil.e("http_", ">>>>2222 throw new FailSessionException");
			throw new FailSessionException(result.getErrorInfo(), result.getErrorCode());
		}

		// 主回调函数
		for (OnParseObserver<T> o : parseObservers) {
			if (o != null) {
				o.onParseSuccess(result.getBody());
			}
		}
	}

	@Override
	protected String getUrl() {
		// Plain concatenation: no separator is added between the domain and the API path.
		return Server.getDomain() + getApi();
	};

	@Override
	protected JSONObject getParams() {
		final JSONObject postParams = new JSONObject();
		setParams(postParams);
		return postParams;
	}

	public void registerParserObserver(OnParseObserver<T> observer) {
		if (observer != null) {
			// No duplicate check, so an observer added twice is called twice; remove drops one
			// copy.
			parseObservers.add(observer);
		}
	}

	public void unregisterParserObserver(OnParseObserver<T> observer) {
		if (observer != null) {
			parseObservers.remove(observer);
		}
	}

	protected Result2<T> parseHeader(JSONObject refBody) throws JSONException {
		int error_code;
		String error_info;
		String request_url = "";

		if (refBody.has("code")) {
			error_code = refBody.getInt("code");
		} else {
			// 服务器上不存在返回码
			error_code = -4099;
		}

		if (refBody.has("msg")) {
			error_info = refBody.getString("msg");
		} else {
			// 服务器上不存在错误信息
			error_info = "未知错误";
		}

		// Example: {"code":1,"msg":"ok"} gives Result2(1, "ok", "", parseBody(...)). A reply with
		// no code gets -4099 and a null body, and handleResult later throws.
		return new Result2<T>(error_code, error_info, request_url, error_code != 1 ? null : parseBody(refBody));
	}
	
	// 接口地址
	protected abstract String getApi();
	
	// 设置request中的参数
	protected abstract void setParams(JSONObject postParams);
	
	// 解析服务器返回的数据
	protected abstract T parseBody(JSONObject refBody) throws JSONException;
}
