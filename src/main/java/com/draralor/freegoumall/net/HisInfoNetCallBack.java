/*
 * Parses one user's topic data into a TopicList bean for the inherited listener. When the bean or
 * listener is null, or parsing throws, the network-or-service error toast appears; the throw case
 * also calls onFailResp with null. onFail passes the raw body instead, and the constructor's
 * dialog goes to closePd at the end of both methods.
 */
package com.draralor.freegoumall.net;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.base.BaseNetCallBack;
import com.draralor.freegoumall.bean.TopicList;
import com.draralor.freegoumall.utils.GsonTools;
import com.draralor.freegoumall.view.ProgressBarDialog;

/**
 * 
 * 某人主题数据回调
 */
public class HisInfoNetCallBack extends BaseNetCallBack{
	
	/**
	 * Only ever passed to closePd once the response has been handled.
	 */
	private ProgressBarDialog mPD;

	public HisInfoNetCallBack(ProgressBarDialog pd) {
		
		mPD = pd;
	}

	@Override
	public void onSuccess(int statusCode, byte[] responseBody) {
		
		try {
			
			String result = new String(responseBody);
			TopicList topicList = GsonTools.changeGsonToBean(result, TopicList.class);
		
			if(topicList != null && netCBListener != null){
				
				netCBListener.onSuccessResp(topicList);
				
			}else {
				
				showShortToast(R.string.net_or_service_error_tip);
			}
			
		} catch (Exception e) {
			
			if(netCBListener != null){
				
				netCBListener.onFailResp(null);
			}
			
			// The toast follows the listener call, so the user is told even when a listener
			// handles the failure.
			showShortToast(R.string.net_or_service_error_tip);
			e.printStackTrace();
			
		}finally {
			
			// Runs after delivery, the null-result toast, or the exception handling.
			closePd(mPD);
		}		
	}

	@Override
	public void onFail(int statusCode, byte[] responseBody, Throwable error) {
		
		if(netCBListener != null){
			
			netCBListener.onFailResp(responseBody);
		}
		
		closePd(mPD);
	}

}
