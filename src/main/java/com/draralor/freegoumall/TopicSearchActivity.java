/*
 * Shows a topic search screen: a cloud of topic labels that fill the search box, and a result list
 * that is either official topics (a plain ListView) or user topics (a floating-header expandable
 * list), chosen by the "type" extra. Labels are fetched once at start; each search or label tap
 * sends the keyword as labelName with pageNum and pageSize, and each network callback parses the
 * reply and posts a message to the main-thread handler, which fills the list. Reaching the list
 * end while idle loads the next page. isloading and pageNum are shared between the scroll
 * listeners, the request methods and the handler, so a page is requested only when no other
 * request is running.
 */
package com.draralor.freegoumall;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.draralor.freegoumall.adapter.OfficialAdapter;
import com.draralor.freegoumall.adapter.TopicAdapter;
import com.draralor.freegoumall.adapter.TopicAdapter.OnTopicLabelClickListener;
import com.draralor.freegoumall.base.BaseActivity;
import com.draralor.freegoumall.bean.AddAttention;
import com.draralor.freegoumall.bean.TopicLabelList;
import com.draralor.freegoumall.bean.TopicList;
import com.draralor.freegoumall.config.Config;
import com.draralor.freegoumall.net.FGHttpClient;
import com.draralor.freegoumall.utils.GsonTools;
import com.draralor.freegoumall.utils.InputFormatUtil;
import com.draralor.freegoumall.utils.UserInfoUtil;
import com.draralor.freegoumall.view.ProgressBarDialog;
import com.draralor.freegoumall.view.floatelistview.FloatingGroupExpandableListView;
import com.draralor.freegoumall.view.floatelistview.WrapperExpandableListAdapter;
import com.draralor.freegoumall.view.flowlayout.FlowLayout;
import com.draralor.freegoumall.view.flowlayout.TagFlowLayout;
import com.draralor.freegoumall.view.flowlayout.TopicSearchAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;

