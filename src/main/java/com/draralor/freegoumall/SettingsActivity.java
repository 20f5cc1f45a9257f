/*
 * Settings screen whose rows open the user info, address, about and contact screens, clear the
 * cache, check for an app update and log out. setupViews binds the views, setListener attaches
 * click handling, and initData fills in the version label and hides logout for guests; clicks are
 * matched by view id in onClickEffe. Logout and the update check each show mPD, send a request
 * through FGHttpClient, and dismiss mPD in both the success and failure callbacks before parsing
 * the JSON with GsonTools. When the server reports a newer version, its download url is stored in
 * apk_url, which the update dialog's button opens later.
 */
package com.draralor.freegoumall;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draralor.freegoumall.base.BaseActivity;
import com.draralor.freegoumall.bean.BaseBean;
import com.draralor.freegoumall.bean.YoixiVersion;
import com.draralor.freegoumall.config.Config;
import com.draralor.freegoumall.net.FGHttpClient;
import com.draralor.freegoumall.utils.AppManager;
import com.draralor.freegoumall.utils.GsonTools;
import com.draralor.freegoumall.utils.UserInfoUtil;
import com.draralor.freegoumall.view.ActionSheet;
import com.draralor.freegoumall.view.ProgressBarDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

/**
 * The setting page.
 * 
 */
public class SettingsActivity extends BaseActivity{
	// The layouts.
	private RelativeLayout rl_set_push, rl_set_userinfo, rl_set_address,
			rl_set_cache, rl_set_good, rl_set_update, rl_set_about,
			rl_set_contact;
	// The logout button.
	private Button bt_set_logout;
	// The progressbar dialog.
	private ProgressBarDialog mPD;
	// The update
	private TextView tv_set_update;
	/**
	 * Last version record parsed from the server; its url is copied to apk_url only when its
	 * versionCode is newer than the installed one.
	 */
	private YoixiVersion yoixiVersion;
	// The update url.
	private String apk_url = "";

	@Override
	protected int getLayoutId() {
		return R.layout.activity_settings;
	}

	@Override
	protected void setupViews() {
		mPD = new ProgressBarDialog(this);

		setTitleBarLeft(R.drawable.selector_bt_drawable_back, new View.OnClickListener(){
			@Override
			public void onClick(View v){
				animFinish();
			}	
		});
		setTitleBarTitle(R.string.settings_title);

		rl_set_push = (RelativeLayout) findViewById(R.id.rl_set_push);
		rl_set_userinfo = (RelativeLayout) findViewById(R.id.rl_set_userinfo);
		rl_set_address = (RelativeLayout) findViewById(R.id.rl_set_address);
		rl_set_cache = (RelativeLayout) findViewById(R.id.rl_set_cache);
		rl_set_good = (RelativeLayout) findViewById(R.id.rl_set_good);
		bt_set_logout = (Button) findViewById(R.id.bt_set_logout);
		rl_set_update = (RelativeLayout) findViewById(R.id.rl_set_update);
		tv_set_update = (TextView) findViewById(R.id.tv_set_update);
		rl_set_about = (RelativeLayout) findViewById(R.id.rl_set_about);
		rl_set_contact = (RelativeLayout) findViewById(R.id.rl_set_contact);
	}

	@Override
	protected void setListener() {
		rl_set_push.setOnClickListener(this);
		rl_set_userinfo.setOnClickListener(this);
		rl_set_address.setOnClickListener(this);
		rl_set_cache.setOnClickListener(this);
		rl_set_good.setOnClickListener(this);
		bt_set_logout.setOnClickListener(this);
		rl_set_update.setOnClickListener(this);
		rl_set_about.setOnClickListener(this);
		rl_set_contact.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// Logout is offered only to a logged-in user, so a guest never sees the button.
		if (!UserInfoUtil.getUserLoginState(this)) {
			bt_set_logout.setVisibility(View.GONE);
		}
		// The installed version name fills the format placeholder of the settings_update string.
		tv_set_update.setText(String.format(getResources().getString(
				R.string.settings_update), AppManager.getVersionName(this)));
	}

	@Override
	public void onClickEffe(View v) {
		switch (v.getId()) {
		case R.id.rl_set_userinfo:
			// The profile and address screens need a session; a guest gets a hint toast and is
			// sent to sign-in instead.
			if (UserInfoUtil.getUserLoginState(this)) {
				startActivity(UserInfoActivity.class);
			} else {
				showShortToast(R.string.hint_login);
				startActivity(SignInActivity.class);
			}
			break;

		case R.id.rl_set_address:
			if (UserInfoUtil.getUserLoginState(this)) {
				startActivity(AddressQueryActivity.class);
			} else {
				showShortToast(R.string.hint_login);
				startActivity(SignInActivity.class);
			}
			break;

		case R.id.rl_set_cache:
			ActionSheet
					.showSheet(this, R.color.red,
							R.string.settings_cache_tip,
							R.string.settings_cache_all, 0, false,
							new ActionSheet.OnActionSheetSelected() {
								@Override
								public void onClick(int which) {
									String cacheSuccess = getResources()
											.getString(
													R.string.settings_cache_success);
									// The handler does not check which, so every selection
									// delivered here clears the cache; the boolean from clearCache
									// picks the success or failure toast.
									if (AppManager.clearCache()) {
										showShortToast(cacheSuccess);
									} else {
										showShortToast("缓存清除失败");
									}
								}
							}, null);
			break;

		case R.id.rl_set_update:
			getVersion();
			break;

		case R.id.rl_set_about:
			startActivity(AboutActivity.class);
			break;

		case R.id.rl_set_contact:
			startActivity(ContactActivity.class);
			break;

		case R.id.bt_set_logout:
			logout();
			break;
		}
	}

