/*
 * Second step of sign-up or password reset: takes the SMS code and a password entered twice,
 * checks them, and posts them with the phone number handed over in the extras. initData reads from
 * and phonenumber and relabels the screen for "reset". onClickEffe routes a finish click to
 * resetPswByCell or registerByCell, and a timer button click to sendSMSForPsw or sendMSM to resend
 * a code. The isloading flag is set only while a resend runs, and it makes the finish requests
 * toast and skip. On a successful register or reset, toLogin stores the number and opens
 * SignInActivity.
 */
package com.draralor.freegoumall;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralor.freegoumall.base.BaseActivity;
import com.draralor.freegoumall.bean.BaseBean;
import com.draralor.freegoumall.config.Config;
import com.draralor.freegoumall.net.FGHttpClient;
import com.draralor.freegoumall.utils.GsonTools;
import com.draralor.freegoumall.utils.InputFormatUtil;
import com.draralor.freegoumall.utils.UserInfoUtil;
import com.draralor.freegoumall.view.ProgressBarDialog;
import com.draralor.freegoumall.view.TimerButton;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class SignUpSetPasswordActivity extends BaseActivity {
    /**
     * Defaults to empty, so without extras every check for "reset" takes the sign-up path.
     */
    private String from = "";
    /**
     * 注册或者找回密码输入的手机号
     */
    private String phoneNumber = "";
    /**
     * 显示接收验证码手机号的提示
     */
    private TextView tv_set_pw_hint;
    /**
     * 请输入验证码收到的短信
     */
    private TextView tv_signup_set_pw_input_label;
    /**
     * 第二次输入密码
     */
    private TextView tv_signup_set_pw_again_label;
    /**
     * EditText输入验证码收到的短信
     */
    private EditText et_signup_set_pw_identity;
    /**
     * EditText输入密码
     */
    private EditText et_signup_set_pw_password;
    /**
     * EditText输入重复密码
     */
    private EditText et_signup_set_pw_again;
    /**
     * 重新收到验证码倒计时
     */
    private TimerButton tbt_signup_set_pw_count_time;
    /**
     * 完成
     */
    private Button bt_signup_set_pw_finish;
    /**
     * 用户协议
     */
    private TextView tv_signup_set_pw_contract;
    /**
     * 服务器返回的bean
     */
    private BaseBean baseBean;
    /**
     * 页面传递过来的参数bundle
     */
    private Bundle bundle;
    /**
     * 倒计时结束后使倒计时控件可用
     */
    private Handler ajaxHandler;
    /** 正在加载 */
    private boolean isloading = false;
    /**
     * "免费注册：验证手机号"界面的布局
     */
    private LinearLayout ll_signup_hint;
    /**
     * Progress dialog shown during each request and dismissed in both callbacks.
     */
    private ProgressBarDialog mPD;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sign_up_set_password;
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
        // The title is fixed here; initData changes only the labels, the finish text and the hint
        // block for reset.
        setTitleBarTitle(R.string.signup_set_pw_title);

        tv_set_pw_hint = (TextView) findViewById(R.id.tv_set_pw_hint);
        tv_signup_set_pw_input_label = (TextView) findViewById(R.id.tv_signup_set_pw_input_label);
        tv_signup_set_pw_again_label = (TextView) findViewById(R.id.tv_signup_set_pw_again_label);
        et_signup_set_pw_identity = (EditText) findViewById(R.id.et_signup_set_pw_identity);
        et_signup_set_pw_password = (EditText) findViewById(R.id.et_signup_set_pw_password);
        et_signup_set_pw_again = (EditText) findViewById(R.id.et_signup_set_pw_again);
        tbt_signup_set_pw_count_time = (TimerButton) findViewById(R.id.tbt_signup_set_pw_count_time);
        bt_signup_set_pw_finish = (Button) findViewById(R.id.bt_signup_set_pw_finish);
        tv_signup_set_pw_contract = (TextView) findViewById(R.id.tv_signup_set_pw_contract);
        ll_signup_hint = (LinearLayout) findViewById(R.id.ll_signup_hint);
    }

    @SuppressLint("HandlerLeak")
    @Override
    protected void setListener() {
        bt_signup_set_pw_finish.setOnClickListener(this);
        tv_signup_set_pw_contract.setOnClickListener(this);
        // Handed to the TimerButton below; any message it receives re-enables that button,
        // whatever its what value.
        ajaxHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                tbt_signup_set_pw_count_time.setEnabled(true);
            }
        };
        // The timer button starts disabled after setTime(99), so it takes no clicks at first;
        // handler repeats these same two calls after each successful resend.
        tbt_signup_set_pw_count_time.setTime(99);
        tbt_signup_set_pw_count_time.setEnabled(false);
        tbt_signup_set_pw_count_time.setOnClickListener(this);
        tbt_signup_set_pw_count_time.setAjaxHandler(ajaxHandler);
    }

    @Override
    protected void initData() {
        // SignUpActivity.setPassWord sends from and phonenumber in these extras.
        bundle = this.getIntent().getExtras();
        if (bundle != null) {
            from = bundle.getString("from");
            phoneNumber = bundle.getString("phonenumber");
            // Reset mode renames the finish button and both password labels and hides
            // ll_signup_hint.
            if (from.equals("reset")) {
                bt_signup_set_pw_finish.setText(getResources().getString(
                        R.string.done));
                tv_signup_set_pw_input_label.setText(getResources().getString(
                        R.string.signup_set_pw_input_new));
                tv_signup_set_pw_again_label.setText(getResources().getString(
                        R.string.signup_set_pw_again_new));
                ll_signup_hint.setVisibility(View.GONE);
            }
        }
        // Built even without extras; in that case the empty phoneNumber fills the placeholder in
        // the format string.
        String hint = String.format(getResources().getString(
                R.string.signup_set_pw_hint), phoneNumber);
        tv_set_pw_hint.setText(hint);
    }

    /**
     * Resends a reset code. isloading is raised before posting and lowered in both callbacks, so
     * finish is refused while this runs.
     */
    public void sendSMSForPsw(String phone) {
        mPD.show();
        isloading = true;
        RequestParams params = new RequestParams();
        params.put("telephone", phone);
        FGHttpClient
                .doPost(Config.sendSMSForPsw(), params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            byte[] responseBody) {
                        if (mPD.isShowing()) {
                            mPD.dismiss();
                        }
                        // Cleared before parsing, so a reply that fails to parse cannot leave
                        // finish blocked.
                        isloading = false;
                        try {
                            String result = new String(responseBody);
                            baseBean = GsonTools.changeGsonToBean(result,
                                    BaseBean.class);
                            // The server's msg is toasted whether or not success is set.
                            showShortToast(baseBean.msg);
                            if (baseBean.success) {
                                // Message 0 makes handler call setTime(99) and disable the timer
                                // button again.
                                handler.sendEmptyMessage(0);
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
                        isloading = false;
                        showShortToast(R.string.http_default);
                    }
                });
    }
    
    /**
     * Same as sendSMSForPsw but for sign-up, posted with Config.sendMSM(); the two share isloading
     * and handler.
     */
    public void sendMSM(String phone) {
        mPD.show();
        isloading = true;
        RequestParams params = new RequestParams();
        params.put("telephone", phone);
        FGHttpClient
                .doPost(Config.sendMSM(), params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            byte[] responseBody) {
                        if (mPD.isShowing()) {
                            mPD.dismiss();
                        }
                        isloading = false;
                        try {
                            String result = new String(responseBody);
                            baseBean = GsonTools.changeGsonToBean(result,
                                    BaseBean.class);
                            showShortToast(baseBean.msg);
                            if (baseBean.success) {
                                handler.sendEmptyMessage(0);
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
                        isloading = false;
                        showShortToast(R.string.http_default);
                    }
                });
    }

    @Override
    public void onClickEffe(View v) {
        switch (v.getId()) {
        // The timer button resends through the request that matches the mode.
        case R.id.tbt_signup_set_pw_count_time:
            if (from.equals("reset")) {// 如果是重置密码进入此界面
                sendSMSForPsw(phoneNumber);
            } else {// 如果是注册界面进入此界面
                sendMSM(phoneNumber);
            }
            break;
        case R.id.bt_signup_set_pw_finish:
            // All three inputs are trimmed, so spaces around a password are dropped before it is
            // checked and sent.
            String identity = et_signup_set_pw_identity.getText().toString()
                    .trim();
            String password = et_signup_set_pw_password.getText().toString()
                    .trim();
            String password2 = et_signup_set_pw_again.getText().toString()
                    .trim();
            // The checks run in order and only the first one that fails is toasted: a missing
            // code, a missing password, a mismatch, then the format. For example, code "1234" with
            // passwords "abc" and "abd" stops at the mismatch toast.
            if (identity.equalsIgnoreCase("")) {
                showShortToast(R.string.signup_set_pw_no_identity);
            } else if (password.equalsIgnoreCase("")
                    || password2.equalsIgnoreCase("")) {
                showShortToast(R.string.signup_set_pw_no_input);
            } else if (!password.equals(password2)) {
                showShortToast(R.string.signup_set_pw_equals);
            } else if (!InputFormatUtil.isPwd(password)) {
                showShortToast(R.string.signup_set_pw_format);
            } else if (!InputFormatUtil.isPwd(password2)) {
                showShortToast(R.string.signup_set_pw_format);
            } else {
                // The mode picks reset or register; both receive the same three values.
                if (from.equals("reset")) {
                    resetPswByCell(phoneNumber, password, identity);
                } else {
                    registerByCell(phoneNumber, password, identity);
                }
            }
            break;
        case R.id.tv_signup_set_pw_contract:
            startActivity(ContractActivity.class);
            break;
        default:
            break;
        }
    }

    /**
     * Posts the phone, the new password and the SMS code as cellCode. While a resend is still in
     * flight this toasts and sends nothing, because isloading is set only by sendSMSForPsw and
     * sendMSM; this request does not set it.
     */
    public void resetPswByCell(String phone, String password,
            String identity) {
        if (isloading) {
            showShortToast(R.string.http_loading);
        } else {
            mPD.show();
            RequestParams params = new RequestParams();
            params.put("telephone", phone);
            params.put("password", password);
            params.put("cellCode", identity);
            FGHttpClient
                    .doPost(Config.resetPswByCell(), params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode,
                                Header[] headers, byte[] responseBody) {
                            if (mPD.isShowing()) {
                                mPD.dismiss();
                            }
                            try {
                                String result = new String(responseBody);
                                baseBean = GsonTools.changeGsonToBean(
                                        result, BaseBean.class);
                                // msg is shown whatever the outcome; only success goes on to
                                // toLogin.
                                showShortToast(baseBean.msg);
                                if (baseBean.success) {
                                    toLogin();
                                }
                            } catch (Exception e) {
                                showShortToast(R.string.http_exception);
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode,
                                Header[] headers, byte[] responseBody,
                                Throwable error) {
                            if (mPD.isShowing()) {
                                mPD.dismiss();
                            }
                            showShortToast(R.string.http_default);
                        }
                    });
        }
    }
    
    /**
     * Same as resetPswByCell but posted with Config.registerByCell() for sign-up, with the same
     * isloading guard.
     */
    public void registerByCell(String phone, String password,
            String identity) {
        if (isloading) {
            showShortToast(R.string.http_loading);
        } else {
            mPD.show();
            RequestParams params = new RequestParams();
            params.put("telephone", phone);
            params.put("password", password);
            params.put("cellCode", identity);
            FGHttpClient
                    .doPost(Config.registerByCell(), params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode,
                                Header[] headers, byte[] responseBody) {
                            if (mPD.isShowing()) {
                                mPD.dismiss();
                            }
                            try {
                                String result = new String(responseBody);
                                baseBean = GsonTools.changeGsonToBean(
                                        result, BaseBean.class);
                                showShortToast(baseBean.msg);
                                if (baseBean.success) {
                                    toLogin();
                                }
                            } catch (Exception e) {
                                showShortToast(R.string.http_exception);
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode,
                                Header[] headers, byte[] responseBody,
                                Throwable error) {
                            if (mPD.isShowing()) {
                                mPD.dismiss();
                            }
                            showShortToast(R.string.http_default);
                        }
                    });
        }
    }

    /**
     * Saves phoneNumber through UserInfoUtil, then opens SignInActivity with
     * FLAG_ACTIVITY_CLEAR_TOP; if a SignInActivity is already in the task, every activity above it
     * is finished.
     */
    private void toLogin() {
        UserInfoUtil.setUserTelephone(this, phoneNumber);
        Intent intent_login = new Intent(this, SignInActivity.class);
        intent_login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent_login);
        // Replaces the default transition with the push-right animations.
        overridePendingTransition(R.anim.push_right_in_stay,
                R.anim.push_right_out);
    }

    @Override
    public void onBackPressed() {
        // Back uses the same animated close as the title bar's back button.
        animFinish();
    }

    /**
     * Handles message 0, sent after a successful resend, by disabling the timer button again after
     * setTime(99); other what values are ignored.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                tbt_signup_set_pw_count_time.setTime(99);
                tbt_signup_set_pw_count_time.setEnabled(false);
                break;
            default:
                break;
            }
        }
    };
}
