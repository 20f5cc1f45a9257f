/*
 * Parses the reply to setting a default shipping address into a BaseBean for the inherited
 * listener. A null bean or listener shows the set-default failure toast, and a parse exception or
 * onFail sends the raw body to onFailResp. The dialog given to the constructor is passed to
 * closePd on every outcome.
 */
package com.draralor.freegoumall.net;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.base.BaseNetCallBack;
import com.draralor.freegoumall.bean.BaseBean;
import com.draralor.freegoumall.utils.GsonTools;
import com.draralor.freegoumall.view.ProgressBarDialog;

/**
 * 
 * 设置默认地址回调
 */
public class SetDefAddrNetCallBack extends BaseNetCallBack{
	
	/**
	 * Set once by the constructor and used only as the closePd argument.
	 */
	private ProgressBarDialog mPD;

	public SetDefAddrNetCallBack(ProgressBarDialog pd) {
		
		mPD = pd;
	}

	@Override
	public void onSuccess(int statusCode, byte[] responseBody) {
		
		try {
			
			String result = new String(responseBody);
			BaseBean base = GsonTools.changeGsonToBean(result, BaseBean.class);
			
			if(base != null && netCBListener != null){
				
				netCBListener.onSuccessResp(base);
				
			}else {
				
				showShortToast(R.string.address_mng_set_default_fail);
			}
			
		} catch (Exception e) {
			
			if(netCBListener != null){
				
				// The listener gets the body that could not be parsed, not null.
				netCBListener.onFailResp(responseBody);
			}
			
			e.printStackTrace();
			
		}finally {
			
			// In finally, so closePd also runs after an exception.
			closePd(mPD);
		}		
	}

	@Override
	public void onFail(int statusCode, byte[] responseBody, Throwable error) {
		
		// Runs before the listener call, so a throwing onFailResp cannot skip it.
		closePd(mPD);
		
		if(netCBListener != null){
			
			netCBListener.onFailResp(responseBody);
		}
	}

}