public class TopicSearchActivity extends BaseActivity implements TextWatcher, OnChildClickListener, OnGroupClickListener, OnEditorActionListener,
	OnItemClickListener, OnTopicLabelClickListener{
	private ImageView iv_tb_search_back, iv_topic_search_clean;
	private TextView tv_topic_search_button;
	private EditText et_topic_search;
	private TagFlowLayout flow_topic_search;
	private LinearLayout ll_topic_search, ll_topic_search_nodata;//搜索框ll和无数据ll
	private FloatingGroupExpandableListView listview_user;//悬浮头expandablelistview
	private ListView listview_official;
	private TopicAdapter adapter_user;
	private OfficialAdapter adapter_official;
	private TopicSearchAdapter adapter_label;
	private RelativeLayout rl_topic_search_list;
	private ProgressBarDialog mPD;
	private Bundle bundle;
	private AddAttention addAttention;
	private TopicLabelList topicLabelList;
	private TopicList topicList;
	private Button bt_topic_search;
	/**
	 * Message codes posted by the network callbacks and handled by the handler below.
	 */
	private final int WHAT_UPDATE_LABEL = 0;
	private final int WHAT_UPDATE_LIST = 1;
	/**
	 * 0 selects the official list and 1 the user list; it stays -1 when the intent has no extras
	 * or no "type" key, and then neither list is set up.
	 */
	private int type = -1;
	private ArrayList<TopicLabelList.TopicLabel> list_label;
	private ArrayList<TopicList.Topic> list_user = new ArrayList<TopicList.Topic>(), list_official = new ArrayList<TopicList.Topic>();
	/**
	 * Set in onScroll: listViewLastItem is the index just past the last visible row and
	 * listViewFirstItem holds the total item count, so they are equal only when the last row is on
	 * screen.
	 */
	private int listViewFirstItem, listViewLastItem;//listview滚动状态值
	private boolean isloading = false;//是否正在执行数据请求
	/**
	 * totalPage starts at 0, so no scroll can load a page before the first reply sets it; pageNum
	 * is the next page to request.
	 */
	private int totalPage=0, pageNum=1, pageSize=10;//带分页的数据用到的总页数，当前页数，每页数量
	/**
	 * Keyword sent with the last search; an empty value means no search is active.
	 */
	private String labelName="";

	@Override
	protected int getLayoutId() {
		return R.layout.activity_topic_search;
	}

	@Override
	protected void setupViews() {
		// Created first because every request method shows this dialog.
		mPD = new ProgressBarDialog(this);
		iv_tb_search_back = (ImageView)findViewById(R.id.iv_tb_search_back);
		et_topic_search = (EditText)findViewById(R.id.et_topic_search);
		iv_topic_search_clean = (ImageView)findViewById(R.id.iv_topic_search_clean);
		tv_topic_search_button = (TextView)findViewById(R.id.tv_topic_search_button);
		ll_topic_search = (LinearLayout)findViewById(R.id.ll_topic_search);
		list_label = new ArrayList<>();
		flow_topic_search = (TagFlowLayout)findViewById(R.id.flow_topic_search);
		adapter_label = new TopicSearchAdapter(this, list_label);
		flow_topic_search.setAdapter(adapter_label);
		flow_topic_search.setStyle(R.drawable.shape_label_normal, R.drawable.shape_label_press);

		//根据type来决定显示官方还是用户的话题
		bundle = getIntent().getExtras();
		// type must be read before the branches below, which build only the list that matches it.
		if (bundle != null){
			type = bundle.getInt("type", -1);
		}
		rl_topic_search_list = (RelativeLayout)findViewById(R.id.rl_topic_search_list);
		ll_topic_search_nodata = (LinearLayout)findViewById(R.id.ll_topic_search_nodata);
		bt_topic_search = (Button)findViewById(R.id.bt_topic_search);
		//加载官方
		if (type == 0){
			listview_official = (ListView)findViewById(R.id.official_list);
			listview_official.setVisibility(View.VISIBLE);
			adapter_official = new OfficialAdapter(this, list_official);
			listview_official.setAdapter(adapter_official);
			listview_official.setOnScrollListener(new OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Loads the next page only when scrolling stops with the last row visible, no
					// request is running and pages remain; for example 10 items with first row 4
					// and 6 visible gives 10 == 10.
					if (scrollState == SCROLL_STATE_IDLE && (listViewFirstItem == listViewLastItem) && !isloading && pageNum <=totalPage)
						getTopicList();
				}
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// With first row 4 and 6 rows visible this is 10, the same as a total of 10
					// items.
					listViewLastItem = firstVisibleItem + visibleItemCount;
					listViewFirstItem = totalItemCount;
				}
			});
			listview_official.setEmptyView(ll_topic_search_nodata);
		}
		//加载用户
		else if (type == 1){
			listview_user = (FloatingGroupExpandableListView)findViewById(R.id.float_topic_search_list);
			listview_user.setVisibility(View.VISIBLE);
			adapter_user = new TopicAdapter(this);
			adapter_user.setListener(this);
			adapter_user.setOnTopicLabelClickListener(this);
			WrapperExpandableListAdapter wrapperAdapter = new WrapperExpandableListAdapter(adapter_user);
			listview_user.setAdapter(wrapperAdapter);
			listview_user.setOnScrollListener(new OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Same paging rule as the official list, applied to the user list.
					if (scrollState == SCROLL_STATE_IDLE && (listViewFirstItem == listViewLastItem) && !isloading && pageNum <=totalPage)
						getTopicList();
				}
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					listViewLastItem = firstVisibleItem + visibleItemCount;
					listViewFirstItem = totalItemCount;
				}
			});
			listview_user.setEmptyView(ll_topic_search_nodata);
		}
	}

	@Override
	protected void setListener() {
		iv_tb_search_back.setOnClickListener(this);
		et_topic_search.addTextChangedListener(this);
		et_topic_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		et_topic_search.setOnEditorActionListener(this);
		iv_topic_search_clean.setOnClickListener(this);
		tv_topic_search_button.setOnClickListener(this);
		flow_topic_search.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
			@Override
			public boolean onTagClick(View view, int position, FlowLayout parent) {
				// Setting the text runs afterTextChanged, which only shows the clean icon here
				// because label names are not blank.
				et_topic_search.setText(list_label.get(position).name);
				et_topic_search.setSelection(et_topic_search.getText().toString().trim().length());
				// Unlike doSearch, a tap always restarts at page 1 and sends a request, even for
				// the label already searched.
				pageNum = 1;
				labelName = et_topic_search.getText().toString().trim();
				getTopicList();
				// Returning false leaves the tap open to TagFlowLayout's own handling.
				return false;
			}
			@Override
			public void onOutSideClick(FlowLayout parent) {

			}
		});
		//点击官方进入h5网页
		if (type == 0){
			listview_official.setOnItemClickListener(this);
		}
		//两个监听，一个是用来主动监听是否准允点击，我们设置为不允许
		else if (type == 1){
			listview_user.setOnChildClickListener(this);
			// The group listener consumes group taps so the groups stay expanded.
			listview_user.setOnGroupClickListener(this);
		}
		bt_topic_search.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// Only labels are fetched at start; the result list stays empty until a search or label
		// tap.
		getLabels();
	}

	/**
	 * 显示搜索结果
	 * @param isresult
     */
	private void showResult(boolean isresult){
		// Passing false also empties the list for the current type and hands it to the adapter, so
		// the empty view shows the next time the list is visible. It also resets labelName, so the
		// next search sends a request even for the same keyword.
		if (isresult){
			rl_topic_search_list.setVisibility(View.VISIBLE);
			ll_topic_search.setVisibility(View.GONE);
		}
		else{
			ll_topic_search.setVisibility(View.VISIBLE);
			rl_topic_search_list.setVisibility(View.GONE);
			labelName = "";
			if (type == 0){
				list_official.clear();
				adapter_official.setList(list_official);
			}
			else if (type == 1){
				list_user.clear();
				adapter_user.setList(list_user);
			}
		}
	}

	/**
	 * 获取话题标签列表
	 */
	private void getLabels(){
		// isloading is set here too, so scroll paging cannot start while the labels load.
		isloading = true;
		mPD.show();
		RequestParams params = new RequestParams();
		params.put("freetoken", UserInfoUtil.getUserToken(this));
		// Only the first 15 labels are ever fetched; no other label page is requested.
		params.put("pageNum", 1);
		params.put("pageSize", 15);
		FGHttpClient.doGet(Config.getLabels(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				isloading = false;
				if (mPD.isShowing())
					mPD.dismiss();
				try {
					String result = new String(responseBody);
					// Parsing runs in the network callback, and the label views are changed only
					// in the handler.
					topicLabelList = GsonTools.changeGsonToBean(result, TopicLabelList.class);
					handler.sendEmptyMessage(WHAT_UPDATE_LABEL);
				} catch (Exception e) {
					// Any exception in parsing or in posting shows a generic error toast and
					// leaves the lists unchanged.
					showShortToast(R.string.http_exception);
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				isloading = false;
				if (mPD.isShowing())
					mPD.dismiss();
				showShortToast(R.string.http_default);
			}
		});
	}

	/**
	 * 获取话题列表
	 */
	private void getTopicList(){
		// The keyboard is hidden on every page request, including scroll-triggered ones.
		InputFormatUtil.hideSoftInput(this,et_topic_search);
		isloading = true;
		mPD.show();
		RequestParams params = new RequestParams();
		params.put("pageNum", pageNum);
		params.put("pageSize", pageSize);
		params.put("type", type);
		params.put("freetoken", UserInfoUtil.getUserToken(this));
		// labelName is the search keyword for both typed searches and label taps.
		params.put("labelName", labelName);
		FGHttpClient.doGet(Config.getTopicList(), params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Cleared before parsing so a failed parse does not block later paging.
				isloading = false;
				if (mPD.isShowing())
					mPD.dismiss();
				try {
					String result = new String(responseBody);
					topicList = GsonTools.changeGsonToBean(result, TopicList.class);
					// The handler reads topicList and pageNum to decide whether to replace or
					// append.
					handler.sendEmptyMessage(WHAT_UPDATE_LIST);
				} catch (Exception e) {
					showShortToast(R.string.http_exception);
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				isloading = false;
				if (mPD.isShowing())
					mPD.dismiss();
				showShortToast(R.string.http_default);
			}
		});
	}

	/**
	 * 添加关注
	 * @param customer_id
	 */
	private void addAttention(final String customer_id){
		// A signed-out user is sent to sign in and no request is made.
		if (!UserInfoUtil.getUserLoginState(this)){
			showShortToast(R.string.hint_login);
			startActivity(SignInActivity.class);
		}
		else{
			mPD.show();
			RequestParams params = new RequestParams();
			params.put("customerId", customer_id);
			params.put("freetoken", UserInfoUtil.getUserToken(this));
			FGHttpClient.doGet(Config.getAttentionUrl(), params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					if (mPD.isShowing())
						mPD.dismiss();
					try {
						String result = new String(responseBody);
						addAttention = GsonTools.changeGsonToBean(result, AddAttention.class);
						// The adapter is told the new follow state for every row of this customer;
						// when success is false nothing changes and no toast is shown.
						if (addAttention.success){
							adapter_user.setAttention(customer_id, addAttention.infos.isAttention);
						}
					} catch (Exception e) {
						showShortToast(R.string.fans_concern_fail);
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					if (mPD.isShowing())
						mPD.dismiss();
					showShortToast(R.string.fans_concern_fail);
				}
			});
		}
	}

	@Override
	public void onClickEffe(View v) {
		// View ids from the list rows carry their target id in the view tag, read with toString.
		switch (v.getId()) {
	        case R.id.iv_tb_search_back:
		        animFinish();
		        break;
	        case R.id.tv_topic_search_button:
				doSearch();
		        break;
	        case R.id.iv_topic_search_clean:
		        // Clearing the text runs afterTextChanged, which hides the clean icon and returns
		        // to the label panel.
		        et_topic_search.setText(null);
		        break;
	        case R.id.bt_topic_search:
				// Returns to the label panel and empties the results; labelName is reset so the
				// same keyword can be searched again.
				showResult(false);
		        break;
	        case R.id.ll_topic_child:
		        if (bundle == null)
			        bundle = new Bundle();
		        // bundle starts as the intent extras; it is cleared each time so only the key set
		        // next is passed on.
		        bundle.clear();
		        bundle.putString("topicId", v.getTag().toString());
		        startActivity(TopicDetailUserActivity.class, bundle);
		        break;
	        case R.id.rl_topic_group:
		        if (!UserInfoUtil.getUserLoginState(this)){
			        showShortToast(R.string.hint_login);
			        startActivity(SignInActivity.class);
		        }
		        else{
			        if (bundle == null)
				        bundle = new Bundle();
			        bundle.clear();
			        bundle.putString("customer_id", v.getTag().toString());
			        startActivity(YoixiPageActivity.class, bundle);
		        }
		        break;
	        case R.id.tbt_topic_follow:
		        addAttention(v.getTag().toString());
		        break;
		}
	}
	
	@Override
    public void onBackPressed() {
    	// Closes through animFinish instead of the default back handling.
    	animFinish();
    }

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Text that is empty or only whitespace hides the clean icon and clears the result lists.
		// labelName is reset along with them.
		if (s.length() == 0 || s.toString().trim().equals("")){
			iv_topic_search_clean.setVisibility(View.GONE);
			showResult(false);
		}
		else
			iv_topic_search_clean.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// Returning true consumes the tap, so the list does not collapse or expand the group.
		return true;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		if (bundle == null)
			bundle = new Bundle();
		bundle.clear();
		// Each topic is a group, so groupPosition indexes list_user; any child row of a group
		// opens that topic.
		bundle.putString("topicId", list_user.get(groupPosition).id);
		startActivity(TopicDetailUserActivity.class, bundle);
		return false;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		// Pressing search on the keyboard runs the same search as the search button, and the
		// action is consumed.
		if (actionId == EditorInfo.IME_ACTION_SEARCH){
			doSearch();
			handled = true;
		}
		return handled;
	}

	/**
	 * 执行搜索
	 */
	private void doSearch(){
		String myKeyWord = et_topic_search.getText().toString().trim();
		// A blank box shows a toast and sends nothing.
		if (myKeyWord.equals("")){
			showShortToast("请输入关键词");
		}
		else{
			// Repeating the current keyword sends no request; searching "tea" twice sends one
			// request until showResult(false) clears labelName.
			if (!myKeyWord.equals(labelName)){
				pageNum = 1;
				labelName = et_topic_search.getText().toString().trim();
				getTopicList();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (bundle == null)
			bundle = new Bundle();
		bundle.clear();
		// position indexes list_official directly, since no header rows are added to this list.
		bundle.putString("url", list_official.get(position).detail);
		startActivity(WebViewActivity.class, bundle);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case WHAT_UPDATE_LABEL:
				// Labels are appended, not replaced; this runs once per getLabels call.
				if (topicLabelList.list != null && topicLabelList.list.size() > 0){
					list_label.addAll(topicLabelList.list);
					adapter_label.setDataChanged(list_label);
				}
				break;
			case WHAT_UPDATE_LIST:
				// Any reply switches to the result panel, even one with no topics, where the empty
				// view shows.
				showResult(true);
				totalPage = topicList.totalPage;
				if (type == 0){
					//官方
					if (pageNum == 1) {
						list_official.clear();
						adapter_official.setList(list_official);
					}
					if (topicList.list != null && topicList.list.size() > 0) {
						list_official.addAll(topicList.list);
						adapter_official.setList(list_official);
						// pageNum advances only for a non-empty page; with 3 total pages it goes
						// 1, 2, 3, 4, and at 4 the scroll check stops paging.
						pageNum++;
					}
				}
				else if(type == 1){
					//用户
					if (pageNum == 1) {
						list_user.clear();
						adapter_user.setList(list_user);
					}
					if (topicList.list != null && topicList.list.size() > 0) {
						list_user.addAll(topicList.list);
						adapter_user.setList(list_user);
						int groupCount = adapter_user.getGroupCount();
						// All groups are expanded after each page so every topic's child rows
						// show, since group taps cannot expand them.
						for (int i = 0; i < groupCount; i++) {
							listview_user.expandGroup(i);
						}
						pageNum++;
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * listview内部的标签点击事件
	 * @param labelName
     */
	@Override
	public void onTopicLabelClick(String labelName) {
		// The parameter shadows the field, so tapping a label inside a row opens the label screen
		// without changing the current search keyword.
		if (bundle == null)
			bundle = new Bundle();
		bundle.clear();
		bundle.putString("label", labelName);
		startActivity(TopicLabelActivity.class, bundle);
	}

	/**
	 * Adapter外部点击进入详情
	 * @param id
	 */
	@Override
	public void onOutSideClick(String id) {
		// Opens the same detail screen as a child tap, using the topic id the adapter passes in.
		if (bundle == null)
			bundle = new Bundle();
		bundle.clear();
		bundle.putString("topicId", id);
		startActivity(TopicDetailUserActivity.class, bundle);
	}
}
