/*
 * Lets the user write a reply of up to 140 characters to a topic or to another user's reply.
 * initData reads topicId, revertId and username, and the username fills the input hint.
 * afterTextChanged keeps the counter at the remaining characters and cuts longer input back to the
 * limit, and send posts the trimmed text, closing the screen with a slide-down animation on
 * success. Tapping view_topic_revert or pressing back closes it with the same animation.
 */
package com.draralor.freegoumall;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.draralor.freegoumall.base.BaseActivity;
import com.draralor.freegoumall.bean.SendRevert;
import com.draralor.freegoumall.config.Config;
import com.draralor.freegoumall.net.FGHttpClient;
import com.draralor.freegoumall.utils.GsonTools;
import com.draralor.freegoumall.utils.UserInfoUtil;
import com.draralor.freegoumall.view.ProgressBarDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * 话题-回复话题
 */
public class TopicRevertActivity extends BaseActivity implements TextWatcher {

	/**
	 * Limit used both for the remaining-character counter and for cutting long input in
	 * afterTextChanged.
	 */
	private final int MAX_INPUT_TEXT_LENGTH = 140;

	private View view_topic_revert;
	private EditText et_topic_revert_input;
	private TextView tv_topic_revert_text_count;
	private Button bt_topic_revert_send;

	private Bundle bundle;
	private String topicId;// 话题ID
	private String revertId;// 被回复者的ID
	private String username;// 被回复者用户名

	private ProgressBarDialog mPD;
	private SendRevert sendRevert;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_topic_revert;
	}

	@Override
	protected void setupViews() {
		mPD = new ProgressBarDialog(this);
		setSwipeBackEnable(false);
		tintManager.setStatusBarTintResource(R.color.transparency);
		view_topic_revert = findViewById(R.id.view_topic_revert);
		et_topic_revert_input = (EditText) findViewById(R.id.et_topic_revert_input);
		tv_topic_revert_text_count = (TextView) findViewById(R.id.tv_topic_revert_text_count);
		// The input starts empty, so the counter starts at the full limit.
		tv_topic_revert_text_count.setText(MAX_INPUT_TEXT_LENGTH + "");
		bt_topic_revert_send = (Button) findViewById(R.id.bt_topic_revert_send);
	}

	@Override
	protected void setListener() {
		view_topic_revert.setOnClickListener(this);
		et_topic_revert_input.addTextChangedListener(this);
		bt_topic_revert_send.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		bundle = getIntent().getExtras();
		if (bundle != null) {
			topicId = bundle.getString("topicId");
			revertId = bundle.getString("revertId");
			username = bundle.getString("username");
			et_topic_revert_input.setHint(String.format(getResources().getString(R.string.topic_reply), username));
		}

	}

	@Override
	public void onClickEffe(View v) {
		switch (v.getId()) {
			case R.id.view_topic_revert:
				finish();
				overridePendingTransition(R.anim.push_bottom_stay, R.anim.push_bottom_out);
				break;
			case R.id.bt_topic_revert_send:
				// Whitespace-only input counts as empty and is not sent.
				if ("".equals(et_topic_revert_input.getText().toString().trim())) {
					showShortToast(R.string.topic_say_something);
				} else {
					addRevert();
				}
				break;

			default:
				break;
		}
	}

	/**
	 * 新建话题回复
	 */
	private void addRevert() {
		mPD.show();
		RequestParams params = new RequestParams();
		params.put("freetoken", UserInfoUtil.getUserToken(this));
		params.put("topicId", topicId);
		params.put("message", et_topic_revert_input.getText().toString().trim());
		params.put("revertId", revertId);
		FGHttpClient.doPost(Config.addRevert(), params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (mPD.isShowing()) {
					mPD.dismiss();
				}
				String result;
				try {
					result = new String(responseBody);
					sendRevert = GsonTools.changeGsonToBean(result, SendRevert.class);
					if (sendRevert.status == 4000 || sendRevert.status == 5000) {
						UserInfoUtil.cleanUserInfo(TopicRevertActivity.this);
						showShortToast(R.string.hint_login_failure);
						startActivity(SignInActivity.class);
					} else {
						if (sendRevert.success) {
							showShortToast("回复成功");
							finish();
							overridePendingTransition(R.anim.push_bottom_stay, R.anim.push_bottom_out);
						} else {
							showShortToast("回复失败");
						}
					}
				} catch (Exception e) {
					// Any decoding error or unreadable response body is reported as a failed
					// reply.
					showShortToast("回复失败");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if (mPD.isShowing()) {
					mPD.dismiss();
				}
				showShortToast(R.string.http_default);
			}
		});
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_bottom_stay, R.anim.push_bottom_out);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Example: pasting 150 characters gives 140 - 150 = -10, so the else branch cuts the text
		// to 140; setText triggers this method again, now giving 0, and the counter shows 0.
		int text_count = MAX_INPUT_TEXT_LENGTH - s.length();
		if (text_count >= 0) {
			tv_topic_revert_text_count.setText(text_count + "");
		} else {
			// trimming may leave fewer characters than the limit
			String text = s.toString().trim();
			text = text.substring(0, Math.min(text.length(), MAX_INPUT_TEXT_LENGTH));
			et_topic_revert_input.setText(text);
			// setText moves the cursor, so it is put back at the end of the shortened text.
			et_topic_revert_input.setSelection(text.length());
		}

	}
}
