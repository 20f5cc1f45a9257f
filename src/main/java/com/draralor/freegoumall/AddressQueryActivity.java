/*
 * Shows the signed-in user's shipping addresses and lets them add or edit one through
 * AddressAddActivity. When started with the "needresult" extra it also works as a picker that
 * hands a BaseAddress back under "address" with result code 1. initData checks the network and the
 * token, then either opens sign-in or calls loadAdressTask. Each successful load either shows the
 * error page or passes the list to dealAddrData, which builds or refreshes the adapter and wires
 * item clicks and deletes. The bundle field is shared by addAddress, modifyAddress and setAdreess,
 * and isDeleteTheDefault carries a pending "pick a new default" request into the next successful
 * load.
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

import com.draralor.freegoumall.adapter.AddressAtyLVAdapter;
import com.draralor.freegoumall.base.BaseActivity;
import com.draralor.freegoumall.bean.AddressInfo;
import com.draralor.freegoumall.bean.BaseAddress;
import com.draralor.freegoumall.config.Config;
import com.draralor.freegoumall.impl.INetCallBackListener;
import com.draralor.freegoumall.net.FGHttpClient;
import com.draralor.freegoumall.net.ReqNetCallBack;
import com.draralor.freegoumall.utils.NetUtil;
import com.draralor.freegoumall.utils.UserInfoUtil;
import com.draralor.freegoumall.view.ProgressBarDialog;

public class AddressQueryActivity extends BaseActivity {

	/**
	 * The leading zero makes these octal literals; with these digits the values are still 0, 3 and
	 * 4, which onActivityResult switches on.
	 */
	private final int REQUEST_CODE_SIGNIN = 00;

	private final int REQUEST_CODE_ADD_ADDRESS = 03;

	private final int REQUEST_CODE_EDIT_ADDRESS = 04;

	private String token;
	private Button btNewAddr;

	private ListView addrRecordLV;

	private Button errorButton;
	private ImageView errorPageImage;
	private TextView errorPageText;
	private View errorPageView;
	private static final int ERROR_NO_DATA = 0;
	private static final int ERROR_NET_EXCEPTION = 1;
	private int mErrorType;
	private ProgressBarDialog mPD;

	protected static final String TAG = "AddressManager";

	private AddressAtyLVAdapter addrLVAdapter;

	/**
	 * True only when the caller asked for a chosen address; it switches item clicks from editing
	 * to returning a result.
	 */
	private boolean isNeedResult = false;

	/**
	 * Id of the address the calling order currently uses; it stays empty unless needresult is set,
	 * so edit and delete results never match it in plain management mode.
	 */
	private String orderAddressId = "";

	@Override
	protected int getLayoutId() {
		return R.layout.activity_address_query;
	}

	protected void setupViews() {
		setTitleBarLeft(R.drawable.selector_bt_drawable_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				animFinish();
			}
		});

		setTitleBarTitle(R.string.settings_address);

		addrRecordLV = (ListView) findViewById(R.id.lv_address_record);
		btNewAddr = (Button) findViewById(R.id.bt_new_adddress);

		errorPageView = findViewById(R.id.fragment_order_error_page);
		errorPageImage = (ImageView) errorPageView.findViewById(R.id.error_page_image);
		errorPageText = (TextView) errorPageView.findViewById(R.id.error_page_text);
		errorButton = (Button) errorPageView.findViewById(R.id.error_page_button);

		mPD = new ProgressBarDialog(this);
	}

	protected void initData() {
		Bundle bundle = this.getIntent().getExtras();
		if (null != bundle) {
			isNeedResult = bundle.getBoolean("needresult", false);
			if(isNeedResult){
				setTitleBarTitle(R.string.addr_choose_title);//标题
				orderAddressId = bundle.getString("addressId");//订单地址id
			}
		}

		if (NetUtil.isConnected(this)) {

			// An empty token means not signed in; the list is then loaded only after
			// SignInActivity reports result code 1.
			token = UserInfoUtil.getUserToken(this);
			// 如果未登录
			if (TextUtils.isEmpty(token)) {
				startActivityForResult(SignInActivity.class, REQUEST_CODE_SIGNIN);
			} else {
				loadAdressTask();
			}
		} else {
			showToast(R.string.not_net_tip);
		}
	}

	/**
	 * list点击后的bundle
	 */
	private Bundle bundle;

	/**
	 * 标记是否删除了默认地址
	 */
	boolean isDeleteTheDefault = false;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 获取保存用户登录信息
		case REQUEST_CODE_SIGNIN:
			if (resultCode == 1) {
				token = UserInfoUtil.getUserToken(this);
				loadAdressTask();
			} else {
				showToast(R.string.hint_login);
			}
			break;
		case REQUEST_CODE_ADD_ADDRESS:
			if (resultCode == 1) {
				loadAdressTask();
			}
			break;

		case REQUEST_CODE_EDIT_ADDRESS:
			if (resultCode == 1) {

				// An edit that touches the order's current address must update the returned
				// result: a null "address" means that address is gone, so the flag makes the next
				// load return the new default instead.
				if(null != data){//获取修改后的地址id
					String resultAddressId = data.getExtras().getString("addressId");

					BaseAddress resultBaseAddress = (BaseAddress) data.getExtras().getSerializable("address");
					if(orderAddressId.equals(resultAddressId)){
						if(null == resultBaseAddress){
							isDeleteTheDefault = true;
						}else{
							setAdreess(resultBaseAddress);
						}
					}
				}



				// The list is reloaded after every successful edit, whether or not it touched the
				// order's address.
				loadAdressTask();
			}
			break;
		}
	}

	/**
	 * Shows the progress dialog, then GETs the address list with the token as the freetoken query
	 * parameter; every callback path dismisses the dialog again.
	 */
	private void loadAdressTask() {
		mPD.show();
		ReqNetCallBack<AddressInfo> netCallBack = new ReqNetCallBack<AddressInfo>(AddressInfo.class);

		FGHttpClient.doGet(Config.getQueryAddressUrl() + "?freetoken=" + token, netCallBack);
		netCallBack.setNetCallBackListener(new INetCallBackListener() {

			@Override
			public <T> void onSuccessResp(T data) {
				mPD.dismiss();
				if (data == null) {
					showShortToast(R.string.load_fail);
					return;
				} else {
					AddressInfo addressInfo = (AddressInfo) data;

					// A null list and an empty list both end in the "no address" error page, and
					// mErrorType is set so the error button opens the add screen. Only the empty
					// case also clears the returned result with setAdreess(null).
					if (addressInfo.addressList != null)
						if (addressInfo.addressList.size() > 0) {
							//如果删除了默认地址，则把新的默认地址设为返回结果
							if(isDeleteTheDefault){
								isDeleteTheDefault = false;

								// Every address flagged isDefault is passed to setAdreess, so with
								// several defaults the last one in the list becomes the result.
								for(int i = 0; i < addressInfo.addressList.size(); i++){
									if(addressInfo.addressList.get(i).isDefault){
										setAdreess(addressInfo.addressList.get(i));
									}
								}
							}

							showErrorPage(false);
							dealAddrData(addressInfo);
						} else {
							setAdreess(null);
							showErrorPage(true);
							setErrorPage(R.drawable.no_about_address, R.string.address_mng_no_data, R.string.addr_add);
							mErrorType = ERROR_NO_DATA;
						}
					else {
						showErrorPage(true);
						setErrorPage(R.drawable.no_about_address, R.string.address_mng_no_data, R.string.addr_add);
						mErrorType = ERROR_NO_DATA;
					}
				}
			}

			@Override
			public <T> void onFailResp(T data) {
				mPD.dismiss();
				showErrorPage(true);
				setErrorPage(R.drawable.net_exception, R.string.net_no_good, R.string.reload);
				mErrorType = ERROR_NET_EXCEPTION;
			}
		});
	}

	/**
	 * 刷新地址列表
	 *
	 * @param addressInfo
	 */
	protected void dealAddrData(AddressInfo addressInfo) {
		// Status 4000 or 5000 is treated as an expired login: stored user info is cleared and
		// sign-in is opened instead of showing the list. This check only runs for non-empty lists,
		// because loadAdressTask calls this method only then.
		if (addressInfo.status == 4000 || addressInfo.status == 5000) {
			UserInfoUtil.cleanUserInfo(this);
			showShortToast(R.string.hint_login_failure);
			startActivity(SignInActivity.class);
		} else {

			// The adapter is created once with the order's address id and later only given new
			// data, so the ListView keeps the same adapter across reloads.
			if(addrLVAdapter == null){
				addrLVAdapter = new AddressAtyLVAdapter(this, addressInfo.addressList, orderAddressId );
				addrRecordLV.setAdapter(addrLVAdapter);
			}else{
				addrLVAdapter.setDataChanged(addressInfo.addressList);
			}

			if (isNeedResult) {
				addrLVAdapter.isShowCheckBox(true);
			}
			//列表item被点击
			addrLVAdapter.setOnAddressListener(new AddressAtyLVAdapter.OnAddressListener() {

				@Override
				public void OnAddressItemClick(BaseAddress address, boolean canChoose) {

					// In picker mode a selectable item is returned at once and the screen closes;
					// any other click, or a non-selectable item, opens it for editing.
					if(isNeedResult && canChoose){
						setAdreess(address);
						animFinish();
					} else {
						modifyAddress(address);
					}
				}

				@Override
				public void OnAddressDelete(String address_id) {
					// Deleting the address the order uses sets the flag, so the reload that
					// follows returns the new default address as the result.
					if(isNeedResult && orderAddressId.equals(address_id)){
						isDeleteTheDefault = true;
					}

					loadAdressTask();
				}
			});
		}
	}

	@Override
	protected void setListener() {
		btNewAddr.setOnClickListener(this);
		errorButton.setOnClickListener(this);
	}

	@Override
	public void onClickEffe(View v) {
		switch (v.getId()) {
		case R.id.bt_new_adddress:
			addAddress();
			break;
		case R.id.error_page_button:
			// The error button does what the last error needs: with no data it opens the add
			// screen, after a network failure it retries the load.
			if (mErrorType == ERROR_NO_DATA) {
				addAddress();
			} else if (mErrorType == ERROR_NET_EXCEPTION) {
				loadAdressTask();
			}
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
		// Visibility is only switched between GONE and VISIBLE; a view left INVISIBLE is not
		// changed.
		if (isShow == true && errorPageView.getVisibility() == View.GONE) {
			errorPageView.setVisibility(View.VISIBLE);
		} else if (isShow == false && errorPageView.getVisibility() == View.VISIBLE) {
			errorPageView.setVisibility(View.GONE);
		}
	}

	private void setErrorPage(int errorImgId, int errorTextDescId, int errorBtnDescId) {
		errorPageImage.setBackgroundResource(errorImgId);
		errorPageText.setText(errorTextDescId);
		// The button is made visible as well, because both error variants in this screen need it.
		errorButton.setVisibility(View.VISIBLE);
		errorButton.setText(errorBtnDescId);
	}

	/***
	 * 添加地址
	 */
	private void addAddress() {
		if (null == bundle) {
			bundle = new Bundle();
		}
		// The shared bundle is cleared first so that keys from an earlier edit or result do not
		// reach the add screen. Flag "0" marks add mode and flag "1" marks edit mode.
		bundle.clear();
		bundle.putString("flag", "0");
		startActivityForResult(AddressAddActivity.class, bundle, REQUEST_CODE_ADD_ADDRESS);
	}

	/***
	 * 编辑地址
	 *
	 * @param address
	 */
	private void modifyAddress(BaseAddress address) {
		if (null == bundle) {
			bundle = new Bundle();
		}
		bundle.clear();// 清空bundle

		bundle.putString("flag", "1");
		// The receiver reads this array by position, so the field order (id, addressee, phone,
		// certNo, zip, province, city, district, detail) must not change.
		String[] addressInfo = new String[] { address.addressId, address.addressee, address.telephone, address.certNo, address.zip, address.province,
				address.city, address.district, address.detail };
		bundle.putStringArray("addressInfo", addressInfo);

		startActivityForResult(AddressAddActivity.class, bundle, REQUEST_CODE_EDIT_ADDRESS);
	}

	/***
	 * 供订单使用
	 *
	 * @param addrInfo
	 */
	private void setAdreess(BaseAddress  addrInfo) {
		// Only stores the result; it is delivered when the activity later finishes. Null is
		// allowed and is passed when the list is empty.
		Intent intent = new Intent();
		if (null == bundle) {
			bundle = new Bundle();
		}
		bundle.clear();// 清空bundle

		bundle.putSerializable("address", addrInfo);

		intent.putExtras(bundle);
		this.setResult(1, intent);
	}

	@Override
	public void onBackPressed() {
		// Uses the base class's animated finish instead of the default back handling.
		animFinish();
	}

}
