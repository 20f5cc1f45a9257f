/*
 * Parses a topic list response, used after a like, comment or follow, into a TopicList bean for
 * the inherited listener. A null bean or listener shows the network-or-service error toast; an
 * exception calls onFailResp with null and shows that toast; onFail forwards the raw body. The
 * constructor's dialog is given to closePd after every outcome.
 */
package com.draralor.freegoumall.net;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.base.BaseNetCallBack;
import com.draralor.freegoumall.bean.TopicList;
import com.draralor.freegoumall.utils.GsonTools;
import com.draralor.freegoumall.view.ProgressBarDialog;

/**
 * 
 * 赞、评论、关注后回调
 */
public class NewsPagerNetCallBack extends BaseNetCallBack {
	
	/**
	 * Kept only to be passed to closePd when handling ends.
	 */
	private ProgressBarDialog mPD;
	
	public NewsPagerNetCallBack(ProgressBarDialog pd){
		
		mPD = pd;
	}

	@Override
	public void onSuccess(int statusCode, byte[] responseBody) {
		
		try {
			
			String result = new String(responseBody);
			TopicList topic = GsonTools.changeGsonToBean(result, TopicList.class);
			
			if(topic != null && netCBListener != null){
				
				netCBListener.onSuccessResp(topic);
				
			}else {
				
				showShortToast(R.string.net_or_service_error_tip);
				
			}
			
		} catch (Exception e) {
			
			if(netCBListener != null){
				
				netCBListener.onFailResp(null);
			}
			
			// Shown after the listener is told, so both the callback and the message occur.
			showShortToast(R.string.net_or_service_error_tip);
			
			e.printStackTrace();
			
		}finally {
			
			// Executes regardless of which branch ran or whether parsing threw.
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
