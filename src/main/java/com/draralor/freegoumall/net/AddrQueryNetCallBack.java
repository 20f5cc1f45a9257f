/*
 * Parses a shipping-address query into an AddressInfo bean for the inherited listener, or shows
 * the load-fail toast when the bean or listener is null. The ProgressBarDialog given at
 * construction is passed to closePd on each outcome: after success, a null result, a thrown
 * exception, and a network failure.
 */
package com.draralor.freegoumall.net;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.base.BaseNetCallBack;
import com.draralor.freegoumall.bean.AddressInfo;
import com.draralor.freegoumall.utils.GsonTools;
import com.draralor.freegoumall.view.ProgressBarDialog;

/**
 * 
 * 收货地址查询回调
 */
public class AddrQueryNetCallBack extends BaseNetCallBack{
	
	/**
	 * Set once by the constructor and used only as the argument to closePd.
	 */
	private ProgressBarDialog mPD;

	public AddrQueryNetCallBack(ProgressBarDialog pd) {
		
		mPD = pd;
	}

	@Override
	public void onSuccess(int statusCode, byte[] responseBody) {
		
		try {
			
			String result = new String(responseBody);
			
			AddressInfo addressInfo = GsonTools.changeGsonToBean(result, AddressInfo.class);
			
			if(addressInfo != null && netCBListener != null){
				
				netCBListener.onSuccessResp(addressInfo);
				
			}else {
				
				showShortToast(R.string.load_fail);
			}
			
		} catch (Exception e) {
			
			if(netCBListener != null){
				
				// The raw body, not null, goes to the listener so it can inspect what failed to
				// parse.
				netCBListener.onFailResp(responseBody);
			}
			
			e.printStackTrace();
			
		}finally {
			
			// Placed in finally so closePd runs on every onSuccess outcome, including after an
			// exception.
			closePd(mPD);
		}		
	}

	@Override
	public void onFail(int statusCode, byte[] responseBody, Throwable error) {
		
		// closePd is called before the listener, so it has already run even if onFailResp throws.
		closePd(mPD);
		
		if(netCBListener != null){
			
			netCBListener.onFailResp(responseBody);
		}
	}

}
