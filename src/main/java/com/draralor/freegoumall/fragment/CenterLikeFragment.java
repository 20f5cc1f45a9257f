/*
 * Shows the signed-in user's liked topics as a paged list, ten per page, fetched from the server.
 * lazyLoad, updataLike and the scroll listener all call loadLike, which sends pageNumLike and the
 * user token. The HTTP callback parses the response into the shared centerLike field, and handler
 * message 0 then merges that page into list_like and advances pageNumLike. totalPageLike from the
 * last response stops further paging. Row taps from the adapter come back to onClick, which opens
 * a user page or a topic depending on the topic type.
 */
package com.draralor.freegoumall.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.SignInActivity;
import com.draralor.freegoumall.TopicDetailUserActivity;
import com.draralor.freegoumall.WebViewActivity;
import com.draralor.freegoumall.YoixiPageActivity;
import com.draralor.freegoumall.adapter.UserLikedAdapter;
import com.draralor.freegoumall.base.CenterItemFragment;
import com.draralor.freegoumall.bean.CenterLiked;
import com.draralor.freegoumall.config.Config;
import com.draralor.freegoumall.net.FGHttpClient;
import com.draralor.freegoumall.utils.GsonTools;
import com.draralor.freegoumall.utils.ScreenUtil;
import com.draralor.freegoumall.utils.UserInfoUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;

/**
 * 喜欢的话题
 */
