/*
 * Sign-in screen. It checks the phone and password fields, posts them to the login endpoint, and
 * on success stores the login flag, token and user data through UserInfoUtil. It then returns
 * result code 1 and closes. It also toggles password visibility and opens SignUpActivity with a
 * "from" extra that picks the reset or register flow. The last stored phone number is filled in at
 * start.
 */
package com.draralor.freegoumall;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralor.freegoumall.base.BaseActivity;
import com.draralor.freegoumall.bean.Login;
import com.draralor.freegoumall.config.Config;
import com.draralor.freegoumall.net.FGHttpClient;
import com.draralor.freegoumall.utils.GsonTools;
import com.draralor.freegoumall.utils.InputFormatUtil;
import com.draralor.freegoumall.utils.UserInfoUtil;
import com.draralor.freegoumall.view.ProgressBarDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SignInActivity extends BaseActivity {

	/**
	 * Shared by the forgot-password and register clicks. It is cleared before each use, so only
	 * the one "from" key is passed.
	 */
	private Bundle bundle;
	private Login login;
	
	private ProgressBarDialog mPD;
	
	private ImageView iv_tb_right,
					  iv_signin_pw_enable;
	
	private TextView tvSignInForgetPassword;
	
	private EditText etSignInPhoneNumber,
					 etSignInPassword;
	
	private Button btSignInLogin,
				   btSignInRegister;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_sign_in;
	}

	@Override
	protected void setupViews() {
		mPD = new ProgressBarDialog(this);

		tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.transparency);
        tintManager.setStatusBarDarkMode(true, this);
		iv_tb_right = (ImageView) findViewById(R.id.iv_tb_right);
		
		etSignInPhoneNumber = (EditText) findViewById(R.id.et_signin_phone_number);
		etSignInPassword = (EditText) findViewById(R.id.et_signin_password);
		iv_signin_pw_enable = (ImageView) findViewById(R.id.iv_signin_pw_enable);
		
		tvSignInForgetPassword = (TextView) findViewById(R.id.tv_signin_forget_password);
		
		btSignInLogin = (Button) findViewById(R.id.bt_signin_login);
		btSignInRegister = (Button) findViewById(R.id.bt_signin_register);
	}

	@Override
	protected void setListener() {
		iv_tb_right.setOnClickListener(this);
		iv_signin_pw_enable.setOnClickListener(this);
		tvSignInForgetPassword.setOnClickListener(this);
		btSignInLogin.setOnClickListener(this);
		btSignInRegister.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// 上次登录的用户名显示
		String userPhoneNumber = UserInfoUtil.getUserTelephone(SignInActivity.this);
		// The stored number is shown only when it is not empty, leaving the field blank otherwise.
		if (!userPhoneNumber.equalsIgnoreCase("")) {
			etSignInPhoneNumber.setText(userPhoneNumber);
		}
	}

	@Override
	public void onClickEffe(View v) {
		switch (v.getId()) {
		case R.id.iv_tb_right:
			animFinish();
			break;
		case R.id.iv_signin_pw_enable:
			// The icon's selected state tracks visibility: selected means the password is shown.
			// After each input-type change the cursor is placed at the trimmed text length, which
			// is the end unless the text has trailing spaces.
			if (iv_signin_pw_enable.isSelected()) {
				iv_signin_pw_enable.setSelected(false);
				etSignInPassword.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				etSignInPassword.setSelection(etSignInPassword.getText()
						.toString().trim().length());
			} else {
				iv_signin_pw_enable.setSelected(true);
				etSignInPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				etSignInPassword.setSelection(etSignInPassword.getText()
						.toString().trim().length());
			}
			break;
		case R.id.bt_signin_login:
			// Checks run in order: empty phone, empty password, then InputFormatUtil.isPwd. Only
			// the first failure is reported, and the request is sent only when all three pass.
			String userPhoneNumber = etSignInPhoneNumber.getText().toString().trim();
			String userPassword = etSignInPassword.getText().toString().trim();
			if(userPhoneNumber.equalsIgnoreCase("")){
				showShortToast(R.string.signin_no_phone_number);
			}else if(userPassword.equalsIgnoreCase("")){
				showShortToast(R.string.signin_no_password);
			}else if(!InputFormatUtil.isPwd(userPassword)){
				showShortToast(R.string.signup_set_pw_format);
			}else{
				signIn(userPhoneNumber, userPassword);
			}
			break;
		case R.id.tv_signin_forget_password:
			if(bundle == null){
				bundle = new Bundle();
			}
			bundle.clear();
			bundle.putString("from", "reset");
			startActivity(SignUpActivity.class,bundle);
			break;
		case R.id.bt_signin_register:
			if(bundle == null){
				bundle = new Bundle();
			}
			bundle.clear();
			bundle.putString("from", "singup");
			startActivity(SignUpActivity.class,bundle);
			break;
		default:
			break;
		}
	}

	/**
	 * 登录
	 */
	public void signIn(String phone_number,String password) {
		mPD.show();
		RequestParams params = new RequestParams();
		params.put("username", phone_number);
		params.put("password", password);
		FGHttpClient.doPost(Config.login(), params,
				new AsyncHttpResponseHandler() {

					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if(mPD.isShowing()){
							mPD.dismiss();
						}
						try {
							String result = new String(responseBody);
							// The raw "infos" object is stored before success is checked. A body
							// without "infos", or one that is not JSON, throws JSONException and
							// shows the exception toast.
							JSONObject jsonObject = new JSONObject(result);
							// 保存用户信息
							UserInfoUtil.saveUserInfo(SignInActivity.this, jsonObject.getString("infos"));
							// The same body is then parsed into Login, whose success flag decides
							// between finishing sign-in and showing the server message.
							login = GsonTools.changeGsonToBean(result, Login.class);
							if (login.success) {
								saveUserInfo();
							} else {
								showShortToast(login.msg);
							}
						} catch (JSONException e) {
							showShortToast(R.string.http_exception);
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						if(mPD.isShowing()){
							mPD.dismiss();
						}
						showShortToast(R.string.http_default);
					}
				});
	}

	/**
	 * 保存信息
	 */
	private void saveUserInfo() {
		// The login flag, token and customer and member data are stored before the activity
		// closes, so screens that check UserInfoUtil on resume see the signed-in state.
		UserInfoUtil.setUserLoginState(SignInActivity.this, true);
		UserInfoUtil.setUserToken(SignInActivity.this, login.infos.freetoken);
		UserInfoUtil.saveUserInfo(SignInActivity.this, login.infos.customer, login.infos.member);
		showShortToast(login.msg);
		// 回传是否登录成功
		Intent intent = new Intent();
		// Result code 1 with an empty intent tells the caller that sign-in succeeded.
		setResult(1, intent);
		animFinish();
	}
	
	@Override
	public void onBackPressed() {
		animFinish();
	}
}
