/*
 * Shows the contract page bundled in the app's assets inside a WebView, with a back button that
 * closes the screen.
 */
package com.draralor.freegoumall;

import android.view.View;
import android.webkit.WebView;

import com.draralor.freegoumall.base.BaseActivity;

public class ContractActivity extends BaseActivity {
	private WebView webview_contact;

	/**
	 * No clickable views are registered here, so there is nothing to handle.
	 */
	@Override
	public void onClickEffe(View v) {
		
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_contract;
	}

	@Override
	protected void setupViews() {
		setTitleBarLeft(R.drawable.selector_bt_drawable_back,new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				animFinish();
			}});
		setTitleBarTitle(R.string.signup_set_pw_contract);
		webview_contact = (WebView) findViewById(R.id.webview_contact);
	}

	@Override
	protected void setListener() {
		
	}

	@Override
	protected void initData() {
		webview_contact.loadUrl("file:///android_asset/contract.html");
	}

	// 物理返回键
	@Override
	public void onBackPressed() {
		animFinish();
	}
}
