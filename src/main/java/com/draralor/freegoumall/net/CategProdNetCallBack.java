/*
 * Parses a category-product query into a CategProd bean for the inherited listener, or shows the
 * load-fail toast when the bean or listener is null. A caught exception and onFail both hand the
 * raw body to onFailResp, and the dialog given to the constructor reaches closePd on every path.
 */
package com.draralor.freegoumall.net;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.base.BaseNetCallBack;
import com.draralor.freegoumall.bean.CategProd;
import com.draralor.freegoumall.utils.GsonTools;
import com.draralor.freegoumall.view.ProgressBarDialog;

/**
 * 
 * 分类产品查询回调
 */
public class CategProdNetCallBack extends BaseNetCallBack {
	
	/**
	 * Assigned only in the constructor and consumed only by closePd.
	 */
	private ProgressBarDialog mPD;

	public CategProdNetCallBack(ProgressBarDialog pd) {
		
		mPD = pd;
	}

	@Override
	public void onSuccess(int statusCode, byte[] responseBody) {
		
		try {
			
			String result = new String(responseBody);
			CategProd categProd = GsonTools.changeGsonToBean(result, CategProd.class);
					
			if(categProd != null && netCBListener != null){
				
				netCBListener.onSuccessResp(categProd);
				
			}else {
				
				showShortToast(R.string.load_fail);
			}
			
		} catch (Exception e) {
			
			if(netCBListener != null){
				
				netCBListener.onFailResp(responseBody);
			}
			
			e.printStackTrace();
			
		}finally {
			
			// In finally so a parse exception cannot skip it.
			closePd(mPD);
		}		
	}

	@Override
	public void onFail(int statusCode, byte[] responseBody, Throwable error) {
		
		// Called before notifying the listener, so a throwing onFailResp does not stop it.
		closePd(mPD);
		
		if(netCBListener != null){
			
			netCBListener.onFailResp(responseBody);
		}
	}

}
