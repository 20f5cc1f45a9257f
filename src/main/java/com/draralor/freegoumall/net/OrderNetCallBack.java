/*
 * Parses an order-list query into an OrderInfo bean for the inherited listener, or shows the
 * load-fail toast when the bean or listener is null. Instead of a dialog it holds a
 * SwipeRefreshLayout and turns its refresh indicator off once the response is handled, whether
 * parsing succeeded, failed or the request itself failed.
 */
package com.draralor.freegoumall.net;

import android.support.v4.widget.SwipeRefreshLayout;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.base.BaseNetCallBack;
import com.draralor.freegoumall.bean.OrderInfo;
import com.draralor.freegoumall.utils.GsonTools;

/**
 * 
 * 订单列表查询回调
 */
public class OrderNetCallBack extends BaseNetCallBack {
	
	/**
	 * May be null; both uses check it before calling setRefreshing.
	 */
	private SwipeRefreshLayout mRefresh;

	public OrderNetCallBack(SwipeRefreshLayout refresh) {
		
		mRefresh = refresh;
	}

	@Override
	public void onSuccess(int statusCode, byte[] responseBody) {
		
		try {
			
			String result = new String(responseBody);
			OrderInfo orderInfo = GsonTools.changeGsonToBean(result, OrderInfo.class);
			
			if(orderInfo != null && netCBListener != null){
				
				netCBListener.onSuccessResp(orderInfo);
				
			}else {
				
				showShortToast(R.string.load_fail);
			}
			
		} catch (Exception e) {
			
			if(netCBListener != null){
				
				// The exception is passed on only as the raw body; no stack trace is printed here.
				netCBListener.onFailResp(responseBody);
			}
			
		}finally {
			
			// In finally so the refresh indicator stops on every onSuccess outcome; the null check
			// lets the callback run without a layout.
			if(mRefresh != null){
				
				mRefresh.setRefreshing(false);
			}
		}		
	}

	@Override
	public void onFail(int statusCode, byte[] responseBody, Throwable error) {
		
		if(netCBListener != null){
			
			netCBListener.onFailResp(responseBody);
		}
		
		// Turned off after the listener is notified, matching the success path.
		if(mRefresh != null){
			
			mRefresh.setRefreshing(false);
		}
	}

}
