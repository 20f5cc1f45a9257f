/*
 * Parses the response to posting a comment into an UploadPicBean for the inherited listener, or
 * shows the load-fail toast when the bean or listener is null. Failures, whether a parse exception
 * or onFail, reach the listener as onFailResp with null and never carry the body. The
 * constructor's dialog is handed to closePd on every path.
 */
package com.draralor.freegoumall.net;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.base.BaseNetCallBack;
import com.draralor.freegoumall.bean.UploadPicBean;
import com.draralor.freegoumall.utils.GsonTools;
import com.draralor.freegoumall.view.ProgressBarDialog;

/**
 * 发表评论回调
 */
public class SendDiscCallBack extends BaseNetCallBack {

	/**
	 * Only read by the closePd calls.
	 */
	private ProgressBarDialog mPD;

	public SendDiscCallBack(ProgressBarDialog pd) {

		mPD = pd;
	}

	@Override
	public void onSuccess(int statusCode, byte[] responseBody) {

		try {

			String result = new String(responseBody);

			UploadPicBean uploadResult = GsonTools.changeGsonToBean(result, UploadPicBean.class);

			if (uploadResult != null && netCBListener != null) {

				netCBListener.onSuccessResp(uploadResult);

			} else {

				showShortToast(R.string.load_fail);
			}

		} catch (Exception e) {

			// The trace is printed before the listener is notified, so it is logged even if
			// onFailResp throws.
			e.printStackTrace();
			
			if(netCBListener != null){
				
				netCBListener.onFailResp(null);
			}
			
		} finally {

			// In finally, covering success, the toast branch and the catch block.
			closePd(mPD);
		}
	}

	@Override
	public void onFail(int statusCode, byte[] responseBody, Throwable error) {

		// closePd runs first, so it is not skipped if the listener throws.
		closePd(mPD);

		if (netCBListener != null) {

			netCBListener.onFailResp(null);
		}
	}

}
