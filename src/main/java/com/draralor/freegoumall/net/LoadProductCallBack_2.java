/*
 * Parses the products of an order into an OrderProduct bean for the inherited listener, showing
 * the network-or-service error toast when the bean or listener is null. A parse exception calls
 * onFailResp with null and shows the same toast; onFail passes the raw body. Both methods end by
 * handing the constructor's dialog to closePd.
 */
package com.draralor.freegoumall.net;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.base.BaseNetCallBack;
import com.draralor.freegoumall.bean.OrderProduct;
import com.draralor.freegoumall.utils.GsonTools;
import com.draralor.freegoumall.view.ProgressBarDialog;

/**
 * 
 * 加载订单商品回调
 */
public class LoadProductCallBack_2 extends BaseNetCallBack {
	
	/**
	 * The only use is as the argument to closePd once the request finishes.
	 */
	private ProgressBarDialog mPD;
	
	public LoadProductCallBack_2(ProgressBarDialog pd){
		
		mPD = pd;
	}

	@Override
	public void onSuccess(int statusCode, byte[] responseBody) {
		
		try {
			
			String result = new String(responseBody);
			
			OrderProduct product = GsonTools.changeGsonToBean(result, OrderProduct.class);
			
			if(product != null && netCBListener != null){
				
				netCBListener.onSuccessResp(product);
				
			}else {
				
				showShortToast(R.string.net_or_service_error_tip);
				
			}
			
		} catch (Exception e) {
			
			if(netCBListener != null){
				
				// Null rather than the body is passed here, unlike in onFail below.
				netCBListener.onFailResp(null);
			}
			
			showShortToast(R.string.net_or_service_error_tip);
			
			e.printStackTrace();
			
		}finally {
			
			// In finally, so the exception path and the toast path reach it too.
			closePd(mPD);
		}		
	}

	@Override
	public void onFail(int statusCode, byte[] responseBody, Throwable error) {
		
		if(netCBListener != null){
			
			netCBListener.onFailResp(responseBody);
		}
		
		// Runs after onFailResp; an exception from the listener would skip it.
		closePd(mPD);
	}

}
