/*
 * Lets the user create a new delivery address or edit an existing one, chosen by the "flag" extra:
 * "0" means add and "1" means edit. Taps on the region row, the default row, the delete row and
 * the save button are routed by onClickEffe, and each of the three server actions reports back
 * with result code 1. Saving first runs validateUserInput, which copies the trimmed form text into
 * fields. addOrModifyAddressTask and its success callback then read those fields, so validation
 * must always come before the request. After a successful save or delete, a Bundle holding
 * "addressId" and "address" is returned and the screen closes.
 */
package com.draralor.freegoumall;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draralor.freegoumall.base.BaseActivity;
import com.draralor.freegoumall.bean.BaseAddress;
import com.draralor.freegoumall.bean.BaseBean;
import com.draralor.freegoumall.config.Config;
import com.draralor.freegoumall.impl.INetCallBackListener;
import com.draralor.freegoumall.net.AddrAddNetCallBack;
import com.draralor.freegoumall.net.FGHttpClient;
import com.draralor.freegoumall.net.ReqNetCallBack;
import com.draralor.freegoumall.utils.GsonTools;
import com.draralor.freegoumall.utils.InputFormatUtil;
import com.draralor.freegoumall.utils.NetUtil;
import com.draralor.freegoumall.utils.UserInfoUtil;
import com.draralor.freegoumall.view.ProgressBarDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class AddressAddActivity extends BaseActivity {
	private EditText etRecName; // 收件人
	private EditText etPhoneNo;	// 手机号码
	private EditText etIDNo; // 身份证号码
	private EditText etPostCode; // 邮编
	private TextView tvProvince; // 所在地区
	private EditText etDetailAddress; // 详细地址
	private RelativeLayout rl_address_set_default; // 设为默认
	private CheckBox cb_address_set_default; // checked
	private Button bt_adddress_save; // 保存
	private RelativeLayout rl_address_delete; // 删除

	/**
	 * Trimmed form values, written only by validateUserInput. They hold nothing until a save is
	 * attempted.
	 */
	private String name;
	private String phone;
	private String idNumber;
	private String postCode;
	private String province;
	private String detailAddress;

	/**
	 * Region text split into province, city and district. It is kept as a field so the success
	 * callback builds the address from the same parts that were sent.
	 */
	String[] prvSplits;
	
	// 请求码
	private final int REQUEST_CODE_PROVINCE = 0;
	private boolean isDefault = false; // 是否设为默认
	
	/**
	 * Starts true, so with no extras or an unknown flag the screen behaves as add mode, but the
	 * title and row visibility stay as the layout sets them.
	 */
	private boolean isNew = true; // 是添加还是编辑？
	private String flag;
	/**
	 * Set only in edit mode, from addressInfo[0]. The delete, set-default and modify requests send
	 * it.
	 */
	private String addressId;
	
	private BaseAddress baseAddress;
	private ProgressBarDialog mPD;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_address_add;
	}

	@Override
	protected void setupViews() {
		setTitleBarLeft(R.drawable.selector_bt_drawable_back,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						animFinish(); // 结束当前页面
					}
				});
		etRecName = (EditText) findViewById(R.id.et_receiver_name);
		etPhoneNo = (EditText) findViewById(R.id.et_phone_number); // 手机号
		etIDNo = (EditText) findViewById(R.id.et_id_no); // 身份证
		etPostCode = (EditText) findViewById(R.id.et_post_code); //邮编
		tvProvince = (TextView) findViewById(R.id.tv_province); // 所在地区
		etDetailAddress = (EditText) findViewById(R.id.et_detail_address); // 详细地址
		rl_address_set_default = (RelativeLayout) findViewById(R.id.rl_address_set_default); // 设置默认
		cb_address_set_default = (CheckBox) findViewById(R.id.cb_address_set_default); // 默认标记
		bt_adddress_save = (Button) findViewById(R.id.bt_adddress_save); // 保存
		rl_address_delete = (RelativeLayout) findViewById(R.id.rl_address_delete); // 删除地址
		mPD = new ProgressBarDialog(this);
	}

	@Override
	protected void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			flag = bundle.getString("flag");
			// Add mode shows the default checkbox and hides delete. Edit mode does the reverse,
			// because there the default row sends a request instead.
			if("0".equals(flag)){
				isNew = true;
				setTitleBarTitle(R.string.addr_add_title);
				cb_address_set_default.setVisibility(View.VISIBLE);
				rl_address_delete.setVisibility(View.GONE);
			} else if("1".equals(flag)){
				isNew = false;
				setTitleBarTitle(R.string.addr_edit_title);
				cb_address_set_default.setVisibility(View.GONE);
				rl_address_delete.setVisibility(View.VISIBLE);
				// The array is read by position: id, name, phone, ID number, zip, province, city,
				// district, detail. The three region parts are joined with single spaces, the same
				// format that addOrModifyAddressTask splits again.
				String[] addressInfo = bundle.getStringArray("addressInfo");
				if(addressInfo != null){
					addressId = addressInfo[0];
					etRecName.setText(addressInfo[1]);
					etPhoneNo.setText(addressInfo[2]);
					etIDNo.setText(addressInfo[3]);
					etPostCode.setText(addressInfo[4]);
					tvProvince.setText(addressInfo[5] + " " + addressInfo[6] + " " + addressInfo[7]);
					etDetailAddress.setText(addressInfo[8]);
				}
			}
		}
	}

	@Override
	protected void setListener() {
		tvProvince.setOnClickListener(this);
		bt_adddress_save.setOnClickListener(this);
		rl_address_delete.setOnClickListener(this);
		rl_address_set_default.setOnClickListener(this);
		// isDefault follows the checkbox and is read only when a new address is saved.
		cb_address_set_default.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// 是否设置为默认地址？
				isDefault = isChecked;
			}
		});
	}

	@Override
	public void onClickEffe(View v) {
		switch (v.getId()) {
		case R.id.tv_province: // 省份选择页面
			Intent intent = new Intent(this, ProvinceSelectActivity.class);
			startActivityForResult(intent, REQUEST_CODE_PROVINCE);
			break;
			
		case R.id.rl_address_set_default: // 设为默认
			// In add mode the row just toggles the checkbox, and the listener updates isDefault.
			// In edit mode it immediately asks the server to make this address the default.
			if(isNew){
				cb_address_set_default.setChecked(!cb_address_set_default.isChecked());
			} else {
				setDefaultAddrTask();
			}
			break;
			
		case R.id.rl_address_delete: // 删除地址
			showNoticeDialog();
			break;
			
		case R.id.bt_adddress_save: // 保存地址
			// Validation also fills the value fields. The connectivity check comes after it, so
			// input errors are reported even when offline.
			if (validateUserInput()) {
				if(!NetUtil.isConnected(AddressAddActivity.this)){
					showToast(R.string.not_net_tip);
					return;
				}
				addOrModifyAddressTask();
			}
			break;

		default:
			break;
		}
	}

	private void showNoticeDialog() {

		// show() runs before setContentView so the custom layout replaces the content the dialog
		// sets up when shown.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_window_gray);
		
		 //设置Title描述
		TextView tv_desc = (TextView) window.findViewById(R.id.tv_desc_alertdialog_gray);
		tv_desc.setText(getResources().getString(R.string.address_mng_del_addr_title));
		
		Button one = (Button)window.findViewById(R.id.bt_one_alertdialog_gray);
		one.setText(getResources().getString(R.string.cancel));
		one.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
					dialog.dismiss();
			}
		});

		Button two = (Button)window.findViewById(R.id.bt_two_alertdialog_gray);
		two.setText(getResources().getString(R.string.confirm));
		two.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// deleteAddress is asynchronous, so the dialog closes while the request is still
				// pending and the progress dialog stays up.
				deleteAddress();
				dialog.dismiss();
			}
		});
	}
	
	private void setDefaultAddrTask(){
		ReqNetCallBack<BaseBean> netCallBack = new ReqNetCallBack<BaseBean>(
				BaseBean.class);
		// The token and id travel in the query string of a POST that has no body parameters.
		FGHttpClient.doPost(Config.setDefaultAddressUrl()
				+ "?freetoken="
				+ UserInfoUtil.getUserToken(AddressAddActivity.this)
				+ "&id=" + addressId, netCallBack);
		netCallBack.setNetCallBackListener(new INetCallBackListener() {

			@Override
			public <T> void onSuccessResp(T data) {
				mPD.dismiss();
				if (data != null) {
					BaseBean result = (BaseBean) data;
					if (result.success) {
						showShortToast(R.string.address_mng_set_default_success);
						// Sets result code 1 without an Intent and keeps the screen open. A later
						// save or delete overwrites this result.
						setResult(1);
					} else {
						showShortToast(R.string.address_mng_set_default_fail);
					}
				} else {
					showShortToast(R.string.address_mng_set_default_fail);
				}
			}

			@Override
			public <T> void onFailResp(T data) {
				mPD.dismiss();
				showShortToast(R.string.address_mng_set_default_fail);
			}
		});
	}
	
	
	/**添加或修改用户地址**/
	private void addOrModifyAddressTask() {
		// 添加或修改用户地址
		mPD.show();
		RequestParams params = new RequestParams();

		params.put("freetoken", UserInfoUtil.getUserToken(this));
		// Takes the first three space-separated parts. For example, "P C D" gives province "P",
		// city "C" and district "D". The region text needs at least three parts.
		prvSplits = province.split(" ");
		
		params.put("province", prvSplits[0]);
		params.put("city", prvSplits[1]);
		params.put("district", prvSplits[2]);

		params.put("detail", detailAddress);
		params.put("addressee", name);
		params.put("certNo", idNumber);
		params.put("telephone", phone);
		params.put("zip", postCode);
		
		// New addresses send isDefault as 1 or 0 from the checkbox. Edits always send the string
		// "true".
		if(isNew){
			if(isDefault){
				params.put("isDefault", 1);
			} else {
				params.put("isDefault", 0);
			}
		} else {
			params.put("isDefault", "true");
		}

		// The callback receives the progress dialog and the add/edit flag along with the response.
		AddrAddNetCallBack netCallBack = new AddrAddNetCallBack(mPD, flag);
		if (isNew) {
			FGHttpClient.doPost(Config.getAddAddressUrl(), params, netCallBack);
		} else {
			// Only edits carry addressId, and they go to the modify URL instead of the add URL.
			params.put("addressId", addressId);
			FGHttpClient.doPost(Config.getModifyAddressUrl(), params,
					netCallBack);
		}
		netCallBack.setOnIsSucessListener(new AddrAddNetCallBack.OnIsSucessListener() {
			
			@Override
			public void OnIsSucess(boolean isSucess, String myaddressId) {
				// On success the address is rebuilt from the values that were sent, with
				// customerId left empty. A new address takes the id returned by the server, and an
				// edit keeps its existing id. On failure this listener does nothing.
				if (isSucess) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
				
					baseAddress = new BaseAddress();
					baseAddress.addressee = name;
					baseAddress.certNo = idNumber;
					baseAddress.city = prvSplits[1];
					baseAddress.customerId = "";
					baseAddress.detail = detailAddress;
					baseAddress.district = prvSplits[2];
					baseAddress.province = prvSplits[0];
					baseAddress.telephone = phone;
					baseAddress.zip = postCode;
					if (isNew) {
						baseAddress.addressId = myaddressId;
					} else {
						baseAddress.addressId = addressId;
					}

					// The caller receives the id separately and the full address as a
					// Serializable, under result code 1.
					bundle.putString("addressId", baseAddress.addressId);
					bundle.putSerializable("address", baseAddress);
					intent.putExtras(bundle);
					setResult(1, intent);
					animFinish();
				}
			}
		});
	}

	/** 删除用户地址 **/
	public void deleteAddress() {
		mPD.show();
		RequestParams params = new RequestParams();
		params.put("freetoken", UserInfoUtil.getUserToken(this));
		// The delete is a GET with the token and the address id as parameters.
		params.put("id", addressId);
		FGHttpClient.doGet(Config.getDeleteAddressUrl(), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// The progress dialog is closed only if it is still showing, in both the
						// success and failure paths.
						if (mPD.isShowing()) {
							mPD.dismiss();
						}
						try {
							// The body is decoded with the platform default charset and parsed
							// into a BaseBean. Malformed JSON or a null bean falls into the catch
							// block and shows the HTTP exception toast.
							String result = new String(responseBody);
							// 解析JSON
							BaseBean reSultbean = GsonTools.changeGsonToBean(
									result, BaseBean.class);
							if (reSultbean.success) {
								showToast(R.string.address_mng_del_addr_success);
								
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putString("addressId", addressId);
								// A null "address" next to the id tells the caller that this
								// address was removed.
								bundle.putSerializable("address", null);
								intent.putExtras(bundle);
								setResult(1, intent);
								animFinish();
							} else {
								showToast(R.string.address_mng_del_addr_fail);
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked. Only a non-empty "province" replaces the region text, so
		// backing out of the picker keeps the current text.
		switch (requestCode) {
		case REQUEST_CODE_PROVINCE:
			if (data != null) {
				String province = data.getStringExtra("province");
				if (!TextUtils.isEmpty(province)) {
					tvProvince.setText(province);
				}
			}
			break;

		default:
			break;
		}
	}
	
	 /**
	 * 验证用户输入
	 */
	private boolean validateUserInput() {
		// The checks run in this order. The first one that fails shows its toast, and the method
		// returns false.
		boolean valid = false;
		name = etRecName.getText().toString().trim();
		phone = etPhoneNo.getText().toString().trim();
		idNumber = etIDNo.getText().toString().trim();
		postCode = etPostCode.getText().toString().trim();
		province = tvProvince.getText().toString().trim();
		detailAddress = etDetailAddress.getText().toString().trim();
		
		if(TextUtils.isEmpty(name)){
			showShortToast(R.string.address_mng_use_name_not_empty);
		} else if(TextUtils.isEmpty(phone)){
			showShortToast(R.string.address_mng_phone_not_empty);
		} else if (!InputFormatUtil.isTelephone(phone)) {
			showShortToast(R.string.address_mng_phone_not_right);
		} else if(TextUtils.isEmpty(idNumber)){
			showShortToast(R.string.address_mng_id_not_empty);
		} else if (idNumber.length() != 18){
			showShortToast(R.string.address_mng_id_length_shortage);
		} else if (!InputFormatUtil.validateIdCard(idNumber)) {
			showShortToast(R.string.address_mng_id_not_right);
		} else if(TextUtils.isEmpty(postCode)){
			showShortToast(R.string.address_mng_post_code_not_empty);
		} else if(!InputFormatUtil.isPostCode(postCode)){
			showShortToast(R.string.address_mng_post_code_not_right);
		} else if(TextUtils.isEmpty(province)){
			showShortToast(R.string.address_mng_addr_not_empty);
		} else if(TextUtils.isEmpty(detailAddress)){
			showShortToast(R.string.address_mng_detail_addr_not_empty);
		} else {
			valid = true;
		}
		return valid;
	}

	@Override
	public void onBackPressed() {
		animFinish();
	}
}
