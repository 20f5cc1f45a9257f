/*
 * A contact screen with two rows. The phone row shows an ActionSheet, and its action dials the
 * number held in the string resources. The email row opens a mail composer addressed from
 * resources, with the current user name as subject and an empty body. The title-bar back button
 * and the hardware back key both close the screen through animFinish.
 */
package com.draralor.freegoumall;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.RelativeLayout;

import com.draralor.freegoumall.base.BaseActivity;
import com.draralor.freegoumall.utils.UserInfoUtil;
import com.draralor.freegoumall.view.ActionSheet;

public class ContactActivity extends BaseActivity {
	private RelativeLayout rl_contact_phone;
	private RelativeLayout rl_contact_email;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_contact;
	}

	@Override
	protected void setupViews() {
		setTitleBarTitle(R.string.settings_contact);
		setTitleBarLeft(R.drawable.selector_bt_drawable_back,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						animFinish();
					}
				});

		rl_contact_phone = (RelativeLayout) findViewById(R.id.rl_contact_phone);
		rl_contact_email = (RelativeLayout) findViewById(R.id.rl_contact_email);
	}

	@Override
	protected void setListener() {
		rl_contact_phone.setOnClickListener(this);
		rl_contact_email.setOnClickListener(this);
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onClickEffe(View v) {
		switch (v.getId()) {
		case R.id.rl_contact_phone:
			ActionSheet.showSheet(this, R.color.base_blue,
					R.string.contact_phone_tip, R.string.contact_phone_action,
					0, false, new ActionSheet.OnActionSheetSelected() {

						@Override
						public void onClick(int which) {
							// ACTION_CALL places the call directly instead of opening the dialer,
							// which needs the CALL_PHONE permission.
							startActivity(new Intent(Intent.ACTION_CALL, Uri
									.parse("tel:"
											+ getResources().getString(
													R.string.yoixi_phone))));
						}
					}, null);
			break;
		case R.id.rl_contact_email:
			String emailAddress = getResources().getString(
					R.string.contact_email_action);
			// The user name as subject lets replies be matched to an account.
			String emailSubject = UserInfoUtil.getUserName(this);
			String emailBody = "";

			// ACTION_SENDTO with a mailto: URI limits the chooser to apps that handle email.
			Intent email = new Intent(Intent.ACTION_SENDTO);
			email.setData(Uri.parse("mailto:" + emailAddress));
			email.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
			email.putExtra(Intent.EXTRA_TEXT, emailBody);
			startActivity(email);
			break;
		}

	}

	@Override
	public void onBackPressed() {
		animFinish();
	}

}
