/*
 * Parses the result of publishing a topic into a BaseBean for the inherited listener. A null bean
 * or listener, or a parse exception, shows the publish-failure toast with showToast rather than
 * showShortToast; the exception path and onFail also pass the raw body to onFailResp. The
 * constructor's dialog goes to closePd at the end of both methods.
 */
package com.draralor.freegoumall.net;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.base.BaseNetCallBack;
import com.draralor.freegoumall.bean.BaseBean;
import com.draralor.freegoumall.utils.GsonTools;
import com.draralor.freegoumall.view.ProgressBarDialog;

/**
 * 发表主题回调
 */
public class PublishTopicCallBack extends BaseNetCallBack{
	
	/**
	 * Used only as the argument to closePd.
	 */
	private ProgressBarDialog mPD;

	public PublishTopicCallBack(ProgressBarDialog pd) {
		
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
				
				showToast(R.string.publish_topic_fail);
			}
			
		} catch (Exception e) {
			
			if(netCBListener != null){
				
				netCBListener.onFailResp(responseBody);
			}
			
			// Shown after the listener is told, so the user sees the failure even when a listener
			// exists.
			showToast(R.string.publish_topic_fail);
			
			e.printStackTrace();
			
		}finally {
			
			closePd(mPD);
		}		
	}

	@Override
	public void onFail(int statusCode, byte[] responseBody, Throwable error) {
		
		if(netCBListener != null){
			
			netCBListener.onFailResp(responseBody);
		}
		
		// Follows onFailResp, so a throwing listener would skip it.
		closePd(mPD);
	}

}