	/**
	 * do logout.
	 */
	private void logout() {
		// The dialog stays up until one of the two callbacks dismisses it; the isShowing checks
		// there avoid dismissing a dialog that is already closed.
		mPD.show();
		RequestParams params = new RequestParams();
		params.put("freetoken", UserInfoUtil.getUserToken(this));

		FGHttpClient.doPost(Config.logout(), params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (mPD.isShowing())
							mPD.dismiss();
						try {
							String result = new String(responseBody);
							BaseBean logoutBean = GsonTools.changeGsonToBean(
									result, BaseBean.class);
							// Status 4000 or 5000 is handled like success, so local user data is
							// cleared even if success is false; any other failure shows the
							// server's msg.
							if (logoutBean.status == 4000L
									|| logoutBean.status == 5000L) {
								cleanUserInfo();
							} else if (logoutBean.success) {
								cleanUserInfo();
							} else {
								showShortToast(logoutBean.msg);
							}
						} catch (Exception e) {
							// A body that is not valid JSON for BaseBean, or that parses to null,
							// ends here with the generic exception toast.
							showShortToast(R.string.http_exception);
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						if (mPD.isShowing())
							mPD.dismiss();
						showShortToast(R.string.http_default);
					}
				});
	}

	/**
	 * Clean the userinfo.
	 */
	private void cleanUserInfo() {
		// Clears the stored login and hides the button, then returns RESULT_FIRST_USER so the
		// opening screen can tell that a logout happened before this screen closes.
		UserInfoUtil.cleanUserInfo(this);
		showShortToast(R.string.mc_logout_success);
		bt_set_logout.setVisibility(View.GONE);
		setResult(RESULT_FIRST_USER);
		animFinish();
	}

	/**
	 * the check version method.
	 */
	private void getVersion() {

		mPD.show();

		FGHttpClient.doGet(Config.getVersion(),
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (mPD.isShowing())
							mPD.dismiss();

						try {
							String result = new String(responseBody);
							yoixiVersion = GsonTools.changeGsonToBean(result,
									YoixiVersion.class);
							// Only a strictly larger server versionCode counts as an update; an
							// equal or lower code shows the already-newest hint.
							if (yoixiVersion.versionCode > AppManager
									.getVersionCode(SettingsActivity.this)) {
								// Kept in a field because the dialog button reads it later, after
								// this callback has returned.
								apk_url = yoixiVersion.url;
								StringBuffer sb = new StringBuffer();
								// Joins the change notes with a newline between items but none at
								// the end: ["Fix A","Fix B"] gives "Fix A\nFix B", and an empty
								// list gives an empty description.
								for (int i = 0; i < yoixiVersion.exps.size(); i++) {
									sb.append(yoixiVersion.exps.get(i));
									if (i < yoixiVersion.exps.size() - 1) {
										sb.append("\n");
									}
								}
								showNoticeDialog(sb.toString());
							} else {
								showShortToast(R.string.hint_newest);
							}

						} catch (Exception e) {
							showShortToast(R.string.http_exception);
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						if (mPD.isShowing())
							mPD.dismiss();
						showShortToast(R.string.http_default);
					}
				});
	}

	@Override
	public void onBackPressed() {
		// The hardware back key uses the same animated finish as the title-bar back arrow.
		animFinish();
	}

	/**
	 * Show the update dialog.
	 */
	private void showNoticeDialog(String apk_desc) {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		// The dialog is shown before its window content is set, so the custom dialog_window layout
		// takes the place of the default AlertDialog content.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_window);

		ImageView img_top = (ImageView) window.findViewById(R.id.img_top);
		img_top.setVisibility(View.VISIBLE);

		TextView tv_title = (TextView) window
				.findViewById(R.id.tv_title_alertdialog);
		tv_title
				.setText(getResources().getString(R.string.hint_update_hint));

		TextView tv_desc = (TextView) window
				.findViewById(R.id.tv_desc_alertdialog);
		tv_desc.setText(apk_desc);
		tv_desc.setVisibility(View.VISIBLE);

		Button one = (Button) window.findViewById(R.id.bt_one_alertdialog);
		one.setText(getResources().getString(R.string.hint_update));
		one.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				// ACTION_VIEW on the stored url hands the download link to whatever app handles
				// it, such as a browser.
				Uri content_url = Uri.parse(apk_url);
				intent.setData(content_url);
				startActivity(intent);
				dialog.dismiss();
			}
		});

		Button two = (Button) window.findViewById(R.id.bt_two_alertdialog);
		two.setText(getResources().getString(R.string.hint_update_soon));
		two.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing stores nothing, so the next update check asks again.
				dialog.dismiss();
			}
		});
	}
}
