/*
 * Parses a liked-products response into a LikeProd bean and passes it to the inherited listener
 * only when both are non-null. Parse exceptions are only printed, and no path in the class calls
 * onFailResp or shows a toast.
 */
package com.draralor.freegoumall.net;

import com.draralor.freegoumall.base.BaseNetCallBack;
import com.draralor.freegoumall.bean.LikeProd;
import com.draralor.freegoumall.utils.GsonTools;

/**
 * 
 * 喜欢商品回调
 */
public class LikeProdNetCallBack extends BaseNetCallBack{

	@Override
	public void onSuccess(int statusCode, byte[] responseBody) {
		
		try {
			
			String result = new String(responseBody);
			LikeProd likeProd = GsonTools.changeGsonToBean(result, LikeProd.class);
			
			// A null bean or missing listener ends the call with nothing delivered and nothing
			// shown.
			if(likeProd != null && netCBListener != null){
				
				netCBListener.onSuccessResp(likeProd);
				
			}
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}		
	}

	@Override
	public void onFail(int statusCode, byte[] responseBody, Throwable error) {
		
	}

}
