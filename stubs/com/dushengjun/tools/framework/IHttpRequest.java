/*
 * Stand-in for the outside HTTP/XML helper library com.dushengjun.tools.framework, which no
 * registry serves: a small working replacement written from what ServerLogicImpl calls.
 */
package com.dushengjun.tools.framework;

import java.io.IOException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;

/** An HTTP request whose answer is parsed into a T. */
public interface IHttpRequest<T> {

	/** Blocks until the answer is parsed; call it off the main thread. */
	T get(String url, List<NameValuePair> params, List<Header> headers) throws ClientProtocolException, IOException;

	/** Sends the form off the calling thread and calls back on the calling thread. */
	void post(String url, List<NameValuePair> params, List<Header> headers, BaseSimpleHttpRequest.HttpCallback<T> callback);
}
