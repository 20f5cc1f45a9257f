/*
 * Turns the body of an add-follow response into an AddAttention bean and hands it to the inherited
 * listener through onSuccessResp. A null bean or a missing listener shows the follow-failure toast
 * instead, and a thrown exception or onFail passes the raw body to onFailResp.
 */
package com.draralor.freegoumall.net;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.base.BaseNetCallBack;
import com.draralor.freegoumall.bean.AddAttention;
import com.draralor.freegoumall.utils.GsonTools;

/**
 * 
 * 添加关注回调
 */
public class AddAttNetCallBack extends BaseNetCallBack{

	@Override
	public void onSuccess(int statusCode, byte[] responseBody) {
		
		try {
			
			// Decoded with the platform default charset; a null body throws here and so takes the
			// catch path.
			String result = new String(responseBody);
			AddAttention addAttention = GsonTools.changeGsonToBean(result, AddAttention.class);
			
			if(addAttention != null && netCBListener != null){
				
				netCBListener.onSuccessResp(addAttention);
				
			}else {
				
				showShortToast(R.string.fans_concern_fail);
			}
			
		} catch (Exception e) {
			
			if(netCBListener != null){
				
				netCBListener.onFailResp(responseBody);
			}
			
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
