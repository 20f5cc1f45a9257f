/*
 * Shows the signed-in user's liked entries as a paged ListView inside a MyCenterFragment parent.
 * Loading starts from lazyLoad or updataLiked, which reset the page to 1 and call loadLiked. Its
 * HTTP callback parses the JSON response into centerLiked and, on success, posts message 0 to the
 * handler, which merges the page into list_liked and advances pageNumLiked. The scroll listener
 * tells the parent whether the list is at its top, and requests the next page when the last row is
 * visible and no request is in flight. Row clicks open a user page or a topic, or send a follow
 * request for a customer.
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
import com.draralor.freegoumall.bean.AddAttention;
import com.draralor.freegoumall.bean.CenterLiked;
import com.draralor.freegoumall.config.Config;
import com.draralor.freegoumall.net.FGHttpClient;
import com.draralor.freegoumall.utils.GsonTools;
import com.draralor.freegoumall.utils.ScreenUtil;
import com.draralor.freegoumall.utils.UserInfoUtil;
import com.draralor.freegoumall.view.ProgressBarDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;

public class CenterLikedFragment extends CenterItemFragment implements View.OnClickListener{

	private LinearLayout ll_mc_tab_liked_nodata;
	private ListView lv_mc_tab_liked;
	private UserLikedAdapter adapter_liked;
	/**
	 * Backing list handed to the adapter; the handler clears it for page 1 and appends later
	 * pages.
	 */
	private ArrayList<CenterLiked.UserLiked> list_liked = new ArrayList<CenterLiked.UserLiked>();
	/**
	 * Set before each page request and cleared in both HTTP callbacks; the scroll listener starts
	 * no new load while it is true.
	 */
	private boolean isloading = false;
	private CenterLiked centerLiked;
	/**
	 * Taken from each response; paging stops once pageNumLiked exceeds it, and starting at 0 means
	 * no scroll-triggered load runs before a first response arrives.
	 */
	private int totalPageLiked = 0;
	/**
	 * Next page to request, counted from 1; reset to 1 for a full reload and raised only when a
	 * response brings a non-empty list.
	 */
	private int pageNumLiked = 1;
    private int pageSizeLiked = 10;
    /**
     * Refreshed by onScroll: listViewLastItem is the index just past the last visible row and
     * listViewFirstItem holds the total row count, so equal values mean the list is scrolled to
     * its end.
     */
    private int listViewLastItem;
	private int listViewFirstItem;	
	private AddAttention addAttention;
	private ProgressBarDialog mPD;
	/**
	 * Reused for every navigation and cleared before each use, so extras from an earlier click
	 * don't carry into the next intent.
	 */
	private Bundle bundle;
	
	@Override
	protected int getLayoutId() {
		return R.layout.frag_mc_tab_liked;
	}

	@Override
	protected void initView(LayoutInflater inflater) {
		
		
		ll_mc_tab_liked_nodata = (LinearLayout) rootView.findViewById(R.id.ll_mc_tab_liked_nodata);
		// Stays hidden until a response brings an empty list.
		ll_mc_tab_liked_nodata.setVisibility(View.GONE); 
		lv_mc_tab_liked = (ListView) rootView.findViewById(R.id.lv_mc_tab_liked);
		adapter_liked = new UserLikedAdapter(getActivity(),list_liked);
		// The adapter routes row clicks back to onClick, which tells them apart by view id and
		// view tag.
		adapter_liked.setListener(this);
		lv_mc_tab_liked.setAdapter(adapter_liked);
		lv_mc_tab_liked.setOnScrollListener(ListViewScrollListener);
		mPD = new ProgressBarDialog(getActivity());
	}

	@Override
	protected void lazyLoad() {
		// Fetches only once the view is built and the fragment is visible, so a hidden tab makes
		// no request.
		if (!isPrePared || !isVisible) {
			return;
		}
		pageNumLiked = 1;
		loadLiked();
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			// On KitKat and later, adds bottom padding equal to the status bar height.
			lv_mc_tab_liked.setPadding(0, 0, 0, ScreenUtil.getStatusHeight(getActivity()));
		}
	}

	@Override
	protected void setListener() {
		
	}
	
	public void updataLiked(){
		pageNumLiked = 1;
		loadLiked();
	}
	
	/**
	 * Runs list updates on the main thread after loadLiked's callback posts message 0; it reads
	 * centerLiked, so that field must hold the parsed response before the message is sent.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 0:
				totalPageLiked = centerLiked.reverts.totalPage;
				// A page-1 response replaces the whole list instead of appending to it.
				if(centerLiked.reverts.pageNumber == 1){
					list_liked.clear();
					adapter_liked.setDataChanged(list_liked);
				}
				if(centerLiked.reverts.list != null){
		    		if(centerLiked.reverts.list.size()>0){
		    			list_liked.addAll(centerLiked.reverts.list);
		    			adapter_liked.setDataChanged(list_liked);
		    			pageNumLiked = pageNumLiked + 1;
		    		}else{
		    			// An empty page shows the no-data layout and leaves pageNumLiked
		    			// unchanged.
		    			ll_mc_tab_liked_nodata.setVisibility(View.VISIBLE);
		            	lv_mc_tab_liked.setEmptyView(ll_mc_tab_liked_nodata);
		    		}
		    	}
		        
				break;
			default:
				break;
			}
		}
	};
	

	/**
	 * Requests page pageNumLiked of pageSizeLiked rows with the stored user token. Status 4000 or
	 * 5000 clears the stored user info, shows a toast and opens sign-in; otherwise only a response
	 * with tradeSatus true reaches the handler. A parse error shows a toast, and a failed request
	 * only clears isloading.
	 */
	private void loadLiked() {
        isloading = true;
        
		RequestParams params = new RequestParams();
		params.put("pageNum", pageNumLiked);
		params.put("pageSize", pageSizeLiked);
		params.put("freetoken", UserInfoUtil.getUserToken(getActivity()));
		FGHttpClient.doGet(Config.getLiked(), params, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				isloading = false;
				try {
					String result = new String(responseBody);
					centerLiked = GsonTools.changeGsonToBean(result,CenterLiked.class);
		    		if(centerLiked!=null){
		    			if(centerLiked.status ==4000||centerLiked.status==5000){	
		    				UserInfoUtil.cleanUserInfo(getActivity());
		    				showShortToast(R.string.hint_login_failure);
							startActivity(SignInActivity.class);
		    			}else if(centerLiked.status ==4000){
							Intent intent = new Intent(getActivity(), SignInActivity.class);
							startActivity(intent);	
						}else if(centerLiked.tradeSatus){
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
	        	// At rest, the list counts as at its top when position 0 is first and its top edge
	        	// is not above the list; the parent uses this to allow or block pulling down.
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
		         	// Example: with 10 rows loaded and rows 5 to 9 visible, 5 + 5 = 10 equals the
		         	// total, so page 2 loads if totalPageLiked is at least 2.
		         	if(pageNumLiked<=totalPageLiked){
		         		loadLiked();
		         	}
	        	}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			listViewLastItem = firstVisibleItem + visibleItemCount;  
			listViewFirstItem = totalItemCount;
		}
	};
	
	/**
	 * Sends a follow request for customer_id behind a progress dialog that either callback
	 * dismisses. If success is true, the adapter updates that customer's follow state from
	 * infos.isAttention; otherwise the stored user info is cleared and sign-in opens. After either
	 * outcome the parent reloads its attention total, and a failed request shows a toast.
	 */
	private void addAttention(final String customer_id) {
		mPD.show();
		RequestParams params = new RequestParams();
		params.put("customerId", customer_id);
		params.put("freetoken", UserInfoUtil.getUserToken(getActivity()));
		FGHttpClient.doGet(Config.getAttentionUrl(), params, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if(mPD.isShowing()){
					mPD.dismiss();
				}
				try {
					String result = new String(responseBody);
					addAttention = GsonTools.changeGsonToBean(result, AddAttention.class);
					if(addAttention.success){
						adapter_liked.setAttention(customer_id, addAttention.infos.isAttention);
					}else{
						UserInfoUtil.cleanUserInfo(getActivity());
						showShortToast(R.string.hint_login_failure);
						startActivity(SignInActivity.class);
					}
					
					MyCenterFragment parent = (MyCenterFragment) getParentFragment();
					parent.loadAttentionTotal();
				} catch (Exception e) {
					showShortToast(R.string.http_exception);
					e.printStackTrace();
				}
			}
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				if(mPD.isShowing()){
					mPD.dismiss();
				}
				showShortToast(R.string.fans_concern_fail);
			}
		});
	}
    
    @Override
	public void onClick(View v) {
    	
		switch (v.getId()) {
		case R.id.rl_liked_user:
			// Opening a user page needs a login; the row's tag carries the customer id.
			if(UserInfoUtil.getUserLoginState(getActivity())){
				Intent intent = new Intent(getActivity(), YoixiPageActivity.class);
				if (bundle == null) {
					bundle = new Bundle();
				}
				bundle.clear();
				bundle.putString("customer_id", v.getTag().toString());
				intent.putExtras(bundle);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out_stay);
			}else{
				showShortToast(R.string.hint_login);
				startActivity(SignInActivity.class);
			}
			break;
		case R.id.bt_liked_follow:

			// The follow button's tag holds the customer id, and no login check is made before the
			// request.
			String customer_id = v.getTag().toString();
			addAttention(customer_id);
			break;
		case R.id.ll_liked_topic:
			// The topic row's tag is its position in list_liked, so list_liked must match the
			// adapter's rows.
			int position = Integer.valueOf(v.getTag().toString());
			String official_url = "http://www.topics.example/topic/sysTopic?topicId=";
			int topic_type = list_liked.get(position).type;
			String topic_id = list_liked.get(position).topic_id;
			// Type 0 opens a fixed base URL with the topic id appended in WebViewActivity; type 1
			// opens TopicDetailUserActivity with the id; any other type does nothing.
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
