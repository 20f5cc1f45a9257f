/*
 * Lists the signed-in user's after-sales requests. initData checks the network and token, then
 * either opens sign-in or shows the progress dialog and calls loadAfterSaleTask. That method GETs
 * the records with the token and either fills the list or shows the error page. On the error page
 * the button opens HomeActivity with index 0 whether the list was empty or the request failed.
 */
package com.draralor.freegoumall;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draralor.freegoumall.adapter.AfterSaleAtyLVAdapter;
import com.draralor.freegoumall.base.BaseActivity;
import com.draralor.freegoumall.bean.AfterSaleInfo;
import com.draralor.freegoumall.config.Config;
import com.draralor.freegoumall.impl.INetCallBackListener;
import com.draralor.freegoumall.net.FGHttpClient;
import com.draralor.freegoumall.net.ReqNetCallBack;
import com.draralor.freegoumall.utils.NetUtil;
import com.draralor.freegoumall.utils.UserInfoUtil;
import com.draralor.freegoumall.view.ProgressBarDialog;

import java.util.ArrayList;

/*****
 * 售后管理界面
 */
public class AfterSaleManagerActivity extends BaseActivity {
	/**
	 * Octal literal with value 0; onActivityResult matches it to route the sign-in result.
	 */
	private static final int REQUEST_CODE_LOGIN = 00;

	private String token;

	private ListView afterSaleLV;
	private AfterSaleAtyLVAdapter afterSaleAdapter;

	private Button errorButton;
	private ImageView errorPageImage;
	private TextView errorPageText;
	private View errorPageView;
	private ProgressBarDialog mPD;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_after_sale_manager;
	}

	protected void setupViews() {
		setTitleBarLeft(R.drawable.selector_bt_drawable_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				animFinish();
			}
		});

		setTitleBarTitle(R.string.after_sale_mng_title);

		afterSaleLV = (ListView) findViewById(R.id.activity_after_sale_mng_list);

		errorPageView = findViewById(R.id.fragment_order_error_page);
		errorPageImage = (ImageView) errorPageView.findViewById(R.id.error_page_image);
		errorPageText = (TextView) errorPageView.findViewById(R.id.error_page_text);
		errorButton = (Button) errorPageView.findViewById(R.id.error_page_button);

		mPD = new ProgressBarDialog(this);
	}

	protected void initData() {
		if (!NetUtil.isConnected(this)) {
			showToast(R.string.not_net_tip);
		} else {

			// An empty token means not signed in; the records are then loaded only after
			// SignInActivity returns result code 1.
			token = UserInfoUtil.getUserToken(this);
			// 如果未登录
			if (TextUtils.isEmpty(token)) {
				startActivityForResult(SignInActivity.class, REQUEST_CODE_LOGIN);
			} else {
				mPD.show();
				loadAfterSaleTask();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 获取保存用户登录信息
		case REQUEST_CODE_LOGIN:
			if (resultCode == 1) {
				token = UserInfoUtil.getUserToken(this);
				// Unlike initData, this path does not show the progress dialog before loading; the
				// callbacks still call dismiss.
				loadAfterSaleTask();
			} else {
				showToast(R.string.hint_login);
			}
			break;
		}
	}

	private void loadAfterSaleTask() {
		ReqNetCallBack<AfterSaleInfo> netCallBack = new ReqNetCallBack<AfterSaleInfo>(AfterSaleInfo.class);
		// The token travels as the freetoken query parameter. The listener is attached to the same
		// callback object that handles the response.
		FGHttpClient.doGet(Config.getAfterSaleUrl() + "?freetoken=" + token, netCallBack);
		netCallBack.setNetCallBackListener(new INetCallBackListener() {

			@Override
			public <T> void onSuccessResp(T data) {
				mPD.dismiss();
				if (data == null) {
					showShortToast(R.string.load_fail);
				} else {
					AfterSaleInfo afterSaleInfo = (AfterSaleInfo) data;
					ArrayList<AfterSaleInfo.AfterSales> afterSaleList = afterSaleInfo.afterSaleList;
					// A null or empty list shows the "no after-sales" page; otherwise the adapter
					// is created once and later only handed new data.
					if (afterSaleList != null && afterSaleList.size() > 0) {
						showErrorPage(false);
						if (afterSaleAdapter == null) {
							afterSaleAdapter = new AfterSaleAtyLVAdapter(AfterSaleManagerActivity.this, afterSaleList);
							afterSaleLV.setAdapter(afterSaleAdapter);
						} else {
							afterSaleAdapter.setDataChanged(afterSaleList);
						}
					} else {
						showErrorPage(true);
						setErrorPage(R.drawable.no_about_after_sale, R.string.after_sale_mng_no_data, R.string.casual_stroll);
					}
				}

			}

			@Override
			public <T> void onFailResp(T data) {
				mPD.dismiss();
				showErrorPage(true);
				// A network failure uses the same "casual stroll" button as the empty case, so the
				// button never retries the load.
				setErrorPage(R.drawable.net_exception, R.string.net_no_good, R.string.casual_stroll);
			}
		});
	}

	@Override
	protected void setListener() {
		errorButton.setOnClickListener(this);
	}

	@Override
	public void onClickEffe(View v) {
		switch (v.getId()) {
		case R.id.error_page_button:
			// Index 0 is passed to HomeActivity as "index", which is how this screen asks for a
			// particular home tab.
			Bundle bundle = new Bundle();
			bundle.putInt("index", 0);
			startActivity(HomeActivity.class, bundle);
			break;
		default:
			break;
		}
	}

	/**
	 * 显示出错页面逻辑
	 * 
	 * @param isShow
	 */
	private void showErrorPage(boolean isShow) {
		// Only switches between GONE and VISIBLE; an INVISIBLE view is left unchanged.
		if (isShow == true && errorPageView.getVisibility() == View.GONE) {
			errorPageView.setVisibility(View.VISIBLE);
		} else if (isShow == false && errorPageView.getVisibility() == View.VISIBLE) {
			errorPageView.setVisibility(View.GONE);
		}
	}

	private void setErrorPage(int errorImgId, int errorTextDescId, int errorBtnDescIdn) {
		// The button's visibility is not touched here, so it stays as the layout declares it.
		errorPageImage.setBackgroundResource(errorImgId);
		errorPageText.setText(errorTextDescId);
		errorButton.setText(errorBtnDescIdn);
	}

	/*** 物理返回键逻辑 **/
	@Override
	public void onBackPressed() {
		// Finishes first and then cancels any progress dialog that is still showing, so it is not
		// left attached to the closing activity.
		this.animFinish();
		if (mPD != null && mPD.isShowing()) {
			mPD.cancel();
		}
	}
}
