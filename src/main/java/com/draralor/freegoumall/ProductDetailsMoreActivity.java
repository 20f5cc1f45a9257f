/*
 * Shows a paged list of topics for the product whose sku arrives in the launching intent, and
 * loads further pages as the user scrolls to the bottom. initData requests the first page; each
 * HTTP response is parsed and then posted to the handler, whose update() appends the items,
 * advances pageNum and records totalPage. The scroll listener's two position fields, together with
 * isloading and totalPage, decide when the next page is fetched. A status of 4000 or 5000 clears
 * the stored user and opens sign-in. Tapping a row opens a web page or a topic detail screen,
 * depending on the row's type.
 */
package com.draralor.freegoumall;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.draralor.freegoumall.adapter.DetailMoreAdapter;
import com.draralor.freegoumall.base.BaseActivity;
import com.draralor.freegoumall.bean.TopicList;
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
 * Description : 产品详情中的更多观点
 */
public class ProductDetailsMoreActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private TextView tv_pull_to_load_more_normal;
    private View listViewFooter;
    private DetailMoreAdapter adapter;
    private String sku;
    private Bundle bundle;
    private TopicList topicList;
    /**
     * Accumulates every page received so far; the adapter is built on this same list and refreshed
     * with it on later pages.
     */
    private ArrayList<TopicList.Topic> list = new ArrayList<TopicList.Topic>();
    
    private ListView listview;
    private final int WHAT_UPDATE = 0x00;
    private boolean isloading = false; //是否在加载中
    /**
     * Stays 0 until the first response, so the scroll check pageNum <= totalPage blocks
     * scroll-triggered loads before then.
     */
    private int totalPage = 0;  // 总页数
    private int pageNum = 1;    // 当前页
    private int pageSize = 10;
    /**
     * Despite its name, this holds totalItemCount (footer included), written in onScroll.
     */
    private int listViewFirstItem;
    /**
     * Holds firstVisibleItem + visibleItemCount, one past the last visible row; when it equals
     * listViewFirstItem, the bottom row is on screen.
     */
    private int listViewLastItem;
    private ProgressBarDialog mPD;
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_product_details_more;
    }
    
    @Override
    @SuppressLint("InflateParams")
    protected void setupViews() {
        mPD = new ProgressBarDialog(this);
        setTitleBarLeft(R.drawable.selector_bt_drawable_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animFinish();
            }
        });
        setTitleBarTitle(R.string.topic_more_title);
        
        listview = (ListView)findViewById(R.id.lv_detail_more);
        
      listViewFooter = LayoutInflater.from(this).inflate(R.layout.pull_to_load_more_normal, null);
      tv_pull_to_load_more_normal = (TextView) listViewFooter.findViewById(R.id.tv_pull_to_load_more_normal);
      listview.setOnScrollListener(new AbsListView.OnScrollListener() { // 为listview添加滑动事件监听

          @Override
          public void onScrollStateChanged(AbsListView view, int scrollState) {
              // Example: 10 topics plus the footer give 11 items; with first visible 5 and 6
              // visible, 5 + 6 = 11 matches, so the next page loads when scrolling stops.
              if (scrollState == SCROLL_STATE_IDLE
                      && listViewFirstItem == listViewLastItem // 已滑动到列表底部
                      && isloading == false // 不在加载中
                      && pageNum <= totalPage) {
                  getTopicList();
              }
          }

          @Override
          public void onScroll(AbsListView view, int firstVisibleItem,
                  int visibleItemCount, int totalItemCount) {
              listViewLastItem = firstVisibleItem + visibleItemCount;
              listViewFirstItem = totalItemCount;        
          }
      });
        
    }
    
    @Override
    protected void setListener() {
        listview.setOnItemClickListener(this);
    }
    
    @Override
    protected void initData() {
        bundle = getIntent().getExtras();
        if (bundle != null) {
            sku = bundle.getString("sku");
            // The first page is requested here without the isloading check that the scroll path
            // uses.
            getTopicList();
        } else {
            animFinish();
        }
    }
    
    /*获取话题列表*/
    private void getTopicList() {
        // Footer text switches to the loading string; update() restores the normal text after a
        // successful response.
        tv_pull_to_load_more_normal.setText(getResources().getString(R.string.pull_to_load_more_loading));
        isloading = true;
        mPD.show();
        
        RequestParams params = new RequestParams();
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
        params.put("freetoken", UserInfoUtil.getUserToken(this));
        params.put("type", -1);
        params.put("sku", sku);
        params.put("order", 1);
        
        FGHttpClient.doGet(Config.getTopicList(), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Cleared before parsing, so a response that fails to parse still lets a later
                // scroll retry the same pageNum.
                isloading = false;
                if (mPD.isShowing()) {
                    mPD.dismiss();
                }
                
                try {
                    String result = new String(responseBody);
                    topicList = GsonTools.changeGsonToBean(result, TopicList.class);
                    // These two status codes are handled as an invalid login and skip the list
                    // update.
                    if (topicList.status == 4000 || topicList.status == 5000) {
                        UserInfoUtil.cleanUserInfo(ProductDetailsMoreActivity.this);
                        showShortToast(R.string.hint_login_failure);
                        startActivity(SignInActivity.class);
                    } else {
                        // Posting to the handler makes update() run from its message queue rather
                        // than inside this callback.
                        handler.sendEmptyMessage(WHAT_UPDATE);
                    }
                } catch (Exception e) {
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
        
    }
    
    /**
     * pageNum advances only when a page brings items, so an empty or missing list leaves the same
     * page to be requested again.
     */
    private void update() {
        if (topicList.list != null && topicList.list.size() > 0) {
            list.addAll(topicList.list);
            if (adapter == null) {
                adapter = new DetailMoreAdapter(this, list);
                listview.setAdapter(adapter);
                // The footer is added once, together with the adapter, and the false argument
                // makes it unselectable.
                listview.addFooterView(listViewFooter, null, false);
            } else {
                adapter.setDataChanged(list);
            }
            pageNum++;
        }
        tv_pull_to_load_more_normal.setText(getResources().getString(R.string.pull_to_load_more_normal));
        // totalPage is always taken from the latest response, even when it carried no items.
        totalPage = topicList.totalPage;
        // Example: with totalPage 2, after page 2 pageNum becomes 3; 2 < 3 removes the footer, and
        // the scroll check pageNum <= totalPage then stops loading.
        if (totalPage < pageNum) {
            listview.removeFooterView(listViewFooter);
        }

    }
    
    @Override
    public void onBackPressed() {
        animFinish();
    }
    
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_UPDATE:
                    update();
                    break;

                default:
                    break;
            }
        }
        
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows at or beyond list.size(), such as the footer, are ignored.
        if (position < list.size()) {
            // Type 0 opens the row's detail as a URL and type 1 opens the topic by id; any other
            // type does nothing.
            if (list.get(position).type == 0) {
                if (bundle == null) {
                    bundle = new Bundle();
                }
                // The intent bundle is reused, so it is cleared first to drop the sku and any key
                // set by an earlier tap.
                bundle.clear();
                bundle.putString("url", list.get(position).detail);
                startActivity(WebViewActivity.class, bundle);
            } else if (list.get(position).type == 1) {
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.clear();
                bundle.putString("topicId", list.get(position).id);
                startActivity(TopicDetailUserActivity.class, bundle);
            }
        }
    }
}
