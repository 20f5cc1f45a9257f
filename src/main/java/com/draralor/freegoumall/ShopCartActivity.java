/*
 * Shows the signed-in user's shopping cart as an expandable list grouped by the server's wareProd
 * entries, and turns the adapter's callbacks into cart requests: quantity updates, deletions,
 * count restores and checkout. Network callbacks parse each response into shopCartBean or accBean
 * and post a message to the handler. The handler then redraws the list, reloads the cart, or opens
 * OrderConfirmationActivity with accBean. updateCart, accApp and onBalance read shopCartBean by
 * group and child position, so a cart load must have succeeded before the adapter raises those
 * callbacks. The error page is used as the list's empty view.
 */
package com.draralor.freegoumall;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralor.freegoumall.adapter.OnShopCartListener;
import com.draralor.freegoumall.adapter.ShopCartAdapter;
import com.draralor.freegoumall.base.BaseActivity;
import com.draralor.freegoumall.bean.AccApp;
import com.draralor.freegoumall.bean.BaseBean;
import com.draralor.freegoumall.bean.ShopCartInfo;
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

public class ShopCartActivity extends BaseActivity {

	/**
	 * Message codes for the handler: WHAT_UPDATA redraws the list from shopCartBean,
	 * WHAT_GET_SHOP_CART reloads the cart from the server, and WHAT_BALANCE opens order
	 * confirmation with accBean.
	 */
	private final int WHAT_UPDATA = 0;
	private final int WHAT_GET_SHOP_CART = 1;
	private final int WHAT_BALANCE = 2;

	private ExpandableListView listView;
	/**
	 * Last cart response, replaced on every successful load. Group and child indexes from the
	 * adapter are used directly against infos.wareProd and its prodList, so they must describe the
	 * list the adapter was given.
	 */
	private ShopCartInfo shopCartBean;
	/**
	 * Checkout response, kept in a field so the handler can pass it on as the "balance" extra.
	 */
	private AccApp accBean;
	private ShopCartAdapter adapter;

	private View errorPageView;
	private ImageView errorPageImage;
	private TextView errorPageText;
	private Button errorButton;

