/*
 * Parses a coupon list reply into a DiscountInfo and routes the outcome to up to four optional
 * listeners, each set through its setter. A non-empty page list goes to mListener, and then
 * isInitListener gets false. An empty or null list sends error code 0 and a parse failure sends
 * code 2. An HTTP failure sends code 1, except status 500, which goes to the login listener
 * instead. Every path dismisses mPD if it is showing, so mPD must not be null.
 */
package com.draralor.freegoumall.net;

import android.content.Context;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.bean.DiscountInfo;
import com.draralor.freegoumall.utils.GsonTools;
import com.draralor.freegoumall.utils.ToastUtil;
import com.draralor.freegoumall.view.ProgressBarDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 优惠券处理返回 AsyncHttpResponseHandler
 * 
 */
public class DiscountNetCallBack extends AsyncHttpResponseHandler {
	private Context mContext;
	private ProgressBarDialog mPD;
	private OnErrorListener errorListener;
	private OnDiscountDtRespListener mListener;
	private OnIsInitListener isInitListener;
	private OnIsNeedToLoginListener isNeedToLgnListener;
	/**
	 * Stored in a field after parsing and never cleared here, so it holds the last reply this
	 * handler parsed.
	 */
	private DiscountInfo discountInfo;
	
	/**
	 * 构造方法
	 * 
	 * @param context
	 *            上下文
	 * @param pd
	 *            弹出框
	 */
	public DiscountNetCallBack(Context context, ProgressBarDialog pd) {
		this.mContext = context;
		this.mPD = pd;
	}
	
	/**
	 * 请求返回成功
	 */
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		try {
			discountInfo = GsonTools.changeGsonToBean(new String(responseBody), DiscountInfo.class);
		} catch (Exception e) {
			// A parse failure returns before the second try, so its finally never runs; the dialog
			// is dismissed here instead, and no toast is shown, unlike the later failure path.
			if(mPD.isShowing()){
				mPD.dismiss();
			}
			if(errorListener != null){
				// 2: 数据解析失败
				errorListener.onError(2);
			}
			return;
		}
		
		try {
			// A null page throws into the catch below, which shows a toast and sends error code 2
			// to errorListener.
			if (discountInfo.page.list != null && discountInfo.page.list.size() > 0) {
				if (mListener != null) {
					mListener.OnDiscountDtResp(discountInfo.page.list);
				}
				if(isInitListener != null){
					// Reports false even on success, and only after mListener has received the
					// list.
					isInitListener.onIsInit(false);
				}
			} else {
				// No toast on an empty list; the code 0 is the only signal.
				if(errorListener != null){
					// 0: 优惠券列表为空
					errorListener.onError(0);
				}
			}
		} catch (Exception e) {
			ToastUtil.showShortToast(mContext, R.string.discount_load_data_fail);
			if(errorListener != null){
				// 2: 数据解析失败
				errorListener.onError(2);
			}
		} finally {
			if(mPD.isShowing()){
				mPD.dismiss();
			}
		}
	}

	/**
	 * 请求返回失败
	 */
	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		if(mPD.isShowing()){
			mPD.dismiss();
		}
		
		// For status 500 only the login listener hears of the failure, with true; errorListener
		// gets nothing.
		if (statusCode == 500) {
			if (isNeedToLgnListener != null) {
				isNeedToLgnListener.onIsNeedToLogin(true);
			}
		} else {
			if(errorListener != null){
				// 1: 获取服务器数据失败
				errorListener.onError(1);
			}
		}
	}

	/**
	 * 优惠券处理接口
	 * 
	 *
	 */
	public interface OnDiscountDtRespListener {
		public void OnDiscountDtResp(ArrayList<DiscountInfo.Discount> discountList);
	}
	
	/**
	 * 设置监听器
	 * 
	 * @param listener
	 *            监听器
	 */
	public void setOnOrderDtRespListener(OnDiscountDtRespListener listener) {
		this.mListener = listener;
	}
	
	/**
	 * 是否已经初始化完成监听器接口
	 * 
	 *
	 */
	public interface OnIsInitListener{
		public void onIsInit(boolean isInit);
	}
	
	/**
	 * 设置是否初始化完成监听器
	 * 
	 * @param listener
	 *            监听器
	 */
	public void setOnInitFinishListener(OnIsInitListener listener){
		this.isInitListener = listener;
	}
	
	/**
	 * 是否需要登录的接口
	 * 
	 *
	 */
	public interface OnIsNeedToLoginListener{
		public void onIsNeedToLogin(boolean isNeedToLogin);
	}
	
	/**
	 * 设置是否需要登录的监听器
	 * 
	 * @param listener
	 *            监听器
	 */
	public void setOnIsNeedToLoginListener(OnIsNeedToLoginListener listener){
		this.isNeedToLgnListener = listener;
	}
	
	/**
	 * 优惠券处理返回错误接口
	 * 
	 *
	 */
	public interface OnErrorListener{
		public void onError(int errorType);
	}
	
	/**
	 * 设置监听器
	 * 
	 * @param listener
	 *            监听器
	 */
	public void setOnErrorListener(OnErrorListener listener){
		this.errorListener = listener;
	}
}
