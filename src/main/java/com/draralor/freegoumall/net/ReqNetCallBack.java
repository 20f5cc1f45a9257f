/*
 * Parses the body into clz and passes the bean to netCBListener. A parse failure, an exception
 * thrown inside onSuccessResp and an HTTP failure all reach onFailResp with the raw body, so these
 * causes look alike to the listener.
 */
package com.draralor.freegoumall.net;

import com.draralor.freegoumall.base.BaseNetCallBack;
import com.draralor.freegoumall.utils.GsonTools;

/**
 * 需要转Bean的请求返回 AsyncHttpResponseHandler
 *
 * @param <T> 需要转的Bean的类
 */
public class ReqNetCallBack<T> extends BaseNetCallBack {
	
	private Class<T> clz;

	public ReqNetCallBack(Class<T> clz){
		this.clz = clz;
	}
	
	@Override
	public void onSuccess(int statusCode, byte[] responseBody) {
		try {
			T t = GsonTools.changeGsonToBean(new String(responseBody), clz);
			if(netCBListener != null){
				netCBListener.onSuccessResp(t);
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
