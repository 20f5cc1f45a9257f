/*
 * Lists the user's rank records page by page, twenty per request, under a footer that shows a
 * loading text and is removed once the last page arrives. initData shows the cached credit and
 * loads page 1. The scroll listener requests the next page when scrolling stops with the end of
 * the list visible, no request in flight and pages remaining. The listener advances pageNum before
 * each request, and every failure path rolls it back, so the same page is requested again on the
 * next scroll. Successful responses go through the handler to upData, which appends the records to
 * the list shared with the adapter.
 */
package com.draralor.freegoumall;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draralor.freegoumall.adapter.RankRecordAdapter;
import com.draralor.freegoumall.base.BaseActivity;
import com.draralor.freegoumall.bean.Member;
import com.draralor.freegoumall.config.Config;
import com.draralor.freegoumall.net.FGHttpClient;
import com.draralor.freegoumall.utils.GsonTools;
import com.draralor.freegoumall.utils.UserInfoUtil;
import com.draralor.freegoumall.view.ProgressBarDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;

public class RankRecordActivity extends BaseActivity {

	private TextView tv_rank_record_point;
	private Button bt_rank_to_explain;

	private View errorPageView;
	private ImageView errorPageImage;
	private TextView errorPageText;
	private Button errorButton;

	private ListView listview;
	private View listViewFooter;
	private TextView tv_pull_to_load_more_normal;
	private ArrayList<Member.MemberRecord> list;
	private Member member;
	private RankRecordAdapter adapter;
	private ProgressBarDialog mPD;
	/**
	 * Set while a request is in flight, so scrolling cannot start a second one.
	 */
	private boolean isloading = false;
	private int pageNum = 1;
	private int pageSize = 20;
	/**
	 * Stays 0 until the first successful response, so no further page is requested before then.
	 */
	private int totalPage;
	/**
	 * listViewFirstItem holds the total row count and listViewLastItem the index just past the
	 * last visible row. onScroll keeps them current, and they are equal exactly when the end of
	 * the list, footer included, is on screen.
	 */
	private int listViewFirstItem;
	private int listViewLastItem;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_rank_record;
	}

	@SuppressLint("InflateParams")
	@Override
	protected void setupViews() {
		mPD = new ProgressBarDialog(this);
		setTitleBarLeft(R.drawable.selector_bt_drawable_back, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				animFinish();
			}
		});
		setTitleBarTitle(R.string.rank_record_title);
		tv_rank_record_point = (TextView) findViewById(R.id.tv_rank_record_point);
		bt_rank_to_explain = (Button) findViewById(R.id.bt_rank_to_explain);

		errorPageView = findViewById(R.id.aty_rank_error_page);
		errorPageImage = (ImageView) errorPageView.findViewById(R.id.error_page_image);
		errorPageText = (TextView) errorPageView.findViewById(R.id.error_page_text);
		errorButton = (Button) errorPageView.findViewById(R.id.error_page_button);
		errorPageImage.setBackgroundResource(R.drawable.no_about_order);
		errorPageText.setText(getResources().getString(R.string.rank_record_no_data));
		// The error page also serves as the list's empty view, with its button hidden.
		errorButton.setVisibility(View.GONE);
		
		listview = (ListView) findViewById(R.id.lv_rank_record);
		listViewFooter = LayoutInflater.from(this).inflate(R.layout.pull_to_load_more_normal, null);
		tv_pull_to_load_more_normal = (TextView) listViewFooter.findViewById(R.id.tv_pull_to_load_more_normal);

		list = new ArrayList<Member.MemberRecord>();
		adapter = new RankRecordAdapter(this, list);
		// The footer is added before setAdapter and cannot be selected. list is the same object
		// the adapter holds, so appending to it and calling notifyDataSetChanged is how rows are
		// added.
		listview.addFooterView(listViewFooter, null, false);
		listview.setAdapter(adapter);
		listview.setEmptyView(errorPageView);
	}

	@Override
	protected void setListener() {
		bt_rank_to_explain.setOnClickListener(this);
		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					// For example, 20 rows plus the footer make totalItemCount 21. Once the footer
					// is visible, first plus visible also reaches 21, so page 2 is fetched if
					// totalPage is at least 2.
					if (listViewFirstItem == listViewLastItem && !isloading) {
						if (pageNum < totalPage) {
							pageNum++;
							getRank(UserInfoUtil.getUserToken(RankRecordActivity.this), pageNum, pageSize);
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				listViewLastItem = (firstVisibleItem + visibleItemCount);
				listViewFirstItem = totalItemCount;
			}
		});
	}

	@Override
	protected void initData() {
		String point = String.format(getResources().getString(R.string.rank_record_point), UserInfoUtil.getUserCredit(this));
		tv_rank_record_point.setText(point);
		getRank(UserInfoUtil.getUserToken(RankRecordActivity.this), pageNum, pageSize);
	}

	/**
	 * Shows the dialog, marks a load as in flight and switches the footer to its loading text,
	 * which upData restores. The caller has already set pageNum, and the callbacks decrement it on
	 * failure for any page after the first.
	 */
	private void getRank(String freetoken, int page_num, int page_size) {
		mPD.show();
		isloading = true;
		tv_pull_to_load_more_normal.setText(getResources().getString(R.string.pull_to_load_more_loading));
		RequestParams params = new RequestParams();
		params.put("freetoken", freetoken);
		params.put("pageNumber", page_num);
		params.put("pageSize", page_size);
		FGHttpClient.doGet(Config.toMember(), params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				isloading = false;
				if (mPD.isShowing())
					mPD.dismiss();
				try {
					String result = new String(responseBody);
					member = GsonTools.changeGsonToBean(result, Member.class);
					// A false tradeSatus shows no toast, unlike a thrown exception or a network
					// failure.
					if (member.tradeSatus) {
						handler.sendEmptyMessage(0);
					} else if (pageNum > 1) {
						pageNum--;
					}
				} catch (Exception e) {
					if (pageNum > 1)
						pageNum--;
					showShortToast(R.string.http_exception);
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				isloading = false;
				if (pageNum > 1)
					pageNum--;
				if (mPD.isShowing())
					mPD.dismiss();
				showShortToast(R.string.http_default);
			}
		});
	}

	@Override
	public void onClickEffe(View v) {
		switch (v.getId()) {
		case R.id.bt_rank_to_explain:
			startActivity(RankExplainActivity.class);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		animFinish();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				upData();
				break;

			}
		}
	};

	/**
	 * Takes totalPage from each response and removes the footer when the page just loaded is the
	 * last one, for example page 3 with totalPage 3. With totalPage 0 the footer stays. An empty
	 * page appends nothing and skips the adapter refresh.
	 */
	protected void upData() {
		totalPage = member.record.totalPage;
		tv_pull_to_load_more_normal.setText(getResources().getString(R.string.pull_to_load_more_normal));
		if (totalPage == pageNum)
			listview.removeFooterView(listViewFooter);
		if (member.record.list.size() > 0) {
			list.addAll(member.record.list);
			adapter.notifyDataSetChanged();
		}
	}
}
