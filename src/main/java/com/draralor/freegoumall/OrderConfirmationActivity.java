/*
 * Confirms an order before payment: it shows the address, products, warehouse, postage, coupon
 * discount and total from an AccApp passed in the launching intent, lets the user change address
 * or coupon, then creates the order on the server and opens the payment screen. Address, coupon
 * and payment screens return through onActivityResult, which posts messages to the handler; the
 * handler redraws the address or totals, starts useCoupon or launches OrderInfoActivity. accBean
 * is the shared state: useCoupon replaces it with the server's recalculated figures and addOrder
 * sends those figures. After payment returns, orderPayStatus asks the server whether the order is
 * paid and opens the success screen if so.
 */
package com.draralor.freegoumall;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draralor.freegoumall.adapter.OrderAdapter;
import com.draralor.freegoumall.base.BaseActivity;
import com.draralor.freegoumall.bean.AccApp;
import com.draralor.freegoumall.bean.AddOrder;
import com.draralor.freegoumall.bean.BaseAddress;
import com.draralor.freegoumall.bean.BaseBean;
import com.draralor.freegoumall.config.Config;
import com.draralor.freegoumall.net.FGHttpClient;
import com.draralor.freegoumall.utils.GsonTools;
import com.draralor.freegoumall.utils.UserInfoUtil;
import com.draralor.freegoumall.view.NoScrollListView;
import com.draralor.freegoumall.view.ProgressBarDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订单
 * 
 */
public class OrderConfirmationActivity extends BaseActivity {
	/**
	 * Source of every figure shown and sent; starts as the "balance" launch extra and is replaced
	 * by accBeanUpdata once the server accepts a coupon.
	 */
	private AccApp accBean; // 余额查询订单确认界面
	private AccApp accBeanUpdata; // 使用优惠券返回结果
	/**
	 * Last addOrder response; with orderNum and grandTotal set it is an order the pay button may
	 * reuse. Cleared when a new address arrives.
	 */
	private AddOrder addOrder; // 生成订单
	private OrderAdapter adapter;
	/**
	 * Reused, cleared each time, as extras for OrderInfoActivity and the success screen; initData
	 * uses a local of the same name, so this field starts null.
	 */
	private Bundle bundle;
	private NoScrollListView listview;

	private LinearLayout ll_order_confirmation_address_add, // 添加地址
			ll_order_confirmation_address;// 我的地址
	private RelativeLayout rl_order_cm_coupons;

	private TextView tv_order_cm_consignee, // 收货人
			tv_order_cm_mobilephone, // 电话号码
			tv_order_cm_address, // 收货地址
			tv_order_cm_delivery, // 配送仓库
			tv_order_cm_postage, // 运费
			tv_order_cm_reach_postage, // 邮费
			tv_order_cm_coupons,  //优惠券金额
			tv_order_cm_price,//总金额
			tv_cm_use_coupons;//使用的优惠券
	private RadioGroup radio_group_pay;
	private Button btOrderCmBalance;

	/**
	 * Tell onActivityResult which screen returned; each of those screens reports success with
	 * resultCode 1.
	 */
	private final int REQUEST_CODE_SELECT_ADDRESS = 0; // 选择地址
	private final int REQUEST_CODE_ADD_ADDRESS = 1; // 添加地址
	private final int REQUEST_CODE_SELECT_COUPONS = 2; // 使用优惠券
	private final int REQUEST_CODE_PAY = 3;// 立即支付

	/**
	 * Message codes for handler; WHAT_PAY and WHAT_UPDATA are sent from network callbacks.
	 */
	private final int WHAT_SET_ADREESS = 0; // 设置地址
	private final int WHAT_PAY = 1;// 发送支付消息
	private final int WHAT_USE_COUPONS = 2; // 使用优惠券
	private final int WHAT_UPDATA = 3;// 使用优惠券更新支付金额

	private BaseAddress myAddress = null; // 选中的收货地址
	/**
	 * Coupon sent in the pending useCoupon request; copied to myCouponsId only when the server
	 * accepts it, so a rejected coupon leaves the confirmed one unchanged.
	 */
	private String SelectCouponsId = ""; // 使用优惠券id
	/**
	 * Confirmed coupon sent with addOrder; empty means no coupon.
	 */
	private String myCouponsId = ""; //确认选择优惠券ID
	
	/**
	 * Replaced by the tag of the checked radio button whenever the choice changes.
	 */
	private String paymentMethod = "alipay"; // 付款方式

