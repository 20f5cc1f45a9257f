/*
 * Lets the user choose a purchase quantity for one SKU on a screen that closes downward like a
 * dialog. Price, minimum, limit and stock come from extras. The plus and minus buttons step amount
 * between the minimum and the limit, enabling and disabling themselves at each bound. Buy posts
 * the sku and quantity as a product list. On success the parsed AccApp travels through the handler
 * to OrderConfirmationActivity and this screen finishes. Status 4000 or 5000 clears the stored
 * user info and opens sign-in instead.
 */
package com.draralor.freegoumall;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draralor.freegoumall.base.BaseActivity;
import com.draralor.freegoumall.bean.AccApp;
import com.draralor.freegoumall.config.Config;
import com.draralor.freegoumall.net.FGHttpClient;
import com.draralor.freegoumall.utils.GsonTools;
import com.draralor.freegoumall.utils.UserInfoUtil;
import com.draralor.freegoumall.view.ProgressBarDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailSelect extends BaseActivity {
	/**
	 * Message code the handler reacts to by opening order confirmation with accBean.
	 */
	private final int WHAT_BALANCE = 0;
	private ProgressBarDialog mPD; 
	private ImageView iv_detail_select_close;
	private RelativeLayout rl_close;
	private TextView tv_detail_select_price;
	private ImageView btDetailSelectSubtract;//减
	private ImageView btDetailSelectAdd;//加
	private TextView  tvDetailSelectCount;//数量
	private TextView  tv_detail_select_repertory;//库存提示
	private TextView  tv_detail_select_limit;//限购提示
	private Button btDetailSelectBuy;

	private String sku = "";
	/**售价*/
	private float salesPrice = 0;
	
	/**
	 * 最小起售
	 */
	private int limitMin = 1;
	/**
	 * 限购
	 */
	private int limitNum = -1;
	/**
	 * 库存
	 */
	private int inventory = 0;
	/**
	 * The current quantity. initData sets it to limitMin, and the minus button never takes it
	 * below that.
	 */
	private int amount = 1;
	private AccApp accBean;

	@Override
	protected int getLayoutId() {
		return R.layout.dialog_product_detail_select;
	}

	@Override
	protected void setupViews() {
		mPD = new ProgressBarDialog(this);
		setSwipeBackEnable(false);
		tintManager.setStatusBarTintResource(R.color.transparency);

		iv_detail_select_close = (ImageView) findViewById(R.id.iv_detail_select_close);
		rl_close = (RelativeLayout) findViewById(R.id.rl_close);
		
		tv_detail_select_price = (TextView) findViewById(R.id.tv_detail_select_price);
		btDetailSelectSubtract = (ImageView) findViewById(R.id.bt_detail_select_subtract);
		// Starts disabled because amount starts at the minimum, where there is nothing to
		// subtract.
		btDetailSelectSubtract.setEnabled(false);
		
		btDetailSelectAdd = (ImageView) findViewById(R.id.bt_detail_select_add);
		tvDetailSelectCount = (TextView) findViewById(R.id.tv_detail_select_count);
		tv_detail_select_repertory= (TextView) findViewById(R.id.tv_detail_select_repertory);
		tv_detail_select_limit = (TextView) findViewById(R.id.tv_detail_select_limit);
		btDetailSelectBuy = (Button) findViewById(R.id.bt_detail_select_buy);

	}

	@Override
	protected void setListener() {
		iv_detail_select_close.setOnClickListener(this);
		rl_close.setOnClickListener(this);
		btDetailSelectSubtract.setOnClickListener(this);
		btDetailSelectAdd.setOnClickListener(this);
		btDetailSelectBuy.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			sku = bundle.getString("sku");
			salesPrice = bundle.getFloat("price");
			limitMin = bundle.getInt("min");
			limitNum = bundle.getInt("num");
			inventory = bundle.getInt("inventory");
		}
		
		// The total is amount times unit price, for example a minimum of 2 at 9.5 gives 19.0 in
		// the price_china format.
		amount  = limitMin;
		tv_detail_select_price.setText(String.format(getResources().getString(R.string.price_china), amount * salesPrice));
		tvDetailSelectCount.setText(amount + "");
		
		String repertory = getResources().getString(R.string.product_detail_select_repertory);
		// Stock that is empty or below the minimum disables add and buy. Otherwise one hint is
		// chosen in order: the limit if there is one, then a minimum above 1, then either
		// sufficient stock (over 10) or the remaining count, for example 5 left.
		if (inventory <= 0 || inventory < limitMin) {
			tv_detail_select_repertory.setText(String.format(repertory, "库存不足"));
			btDetailSelectAdd.setEnabled(false);
			btDetailSelectBuy.setEnabled(false);
		}else {
			if (limitNum != -1) {
				tv_detail_select_limit.setText(String.format(repertory, "限购" + limitNum + "件"));
			}else {
				if (limitMin > 1) {
					tv_detail_select_limit.setText(String.format(repertory, limitMin + "件起售"));
				}else {
					if (inventory > 10) {
						tv_detail_select_repertory.setText(String.format(repertory, "库存充足"));
					}else {
						tv_detail_select_repertory.setText(String.format(repertory, "剩余"+inventory+"件"));
					}
					
				}
			}
		}
	}

	@Override
	public void onClickEffe(View v) {
		switch (v.getId()) {
		case R.id.rl_close:
			closeDialog();
			break;
			
		case R.id.iv_detail_select_close:
			closeDialog();
			break;

		case R.id.bt_detail_select_subtract:
			// With a minimum of 2 and an amount of 3, one tap gives 2, which equals the minimum
			// and disables minus again.
			if (amount > limitMin) {
				amount -= 1;
				tvDetailSelectCount.setText(amount + "");
				tv_detail_select_price.setText("￥" + amount * salesPrice);
				
				if (amount == limitMin) {
					btDetailSelectSubtract.setEnabled(false);
				}
				
				// When the limit is -1 this test is false, but in that case add is never disabled
				// by the limit.
				if (amount < limitNum) {
					btDetailSelectAdd.setEnabled(true);
				}
			}
			break;

		case R.id.bt_detail_select_add:
			// With a real limit, tapping at or above it does nothing. A limit of -1 means there is
			// no cap here.
			if (((amount >= limitNum) && limitNum != -1)) {
				break;
			}
			
			amount += 1;
			tvDetailSelectCount.setText(amount + "");
			tv_detail_select_price.setText("￥" + amount * salesPrice);
			
			if (amount > limitMin) {
				btDetailSelectSubtract.setEnabled(true);
			}
			
			// With a limit of 3, stepping from 2 to 3 disables add until minus is pressed.
			if (amount == limitNum) {
				btDetailSelectAdd.setEnabled(false);
			}
			break;

		case R.id.bt_detail_select_buy:
			
			// A user who is logged out gets a hint and the sign-in screen, while this screen stays
			// open.
			if (UserInfoUtil.getUserLoginState(this)) {
				accApp();
			}else {
				showShortToast(R.string.hint_login);
				startActivity(new Intent(this, SignInActivity.class));
			}
			
			break;

		default:
			break;
		}
	}

	/**
	 * Posts productsJson as a one-element array such as [{"sku":"…","quantity":2}]. If building
	 * the JSON throws, the error is only logged and the request is sent without productsJson.
	 */
	private void accApp() {
		mPD.show();
		RequestParams params = new RequestParams();
		params.put("freetoken", UserInfoUtil.getUserToken(this));

		try {
			JSONArray jsonArray = new JSONArray();
			JSONObject json = new JSONObject();
			json.put("sku", sku);
			json.put("quantity", amount);
			jsonArray.put(json);
			params.put("productsJson", jsonArray.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		FGHttpClient.doPost(Config.accApp(), params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// The progress dialog is dismissed before parsing, so it closes even when
						// parsing throws.
						if (mPD.isShowing()) {
							mPD.dismiss();
						}
						
						try {
							String result = new String(responseBody);
							accBean = GsonTools.changeGsonToBean(result, AccApp.class);

							// Status 4000 or 5000 is treated as an invalid login whatever the
							// success flag says. Other statuses go by success, with the server's
							// msg shown on failure.
							if (accBean.status != 4000
									&& accBean.status != 5000) {
								if (accBean.success) {
									// accBean is already assigned when the message is handled,
									// because the handler reads it from the field.
									handler.sendEmptyMessage(WHAT_BALANCE);
								} else {
									showShortToast(accBean.msg);
								}
							} else {
								UserInfoUtil.cleanUserInfo(ProductDetailSelect.this);
								showShortToast(R.string.hint_login_failure);
								startActivity(SignInActivity.class);
							}

						} catch (Exception e) {
							showShortToast(R.string.http_exception);
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						if (mPD.isShowing()) {
							mPD.dismiss();
						}
						showShortToast(R.string.http_default);
					}
				});
	}


	/**
	 * Created as a field, so it is bound to the looper of the thread that builds the activity.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_BALANCE:
				// This screen finishes first, and confirmation then opens with the AccApp under
				// the "balance" key.
				finish();
				Bundle bundle = new Bundle();
				bundle.putSerializable("balance", accBean);
				startActivity(OrderConfirmationActivity.class, bundle);
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	public void onBackPressed() {
		// The back key exits with the same slide-down as the close controls.
		closeDialog();
	}
	
	/**
	 * overridePendingTransition comes after finish so the downward exit animation is applied to
	 * this close.
	 */
	public void closeDialog() {
		finish();
		//向下退出
		overridePendingTransition(R.anim.push_bottom_stay, R.anim.push_bottom_out);
	}
}
