/*
 * Stand-in for the outside HTTP/XML helper library com.dushengjun.tools.framework, which no
 * registry serves: a small working replacement written from what ServerLogicImpl calls.
 */
package com.dushengjun.tools.framework;

import android.os.Handler;

import java.io.IOException;
import java.util.List;

import org.apache.http.Consts;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/** Does the HTTP work on Apache HttpClient; subclasses turn the answer's body into a T. */
public abstract class BaseSimpleHttpRequest<T> implements IHttpRequest<T> {

	public interface HttpCallback<T> {
		void onComplete(HttpResponse httpResponse, T result);

		void onException(Exception e);
	}

	protected abstract T parse(String body) throws IOException;

	@Override
	public T get(String url, List<NameValuePair> params, List<Header> headers) throws IOException {
		return parse(body(execute(new HttpGet(withQuery(url, params)), headers)));
	}

	/** Sends the request off the calling thread and calls back on the calling thread. */
	public void get(String url, List<NameValuePair> params, List<Header> headers, HttpCallback<T> callback) {
		start(new HttpGet(withQuery(url, params)), headers, callback);
	}

	@Override
	public void post(String url, List<NameValuePair> params, List<Header> headers, HttpCallback<T> callback) {
		HttpPost post = new HttpPost(url);
		if (params != null)
			post.setEntity(new UrlEncodedFormEntity(params, Consts.UTF_8));
		start(post, headers, callback);
	}

	private void start(final HttpUriRequest request, final List<Header> headers, final HttpCallback<T> callback) {
		final Handler handler = new Handler();
		new Thread() {
			@Override
			public void run() {
				try {
					HttpResponse response = execute(request, headers);
					T result = parse(body(response));
					handler.post(() -> callback.onComplete(response, result));
				} catch (Exception e) {
					handler.post(() -> callback.onException(e));
				}
			}
		}.start();
	}

	private static String withQuery(String url, List<NameValuePair> params) {
		return params == null ? url : url + (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(params, "UTF-8");
	}

	/** Sends the request and reads the whole answer; an answer that is not 2xx throws. */
	private static HttpResponse execute(HttpUriRequest request, List<Header> headers) throws IOException {
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			if (headers != null)
				for (Header header : headers)
					request.addHeader(header);
			HttpResponse response = client.execute(request);
			int status = response.getStatusLine().getStatusCode();
			if (status / 100 != 2)
				throw new HttpResponseException(status, request.getURI() + ": " + response.getStatusLine().getReasonPhrase());
			response.setEntity(new BufferedHttpEntity(response.getEntity()));
			return response;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	private static String body(HttpResponse response) throws IOException {
		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}
}
