/*
 * Handles the reply to cancelling or confirming an order. Success and failure toasts are chosen by
 * comparing mOperaType with ORDER_CANCEL (0) and ORDER_CONFIRM (1); any other value shows no toast
 * but still closes the dialog. A reply with success false, a parse error and an HTTP failure all
 * show the failure toast and skip the listener. Only a reply with success true calls onLoadOrder.
 */
package com.draralor.freegoumall.net;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.base.BaseNetCallBack;
import com.draralor.freegoumall.bean.BaseBean;
import com.draralor.freegoumall.utils.GsonTools;
import com.draralor.freegoumall.view.ProgressBarDialog;

/**
 * 订单处理返回 AsyncHttpResponseHandler
 * 
 */
public class OperaOrderNetCallBack extends BaseNetCallBack{
	public static final int ORDER_CANCEL = 0;
	public static final int ORDER_CONFIRM = 1;
	private ProgressBarDialog mPD;
	private int mOperaType;
	private OnLoadOrderListener mLoadOrderListener;
	
	/**
	 * 构造方法
	 * 
	 * @param operaType
	 *            订单处理类型
	 * @param pd
	 *            弹出框
	 */
	public OperaOrderNetCallBack(int operaType, ProgressBarDialog pd) {
		this.mOperaType = operaType;
		this.mPD = pd;
	}

	/**
	 * 请求返回成功
	 */
	@Override
	public void onSuccess(int statusCode, byte[] responseBody) {
		try {
			BaseBean resultBean = GsonTools.changeGsonToBean(new String(responseBody), BaseBean.class);
			if (resultBean.success){
				if (mOperaType == ORDER_CANCEL) {
					showShortToast(R.string.order_cancel_success);
				} else if (mOperaType == ORDER_CONFIRM) {
					showShortToast(R.string.order_confirm_success);
				}
				
				if (mLoadOrderListener != null) {
					// Runs after the success toast; an exception thrown here is caught below and
					// shows the failure toast as well.
					mLoadOrderListener.onLoadOrder();
				}
			} else {
				if (mOperaType == ORDER_CANCEL) {
					showShortToast(R.string.order_cancel_fail);
				} else if (mOperaType == ORDER_CONFIRM) {
					showShortToast(R.string.order_confirm_fail);
				}
			}
		} catch (Exception e) {
			if (mOperaType == ORDER_CANCEL) {
				showShortToast(R.string.order_cancel_fail);
			} else if (mOperaType == ORDER_CONFIRM) {
				showShortToast(R.string.order_confirm_fail);
			}
			e.printStackTrace();
		} finally {
			// Runs on every path through onSuccess, so mPD reaches closePd exactly once per reply.
			BaseNetCallBack.closePd(mPD);
		}
	}
	
	/**
	 * 请求返回失败
	 */
	@Override
	public void onFail(int statusCode, byte[] responseBody, Throwable error) {
		// Here the dialog goes to closePd before the toast, whereas onSuccess shows its toast
		// first.
		BaseNetCallBack.closePd(mPD);
		
		if (mOperaType == ORDER_CANCEL) {
			showShortToast(R.string.order_cancel_fail);
		} else if (mOperaType == ORDER_CONFIRM) {
			showShortToast(R.string.order_confirm_fail);
		}
	}
	
	/**
	 * 加载订单数据监听器接口
	 * 
	 *
	 */
	public interface OnLoadOrderListener{
		public void onLoadOrder();
	}
	
	/**
	 * 设置是否加载订单数据的监听器
	 * 
	 * @param listener
	 *            监听器
	 */
	public void setOnLoadOrderListener(OnLoadOrderListener listener){
		this.mLoadOrderListener = listener;
	}
}
