/*
 * Shows a paged list of the users who liked a topic and lets the viewer open a liker's page or
 * follow them. initData reads the topicId extra, then either loads the first page or, when nobody
 * is logged in, opens sign-in for a result; onActivityResult reloads on result code 1 and closes
 * the screen otherwise. getTopicLiked appends each page to the list shared with the adapter and
 * advances pageNum, and the scroll listener asks for the next page when scrolling stops at the
 * bottom. Both the list and follow requests share one progress dialog and treat status 4000 or
 * 5000 as an expired login.
 */
package com.draralor.freegoumall;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.draralor.freegoumall.adapter.TopicLikeAdapter;
import com.draralor.freegoumall.base.BaseActivity;
import com.draralor.freegoumall.bean.AddAttention;
import com.draralor.freegoumall.bean.TopicLike;
import com.draralor.freegoumall.config.Config;
import com.draralor.freegoumall.net.FGHttpClient;
import com.draralor.freegoumall.utils.GsonTools;
import com.draralor.freegoumall.utils.UserInfoUtil;
import com.draralor.freegoumall.view.ProgressBarDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 话题赞列表
 */
public class TopicDetailLikeActivity extends BaseActivity {

	/**
	 * Request code passed with sign-in; onActivityResult matches it to decide between reloading
	 * and closing.
	 */
	private final int REQUEST_CODE_SIGN = 1;

	/**
	 * Holds the intent extras, and is later cleared and reused as the extras for the user page in
	 * onClickEffe.
	 */
	private Bundle bundle;
	private String id;
	/**
	 * The same list instance is given to the adapter in setupViews and is changed in place by
	 * getTopicLiked, so adapter and activity always see one collection.
	 */
	private ArrayList<TopicLike.TopicLikeItem> list = new ArrayList<TopicLike.TopicLikeItem>();
	private TopicLike topicLike;
	private ProgressBarDialog mPD;