public class CenterLikeFragment extends CenterItemFragment implements
		View.OnClickListener {

	private Bundle bundle;
	private ArrayList<CenterLiked.UserLiked> list_like = new ArrayList<CenterLiked.UserLiked>();
	private UserLikedAdapter adapter_like; // 喜欢话题适配器

	private CenterLiked centerLike;

	/**
	 * Set by loadLike and cleared in both onSuccess and onFailure. Only the scroll path checks it
	 * before requesting.
	 */
	private boolean isloading = false;
	/**
	 * Stays 0 until the first response arrives, so scrolling cannot fetch more before page 1 is
	 * in: the test pageNumLike 1 <= 0 is false.
	 */
	private int totalPageLike = 0; // 喜欢总页数
	private int pageNumLike = 1; // 喜欢页码
	private int pageSizeLike = 10; // 喜欢每页大小
	/**
	 * onScroll stores firstVisibleItem + visibleItemCount here and the total item count in
	 * listViewFirstItem. The two are equal only when the last row is on screen; for example, 20
	 * rows with first visible 14 and 6 visible gives 20 == 20.
	 */
	private int listViewLastItem;
	private int listViewFirstItem;

	private LinearLayout ll_mc_tab_like_nodata;
	private ListView lv_mc_tab_like;

	@Override
	protected int getLayoutId() {
		return R.layout.frag_mc_tab_like;
	}

	@Override
	protected void initView(LayoutInflater inflater) {

		ll_mc_tab_like_nodata = (LinearLayout) rootView
				.findViewById(R.id.ll_mc_tab_like_nodata);
		ll_mc_tab_like_nodata.setVisibility(View.GONE);
		lv_mc_tab_like = (ListView) rootView.findViewById(R.id.lv_mc_tab_like);
		adapter_like = new UserLikedAdapter(getActivity(), list_like);
		adapter_like.setListener(this);
		adapter_like.isMineLike(true); // 说明是我的喜欢话题
		lv_mc_tab_like.setAdapter(adapter_like);

		lv_mc_tab_like.setOnScrollListener(ListViewScrollListener);

	}

	@Override
	protected void lazyLoad() {
		// Loads only once the view exists and the tab is visible. Every such pass restarts from
		// page 1, and the handler then clears the old rows.
		if (!isPrePared || !isVisible) {
			return;
		}

		// 初始化数据
		pageNumLike = 1;
		loadLike();
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		// 设置列表底部距离
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			lv_mc_tab_like.setPadding(0, 0, 0,
					ScreenUtil.getStatusHeight(getActivity()));
		}
	}

	@Override
	protected void setListener() {
	}

	private AbsListView.OnScrollListener ListViewScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case SCROLL_STATE_IDLE:
				// The parent may pull down only when the list sits at its very top: first position
				// 0, and either no child at all or a first child not scrolled above the edge.
				if (view.getFirstVisiblePosition() == 0
						&& (view.getChildAt(0) == null || view.getChildAt(0).getTop() >= 0)) {
					((MyCenterFragment) getParentFragment())
							.setViewCanPullDown(true);
				} else {
					((MyCenterFragment) getParentFragment())
							.setViewCanPullDown(false);
				}
				break;
			}

			if (scrollState == SCROLL_STATE_IDLE
					&& listViewFirstItem == listViewLastItem && !isloading) {

				// With totalPageLike 3, pages 1 to 3 are fetched and pageNumLike ends at 4, so no
				// fourth request is sent.
				if (pageNumLike <= totalPageLike) {
					loadLike(); // 加载更多数据
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			listViewLastItem = firstVisibleItem + visibleItemCount;
			listViewFirstItem = totalItemCount;
		}
	};

	public void updataLike() {
		pageNumLike = 1;
		loadLike();
	}

	/**
	 * 发送请求获取喜欢的话题列表
	 */
	private void loadLike() {
		isloading = true;

		RequestParams params = new RequestParams();
		params.put("pageNum", pageNumLike);
		params.put("pageSize", pageSizeLike);
		params.put("freetoken", UserInfoUtil.getUserToken(getActivity()));

		FGHttpClient.doGet(Config.getLikeTopic(), params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						isloading = false;
						try {
							String result = new String(responseBody);
							centerLike = GsonTools.changeGsonToBean(result,
									CenterLiked.class);

							if (centerLike != null) {
								// Status 4000 or 5000 clears the stored user info and sends the
								// user to sign in. Otherwise the page is applied only when
								// tradeSatus is true.
								if (centerLike.status == 4000
										|| centerLike.status == 5000) {
									UserInfoUtil.cleanUserInfo(getActivity());
									showShortToast(R.string.hint_login_failure);
									startActivity(SignInActivity.class);
								} else if (centerLike.status == 4000) {
									Intent intent = new Intent(getActivity(),
											SignInActivity.class);
									startActivity(intent);
								} else if (centerLike.tradeSatus) {
									handler.sendEmptyMessage(0);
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
						isloading = false;
					}

				});

	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				totalPageLike = centerLike.reverts.totalPage;
				// Page 1 replaces the current rows, so a refresh does not append to the old list.
				if (centerLike.reverts.pageNumber == 1) {
					list_like.clear();
					adapter_like.setDataChanged(list_like);
				}
				if (centerLike.reverts.list != null) {
					if (centerLike.reverts.list.size() > 0) {
						list_like.addAll(centerLike.reverts.list);
						adapter_like.setDataChanged(list_like);
						// Advanced only after a non-empty page, so the next scroll asks for the
						// following page.
						pageNumLike++;
					} else {

						// An empty page shows the no-data layout and also sets it as the list's
						// empty view.
						ll_mc_tab_like_nodata.setVisibility(View.VISIBLE);
						lv_mc_tab_like.setEmptyView(ll_mc_tab_like_nodata);
					}
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		// The adapter sets each row's tag, which here holds the customer id. A signed-out user is
		// sent to sign in instead.
		case R.id.rl_liked_user:// v.getTag().toString()为customerId
			if (!UserInfoUtil.getUserLoginState(getActivity())) {
				showShortToast(R.string.hint_login);
				startActivity(SignInActivity.class);
				return;
			}

			Intent intent2 = new Intent(getActivity(), YoixiPageActivity.class);

			// The bundle field is reused across taps and cleared first, so no extras from an
			// earlier tap are passed on.
			if (bundle == null) {
				bundle = new Bundle();
			} else {
				bundle.clear();
			}
			bundle.putString("customer_id", v.getTag().toString());

			intent2.putExtras(bundle);
			startActivity(intent2);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out_stay);
			break;
		case R.id.ll_liked_topic:// v.getTag().toString()为话题在数组中位置
			int position = Integer.valueOf(v.getTag().toString());
			String official_url = "http://www.shop.example/topic/sysTopic?topicId=";

			int topic_type = list_like.get(position).type;
			String topic_id = list_like.get(position).topic_id;

			// Type 0 opens the official topic page in a web view, appending the topic id to the
			// base address. Type 1 opens the user topic detail. Any other type does nothing.
			if (topic_type == 0) { // 普通官方话题
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				if (bundle == null) {
					bundle = new Bundle();
				} else {
					bundle.clear();
				}
				bundle.putString("url", official_url + topic_id);
				intent.putExtras(bundle);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out_stay);
			} else if (topic_type == 1) { // 用户话题
				Intent intent = new Intent(getActivity(),
						TopicDetailUserActivity.class);
				if (bundle == null) {
					bundle = new Bundle();
				} else {
					bundle.clear();
				}
				bundle.putString("topicId", topic_id);
				intent.putExtras(bundle);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out_stay);
			}

			break;
		default:
			break;
		}

	}

}
