/*
 * Four kinds an HTTP request parameter takes: text, file, byte array, stream.
 */
package com.misarel.request.base;

public enum HttpParamType {
	Text_,
	File_,
	ByteArray_,
	InputStream_,
}
