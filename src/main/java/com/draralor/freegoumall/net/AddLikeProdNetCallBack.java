/*
 * Parses an add-liked-product response into an AddLikeProd bean for the inherited listener. No
 * toast is shown when the bean or the listener is null, and both the exception path and onFail
 * call onFailResp with null rather than the response body.
 */
package com.draralor.freegoumall.net;

import com.draralor.freegoumall.base.BaseNetCallBack;
import com.draralor.freegoumall.bean.AddLikeProd;
import com.draralor.freegoumall.utils.GsonTools;

/**
 * 添加喜欢商品回调
 */
public class AddLikeProdNetCallBack extends BaseNetCallBack {

	@Override
	public void onSuccess(int statusCode, byte[] responseBody) {

		try {

			String result = new String(responseBody);
			AddLikeProd addLikeProd = GsonTools.changeGsonToBean(result, AddLikeProd.class);

			// If either side is null, the parsed result is dropped without any message.
			if (addLikeProd != null && netCBListener != null) {

				netCBListener.onSuccessResp(addLikeProd);
			}

		} catch (Exception e) {

			if (netCBListener != null) {

				netCBListener.onFailResp(null);
			}

			e.printStackTrace();
		}
	}

	@Override
	public void onFail(int statusCode, byte[] responseBody, Throwable error) {
		
		if(netCBListener != null){
			
			netCBListener.onFailResp(null);
		}
	}

}
