/*
 * Parses a my-fans response into a FansAttention bean for the inherited listener, or shows the
 * load-fail toast when the bean or listener is null. A parse exception reports onFailResp with
 * null, onFail reports the raw body, and the constructor's dialog is passed to closePd after each
 * of these.
 */
package com.draralor.freegoumall.net;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.base.BaseNetCallBack;
import com.draralor.freegoumall.bean.FansAttention;
import com.draralor.freegoumall.utils.GsonTools;
import com.draralor.freegoumall.view.ProgressBarDialog;

/**
 * 
 * 我的粉丝回调
 */
public class FansNetCallBack extends BaseNetCallBack{
	
	/**
	 * Kept for closePd; nothing else in the class reads it.
	 */
	private ProgressBarDialog mPD;
	
	public FansNetCallBack(ProgressBarDialog pd){
		
		mPD = pd;
	}

	@Override
	public void onSuccess(int statusCode, byte[] responseBody) {
		
		try {
			
			String result = new String(responseBody);
			FansAttention fansAtt = GsonTools.changeGsonToBean(result, FansAttention.class);
			
			if(fansAtt != null && netCBListener != null){
				
				netCBListener.onSuccessResp(fansAtt);
				
			}else {
				
				showShortToast(R.string.load_fail);
			}
			
		} catch (Exception e) {
			
			if(netCBListener != null){
				
				netCBListener.onFailResp(null);
			}
			
			e.printStackTrace();
			
		}finally {
			
			// Reached after the success call, the toast or the catch block alike.
			closePd(mPD);
		}		
	}

	@Override
	public void onFail(int statusCode, byte[] responseBody, Throwable error) {
		
		if(netCBListener != null){
			
			netCBListener.onFailResp(responseBody);
		}
		
		// Comes after the listener call, so an exception from onFailResp would prevent closePd
		// from running.
		closePd(mPD);
	}

}
