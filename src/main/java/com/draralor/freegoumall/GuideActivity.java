/*
 * Shows a guide screen whose single button writes a preference flag and opens the home screen,
 * with swipe-back disabled and the back key exiting the whole app.
 */
package com.draralor.freegoumall;

import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.draralor.freegoumall.base.BaseActivity;
import com.draralor.freegoumall.utils.AppManager;
import com.draralor.freegoumall.utils.SharePrefUtil;

public class GuideActivity extends BaseActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_guide;
	}
	
	@Override
	public void onClickEffe(View v) {
		
	}

	@Override
	protected void setupViews() {
		setSwipeBackEnable(false);
		tintManager.setStatusBarTintResource(R.color.transparency);
		Button bt_entry = (Button) findViewById(R.id.bt_entry);
		bt_entry.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 表明用户已经引导页面
				SharePrefUtil.saveInt(GuideActivity.this, "guideVersion", 0);
				startActivity(HomeActivity.class);
			}
		});
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void initData() {

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// The exit runs on the key-down event; the event is then still passed to the default
			// handler.
			AppManager.getAppManager().AppExit(this);
		}
		return super.onKeyDown(keyCode, event);
	}

}
