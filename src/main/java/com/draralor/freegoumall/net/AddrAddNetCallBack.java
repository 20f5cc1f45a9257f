/*
 * Handles the server reply to saving a new or edited address. The body is parsed as an
 * AddressInfo, a toast is chosen by mFlag, and the outcome goes to an optional listener along with
 * the new address id. A parse or field error takes the same failure path as a reply whose success
 * is false. The finally block passes mPD to closePd however parsing ends. onFail only shows a
 * toast and never calls the listener.
 */
package com.draralor.freegoumall.net;

import android.text.TextUtils;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.base.BaseNetCallBack;
import com.draralor.freegoumall.bean.AddressInfo;
import com.draralor.freegoumall.utils.GsonTools;
import com.draralor.freegoumall.view.ProgressBarDialog;

/**
 * 新建地址、更新地址返回 AsyncHttpResponseHandler
 *
 */
public class AddrAddNetCallBack extends BaseNetCallBack{
	private static final int FLAG_ADDR_ADD = 0;
	private static final int FLAG_ADDR_MODIFY = 1;
	private ProgressBarDialog mPD;
	/**
	 * Compared with the strings "0" (new address) and "1" (edit); any other value skips every
	 * toast, but the listener is still told the outcome.
	 */
	private String mFlag;
	private OnIsSucessListener mListener;
	
	public AddrAddNetCallBack(ProgressBarDialog pd, String flag){
		this.mPD = pd;
		this.mFlag = flag;
	}
	
	@Override
	public void onSuccess(int statusCode, byte[] responseBody) {
		try {
			AddressInfo reSultBean = GsonTools.changeGsonToBean(new String(responseBody), AddressInfo.class);
			if (reSultBean.success) {
				// If infos is missing, this throws into the catch below before any success toast,
				// and the catch reports the failure to the listener.
				String addrId = reSultBean.infos.addressId;
				if ("0".equals(mFlag)) {
					showToast(R.string.address_mng_new_addr_success);
				} else if ("1".equals(mFlag)) {
					showToast(R.string.address_mng_modify_addr_success);
				}
				if (mListener != null) {
					// An exception thrown by this callback is caught below, so the listener then
					// runs a second time with false.
					mListener.OnIsSucess(true, addrId);
				}
			} else {
				// A non-empty server msg takes precedence over the local failure text; a null or
				// empty msg falls back to the flag's string.
				if (!TextUtils.isEmpty(reSultBean.msg)) {
					showToast(reSultBean.msg);
				} else {
					if ("0".equals(mFlag)) {
						showToast(R.string.address_mng_new_addr_fail);
					} else if ("1".equals(mFlag)) {
						showToast(R.string.address_mng_modify_addr_fail);
					}
				}
				if (mListener != null) {
					// Failure always reports an empty id, not null.
					mListener.OnIsSucess(false, "");
				}
			}
		} catch (Exception e) {
			if ("0".equals(mFlag)) {
				showToast(R.string.address_mng_new_addr_fail);
			} else if ("1".equals(mFlag)) {
				showToast(R.string.address_mng_modify_addr_fail);
			}
			if (mListener != null) {
				mListener.OnIsSucess(false, "");
			}
			e.printStackTrace();
		} finally {
			BaseNetCallBack.closePd(mPD);
		}
	}

	@Override
	public void onFail(int statusCode, byte[] responseBody, Throwable error) {
		BaseNetCallBack.closePd(mPD);
		if ("0".equals(mFlag)) {
			showToast(R.string.address_mng_new_addr_fail);
		} else if ("1".equals(mFlag)) {
			showToast(R.string.address_mng_modify_addr_fail);
		}
	}
	
	public void setOnIsSucessListener(OnIsSucessListener listener){
		this.mListener = listener;
	}
	
	public interface OnIsSucessListener{
		public void OnIsSucess(boolean isSucess, String addrId);
	}
}
