package com.draralor.freegoumall.impl;

/**
 * 请求网络回调接口 
 */
public interface INetCallBackListener {
	
	/** 成功回调  */
	public <T> void onSuccessResp(T data);

	/** 失败回调  */
	public <T> void onFailResp(T data);

}