	/**
	 * Set by the list request; together with isAttentionLoading, paging is blocked while either the
	 * list request or the follow request is in flight.
	 */
	private boolean isloading = false;
	private boolean isAttentionLoading = false;
	/**
	 * onScroll stores the total item count in listViewFirstItem and the position just past the
	 * last visible row in listViewLastItem; the two are equal only when the last row is on screen.
	 */
	private int listViewFirstItem, listViewLastItem;
	/**
	 * pageNum is the next page to request; totalPage stays 0 until the first response, so scroll
	 * paging cannot fire before the first load because 1 <= 0 is false.
	 */
	private int pageNum = 1;
	private int pageSize = 20;
	private int totalPage = 0;
	private ListView lv_topic_like;
	private TopicLikeAdapter adapter;
	private AddAttention addAttention;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_topic_detail_like;
	}

	@Override
	protected void setupViews() {
		mPD = new ProgressBarDialog(this);
		setTitleBarTitle(R.string.topic_like_list);
		setTitleBarLeft(R.drawable.selector_bt_drawable_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				animFinish();
			}
		});
		lv_topic_like = (ListView) findViewById(R.id.lv_topic_like);
		adapter = new TopicLikeAdapter(this, list);
		lv_topic_like.setAdapter(adapter);
		lv_topic_like.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Example: 20 rows, first visible 14 and 6 visible gives 14 + 6 = 20, which equals
				// the total, so the bottom is reached.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && listViewFirstItem == listViewLastItem) {
					if (isloading || isAttentionLoading)
						return;
					// Example: with totalPage 3, loading pages 1 to 3 leaves pageNum at 4, and
					// scrolling then requests nothing more.
					if (pageNum <= totalPage) {
						getTopicLiked();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				listViewLastItem = firstVisibleItem + visibleItemCount;
				listViewFirstItem = totalItemCount;
			}
		});
	}

	@Override
	protected void setListener() {
		adapter.setListener(this);
	}

	@Override
	protected void initData() {
		bundle = getIntent().getExtras();
		if (bundle != null) {
			id = bundle.getString("topicId");
		}
		// Without a login the list is not requested; the sign-in result decides whether it is
		// loaded later.
		if (!UserInfoUtil.getUserLoginState(this)) {// 未登录
			startActivityForResult(SignInActivity.class, REQUEST_CODE_SIGN);
			showShortToast(R.string.hint_login);
		} else {
			getTopicLiked();
		}

	}

	/**
	 * Requests page pageNum of pageSize likers and sets isloading so the scroll listener cannot
	 * start a second request until this one ends.
	 */
	private void getTopicLiked() {
		isloading = true;
		mPD.show();
		RequestParams params = new RequestParams();
		params.put("freetoken", UserInfoUtil.getUserToken(this));
		params.put("topicId", id);
		params.put("pageNum", pageNum);
		params.put("pageSize", pageSize);
		FGHttpClient.doGet(Config.getTopicLiked(), params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				isloading = false;
				if (mPD.isShowing()) {
					mPD.dismiss();
				}
				String result;
				try {
					result = new String(responseBody);
					topicLike = GsonTools.changeGsonToBean(result, TopicLike.class);
					if (topicLike != null) {
						// These statuses clear the stored user and reopen sign-in for a result, so
						// a successful sign-in reloads through onActivityResult.
						if (topicLike.status == 4000 || topicLike.status == 5000) {
							UserInfoUtil.cleanUserInfo(TopicDetailLikeActivity.this);
							showShortToast(R.string.hint_login_failure);
							startActivityForResult(SignInActivity.class, REQUEST_CODE_SIGN);
						} else {
							if (topicLike.tradeSatus && topicLike.result != null) {
								totalPage = topicLike.result.totalPage;
								// A response for page 1 empties the list first, so that page
								// replaces earlier rows instead of being appended after them.
								if (topicLike.result.pageNumber == 1) {
									list.clear();
									adapter.setDataChanged(list);
								}
								if (topicLike.result.list != null) {
									list.addAll(topicLike.result.list);
									adapter.setDataChanged(list);

									// pageNum advances only when a list came back; otherwise the
									// same page is asked for again on the next scroll to the
									// bottom.
									pageNum++;
								}
							}
						}
					}
				} catch (Exception e) {
					// Any exception while decoding or applying the response, including malformed
					// JSON, ends here with a generic error toast.
					showShortToast(R.string.http_exception);
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				isloading = false;
				if (mPD.isShowing()) {
					mPD.dismiss();
				}
				showShortToast(R.string.http_default);
			}
		});
	}

	@Override
	public void onClickEffe(View v) {
		switch (v.getId()) {
			// Row and follow-button views carry the liked user's customer id in their tag.
			case R.id.ll_topic_like_item:
				// 点击用户，去有戏主页
				if (bundle == null) {
					bundle = new Bundle();
				}
				// Clearing drops the topicId extra before the bundle is reused; the id field
				// already holds it, so later page requests are unaffected.
				bundle.clear();
				bundle.putString("customer_id", v.getTag().toString());
				startActivity(YoixiPageActivity.class, bundle);
				break;
			case R.id.bt_topic_like_attention:
				addAttention(v.getTag().toString());
				break;

			default:
				break;
		}
	}

	/**
	 * Sends a follow request for customer_id; isAttentionLoading blocks scroll paging until it
	 * finishes. Without a login it opens sign-in with plain startActivity, so no reload follows.
	 */
	private void addAttention(final String customer_id) {
		if (!UserInfoUtil.getUserLoginState(this)) {// 未登录
			showShortToast(R.string.hint_login);
			startActivity(SignInActivity.class);
		} else {
			isAttentionLoading = true;
			mPD.show();
			RequestParams params = new RequestParams();
			params.put("customerId", customer_id);
			params.put("freetoken", UserInfoUtil.getUserToken(this));
			FGHttpClient.doGet(Config.getAttentionUrl(), params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					isAttentionLoading = false;
					if (mPD.isShowing()) {
						mPD.dismiss();
					}
					String result;
					try {
						result = new String(responseBody);
						addAttention = GsonTools.changeGsonToBean(result, AddAttention.class);
						if (addAttention.status == 4000 || addAttention.status == 5000) {
							UserInfoUtil.cleanUserInfo(TopicDetailLikeActivity.this);
							showShortToast(R.string.hint_login_failure);
							startActivity(SignInActivity.class);
						} else {
							if (addAttention.success) {
								// The adapter updates the rows of this customer id to the follow
								// state returned by the server.
								adapter.setAttention(customer_id, addAttention.infos.isAttention);
							}
						}
					} catch (Exception e) {
						// Decoding errors and a missing infos object both end here as a follow
						// failure.
						showShortToast(R.string.fans_concern_fail);
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					isAttentionLoading = false;
					if (mPD.isShowing()) {
						mPD.dismiss();
					}
					showShortToast(R.string.fans_concern_fail);
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		animFinish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_CODE_SIGN:
				// Result code 1 counts as signed in and loads the list; any other result, such as
				// leaving sign-in without logging in, closes this screen.
				if (resultCode == 1) {
					getTopicLiked();
				} else {
					animFinish();
				}
				break;

			default:
				break;
		}
	}
}
