/*
 * Collects a phone number for either sign-up or password reset, chosen by the "from" extra, and
 * asks the server to send an SMS code before moving on. initData reads the extras and hides the
 * sign-up hints when from is "reset". afterTextChanged enables the next button only while the
 * field holds non-blank text. On a click of next, the number is checked with
 * InputFormatUtil.isTelephone, then sendSMSForPsw or sendMSM posts it while a progress dialog
 * shows. If the parsed BaseBean reports success, setPassWord forwards from and the trimmed number
 * to SignUpSetPasswordActivity.
 */
package com.draralor.freegoumall;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralor.freegoumall.base.BaseActivity;
import com.draralor.freegoumall.bean.BaseBean;
import com.draralor.freegoumall.config.Config;
import com.draralor.freegoumall.net.FGHttpClient;
import com.draralor.freegoumall.utils.GsonTools;
import com.draralor.freegoumall.utils.InputFormatUtil;
import com.draralor.freegoumall.view.ProgressBarDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * Implements TextWatcher itself so edits to the phone field drive the next button and the clean
 * icon directly.
 */
public class SignUpActivity extends BaseActivity implements TextWatcher {
    /**
     * EditText输入手机号码
     */
    private EditText etSignUpPhoneNumber;
    /**
     * 清空文本框输入
     */
    private ImageView iv_signup_clean;
    /**
     * 下一步
     */
    private Button bt_signup_next;
    /**
     * 返回登录界面
     */
    private Button bt_signup_login;
    /**
     * 免费注册，网站会向你发送手机验证码
     */
    private TextView tv_send_msg_hint;
    /**
     * 已有账号，点击去登录的提示信息
     */
    private LinearLayout ll_have_account_hint;
    /**
     * 界面传递过来的参数
     */
    private Bundle bundle;
    /**
     * 界面传递过来的参数
     */
    private String from;
    /**
     * Last parsed server reply from either SMS request; its success flag decides between moving on
     * and toasting its msg.
     */
    private BaseBean identityBean;
    /**
     * Shown before each request and dismissed in both the success and failure callbacks.
     */
    private ProgressBarDialog mPD;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sign_up;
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
        tv_send_msg_hint = (TextView) findViewById(R.id.tv_send_msg_hint);
        ll_have_account_hint = (LinearLayout) findViewById(R.id.ll_have_account_hint);
        etSignUpPhoneNumber = (EditText) findViewById(R.id.et_signup_phone_number);
        iv_signup_clean = (ImageView) findViewById(R.id.iv_signup_clean);
        bt_signup_next = (Button) findViewById(R.id.bt_signup_next);
        bt_signup_login = (Button) findViewById(R.id.bt_signup_login);
    }

    @Override
    protected void setListener() {
        etSignUpPhoneNumber.addTextChangedListener(this);
        iv_signup_clean.setOnClickListener(this);
        bt_signup_next.setOnClickListener(this);
        bt_signup_login.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // When no extras arrive, nothing below runs and the title and hint visibility keep their
        // layout defaults.
        bundle = this.getIntent().getExtras();
        if (bundle != null) {
            from = bundle.getString("from");
            // Only the exact value "reset" selects reset mode; any other string is handled as
            // sign-up.
            if (from.equals("reset")) {
                setTitleBarTitle(R.string.rpw_title);
                // Reset mode hides the SMS hint and the already-have-an-account prompt, which
                // belong to sign-up.
                tv_send_msg_hint.setVisibility(View.GONE);
                ll_have_account_hint.setVisibility(View.GONE);

            } else {
                setTitleBarTitle(R.string.signup_title);
                tv_send_msg_hint.setVisibility(View.VISIBLE);
                ll_have_account_hint.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClickEffe(View v) {
        // Dispatches on the id of the clicked view.
        switch (v.getId()) {
        case R.id.iv_signup_clean:
            // Setting empty text fires afterTextChanged, which then disables next and hides this
            // icon.
            etSignUpPhoneNumber.setText("");
            break;
        case R.id.bt_signup_next:

            // Trimmed so surrounding spaces do not fail the format check; setPassWord later trims
            // the field the same way, so both see the same number.
            String phoneNumber = etSignUpPhoneNumber.getText().toString()
                    .trim();
            // An invalid number only toasts and never reaches the network.
            if (!InputFormatUtil.isTelephone(phoneNumber)) {
                showShortToast(R.string.signup_hint_wrong);
            } else {
                // The mode read in initData picks which SMS request is sent; both continue through
                // setPassWord on success.
                if (from.equals("reset")) {// 如果是重置密码进入此界面
                    sendSMSForPsw(phoneNumber);
                } else {// 如果是注册界面进入此界面
                    sendMSM(phoneNumber);
                }
            }
            break;
        case R.id.bt_signup_login:
            // Closes this screen with the same animated finish as the back button.
            animFinish();
            break;
        default:
            break;
        }
    }

    /**
     * Asks the server to send a reset code to phone, posting it under the key telephone; the call
     * is asynchronous and the progress dialog stays up until one of the callbacks dismisses it.
     */
    public void sendSMSForPsw(String phone) {
        mPD.show();
        RequestParams params = new RequestParams();
        params.put("telephone", phone);
        FGHttpClient
                .doPost(Config.sendSMSForPsw(), params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            byte[] responseBody) {
                        // Dismissed only if still showing.
                        if (mPD.isShowing()) {
                            mPD.dismiss();
                        }
                        // Any failure while decoding or parsing, including a null body or a null
                        // bean, lands in the catch and shows the generic exception toast.
                        try {
                            // Decoded with the platform default charset.
                            String result = new String(responseBody);
                            identityBean = GsonTools.changeGsonToBean(result,
                                    BaseBean.class);
                            // Only a true success flag moves on; otherwise the server's msg is
                            // shown and the user stays here to try again.
                            if (identityBean.success) {
                                setPassWord();
                            } else {
                                showShortToast(identityBean.msg);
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
                        // A network or HTTP error only shows a generic toast and leaves the user
                        // on this screen.
                        showShortToast(R.string.http_default);
                    }
                });
    }

    /**
     * Same flow as sendSMSForPsw but posted with Config.sendMSM() for sign-up; both success paths
     * go to setPassWord.
     */
    public void sendMSM(String phone) {
        mPD.show();
        RequestParams params = new RequestParams();
        params.put("telephone", phone);
        FGHttpClient.doPost(Config.sendMSM(), params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            byte[] responseBody) {
                        if (mPD.isShowing()) {
                            mPD.dismiss();
                        }
                        try {
                            String result = new String(responseBody);
                            identityBean = GsonTools.changeGsonToBean(result,
                                    BaseBean.class);
                            if (identityBean.success) {
                                setPassWord();
                            } else {
                                showShortToast(identityBean.msg);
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
     * Reuses the incoming extras bundle when present; clear() drops every other key, so only from
     * and phonenumber reach SignUpSetPasswordActivity, whose initData reads exactly these two.
     */
    private void setPassWord() {
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.clear();
        bundle.putString("from", from);
        // Read from the field again at callback time and trimmed as in onClickEffe.
        bundle.putString("phonenumber", etSignUpPhoneNumber.getText()
                .toString().trim());
        startActivity(SignUpSetPasswordActivity.class, bundle);
    }

    @Override
    public void onBackPressed() {
        // Back uses the same animated close as the title bar's back button.
        animFinish();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Text made only of spaces counts as empty: for example "  " disables next and hides the
        // clean icon, while any other text enables both.
        if (s.length() == 0 || s.toString().trim().equals("")) {
            bt_signup_next.setEnabled(false);
            iv_signup_clean.setVisibility(View.GONE);
        } else {
            bt_signup_next.setEnabled(true);
            iv_signup_clean.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
