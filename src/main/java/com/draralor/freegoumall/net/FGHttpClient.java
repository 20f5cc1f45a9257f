package com.draralor.freegoumall.net;

import android.content.Context;

import com.draralor.freegoumall.config.Config;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * 异步网络工具类
 *
 */
public class FGHttpClient {
	/**
	 * One client is shared by every request, so the headers, timeouts and cookie store set on it
	 * apply to the whole app.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient() {
		/**
		 * HttpClient keeps the running request's connection in its context, so two requests at
		 * once on the one shared context read each other's connection and one is lost. Each
		 * request gets its own context; its parent is the shared one, so the cookie store and
		 * the client's settings still apply.
		 */
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient httpClient,
				HttpContext httpContext, HttpUriRequest uriRequest, String contentType,
				ResponseHandlerInterface responseHandler, Context context) {
			return super.newAsyncHttpRequest(httpClient, new BasicHttpContext(httpContext),
					uriRequest, contentType, responseHandler, context);
		}
	};
	private static PersistentCookieStore cookieStore;
	private static String sessionId;

	/**
	 * All members are static, so this class is never instantiated.
	 */
	private FGHttpClient() {

	}

	static {
		// Both limits are in milliseconds, so 10000 means ten seconds for the connection and ten
		// for the response.
		client.setTimeout(10000);
		client.setConnectTimeout(10000);
		// Lets a redirect revisit an earlier URL instead of failing the request.
		client.getHttpClient().getParams()
				.setParameter("http.protocol.allow-circular-redirects", true);
		// Sent with every request made through this client.
		client.addHeader("channel", "android");

		// UA
		client.setUserAgent("Mozilla/5.0 (X11; U; Linux i686; zh-CN; rv:1.9.1.2) Gecko/20090803");

	}

	/**
	 * 获取客户端
	 */
	public static AsyncHttpClient getClient() {
		return client;
	}

	/**
	 * GET请求
	 * 
	 * @param url
	 * @param params
	 * @param responseHandler
	 * @return
	 */
	public static RequestHandle doGet(String url, RequestParams params,
			ResponseHandlerInterface responseHandler) {
		return client.get(getAbsoluteUrl(url), params, responseHandler);
	}

	/**
	 * GET请求
	 * 
	 * @param url
	 * @param responseHandler
	 * @return
	 */
	public static RequestHandle doGet(String url,
			ResponseHandlerInterface responseHandler) {
		return client.get(getAbsoluteUrl(url), responseHandler);
	}

	/**
	 * GET请求
	 * 
	 * @param context
	 * @param url
	 * @param responseHandler
	 * @return
	 */
	public static RequestHandle doGet(Context context, String url,
			ResponseHandlerInterface responseHandler) {
		// Passing a context ties the request to it, so cancelRequest(context, ...) can cancel it.
		// Requests sent without a context are not affected by that call.
		return client.get(context, getAbsoluteUrl(url), responseHandler);
	}

	/**
	 * GET请求
	 * 
	 * @param context
	 * @param url
	 * @param params
	 * @param responseHandler
	 * @return
	 */
	public static RequestHandle doGet(Context context, String url,
			RequestParams params, ResponseHandlerInterface responseHandler) {
		return client.get(context, getAbsoluteUrl(url), params, responseHandler);
	}

	/**
	 * GET请求
	 * 
	 * @param context
	 * @param url
	 * @param entity
	 * @param contentType
	 * @param responseHandler
	 * @return
	 */
	public static RequestHandle doGet(Context context, String url,
			HttpEntity entity, String contentType,
			ResponseHandlerInterface responseHandler) {
		return client.get(context, getAbsoluteUrl(url), entity, contentType,
				responseHandler);
	}

	/**
	 * GET请求
	 * 
	 * @param context
	 * @param url
	 * @param headers
	 * @param params
	 * @param responseHandler
	 * @return
	 */
	public static RequestHandle doGet(Context context, String url,
			Header[] headers, RequestParams params,
			ResponseHandlerInterface responseHandler) {
		return client.get(context, getAbsoluteUrl(url), headers, params,
				responseHandler);
	}

	/**
	 * POST请求
	 * 
	 * @param url
	 * @param params
	 * @param responseHandler
	 * @return
	 */
	public static RequestHandle doPost(String url, RequestParams params,
			ResponseHandlerInterface responseHandler) {
		return client.post(getAbsoluteUrl(url), params, responseHandler);
	}

	/**
	 * POST请求
	 * 
	 * @param url
	 * @param responseHandler
	 * @return
	 */
	public static RequestHandle doPost(String url,
			ResponseHandlerInterface responseHandler) {
		return client.post(getAbsoluteUrl(url), responseHandler);
	}

	/**
	 * POST请求
	 * 
	 * @param context
	 * @param url
	 * @param params
	 * @param responseHandler
	 * @return
	 */
	public static RequestHandle doPost(Context context, String url,
			RequestParams params, ResponseHandlerInterface responseHandler) {
		return client.post(context, getAbsoluteUrl(url), params,
				responseHandler);
	}

	/**
	 * POST请求
	 * 
	 * @param context
	 * @param url
	 * @param entity
	 * @param contentType
	 * @param responseHandler
	 * @return
	 */
	public static RequestHandle doPost(Context context, String url,
			HttpEntity entity, String contentType,
			ResponseHandlerInterface responseHandler) {
		return client.post(context, getAbsoluteUrl(url), entity, contentType,
				responseHandler);

	}

	/**
	 * POST请求
	 * 
	 * @param context
	 * @param url
	 * @param headers
	 * @param entity
	 * @param contentType
	 * @param responseHandler
	 * @return
	 */
	public static RequestHandle doPost(Context context, String url,
			Header[] headers, HttpEntity entity, String contentType,
			ResponseHandlerInterface responseHandler) {
		return client.post(context, getAbsoluteUrl(url), headers, entity,
				contentType, responseHandler);
	}

	/**
	 * POST请求
	 * 
	 * @param context
	 * @param url
	 * @param headers
	 * @param params
	 * @param contentType
	 * @param responseHandler
	 * @return
	 */
	public static RequestHandle doPost(Context context, String url,
			Header[] headers, RequestParams params, String contentType,
			ResponseHandlerInterface responseHandler) {
		return client.post(context, getAbsoluteUrl(url), headers, params,
				contentType, responseHandler);
	}

	/**
	 * 取消某请求
	 * 
	 * @param handle
	 * @param InterruptIfRunning
	 */
	public static void canel(RequestHandle handle, boolean InterruptIfRunning) {
		// handle must not be null.
		handle.cancel(InterruptIfRunning);
	}

	/**
	 * 取消所有请求
	 * 
	 * @param InterruptIfRunning
	 */
	public static void cancelRequest(boolean InterruptIfRunning) {
		// Cancels every pending request on the shared client, from every page.
		client.cancelAllRequests(InterruptIfRunning);
	}

	/**
	 * 取消某个页面的所有请求
	 * 
	 * @param context
	 * @param InterruptIfRunning
	 */
	public static void cancelRequest(Context context, boolean InterruptIfRunning) {
		client.cancelRequests(context, InterruptIfRunning);
	}

	/**
	 * Also kept in a field because getCookieStore returns that field, which stays null until this
	 * is called.
	 */
	public static void setCookieStore(PersistentCookieStore cookieStore) {
		FGHttpClient.cookieStore = cookieStore;
		client.setCookieStore(cookieStore);
	}
	
	public static PersistentCookieStore getCookieStore() {
		return cookieStore;
	}
	
	public static String getSessionId() {
		return sessionId;
	}

	/**
	 * Only stored. Nothing in this class attaches it to a request.
	 */
	public static void setSessionId(String sessionId) {
		FGHttpClient.sessionId = sessionId;
	}

	/**
	 * 生成URL
	 * 
	 * @param relativeUrl
	 */
	private static String getAbsoluteUrl(String relativeUrl) {

		// Plain concatenation with no separator added: a base of "a" and a path of "/b" give
		// "a/b". Exactly one of the two must supply the slash, or the result has none or two.
		return Config.getSrvAddr() + relativeUrl;
	}

}
