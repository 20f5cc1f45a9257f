/*
 * Parses an after-sale application response into an AfterSaleInfo bean and delivers it to the
 * inherited listener, falling back to the load-fail toast when the bean or listener is null. The
 * dialog supplied to the constructor is handed to closePd once onSuccess finishes by any path, and
 * first thing in onFail.
 */
package com.draralor.freegoumall.net;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.base.BaseNetCallBack;
import com.draralor.freegoumall.bean.AfterSaleInfo;
import com.draralor.freegoumall.utils.GsonTools;
import com.draralor.freegoumall.view.ProgressBarDialog;

/**
 * 申请售后回调
 */
public class AfterSaleNetCallBack extends BaseNetCallBack{
	
	/**
	 * Held only so it can be passed to closePd when the request ends.
	 */
	private ProgressBarDialog mPD;

	public AfterSaleNetCallBack(ProgressBarDialog pd) {
		
		mPD = pd;
	}

	@Override
	public void onSuccess(int statusCode, byte[] responseBody) {
		
		try {
			
			String result = new String(responseBody);
			AfterSaleInfo afterSaleInfo = GsonTools.changeGsonToBean(result, AfterSaleInfo.class);
			
			if(afterSaleInfo != null && netCBListener != null){
				
				netCBListener.onSuccessResp(afterSaleInfo);
				
			}else {
				
				showShortToast(R.string.load_fail);
			}
			
		} catch (Exception e) {

			// A thrown exception forwards the undecoded response body to onFailResp.
			if(netCBListener != null){
				
				netCBListener.onFailResp(responseBody);
			}
			
			e.printStackTrace();
			
		}finally {
			
			// Runs whether the bean was delivered, the toast was shown or an exception was caught.
			closePd(mPD);
		}		
	}

	@Override
	public void onFail(int statusCode, byte[] responseBody, Throwable error) {
		
		closePd(mPD);
		
		if(netCBListener != null){
			
			netCBListener.onFailResp(responseBody);
		}
	}

}
