/*
 * Shows the rank explanation as an HTML page bundled in the app assets, inside a WebView; the
 * title bar back button and the back key both close the screen through animFinish.
 */
package com.draralor.freegoumall;

import android.view.View;
import android.webkit.WebView;

import com.draralor.freegoumall.base.BaseActivity;

public class RankExplainActivity extends BaseActivity {
	private WebView webview_rank_explain;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_rank_explain;
	}

	@Override
	protected void setupViews() {
		setTitleBarLeft(R.drawable.selector_bt_drawable_back, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				animFinish();
			}
		});
		setTitleBarTitle(R.string.rank_explain_title);
		
		webview_rank_explain = (WebView) findViewById(R.id.webview_rank_explain);
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void initData() {

		webview_rank_explain.loadUrl("file:///android_asset/rankExplain.html");
	}

	@Override
	public void onClickEffe(View v) {
	}

	@Override
	public void onBackPressed() {
		animFinish();
	}
}
