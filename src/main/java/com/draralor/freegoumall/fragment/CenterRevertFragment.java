/*
 * Shows the signed-in user's UserRevert entries as a paged ListView inside a MyCenterFragment
 * parent, following the same load, handler and scroll pattern as the liked list. lazyLoad or
 * updataRevert reset the page to 1 and call loadRevert, whose callback stores the parsed response
 * in centerRevert and posts message 0. The handler merges each page into list_revert and advances
 * pageNumRevert. Row clicks open a user page or a topic, or open TopicRevertActivity with the
 * entry's name and ids.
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
import com.draralor.freegoumall.TopicRevertActivity;
import com.draralor.freegoumall.WebViewActivity;
import com.draralor.freegoumall.YoixiPageActivity;
import com.draralor.freegoumall.adapter.UserRevertAdapter;
import com.draralor.freegoumall.base.CenterItemFragment;
import com.draralor.freegoumall.bean.CenterRevert;
import com.draralor.freegoumall.config.Config;
import com.draralor.freegoumall.net.FGHttpClient;
import com.draralor.freegoumall.utils.GsonTools;
import com.draralor.freegoumall.utils.ScreenUtil;
import com.draralor.freegoumall.utils.UserInfoUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;

public class CenterRevertFragment extends CenterItemFragment implements View.OnClickListener{

	private LinearLayout ll_mc_tab_revert_nodata;
	private ListView lv_mc_tab_revert;
	private UserRevertAdapter adapter_revert;
	/**
	 * Backing list handed to the adapter; cleared for page 1 and appended to for later pages.
	 */
	private ArrayList<CenterRevert.UserRevert> list_revert = new ArrayList<CenterRevert.UserRevert>();
	/**
	 * Guards the scroll listener against starting a second request; cleared in both HTTP
	 * callbacks.
	 */
	private boolean isloading = false;
	private CenterRevert centerRevert;
	/**
	 * Taken from each response; at its start value of 0, no scroll-triggered load runs before a
	 * first response.
	 */
	private int totalPageRevert = 0;
	/**
	 * Next page to request, counted from 1; raised only when a response brings a non-empty list.
	 */
	private int pageNumRevert = 1;
    private int pageSizeRevert = 10;
    /**
     * listViewLastItem is one past the last visible index and listViewFirstItem holds the total
     * row count; equal values mean the list is at its end.
     */
    private int listViewLastItem;
	private int listViewFirstItem;	
	/**
	 * Shared by every click path and cleared before each use, so only the current extras are sent.
	 */
	private Bundle bundle;
	
	@Override
	protected int getLayoutId() {
		return R.layout.frag_mc_tab_revert;
	}

	@Override
	protected void initView(LayoutInflater inflater) {
		
		ll_mc_tab_revert_nodata = (LinearLayout) rootView.findViewById(R.id.ll_mc_tab_revert_nodata);
		ll_mc_tab_revert_nodata.setVisibility(View.GONE);
		lv_mc_tab_revert = (ListView) rootView.findViewById(R.id.lv_mc_tab_revert);
		adapter_revert = new UserRevertAdapter(getActivity(),list_revert);
		adapter_revert.setListener(this);
		lv_mc_tab_revert.setAdapter(adapter_revert);
		lv_mc_tab_revert.setOnScrollListener(ListViewScrollListener);
	}

	@Override
	protected void lazyLoad() {
		// Skips loading until the view is built and the fragment is visible.
		if (!isPrePared || !isVisible) {
			return;
		}
		pageNumRevert = 1;
		loadRevert();
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			lv_mc_tab_revert.setPadding(0, 0, 0, ScreenUtil.getStatusHeight(getActivity()));
		}
	}

	@Override
	protected void setListener() {
		
	}
	
	public void updataRevert(){
		pageNumRevert = 1;
		loadRevert();
	}
	
	/**
	 * Applies message 0 on the main thread using centerRevert, which loadRevert's callback sets
	 * just before posting.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 0:
				totalPageRevert = centerRevert.reverts.totalPage;
				// A page-1 response replaces the list instead of appending.
				if(centerRevert.reverts.pageNumber == 1){
					list_revert.clear();
					adapter_revert.setDataChanged(list_revert);
				}
				if(centerRevert.reverts.list != null){
		    		if(centerRevert.reverts.list.size()>0){
		    			list_revert.addAll(centerRevert.reverts.list);
		    			adapter_revert.setDataChanged(list_revert);
		    			pageNumRevert = pageNumRevert + 1;
		    		}else{
		    			// An empty page shows the no-data layout and leaves pageNumRevert
		    			// unchanged.
		    			ll_mc_tab_revert_nodata.setVisibility(View.VISIBLE);
		            	lv_mc_tab_revert.setEmptyView(ll_mc_tab_revert_nodata);
		    		}
		    	}
				break;
			default:
				break;
			}
		}
	};
	

	/**
	 * Requests page pageNumRevert of pageSizeRevert rows with the user token. Status 4000 or 5000
	 * clears the stored user info and opens sign-in; otherwise only tradeSatus true hands the
	 * result to the handler. Parse errors show a toast; a failed request only clears isloading.
	 */
	private void loadRevert() {
        isloading = true;
		RequestParams params = new RequestParams();
		params.put("pageNum", pageNumRevert);
		params.put("pageSize", pageSizeRevert);
		params.put("freetoken", UserInfoUtil.getUserToken(getActivity()));
		FGHttpClient.doGet(Config.userReverts(), params, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				isloading = false;
				try {
					String result = new String(responseBody);
					centerRevert = GsonTools.changeGsonToBean(result, CenterRevert.class);
		    		if(centerRevert!=null){
		    			if(centerRevert.status ==4000||centerRevert.status==5000){	
		    				UserInfoUtil.cleanUserInfo(getActivity());
		    				showShortToast(R.string.hint_login_failure);
							startActivity(SignInActivity.class);
		    			}else if(centerRevert.status ==4000){
							Intent intent = new Intent(getActivity(), SignInActivity.class);
							startActivity(intent);	
						}else if(centerRevert.tradeSatus){
							handler.sendEmptyMessage(0);
						}
		    		}
				} catch (Exception e) {
					showShortToast(R.string.http_exception);
					e.printStackTrace();
				}
			}
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				isloading = false;
			}
		});
	}
	
    /**
     * listView 监听
     */
    private AbsListView.OnScrollListener ListViewScrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
			switch(scrollState){
	        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
	        	// At rest, position 0 first with its top edge not above the list counts as the
	        	// top, which lets the parent allow pulling down.
	        	if(view.getFirstVisiblePosition() == 0 && (view.getChildAt(0) == null || view.getChildAt(0).getTop() >= 0)){
				//如果滚动到顶部
		            MyCenterFragment parent = (MyCenterFragment) getParentFragment();
					parent.setViewCanPullDown(true);
				}else{
					MyCenterFragment parent = (MyCenterFragment) getParentFragment();
					parent.setViewCanPullDown(false); 
	        	}
	        	break;
			}

	        // 判断是否滚动到底部
	        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && listViewFirstItem == listViewLastItem &&!isloading) {
		         	// Example: 20 rows loaded with rows 12 to 19 visible gives 12 + 8 = 20, so
		         	// page 3 loads if totalPageRevert is at least 3.
		         	if(pageNumRevert<=totalPageRevert){
		         		loadRevert();
		         	}
	        	}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// The sum is the index just past the last visible row, compared against the total
			// count for the end-of-list check.
			listViewLastItem = firstVisibleItem + visibleItemCount;
			listViewFirstItem = totalItemCount;
		}
	};
    
    @Override
	public void onClick(View v) {
    	
		switch (v.getId()) {
		case R.id.rl_revert_user:
			// A user page opens only after login; the tag carries the customer id.
			if(UserInfoUtil.getUserLoginState(getActivity())){
				
				if (bundle == null) {
					bundle = new Bundle();
				}
				bundle.clear();
				bundle.putString("customer_id", v.getTag().toString());
				startActivity(new Intent(getActivity(), YoixiPageActivity.class).putExtras(bundle));
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out_stay);
			}else{
				showShortToast(R.string.hint_login);
				startActivity(SignInActivity.class);
			}
			break;
		case R.id.bt_revert_reply:
			// The reply button's tag is the row position in list_revert, so the list must match
			// the adapter's rows.
			int position_revert = Integer.valueOf(v.getTag().toString());
			if (bundle == null) {
				bundle = new Bundle();
			}
			bundle.clear();
			// TopicRevertActivity receives the entry's customer name, its own id and its topic id.
			bundle.putString("username", list_revert.get(position_revert).customer_name);
			bundle.putString("revertId", list_revert.get(position_revert).id);
			bundle.putString("topicId", list_revert.get(position_revert).topic_id);
			
			startActivity(new Intent(getActivity(), TopicRevertActivity.class).putExtras(bundle));
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out_stay);
			break;
		case R.id.ll_revert_topic:
			int position = Integer.valueOf(v.getTag().toString());
			String official_url = "http://www.topics.example/topic/sysTopic?topicId=";
			int topic_type = list_revert.get(position).type;
			String topic_id = list_revert.get(position).topic_id;
			// Type 0 opens a fixed base URL plus the topic id in WebViewActivity; type 1 opens
			// TopicDetailUserActivity; other types do nothing.
			if(topic_type == 0){
				Intent intent = new Intent(getActivity(), WebViewActivity.class);
				if (bundle == null) {
					bundle = new Bundle();
				}
				bundle.clear();
				bundle.putString("url", official_url+topic_id);
				intent.putExtras(bundle);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out_stay);
			}else if(topic_type == 1){
				Intent intent = new Intent(getActivity(), TopicDetailUserActivity.class);
				if (bundle == null) {
					bundle = new Bundle();
				}
				bundle.clear();
				bundle.putString("topicId", topic_id);
				intent.putExtras(bundle);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out_stay);
			}
			break;
		default:
			break;
		
		}
    }

}
