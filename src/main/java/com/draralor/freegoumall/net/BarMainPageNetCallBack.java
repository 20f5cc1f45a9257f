/*
 * Parses a hot-posts response into a BarMainPage bean and gives it to the inherited listener,
 * otherwise shows the load-fail toast. A parse exception calls onFailResp with null and shows
 * nothing, while onFail passes the raw response body to the listener.
 */
package com.draralor.freegoumall.net;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.base.BaseNetCallBack;
import com.draralor.freegoumall.bean.BarMainPage;
import com.draralor.freegoumall.utils.GsonTools;

/**
 * 小吧热帖回调
 */
public class BarMainPageNetCallBack extends BaseNetCallBack {

	@Override
	public void onSuccess(int statusCode, byte[] responseBody) {

		try {

			String result = new String(responseBody);
			BarMainPage barMain = GsonTools.changeGsonToBean(result, BarMainPage.class);

			if (barMain != null && netCBListener != null) {

				netCBListener.onSuccessResp(barMain);

			} else {

				showShortToast(R.string.load_fail);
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

		if (netCBListener != null) {

			netCBListener.onFailResp(responseBody);
		}
	}

}
