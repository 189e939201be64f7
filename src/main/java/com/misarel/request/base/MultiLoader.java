/*
 * Adapts the single-argument observers of BaseLoader and BaseRequest to the three observer-2
 * interfaces by wrapping each non-null one. Every callback then also receives requestId and the
 * callbackData given to the constructor. A null observer is not registered at all.
 */
package com.misarel.request.base;

import com.misarel.request.action.OnFailSessionObserver;
import com.misarel.request.action.OnFailSessionObserver2;
import com.misarel.request.action.OnLoadObserver2;
import com.misarel.request.action.OnParseObserver;
import com.misarel.request.action.OnParseObserver2;

/**
 * A loader that tells its observers which request it is (the HASH_CODE of the request's class,
 * its simple name's hash) and hands them the callback data it was built with.
 */
public abstract class MultiLoader<T> extends BaseLoader<T> {
	/**
	 * Hash of the concrete class's simple name, so every instance of one request class reports the
	 * same id. A screen observing several requests can then tell their replies apart.
	 */
	private final int requestId = getClass().getSimpleName().hashCode();

	public MultiLoader(final OnFailSessionObserver2 failObserver, final Object callbackData,
			final OnLoadObserver2 loadObserver, final OnParseObserver2<? super T> parseObserver,
			boolean reloadUseable, boolean cache) {
		super(reloadUseable, cache);
		if (null != loadObserver) {
			registerLoadObserver(new LoadObserver() {
				@Override
				public void onPreLoadObserver() {
					loadObserver.onPreLoadObserver(requestId);
				}

				@Override
				public void onLoadFinishObserver() {
					// Only the finish callback carries callbackData; the start callback gets the
					// id alone.
					loadObserver.onLoadFinishObserver(requestId, callbackData);
				}
			});
		}
		if (null != failObserver) {
			registerFailObserver(new OnFailSessionObserver() {
				@Override
				public void onFailSession(String msg_, int errorCode_) {
					failObserver.onFailSession(msg_, errorCode_, requestId, callbackData);
				}
			});
		}
		if (null != parseObserver) {
			registerParserObserver(new OnParseObserver<T>() {
				@Override
				public void onParseSuccess(T body_) {
					parseObserver.onParseSuccess(body_, requestId, callbackData);
				}
			});
		}
	}
}