	private ProgressBarDialog mPD;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_shop_cart;
	}

	@Override
	protected void setupViews() {
		mPD = new ProgressBarDialog(this);

		setTitleBarLeft(R.drawable.selector_bt_drawable_back,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						animFinish();
					}
				});
		setTitleBarTitle(R.string.shopcart_title_count);

		// 没有数据时
		errorPageView = findViewById(R.id.aty_shopcart_error_page);
		errorPageImage = (ImageView) errorPageView
				.findViewById(R.id.error_page_image);
		errorPageText = (TextView) errorPageView
				.findViewById(R.id.error_page_text);
		errorButton = (Button) errorPageView
				.findViewById(R.id.error_page_button);
		errorPageImage.setBackgroundResource(R.drawable.shopcart_nodata);
		errorPageText
				.setText(getResources().getString(R.string.shopcart_nodata));
		errorButton.setVisibility(View.VISIBLE);
		errorButton
				.setText(getResources().getString(R.string.casual_stroll));

		listView = (ExpandableListView) findViewById(R.id.exlv_frag_shop_cart);
		adapter = new ShopCartAdapter(this);
		listView.setAdapter(adapter);
		listView.setFocusable(false);
	}

	@Override
	protected void initData() {
		// The title format takes the selected-item count; it starts at 0 until the adapter reports
		// a selection through onDataChange.
		tv_tb_title.setText(String.format(
				getResources().getString(R.string.shopcart_title_count),
				Integer.valueOf(0)));
		// A signed-out user is sent to sign-in while this screen stays open. On return, onResume
		// finds the login state set and loads the cart.
		if (!UserInfoUtil.getUserLoginState(this)) {
			showShortToast(R.string.hint_login);
			startActivity(SignInActivity.class);
		}
	}

	@Override
	protected void setListener() {
		errorButton.setOnClickListener(this);
		// 其它监听
		adapter.setOnShopCartChangeListener(shopCartListener);
	}

	@Override
	public void onClickEffe(View v) {
		switch (v.getId()) {
		case R.id.error_page_button:
			animFinish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		animFinish();
	};

	/**
	 * 我的购物车
	 */
	private void getShopCart() {
		// The dialog is dismissed in both callbacks, so it closes whether the request succeeds or
		// fails.
		mPD.show();
		RequestParams params = new RequestParams();
		params.put("uId", UserInfoUtil.getUserId(this));
		FGHttpClient.doGet(Config.getShopCartInfo(), params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						mPD.dismiss();
						try {
							String result = new String(responseBody);
							shopCartBean = GsonTools.changeGsonToBean(result,
									ShopCartInfo.class);
							// A successful load goes through the handler instead of calling
							// updateListView directly. A false success shows the server message,
							// and an unparsable body falls into the catch.
							if (shopCartBean.success) {
								handler.sendEmptyMessage(WHAT_UPDATA);
							} else {
								showShortToast(shopCartBean.msg);
							}
						} catch (Exception e) {
							showShortToast(R.string.http_exception);
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						mPD.dismiss();
						showShortToast(R.string.http_default);
					}
				});
	}

	private void delCart(String skus) {
		RequestParams params = new RequestParams();
		// All skus travel as one value under the "skus[]" key, in whatever string form the adapter
		// built.
		params.put("skus[]", skus);
		params.put("uId", UserInfoUtil.getUserId(this));
		FGHttpClient.doPost(Config.delCart(), params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						try {
							String result = new String(responseBody);
							BaseBean bean = GsonTools.changeGsonToBean(result,
									BaseBean.class);
							// On success only a toast is shown and the list is left as is. On
							// failure the whole cart is reloaded through the handler, so the
							// screen again matches the server.
							if (bean.success) {
								showShortToast("删除成功");
							} else {
								showShortToast("删除失败");
								handler.sendEmptyMessage(WHAT_GET_SHOP_CART);
							}
						} catch (Exception e) {
							showShortToast(R.string.http_exception);
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						showShortToast(R.string.http_default);
					}
				});
	}

	private void updateCart(String sku, final int addCount,
			final int groupPosition, final int childPosition) {
		RequestParams params = new RequestParams();
		params.put("sku", sku);
		params.put("wj", "");
		params.put("uId", UserInfoUtil.getUserId(this));
		// The server receives the new absolute count, not the change: a stored count of 3 with
		// addCount -1 sends 2. The local count is changed only after the server replies.
		params.put("count", shopCartBean.infos.wareProd.get(groupPosition).prodList
				.get(childPosition).count
				+ addCount);
		FGHttpClient.doPost(Config.updateCart(), params,
				new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					String result = new String(responseBody);
					BaseBean baseBean = GsonTools.changeGsonToBean(
							result, BaseBean.class);
					// On success the change is applied locally and the group's data is pushed to
					// the adapter.
					if (baseBean.success) {
						shopCartBean.infos.wareProd.get(groupPosition).prodList
						.get(childPosition).count += addCount;
						adapter.upDataCount(shopCartBean.infos.wareProd,
								groupPosition);
					} else if ("002".equals(baseBean.msg)) {
						startActivity(SignInActivity.class);
						showShortToast("请重新登录");
					} else if ("003".equals(baseBean.msg) || "004".equals(baseBean.msg)) {
						if (addCount > 0) {
							showShortToast("库存不足");
						} else {
							shopCartBean.infos.wareProd.get(
									groupPosition).prodList
									.get(childPosition).count += addCount;
							adapter.upDataCount(shopCartBean.infos.wareProd,
									groupPosition);
						}
					} else if ("005".equals(baseBean.msg)) {
						showShortToast("操作失败");
					}
				} catch (Exception e) {
					showShortToast(R.string.http_exception);
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				showShortToast(R.string.http_default);
			}
		});
	}

	/**
	 * Posts an absolute count to the same update endpoint as updateCart. The response is not read
	 * and no local state changes.
	 */
	private void recoverCart(String sku, int Count) {
		RequestParams params = new RequestParams();
		params.put("sku", sku);
		params.put("wj", "");
		params.put("uId", UserInfoUtil.getUserId(this));
		params.put("count", Count);
		FGHttpClient.doPost(Config.updateCart(), params,
				new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

			}
		});
	}

	/**
	 * 结算
	 */
	private void accApp(int gruopPosition) {
		RequestParams params = new RequestParams();
		try {
			params.put("freetoken", UserInfoUtil.getUserToken(this));

			JSONArray jsonArray = new JSONArray();
			// Only selected items of the one group are sent, each as sku, quantity and actStock
			// (taken from barId). If none is selected, a toast is shown and no request is made.
			boolean isSelect = false;
			for (int i = 0; i < shopCartBean.infos.wareProd.get(gruopPosition).prodList
					.size(); i++) {
				if (shopCartBean.infos.wareProd.get(gruopPosition).prodList.get(i).isChildSelected) {
					JSONObject json = new JSONObject();
					json.put("sku",
							shopCartBean.infos.wareProd.get(gruopPosition).prodList
							.get(i).product.sku);
					json.put("quantity",
							shopCartBean.infos.wareProd.get(gruopPosition).prodList
							.get(i).count);
					json.put("actStock",
							shopCartBean.infos.wareProd.get(gruopPosition).prodList
							.get(i).barId);
					jsonArray.put(json);
					isSelect = true;
				}
			}
			if (!isSelect) {
				showShortToast(R.string.shopcart_balance_noselect);
				return;
			}
			params.put("productsJson", jsonArray.toString());
		} catch (JSONException e) {
			showShortToast(R.string.http_exception);
			e.printStackTrace();
		}

		// The checkout list travels as a JSON string in productsJson, alongside the stored
		// freetoken.
		FGHttpClient.doGet(Config.accApp(), params,
				new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					String result = new String(responseBody);
					accBean = GsonTools.changeGsonToBean(result,
							AccApp.class);
					// A status of 4000 or 5000 clears the stored user data and opens sign-in.
					// Otherwise success hands accBean to the handler, and failure shows the server
					// message.
					if (accBean.status == 4000L
							|| accBean.status == 5000L) {
						UserInfoUtil.cleanUserInfo(ShopCartActivity.this);
						showShortToast(R.string.hint_login_failure);
						startActivity(SignInActivity.class);
					} else {
						if (accBean.success) {
							handler.sendEmptyMessage(WHAT_BALANCE);
						} else {
							showShortToast(accBean.msg);
						}
					}
				} catch (Exception e) {
					showShortToast(R.string.http_exception);
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				showShortToast(R.string.http_default);
			}
		});
	}

	/**
	 * 加载页面
	 */
	private void updateListView() {
		// Order matters: the adapter gets the groups first, then the empty view is set, then every
		// group is expanded so all items show without tapping.
		adapter.setGoods(shopCartBean.infos.wareProd);
		listView.setEmptyView(errorPageView);
		expandAllGroup();
	}

	/**
	 * ExpandableListView全部展开
	 */
	private void expandAllGroup() {
		// Expands indexes 0 to wareProd.size()-1, matching the groups just given to the adapter.
		if (shopCartBean != null) {
			for (int i = 0; i < shopCartBean.infos.wareProd.size(); i++) {
				listView.expandGroup(i);
			}
		}
	}

	/**
	 * Bridges adapter events to this activity: count, delete and restore changes become requests,
	 * a title update shows the selection count, and an item tap opens product details by sku.
	 */
	private OnShopCartListener shopCartListener = new OnShopCartListener() {

		@Override
		public void onDataChange(int selectCount) {
			String title = String.format(
					getResources().getString(R.string.shopcart_title_count),
					Integer.valueOf(selectCount));
			tv_tb_title.setText(title);
		}

		@Override
		public void onUpdateCartCount(String sku, int addCount,
				int groupPosition, int childPosition) {
			updateCart(sku, addCount, groupPosition, childPosition);
		}

		@Override
		public void onDeleteItem(String skus) {
			delCart(skus);
		}

		@Override
		public void onShopCartItemClick(String sku) {
			Bundle bundle = new Bundle();
			bundle.putString("sku", sku);
			startActivity(ProductDetailsActivity.class, bundle);
		}

		@Override
		public void onBalance(int groupPosition) {
			// Checkout runs only when the user is signed in, the last cart load succeeded and at
			// least one group exists. Each failed check gives its own toast.
			if (UserInfoUtil.getUserLoginState(ShopCartActivity.this)) {
				if (shopCartBean.success) {
					if (shopCartBean.infos.wareProd.size() > 0) {
						accApp(groupPosition);
					} else {
						showShortToast(R.string.shopcart_nodata);
					}
				} else {
					showShortToast(shopCartBean.msg);
				}
			} else {
				showShortToast(R.string.hint_login);
				startActivity(SignInActivity.class);
			}
		}

		@Override
		public void onRecoverCartCount(String sku, int Count) {
			recoverCart(sku, Count);
		}
	};

	/**
	 * The handler is created with the activity on the main thread, so the list and activity
	 * changes posted from network callbacks run there.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_UPDATA:
				updateListView();
				break;
			case WHAT_GET_SHOP_CART:
				getShopCart();
				break;
			case WHAT_BALANCE:
				Bundle bundle = new Bundle();
				bundle.putSerializable("balance", accBean);
				startActivity(OrderConfirmationActivity.class, bundle);
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onResume() {
		super.onResume();
		// The cart is reloaded every time the screen resumes while signed in, including on return
		// from sign-in.
		if (UserInfoUtil.getUserLoginState(this)) {
			handler.sendEmptyMessage(WHAT_GET_SHOP_CART);
		}
	}
}
