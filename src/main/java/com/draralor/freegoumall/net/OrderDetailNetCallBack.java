/*
 * Parses an order-detail query into an OrderDetail bean for the inherited listener, or shows the
 * load-fail toast when the bean or listener is null. The raw body goes to onFailResp on a parse
 * exception and on network failure, and the dialog passed to the constructor reaches closePd on
 * every path.
 */
package com.draralor.freegoumall.net;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.base.BaseNetCallBack;
import com.draralor.freegoumall.bean.OrderDetail;
import com.draralor.freegoumall.utils.GsonTools;
import com.draralor.freegoumall.view.ProgressBarDialog;

/**
 * 
 * 订单详情查询回调
 */
public class OrderDetailNetCallBack extends BaseNetCallBack{
	
	/**
	 * Written by the constructor and read only by the two closePd calls.
	 */
	private ProgressBarDialog mPD;

	public OrderDetailNetCallBack(ProgressBarDialog pd) {
		
		mPD = pd;
	}

	@Override
	public void onSuccess(int statusCode, byte[] responseBody) {
		
		try {
			
			String result = new String(responseBody);
			OrderDetail orderDetail = GsonTools.changeGsonToBean(result, OrderDetail.class);
			
			if(orderDetail != null && netCBListener != null){
				
				netCBListener.onSuccessResp(orderDetail);
				
			}else {
				
				showShortToast(R.string.load_fail);
			}
			
		} catch (Exception e) {
			
			if(netCBListener != null){
				
				// The undecoded body lets the listener look at a response that failed to parse.
				netCBListener.onFailResp(responseBody);
			}
			
			e.printStackTrace();
			
		}finally {
			
			// finally guarantees closePd even after an exception in parsing or in onSuccessResp.
			closePd(mPD);
		}		
	}

	@Override
	public void onFail(int statusCode, byte[] responseBody, Throwable error) {
		
		// Called before the listener, so it still runs if onFailResp throws.
		closePd(mPD);
		
		if(netCBListener != null){
			
			netCBListener.onFailResp(responseBody);
		}
	}

}
