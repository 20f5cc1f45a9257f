/*
 * Parses a my-follows response into an AttentionTotal bean for the inherited listener. A null bean
 * or absent listener shows the network-or-service error toast; an exception calls onFailResp with
 * null and then shows that same toast, while onFail forwards the raw body without a toast.
 */
package com.draralor.freegoumall.net;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.base.BaseNetCallBack;
import com.draralor.freegoumall.bean.AttentionTotal;
import com.draralor.freegoumall.utils.GsonTools;

/**
 * 
 * 我的关注回调
 */
public class AttentionNetCallBack extends BaseNetCallBack{

	@Override
	public void onSuccess(int statusCode, byte[] responseBody) {
		
		try {
			
			String result = new String(responseBody);
			AttentionTotal attTotal = GsonTools.changeGsonToBean(result, AttentionTotal.class);
			
			if(attTotal != null && netCBListener != null){
				
				netCBListener.onSuccessResp(attTotal);
				
			}else {
				
				showShortToast(R.string.net_or_service_error_tip);
			}
			
		} catch (Exception e) {
			
			if(netCBListener != null){
				
				netCBListener.onFailResp(null);
			}
			
			// Shown even when a listener exists, so the user sees the error on parse failure as
			// well.
			showShortToast(R.string.net_or_service_error_tip);
			
			e.printStackTrace();
		}		
	}

	@Override
	public void onFail(int statusCode, byte[] responseBody, Throwable error) {
		
		if(netCBListener != null){
			
			netCBListener.onFailResp(responseBody);
		}
	}

}
