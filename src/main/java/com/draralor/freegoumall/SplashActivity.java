package com.draralor.freegoumall;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.draralor.freegoumall.base.BaseActivity;
import com.draralor.freegoumall.utils.AppManager;
import com.draralor.freegoumall.utils.ScreenUtil;
import com.draralor.freegoumall.utils.SharePrefUtil;
import com.draralor.freegoumall.utils.pay.YoixiPay;
import com.umeng.analytics.MobclickAgent;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {
	/**
	 * Delay in milliseconds, used both before routing and before going home after a linked page
	 * returns.
	 */
	private static final long SPLISH_DISPLAY_LENGTH = 1000;
	private final int REQUEST_CODE_FROM_OUTSIDE = 1;
	
	// 屏幕宽度
	public static int screenWidth = 0;

	@Override
	public void onClickEffe(View v) {
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_splash;
	}

	@Override
	protected void setupViews() {
		// Swipe-back is turned off so the splash cannot be dismissed by a gesture.
		setSwipeBackEnable(false);
		screenWidth = ScreenUtil.getScreenWidth(this);
		new YoixiPay(this).regToWx("YOUR_WX_APP_ID");
		tintManager.setStatusBarTintResource(R.color.transparency);
	}

	@Override
	protected void setListener() {
	}

	private String dataStr;
	private boolean isAction = false;
	private JSONObject jsonData;
	private String mAction = "";
	private String mData = "";
	private Bundle bundle;
	
	@Override
	protected void initData() {
		MobclickAgent.setDebugMode(true);
        MobclickAgent.updateOnlineConfig(this);
        MobclickAgent.openActivityDurationTrack(false);
		// 处理APP外跳转
        dataStr = getIntent().getDataString();
        if(!TextUtils.isEmpty(dataStr))
        {
	        try {
	        	// If decoding fails, the undecoded string is kept and parsing goes on.
	        	dataStr = URLDecoder.decode(dataStr);
	        } catch (IllegalArgumentException e) {
	        	e.printStackTrace();
	        }
	        // 格式: yoixi://{action}/{json}
	        String intent_head = "yoixi://";
	        int intent_index = dataStr.indexOf(intent_head);
	        if (intent_index >= 0) {
	            isAction = true;
	            dataStr = dataStr.substring(intent_index + intent_head.length());
	            // Needs a non-empty action before the first slash; split with limit 2 keeps any
	            // further slashes inside the JSON part. A slash at index 0 makes the whole
	            // remainder the action.
	            if (dataStr.indexOf("/") > 0) {
	                String[] datasStr = dataStr.split("/", 2);
	                mAction = datasStr[0];
	                mData = datasStr[1];
	                try {
	                	jsonData = new JSONObject(mData);
	                } catch (JSONException e) {
	                	// Malformed JSON only shows a toast; jsonData stays null, so the chosen
	                	// action falls back to normalOpen.
	                	showShortToast(R.string.http_exception);
						e.printStackTrace();
					}
	            } else {
	                mAction = dataStr;
	            }
	        }
        }
        // 正常流程
        new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// An unrecognised action still sets isAction, so it ends in normalOpen just like a
				// plain launch.
				if(isAction)
				{
					if("shopDetail".equals(mAction))
					{
						// 宝贝详情
						try {
							if(bundle == null)
							{
								bundle = new Bundle();
							}
							// The bundle field is reused, so it is cleared to drop keys left by an
							// earlier route.
							bundle.clear();
							if(jsonData != null && jsonData.has("sku"))
							{
								// sku is required; pid is optional and is passed on under the key
								// "pId".
								if(jsonData.has("pid"))
								{
									bundle.putString("sku", jsonData.getString("sku"));
									bundle.putString("pId", jsonData.getString("pid"));
									startActivityForResult(ProductDetailsActivity.class,bundle,REQUEST_CODE_FROM_OUTSIDE);
								}else{
									bundle.putString("sku", jsonData.getString("sku"));
									startActivityForResult(ProductDetailsActivity.class,bundle,REQUEST_CODE_FROM_OUTSIDE);
								}
							}else{
								normalOpen();
							}
						} catch (JSONException e) {
							normalOpen();
							e.printStackTrace();
						}
					}else if("infoDetail".equals(mAction))
					{
						// 资讯详情
						try {
							if(bundle == null)
							{
								bundle = new Bundle();
							}
							bundle.clear();
							if(jsonData != null && jsonData.has("topicId"))
							{
								bundle.putString("topicId", jsonData.getString("topicId"));
								startActivityForResult(TopicDetailUserActivity.class, bundle,REQUEST_CODE_FROM_OUTSIDE);
							}else{
								normalOpen();
							}
						} catch (JSONException e) {
							normalOpen();
							e.printStackTrace();
						}
					}else if("officialDetail".equals(mAction))
					{
						// 官方网站
						try {
							if(bundle == null)
							{
								bundle = new Bundle();
							}
							bundle.clear();
							if(jsonData != null && jsonData.has("url"))
							{
								bundle.putString("url", jsonData.getString("url"));
								startActivityForResult(WebViewActivity.class,bundle,REQUEST_CODE_FROM_OUTSIDE);
							}else{
								normalOpen();
							}
						} catch (JSONException e) {
							normalOpen();
							e.printStackTrace();
						}
					}else{
						// 默认
						normalOpen();
					}
				}else{
					// 默认
					normalOpen();
				}
		        
			}
		},SPLISH_DISPLAY_LENGTH);
	}
	
	private void normalOpen()
	{
		// A missing "guideVersion" preference reads as 0 and leads to HomeActivity; any stored
		// non-zero value opens GuideActivity.
		if (SharePrefUtil.getInt(SplashActivity.this, "guideVersion", 0) != 0) {
			startActivity(GuideActivity.class);
		} else {
			startActivity(HomeActivity.class);
		}
		// finish removes the splash from the back stack, so back from the next screen does not
		// return here.
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode)
		{
			case REQUEST_CODE_FROM_OUTSIDE:
					// Only results from linked pages arrive here; the splash stays open behind
					// them until this delayed start of HomeActivity.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							startActivity(HomeActivity.class);
							finish();
						}
					},SPLISH_DISPLAY_LENGTH);
				
				break;
			default:
				break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// AppExit runs when the back key goes down, and the event is still passed on to the
			// superclass.
			AppManager.getAppManager().AppExit(this);
		}
		return super.onKeyDown(keyCode, event);
	}
}