	/**
	 * Last coupon picked in OrderCouponsActivity, passed back to it on the next open; it can
	 * differ from myCouponsId when the server rejected it.
	 */
	private String couponsId = "", // 优惠券ID
			couponsName = "";// 优惠券name
	private ProgressBarDialog mPD;
	/**
	 * True while a useCoupon or addOrder request runs; addOrder refuses to start while it is set,
	 * so a second tap cannot send a second order request.
	 */
	private boolean isloading = false;
	/**
	 * Confirmed coupon at the moment the current order was created; the pay button reuses that
	 * order only while myCouponsId still equals it.
	 */
	private String usedCouponsId = "";
	@Override
	protected int getLayoutId() {
		return R.layout.activity_order_confirmation;
	}

	@Override
	protected void setupViews() {
		mPD = new ProgressBarDialog(this);
		setTitleBarLeft(R.drawable.selector_bt_drawable_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				animFinish();
			}
		});
		setTitleBarTitle(R.string.order_cm_title);

		// 添加地址按钮
		ll_order_confirmation_address_add = (LinearLayout) findViewById(R.id.ll_order_confirmation_address_add);
		// 收货地址
		ll_order_confirmation_address = (LinearLayout) findViewById(R.id.ll_order_confirmation_address);
		// 收货人
		tv_order_cm_consignee = (TextView) findViewById(R.id.tv_order_cm_consignee);
		// 电话
		tv_order_cm_mobilephone = (TextView) findViewById(R.id.tv_order_cm_mobilephone);
		// 收货地址
		tv_order_cm_address = (TextView) findViewById(R.id.tv_order_cm_address);
		// 配送仓库
		tv_order_cm_delivery = (TextView) findViewById(R.id.tv_order_cm_delivery);
		// 使用优惠券按钮
		rl_order_cm_coupons = (RelativeLayout) findViewById(R.id.rl_order_cm_coupons);

		// 商品列表
		listview = (NoScrollListView) findViewById(R.id.listview_order_cm);
		// Starts empty; setOrderMessage fills it through setDataChanged.
		ArrayList<AccApp.OrderProduct> listproducts = new ArrayList<AccApp.OrderProduct>();
		adapter = new OrderAdapter(this, listproducts);
		listview.setAdapter(adapter);
	    listview.setFocusable(false);
		// 邮费
		tv_order_cm_postage = (TextView) findViewById(R.id.tv_order_cm_postage);
		// 达到邮费
		tv_order_cm_reach_postage = (TextView) findViewById(R.id.tv_order_cm_reach_postage);
		// 优惠券金额
		tv_order_cm_coupons = (TextView) findViewById(R.id.tv_order_cm_coupons);
		//使用优惠券
		tv_cm_use_coupons = (TextView) findViewById(R.id.tv_cm_use_coupons);
		// 选择付款方式
		radio_group_pay = (RadioGroup) findViewById(R.id.radio_group_pay);
		// 结算总金额
		tv_order_cm_price = (TextView) findViewById(R.id.tv_order_cm_price);
		// 立即支付按钮
		btOrderCmBalance = (Button) findViewById(R.id.bt_order_cm_balance);
	}

	@Override
	protected void setListener() {
		ll_order_confirmation_address_add.setOnClickListener(this);
		ll_order_confirmation_address.setOnClickListener(this);
		rl_order_cm_coupons.setOnClickListener(this);
		//付款方式
		radio_group_pay.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						// Every button in the group needs a tag, since toString is called on it
						// without a check.
						paymentMethod = findViewById(checkedId).getTag().toString();
					}
				});
		//立即支付
		btOrderCmBalance.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// Local variable shadows the field, so the field stays null until it is first reused.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			accBean = (AccApp) bundle.getSerializable("balance");
			// Without an AccApp or address list the method stops here and the layout keeps its
			// defaults.
			if(accBean == null  || accBean.infos.addressList == null){
				return;
			}
			// Takes the address flagged isDefault; if several are flagged the last wins, and if
			// none is, myAddress stays null and the add-address prompt is shown.
			for(int i= 0 ;i<accBean.infos.addressList.size() ;i++){
				if(accBean.infos.addressList.get(i).isDefault){
					myAddress = accBean.infos.addressList.get(i);
				}
			}
			
			setAddressMessage(myAddress);
			setOrderMessage(accBean) ;
		}
	}

	/**
	 * 设置收货地址
	 */
	private void setAddressMessage(BaseAddress address)
	{
		// A null address shows the add-address prompt instead of the address block.
		if (address != null) {
			ll_order_confirmation_address_add.setVisibility(View.GONE);
			ll_order_confirmation_address.setVisibility(View.VISIBLE);
			tv_order_cm_consignee.setText(address.addressee);
			tv_order_cm_mobilephone.setText(address.telephone);
			// Province, city, district and detail are joined with no separators before being
			// formatted into order_cm_address.
			StringBuffer str_address = new StringBuffer();
			str_address.append(address.province);
			str_address.append(address.city);
			str_address.append(address.district);
			str_address.append(address.detail);
			tv_order_cm_address.setText(String.format(getResources().getString(R.string.order_cm_address), str_address));
		}else{
			ll_order_confirmation_address_add.setVisibility(View.VISIBLE);
			ll_order_confirmation_address.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置订单信息
	 */
	private void setOrderMessage(AccApp acc){
		// Replaces the adapter's products with those of the given AccApp.
		adapter.setDataChanged(acc.infos.orderProducts);
		
		String str_delivery = acc.infos.houseName ;
		tv_order_cm_delivery.setText(str_delivery);
		
		float postage = acc.infos.postage ;
		int reachPostage = acc.infos.reachPostage;
		String str_postage = String.format(getResources().getString(R.string.price_china), postage);
		tv_order_cm_postage.setText(str_postage);
		
		// 新用户免运费；有运费时显示包邮门槛或运费提示；否则免运费
		if(acc.infos.isNew){
			tv_order_cm_reach_postage.setText(getResources().getString(R.string.order_cm_new_postage));
		}else if(postage > 0){
			// For example postage 10 with reachPostage 99 shows the threshold text filled with 99;
			// postage 10 with reachPostage 0 shows the plain postage label.
			if(reachPostage > 0){
				String str_reach_postage = String.format(getResources().getString(R.string.order_cm_reach_postage), reachPostage);
				tv_order_cm_reach_postage.setText(str_reach_postage);
			}else{
				tv_order_cm_reach_postage.setText(getResources().getString(R.string.order_cm_postage_label));
			}
		}else{
			tv_order_cm_reach_postage.setText(getResources().getString(R.string.order_cm_no_postage));
		}
		
		// coupons is the discount and sum the amount payable after it, matching addOrder, which
		// sends sum plus coupons as the pre-discount total.
		String str_coupons = String.format(getResources().getString(R.string.price_coupons), acc.infos.coupons);
		tv_order_cm_coupons.setText(str_coupons);
		String str_price = String.format(getResources().getString(R.string.price_china), acc.infos.sum);
		tv_order_cm_price.setText(str_price);
	}
	@Override
	public void onClickEffe(View v) {
		switch (v.getId()) {
		case R.id.ll_order_confirmation_address_add:
			// 添加地址
			Bundle bundle_add  = new Bundle();
			bundle_add.putString("flag", "0");
			// The new address comes back in the "address" extra under REQUEST_CODE_ADD_ADDRESS.
			startActivityForResult(AddressAddActivity.class, bundle_add, REQUEST_CODE_ADD_ADDRESS);
			break;
		case R.id.ll_order_confirmation_address:
			// 选择收货地址
			Bundle bundle_select = new Bundle();
			bundle_select.putBoolean("needresult", true);
			// This block is visible only when setAddressMessage got a non-null address, so
			// myAddress is set here.
			bundle_select.putString("addressId", myAddress.addressId);
			startActivityForResult(AddressQueryActivity.class, bundle_select, REQUEST_CODE_SELECT_ADDRESS);
			break;
		case R.id.rl_order_cm_coupons:
			// 使用优惠券
			if (accBean.infos.couponsList != null && accBean.infos.couponsList.size() > 0) {
				Bundle bundle_coupons = new Bundle();
				bundle_coupons.putSerializable("coupons", accBean.infos.couponsList);
				// Lets the coupon screen know the last picked coupon.
				bundle_coupons.putString("couponId", couponsId);
				startActivityForResult(OrderCouponsActivity.class, bundle_coupons, REQUEST_CODE_SELECT_COUPONS);
			} else {
				showShortToast(R.string.order_cm_coupons_disable);
			}
			break;
		case R.id.bt_order_cm_balance:
			// Reuses an order that was already created, as long as the coupon and address have not
			// changed since. This means returning from payment without paying does not create a
			// second order.
			if(addOrder != null 
					&& addOrder.order != null 
					&& !TextUtils.isEmpty(addOrder.order.orderNum) 
					&& !TextUtils.isEmpty(addOrder.order.grandTotal)
					&&  myCouponsId.equals(usedCouponsId)){
					Intent intent = new Intent(OrderConfirmationActivity.this,OrderInfoActivity.class);
					if (bundle == null) {
						bundle = new Bundle();
					}else{
						bundle.clear();
					}
					bundle.putString("orderNum", addOrder.order.orderNum);
					bundle.putString("payment", paymentMethod);
					bundle.putString("price", addOrder.order.grandTotal);
					intent.putExtras(bundle);
					startActivityForResult(intent, REQUEST_CODE_PAY);
			}else{
				// 添加订单
				addOrder();
			}
			break;
		}
	}

	/**
	 * 使用优惠券时，判断是否能用优惠券．
	 */
	private void useCoupon(String coupons_id) {
		// Setting isloading makes addOrder refuse to run while the coupon check is pending.
		isloading = true;
		SelectCouponsId = coupons_id;
		mPD.show(); 
		RequestParams params = new RequestParams();
		params.put("freetoken", UserInfoUtil.getUserToken(this));
		params.put("couponsId", coupons_id);
		try {
			// Products go as a JSON array of sku and quantity, for example
			// [{"sku":"A","quantity":2}], so the server can recalculate the totals.
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < accBean.infos.orderProducts.size(); i++) {
				JSONObject json = new JSONObject();
				json.put("sku", accBean.infos.orderProducts.get(i).sku);
				json.put("quantity",accBean.infos.orderProducts.get(i).quantity);
				jsonArray.put(json);
			}
			params.put("productsJson", jsonArray.toString());
		} catch (JSONException e) {
			// If building the JSON fails the request is still sent, without productsJson.
			e.printStackTrace();
		}
		
		FGHttpClient.doPost(Config.useCouponApp(), params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						isloading = false;
						if(mPD.isShowing()){
							mPD.dismiss();
						}
						try {
							String result = new String(arg2);
							accBeanUpdata = GsonTools.changeGsonToBean(result,
									AccApp.class);
							// Status 4000 or 5000 is handled as an expired login: stored user info
							// is cleared and the sign-in screen opened.
							if(accBeanUpdata.status == 4000 || accBeanUpdata.status == 5000 ){
								UserInfoUtil.cleanUserInfo(OrderConfirmationActivity.this);
								showShortToast(R.string.hint_login_failure);
								startActivity(SignInActivity.class);
							}else if(accBeanUpdata.success){
								tv_cm_use_coupons.setText(couponsName);
								myCouponsId = SelectCouponsId;
								accBean = accBeanUpdata;
								handler.sendEmptyMessage(WHAT_UPDATA);
							}else{
								showShortToast(accBeanUpdata.msg);
							}
						} catch (Exception e) {
							showShortToast(R.string.http_exception);
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,Throwable arg3) {
						isloading = false;
						if(mPD.isShowing()){
							mPD.dismiss();
						}
						showShortToast(R.string.http_default);
					}
				});
	}

	/**
	 * 添加订单
	 */
	public void addOrder() {
		// Blocks a new order while any request from this screen is running.
		if(isloading){
			showShortToast(R.string.http_loading);
			return ;
		}
		// An address is required; without one only a hint is shown.
		if (myAddress != null) {
			mPD.show();
			isloading = true;
			RequestParams params = new RequestParams();
			params.put("addressId", myAddress.addressId);
			params.put("paymentMethod", paymentMethod);
			params.put("couponsId", myCouponsId);
			params.put("discountAmount", accBean.infos.coupons);
			// orderProducts must be non-empty here; only the first product's warehouse is sent.
			params.put("warehouseId",accBean.infos.orderProducts.get(0).product.warehouse_id);
			params.put("productsTotalPrice", accBean.infos.prosum);   ///商品总价
			params.put("costFreight", accBean.infos.postage);
			params.put("tariff", accBean.infos.tariff);
			// Pre-discount amount: with sum 90 and coupons 10 this sends 100 as totalAmount and 90
			// as grandTotal.
			params.put("totalAmount", accBean.infos.sum + accBean.infos.coupons);
			params.put("grandTotal", accBean.infos.sum);
			// sign comes from the server's AccApp and is sent back unchanged with the figures it
			// came with.
			params.put("sign", accBean.infos.sign);
			params.put("freetoken", UserInfoUtil.getUserToken(this));  
			
			// Products go as indexed form fields, for example products[0].sku,
			// products[0].quantity, products[0].actStock.
			for (int i = 0; i < accBean.infos.orderProducts.size(); i++) {
				params.put("products[" + i  + "].sku", accBean.infos.orderProducts.get(i).sku);
				params.put("products[" + i + "].quantity", accBean.infos.orderProducts.get(i).quantity);
				params.put("products[" + i + "].actStock", accBean.infos.orderProducts.get(i).actStock);
			}
			
			FGHttpClient.doPost(Config.addOrderJSON(), params,new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int arg0, Header[] arg1,
								byte[] arg2) {
							if(mPD.isShowing()){
								mPD.dismiss();
							}
							isloading = false;
							try {
								String result = new String(arg2);
								addOrder = GsonTools.changeGsonToBean(result,
										AddOrder.class);
								// On failure addOrder still holds the response, but the pay button
								// reuses it only if it carries orderNum and grandTotal.
								if (addOrder.tradeSatus) {
									handler.sendEmptyMessage(WHAT_PAY);
								} else {
									showShortToast(addOrder.errorInfo);
								}
							} catch (Exception e) {
								showShortToast(R.string.http_exception);
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int arg0, Header[] arg1,byte[] arg2, Throwable arg3) {
							if(mPD.isShowing()){
								mPD.dismiss();
							}
							isloading = false;
							showShortToast(R.string.http_default);
						}
					});
		} else {
			showShortToast(R.string.hint_order_cm_address_no);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each case acts only on resultCode 1; any other result leaves the screen as it was.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE_SELECT_ADDRESS:
			if (resultCode == 1) {
				if(data != null){
					myAddress = (BaseAddress) data.getExtras().getSerializable("address");
					// Both address cases post WHAT_SET_ADREESS, which also drops the created order
					// so the next pay tap creates a new one.
					handler.sendEmptyMessage(WHAT_SET_ADREESS);
				}
			}
			break;
		case REQUEST_CODE_ADD_ADDRESS:
			if (resultCode == 1) {
				if(data != null){
					myAddress = (BaseAddress) data.getExtras().getSerializable("address");
					handler.sendEmptyMessage(WHAT_SET_ADREESS);
				}
			}
			break;
		case REQUEST_CODE_SELECT_COUPONS:
			if (resultCode == 1) {
				// The pick is confirmed only after useCoupon succeeds, which the handler starts.
				couponsId = data.getExtras().getString("couponId");
				couponsName = data.getExtras().getString("couponName");
				handler.sendEmptyMessage(WHAT_USE_COUPONS);
			}
			break;
		case REQUEST_CODE_PAY:
			if (resultCode == 1) {
				// Any other result keeps addOrder, so tapping pay again reuses the same order.
				orderPayStatus(); 
			}
			break;
		}
	}

	
	// 支付完成后，查询订单支付状态
	private void orderPayStatus(){
		mPD.show();
		RequestParams params = new RequestParams();
		// addOrder is set here, since the payment screen is opened only with an existing order.
		params.put("orderNum", addOrder.order.orderNum);
		params.put("device", "android");
		FGHttpClient.doGet(Config.orderPayStatus(), params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					if(mPD.isShowing()){
						mPD.dismiss();
					}
					try {
						String result = new String(arg2);
						BaseBean baseBean = GsonTools.changeGsonToBean(result,BaseBean.class);
						// When the server reports the order unpaid nothing is shown and the screen
						// stays open.
						if(baseBean.success){  
							animFinish();
							if(bundle == null){
								bundle = new Bundle();
							}
							bundle.clear();
							bundle.putString("orderNum", addOrder.order.orderNum);
							bundle.putString("warehousName", accBean.infos.houseName);
							startActivity(YoixiPaySuccessActivity.class, bundle);
						}
					} catch (Exception e) {
						if(mPD.isShowing()){
							mPD.dismiss();
						}
					}
				}
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,
						Throwable arg3) {
					if(mPD.isShowing()){
						mPD.dismiss();
					}
				}
			});
	}
	/**
	 * Created on the thread that builds the activity, so every message runs on the main thread and
	 * may touch views.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_SET_ADREESS: // 设置地址信息
				// A changed address invalidates the created order.
				addOrder = null;
				setAddressMessage(myAddress);
				break;
			case WHAT_PAY:// 发送支付消息
				// Records which coupon this order was created with, for the reuse check on the pay
				// button.
				usedCouponsId = myCouponsId;
				Intent intent = new Intent(OrderConfirmationActivity.this,OrderInfoActivity.class);
				if (bundle == null) {
					bundle = new Bundle();
				}else{
					bundle.clear();
				}
				bundle.putString("orderNum", addOrder.order.orderNum);
				bundle.putString("payment", paymentMethod);
				bundle.putString("price", addOrder.order.grandTotal);
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUEST_CODE_PAY);
				break;
			case WHAT_USE_COUPONS:// 选择使用的优惠券
				useCoupon(couponsId);
				break;
			case WHAT_UPDATA:// 使用优惠券更新支付金额
				// Redraws products and totals from the accBean that useCoupon just replaced.
				setOrderMessage(accBean) ;
			break;
			}
		}
	};

	@Override
	public void onBackPressed() {
		animFinish();
	}
	
}
