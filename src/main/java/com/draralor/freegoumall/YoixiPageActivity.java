/*
 * Shows one user's profile page. A zoomable header holds the avatar, name, background, fan and
 * follow counts and a follow button, and sits above a list that switches between the user's posts
 * and the posts the user liked. initData takes the customer id from the launch extras, puts a
 * placeholder no-data adapter on the list, then requests the profile counts and the first page of
 * posts; the liked tab is only requested when it is first selected. Each tab keeps its own page
 * counters, accumulated rows and adapter, with posts grouped three per row and liked posts two per
 * row. A scroll listener fades in the title bar, shows a pinned copy of the tab bar once the
 * header has scrolled past, and asks for the next page of the selected tab when the list comes to
 * rest at its end. In every success callback, status 4000 or 5000 clears the stored user info and
 * opens sign-in.
 */
package com.draralor.freegoumall;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draralor.freegoumall.adapter.HisLikeAdapter;
import com.draralor.freegoumall.adapter.HisTopicAdapter;
import com.draralor.freegoumall.adapter.NoDataAdapter;
import com.draralor.freegoumall.app.DraraLorApp;
import com.draralor.freegoumall.base.BaseFragmentActivity;
import com.draralor.freegoumall.bean.AddAttention;
import com.draralor.freegoumall.bean.AttentionTotal;
import com.draralor.freegoumall.bean.TopicList;
import com.draralor.freegoumall.config.Config;
import com.draralor.freegoumall.impl.INetCallBackListener;
import com.draralor.freegoumall.net.FGHttpClient;
import com.draralor.freegoumall.net.ReqNetCallBack;
import com.draralor.freegoumall.utils.DensityUtil;
import com.draralor.freegoumall.utils.ImageLoaderUtil;
import com.draralor.freegoumall.utils.InputFormatUtil;
import com.draralor.freegoumall.utils.NetUtil;
import com.draralor.freegoumall.utils.ScreenUtil;
import com.draralor.freegoumall.utils.UserInfoUtil;
import com.draralor.freegoumall.utils.WidgetControllerUtil;
import com.draralor.freegoumall.view.ProgressBarDialog;
import com.draralor.freegoumall.view.widget.PullToZoomListViewEx;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class YoixiPageActivity extends BaseFragmentActivity implements
        View.OnClickListener {
    /**
     * Title bar whose background alpha runs from 0 to 255 as the list header scrolls away, driven
     * by onScroll.
     */
    private RelativeLayout rlTitleBar;
    private ImageView iv_tb_left;
    private TextView tv_tb_title;
    private PullToZoomListViewEx pullZoomListView;
    private ListView pullRootView;
    /**
     * Tab labels inside the list's own header view; switchPage keeps their selected state equal to
     * the pinned copies below.
     */
    private TextView userTopic, userLike;
    /**
     * Pinned copies of the tab labels inside tabTopicTop, which is shown only once the header has
     * scrolled under the title bar.
     */
    private TextView userTopicTop, userLikeTop;
    /**
     * Underlines under each tab bar, moved to x 0 for posts or x underLineW for likes.
     */
    private View viewTabLine, viewTabLineTop;
    /**
     * Starts as the launch extras and is later cleared and refilled as the argument bundle for the
     * avatar viewer and the fans/follow list.
     */
    private Bundle bundle;
    private View listViewFooter;// 屏幕底部视图
    /**
     * 0 is the posts tab, 1 the liked tab; the page callbacks check it so a response for the
     * hidden tab does not replace the adapter on screen.
     */
    private int currentIndex = 0;
    private HisTopicAdapter hisTopicAdapter;
    private NoDataAdapter noDataAdapter;
    private HisLikeAdapter hisLikeAdapter;
    /**
     * Stays null until the profile request succeeds with infos; the fans and follow handlers do
     * nothing while it is null, and addAttention edits its fan count in place.
     */
    private AttentionTotal attTotal;// 关注总人数

    private String token;// 请求使用的token验证
    private View tabTopicTop;// 页面滚动到顶部时放在最上面的导航头
    private ImageView bgImage;
    private ImageView ivUserAvatar;
    private TextView tvUserName, tvFans, tvFollow;
    private Button btAddFollow;// 关注
    private LinearLayout llFans, llFollow;
    private LinearLayout layoutView;// 头部布局，有背景图时设置为gray_20，无背景图时设置为透明色

    private final int REQUEST_CODE_SIGNIN = 0;
    /**
     * Set before each page request and cleared in both callbacks; the scroll listener starts no
     * further page while it is true, across both tabs.
     */
    private boolean isloading;

    private ProgressBarDialog pD;

    private String customerId;// 用户ID

    private String face = "";// 用户头像

    /**
     * Holds totalItemCount from the last onScroll.
     */
    private int listViewFirstItem;
    /**
     * Holds firstVisibleItem plus visibleItemCount; when it equals listViewFirstItem the last
     * item, footer included, is on screen.
     */
    private int listViewLastItem;

    /**
     * Post rows, each a three-entry list padded with null, appended page after page and shared
     * with hisTopicAdapter.
     */
    private ArrayList<Object> superData;
    /**
     * Liked rows, each a Pair whose second slot may be null, shared with hisLikeAdapter.
     */
    private ArrayList<Object> likedData;

    /**
     * Always holds exactly one state value after setAdapter runs.
     */
    private ArrayList<Integer> otherData;// 无数据页面适配器的数据来源


    /**
     * More posts remain while pageNum is below totalPage, and the load-more footer is added only
     * when the two differ.
     */
    private int totalPage = 0;// 帖子列表每页处理总页码数
    private int pageNum = 1;// 帖子列表分页请求的页码
    private int pageSize = 12;// 帖子列表分页请求的每页条数

    private int likedTotalPage = 0;// 赞过的帖子列表每页处理总页码数
    private int likedPageNum = 1;// 赞过的帖子列表分页请求的页码
    private int likedPageSize = 18;// 赞过的帖子列表分页请求的每页条数

    /**
     * Half the screen width; it is both the width of each underline and the x offset of the
     * liked-tab underline.
     */
    private int underLineW = 0;
    private int isAttention = 0;// 0:没关注，1:关注


    @Override
    protected int getLayoutId() {
        return R.layout.activity_yoixi_page;
    }

    /**
     * Binds every view used later. The title bar and title text start fully transparent, the zoom
     * header is sized to screen width by 230 dp, the tab header is added as a list header, and the
     * load-more footer is inflated once so it can be added and removed by reference.
     */
    @Override
    protected void intView() {
        rlTitleBar = (RelativeLayout) findViewById(R.id.rl_title_bar_bg);
        // mutate gives this view its own drawable state, so changing alpha here and in onScroll
        // does not alter other users of the same background drawable.
        rlTitleBar.getBackground().mutate().setAlpha(0);// 前背景色为透明色
        tv_tb_title = (TextView) findViewById(R.id.tv_tb_title);
        tv_tb_title.setTextColor(Color.argb(0, 255, 255, 255));
        iv_tb_left = (ImageView) findViewById(R.id.iv_tb_left);
        // 取屏幕宽度的一半作为下滑线的宽度
        underLineW = ScreenUtil.getScreenWidth(mContext) / 2;
        pullZoomListView = (PullToZoomListViewEx) findViewById(R.id.pull_zoom_listview);
        // Header is as wide as the screen and 230 dp tall in pixels for the current density.
        pullZoomListView.setHeaderViewSize(
                ScreenUtil.getScreenWidth(mContext),
                DensityUtil.dp2px(mContext, 230));
        pullZoomListView.setZoomEnabled(true);
        bgImage = (ImageView) pullZoomListView.getZoomView().findViewById(
                R.id.background_image);

        // This tab bar scrolls with the list; tabTopicTop below is the fixed copy shown over the
        // list after scrolling.
        View tabHeader = View.inflate(this, R.layout.activity_topic_tab, null);
        userTopic = (TextView) tabHeader.findViewById(R.id.tv_user_topic);
        userLike = (TextView) tabHeader.findViewById(R.id.tv_user_like);
        viewTabLine = tabHeader.findViewById(R.id.view_tab_line);
        pullRootView = pullZoomListView.getPullRootView();
        pullRootView.addHeaderView(tabHeader);

        tabTopicTop = findViewById(R.id.tab_topic_top);
        userTopicTop = (TextView) tabTopicTop.findViewById(R.id.tv_user_topic);
        userLikeTop = (TextView) tabTopicTop.findViewById(R.id.tv_user_like);
        viewTabLineTop = tabTopicTop.findViewById(R.id.view_tab_line);
        // One LayoutParams object, set to half the screen width, is given to both underlines so
        // they match the two-tab split.
        ViewGroup.LayoutParams lp = viewTabLineTop.getLayoutParams();
        lp.width = underLineW;// 两个导航条的一半
        viewTabLineTop.setLayoutParams(lp);
        viewTabLine.setLayoutParams(lp);

        View headerView = pullZoomListView.getHeaderView();
        layoutView = (LinearLayout) headerView.findViewById(R.id.layout_view);
        ivUserAvatar = (ImageView) headerView
                .findViewById(R.id.iv_yoixi_user_avatar);
        tvUserName = (TextView) headerView.findViewById(R.id.tv_yoixi_user_name);
        tvFans = (TextView) headerView.findViewById(R.id.tv_yoixi_fans);
        tvFollow = (TextView) headerView
                .findViewById(R.id.tv_yoixi_follow);
        btAddFollow = (Button) headerView.findViewById(R.id.bt_yoixi_add_follow);
        llFans = (LinearLayout) headerView.findViewById(R.id.ll_yoixi_fans);
        llFollow = (LinearLayout) headerView.findViewById(R.id.ll_yoixi_follow);

        // Added later with isSelectable false, so taps on the loading row are not treated as item
        // clicks.
        listViewFooter = View.inflate(this, R.layout.pull_to_load_more_normal, null);

        pD = new ProgressBarDialog(this);
    }

    /**
     * The header and pinned tab labels share the ids tv_user_topic and tv_user_like, so one
     * onClick case serves each pair.
     */
    @Override
    protected void setListener() {
        iv_tb_left.setOnClickListener(this);
        userTopic.setOnClickListener(this);
        userLike.setOnClickListener(this);
        userTopicTop.setOnClickListener(this);
        userLikeTop.setOnClickListener(this);
        llFans.setOnClickListener(this);
        llFollow.setOnClickListener(this);
        btAddFollow.setOnClickListener(this);
        ivUserAvatar.setOnClickListener(this);

        // Handles both the title-bar fade and paging for whichever tab is selected.
        pullRootView.setOnScrollListener(new SimpleOnScrollListener());

    }

    /**
     * The lists, the no-data adapter and the first requests are created only when a network is
     * connected; otherwise only a toast is shown.
     */
    @Override
    protected void initData() {
        token = UserInfoUtil.getUserToken(mContext);// 验证请求的token
        bundle = getIntent().getExtras();
        if (bundle != null) {
            customerId = bundle.getString("customer_id");
        }

        // On API 19 and above the title bar is padded down by the status bar height so its content
        // sits below it.
        if (Build.VERSION.SDK_INT >= 19) {
            rlTitleBar.setPadding(0, ScreenUtil.getStatusHeight(this), 0, 0);
        }
        if (NetUtil.isConnected(mContext)) {
            superData = new ArrayList<Object>();
            likedData = new ArrayList<Object>();
            otherData = new ArrayList<Integer>();
            noDataAdapter = new NoDataAdapter(DraraLorApp.app, otherData);

            // State 2 placeholder stays on the list until the first page of posts or a failure
            // replaces it.
            setAdapter(2);

            loadAttentionTask();// 加载用户关注信息
            // true means no load-more footer is added for this first request.
            loadTopicTask(true);
        } else {
            showToast(R.string.not_net_tip);
        }
    }

     /** 加载用户信息和关注、粉丝总数 */
	private void loadAttentionTask() {
		// Dialog shown here is dismissed in both callbacks below.
		pD.show();

		RequestParams params = new RequestParams();
		params.put("freetoken", token);
		params.put("customerId", customerId);

		ReqNetCallBack<AttentionTotal> netCallBack = new ReqNetCallBack<AttentionTotal>(
				AttentionTotal.class);
		FGHttpClient.doGet(Config.getAttentionTotalUrl(), params, netCallBack);

		netCallBack.setNetCallBackListener(new INetCallBackListener() {

            @Override
            public <T> void onSuccessResp(T data) {
                pD.dismiss();
                if (data != null) {
                    AttentionTotal attTotals = (AttentionTotal) data;
                    // Sign-in is opened for a result so onActivityResult can reload the profile
                    // with a fresh token.
                    if (attTotals.status == 4000 || attTotals.status == 5000) {
                        UserInfoUtil.cleanUserInfo(mContext);
                        showShortToast(R.string.hint_login_failure);
                        startActivityForResult(SignInActivity.class,
                                REQUEST_CODE_SIGNIN);
                    } else {
                        if (attTotals.success) {

                            // Nothing on screen is updated when infos is null, and attTotal stays
                            // as it was.
                            if (attTotals.infos != null) {
                                attTotal = attTotals;
                                face = attTotals.infos.face;

                                // Size suffix from getImageHeightSize(2) is appended to the avatar
                                // URL before loading; face also gates the avatar viewer in
                                // onClickEffe.
                                if (face != null && !face.equals("")) {
                                    ImageLoaderUtil.displayImage(face
                                                    + ImageLoaderUtil
                                                    .getImageHeightSize(2),
                                            ivUserAvatar,
                                            R.drawable.avatar_default);
                                }

                                String userName = attTotals.infos.username;
                                // Phone-number usernames are masked with hideTelephone before they
                                // go into both the header name and the title bar.
                                if (userName != null
                                        && InputFormatUtil
                                        .isTelephone(userName)) {
                                    userName = InputFormatUtil.hideTelephone(userName);
                                }
                                // With a background URL the header gets a gray_20 layer over the
                                // image; without one it is transparent over the bundled default
                                // image.
                                if (!TextUtils.isEmpty(attTotals.infos.background)) {
                                    ImageLoaderUtil.displayImage(
                                            attTotals.infos.background
                                                    + ImageLoaderUtil
                                                    .getImageWidthSize(4),
                                            bgImage,
                                            R.drawable.background_image);
                                    layoutView.setBackgroundColor(getResources()
                                            .getColor(R.color.gray_20));
                                } else {
                                    layoutView.setBackgroundColor(getResources()
                                            .getColor(R.color.transparency));
                                    bgImage.setImageResource(R.drawable.background_image);
                                }
                                tvUserName.setText(userName);
                                tv_tb_title.setText(userName);
                                tvFans.setText(attTotals.infos.anum+"");
                                tvFollow.setText(attTotals.infos.num+"");
                                isAttention = attTotals.infos.isAttention;
                                // Ids are compared as strings; on the viewer's own profile the
                                // follow button is hidden.
                                if (String.valueOf(attTotals.infos.customer_id)
                                        .equals(UserInfoUtil
                                                .getUserId(mContext))) {// 非Gone，隐藏关注按钮
                                    btAddFollow.setVisibility(View.INVISIBLE);
                                } else {
                                    btAddFollow.setVisibility(View.VISIBLE);

                                    if (isAttention == 1) {
                                        btAddFollow.setText(R.string.add_followed);
                                    } else {
                                        btAddFollow.setText(R.string.add_follow);
                                    }
                                }
                            }
                        } else {
                            // A response that is not successful is handled the same way as the
                            // expired-login status.
                            UserInfoUtil.cleanUserInfo(mContext);
                            showShortToast(R.string.hint_login_failure);
                            startActivityForResult(SignInActivity.class,
                                    REQUEST_CODE_SIGNIN);
                        }
                    }
                }
            }

            @Override
            public <T> void onFailResp(T data) {
                pD.dismiss();
                showShortToast(R.string.load_fail);
            }
        });
    }

    /**
     * Only the sign-in request is handled. Result code 1 reloads the profile with the newly stored
     * token, and any other result closes the page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_SIGNIN: {// 登录
                if (resultCode == 1) {
                    token = UserInfoUtil.getUserToken(mContext);// 验证请求的token

                    loadAttentionTask();// 用户登录成功，加载用户关注信息
                } else {
                    animFinish();
                    showToast(R.string.hint_login);
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Tab taps switch the page at once; cases for the remaining clickable views are in
     * onClickEffe.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_user_topic: {// 帖子
                currentIndex = 0;
                switchPage(currentIndex);
            }
            break;
            case R.id.tv_user_like: {// 点赞
                currentIndex = 1;
                switchPage(currentIndex);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Handles back, avatar, fans, follow and the follow button.
     */
    @Override
    public void onClickEffe(View v) {
        switch (v.getId()) {
            case R.id.iv_tb_left:// 返回按钮
                animFinish();
                break;
            case R.id.iv_yoixi_user_avatar:// 用户头像
                // Avatar viewer opens only after the profile supplied a non-empty face URL; the
                // shared bundle is cleared first so only "uri" is passed.
                if (face != null && !face.equals("")) {
                    Intent intent_face = new Intent(this,
                            YoixiImageActivity.class);
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                    bundle.clear();
                    bundle.putString("uri", face);
                    intent_face.putExtras(bundle);
                    startActivity(intent_face);
                    overridePendingTransition(R.anim.show_in, R.anim.show_hold);
                }

                break;
            case R.id.ll_yoixi_fans:// 粉丝总数
                // Taps before the profile has loaded are ignored.
                if (attTotal == null) {
                    break;
                }
                if (attTotal.infos.anum == 0) {// 粉丝数为0时弹出提示
                    showShortToast(R.string.yoixi_page_fans_count_tip);
                    return;
                }
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.clear();
                // typeFlag 0 opens the fans list and typeFlag 1 the followed list, both for this
                // page's customerId.
                bundle.putInt("typeFlag", 0);
                bundle.putString("customerId", customerId);
                startActivity(FansConcernActivity.class, bundle);
                break;
            case R.id.ll_yoixi_follow:// 关注总数
                if (attTotal == null) {
                    break;
                }
                if (attTotal.infos.num == 0) {// 关注数为0时弹出提示
                    showShortToast(R.string.yoixi_page_att_count_tip);
                    return;
                }
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.clear();
                bundle.putInt("typeFlag", 1);
                bundle.putString("customerId", customerId);
                startActivity(FansConcernActivity.class, bundle);

                break;
            case R.id.bt_yoixi_add_follow:// 关注用户
                addAttention();

                break;
        }
    }

    /**
     * Clears the footer left by the other tab, then shows cached rows or reloads. Example: back on
     * posts with pageNum 2 and totalPage 5 the footer is re-added, while with pageNum 5 and
     * totalPage 5 it is not.
     */
    private void switchPage(int i) {
        if (pullRootView.getFooterViewsCount() != 0) {
            pullRootView.removeFooterView(listViewFooter);
        }

        if (i == 0) {
            // The state 3 placeholder covers the list while the request runs; the callback
            // replaces it once rows arrive.
            if (superData.isEmpty() || hisTopicAdapter == null) {// 无数据或适配器未创建时重新加载
                setAdapter(3);
                loadTopicTask(true);
            } else {
                pullZoomListView.setAdapter(hisTopicAdapter);
                if (pullRootView.getFooterViewsCount() == 0
                        && pageNum != totalPage) {
                    pullRootView.addFooterView(listViewFooter, null, false);
                }
            }

            userTopic.setSelected(true);
            userTopicTop.setSelected(true);
            userLike.setSelected(false);
            userLikeTop.setSelected(false);
            // Both underlines move together so the scrolling and pinned tab bars always show the
            // same tab.
            WidgetControllerUtil.setLayoutX(viewTabLine, 0);
            WidgetControllerUtil.setLayoutX(viewTabLineTop, 0);
        } else {
            if (likedData.isEmpty() || hisLikeAdapter == null) {// 无数据或适配器未创建时重新加载
                setAdapter(3);
                loadHisLikedTask(true);
            } else {
                pullZoomListView.setAdapter(hisLikeAdapter);
                if (pullRootView.getFooterViewsCount() == 0
                        && likedPageNum != likedTotalPage) {
                    pullRootView.addFooterView(listViewFooter, null, false);
                }
            }

            userTopic.setSelected(false);
            userTopicTop.setSelected(false);
            userLike.setSelected(true);
            userLikeTop.setSelected(true);
            WidgetControllerUtil.setLayoutX(viewTabLine, underLineW);
            WidgetControllerUtil.setLayoutX(viewTabLineTop, underLineW);
        }

    }

    /**
     * 关注
     */
    private void addAttention() {
        // Toggles following for customerId; the server returns the new isAttention value, which
        // sets the button text and the local fan count.
        ReqNetCallBack<AddAttention> netCallBack = new ReqNetCallBack<AddAttention>(
                AddAttention.class);
        // Parameters go into the query string here instead of into RequestParams.
        FGHttpClient.doGet(Config.getAttentionUrl() + "?freetoken="
                + token + "&customerId=" + customerId, netCallBack);

        netCallBack.setNetCallBackListener(new INetCallBackListener() {

            @Override
            public <T> void onSuccessResp(T data) {
                if (data != null) {
                    AddAttention addAttention = (AddAttention) data;
                    if (addAttention.status == 4000
                            || addAttention.status == 5000) {
                        UserInfoUtil.cleanUserInfo(mContext);
                        showShortToast(R.string.hint_login_failure);

                        // Sign-in opens without a request code here, so onActivityResult does not
                        // reload after it.
                        startActivity(SignInActivity.class);
                    } else {
                        if (addAttention.success) {
                            isAttention = addAttention.infos.isAttention;

                            if (isAttention == 1) {
                                btAddFollow.setText(R.string.add_followed);
                            } else {
                                btAddFollow.setText(R.string.add_follow);
                            }

                            // Fan count is kept locally: following raises it and unfollowing
                            // lowers it but never below zero. Example: anum 3 becomes 4 on follow
                            // and goes back to 3 on unfollow.
                            if (isAttention == 1) {
                                attTotal.infos.anum++;
                            } else if (attTotal.infos.anum > 0) {
                                attTotal.infos.anum--;
                            }
                            tvFans.setText(attTotal.infos.anum+"");
                            Intent intent = new Intent();
                            intent.putExtra("isAttention", isAttention);
                            // Result code 1 with isAttention lets the opening screen update its
                            // own follow state.
                            setResult(1, intent);
                        } else {
                            // An unsuccessful toggle reloads the profile so the button and counts
                            // match the server again.
                            loadAttentionTask();
                        }
                    }
                }
            }

            @Override
            public <T> void onFailResp(T data) {
                showShortToast(R.string.fans_concern_fail);
            }
        });

    }

    /**
     * Requests page pageNum of this user's posts (type 1, 12 per page) and appends them to
     * superData. Callers must set pageNum first; the scroll listener increments it before calling.
     */
    public void loadTopicTask(final boolean isFirstLoadTopic) {

        // Later pages show the load-more footer while the request runs; the first load does not.
        if (pullRootView.getFooterViewsCount() == 0 && !isFirstLoadTopic) {
            pullRootView.addFooterView(listViewFooter, null, false);
        }
        isloading = true;

        RequestParams params = new RequestParams();
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
        params.put("freetoken", token);
        params.put("type", 1);
        params.put("userId", customerId);

        ReqNetCallBack<TopicList> netCallBack = new ReqNetCallBack<TopicList>(
                TopicList.class);
        FGHttpClient.doGet(Config.getTopicList(), params, netCallBack);

        netCallBack.setNetCallBackListener(new INetCallBackListener() {

            @Override
            public <T> void onSuccessResp(T data) {
                isloading = false;
                if (data != null) {

                    TopicList topic = (TopicList) data;
                    if (topic.status == 4000 || topic.status == 5000) {
                        UserInfoUtil.cleanUserInfo(YoixiPageActivity.this);
                        showShortToast(R.string.hint_login_failure);
                        startActivity(SignInActivity.class);
                    } else {
                        // Once the last page has arrived, the footer is removed because no more
                        // pages remain.
                        totalPage = topic.totalPage;

                        if (totalPage == pageNum) {
                            if (pullRootView.getFooterViewsCount() != 0) {
                                pullRootView.removeFooterView(listViewFooter);
                            }
                        }

                        ArrayList<TopicList.Topic> topicList = topic.list;
                        if (topicList == null || topicList.isEmpty()) {
                            // Placeholder state 0 is shown only for an empty first page while the
                            // posts tab is on screen, so an empty result never replaces the liked
                            // list.
                            if (pageNum == 1 && currentIndex == 0) {// 第一页没有数据，展示默认的无数据展示的页面
                                setAdapter(0);
                            }
                            if (pullRootView.getFooterViewsCount() != 0) {
                                pullRootView.removeFooterView(listViewFooter);
                            }

                            return;
                        }

                        // 每行三个帖子，不足三个的位置补null
                        List<Object> objectList;
                        // Groups posts three per row. Example: 7 posts give rows (0,1,2), (3,4,5)
                        // and (6,null,null), so superData grows by 3.
                        int size = topicList.size();
                        for (int i = 0; i < size; i = i + 3) {
                            if (i + 1 == size) {
                                objectList = wrapData(topic.list.get(i),
                                        null, null);
                            } else if ((i + 2) == size) {
                                objectList = wrapData(topic.list.get(i),
                                        topic.list.get(i + 1), null);
                            } else {
                                objectList = wrapData(topic.list.get(i),
                                        topic.list.get(i + 1),
                                        topic.list.get(i + 2));
                            }

                            superData.add(objectList);
                        }

                        if (pullRootView.getFooterViewsCount() == 0
                                && totalPage != pageNum) {// 添加底部的加载更多视图
                            pullRootView.addFooterView(listViewFooter, null,
                                    false);
                        }

                        // The adapter is created on the first non-empty page and is set on the
                        // list then if the topic tab is selected. Later pages only refresh it
                        // with the grown superData.
                        // switchPage treats a null adapter as "needs loading".
                        if (hisTopicAdapter == null) {
                            hisTopicAdapter = new HisTopicAdapter(
                                    YoixiPageActivity.this, superData);
                            if (currentIndex == 0) {
                                pullZoomListView.setAdapter(hisTopicAdapter);
                            }
                        } else {
                            hisTopicAdapter.setDataChanged(superData);
                        }

                    }
                }
            }

            @Override
            public <T> void onFailResp(T data) {
                // pageNum was raised before a later-page request, so lowering it makes the next
                // scroll ask for the same page again; a first-page failure shows state 2 only on
                // the posts tab.
                isloading = false;
                if (pageNum == 1) {
                    if (currentIndex == 0) setAdapter(2);
                } else
                    pageNum--;
                if (pullRootView.getFooterViewsCount() != 0) {
                    pullRootView.removeFooterView(listViewFooter);
                }

                showShortToast(R.string.http_default);
            }
        });

    }

    /**
     * Same flow as loadTopicTask for the posts this user liked, 18 per page keyed by customerId,
     * with rows stored as pairs in likedData and shown by hisLikeAdapter.
     */
    private void loadHisLikedTask(final boolean isFirstLoadLike) {
        if (pullRootView.getFooterViewsCount() == 0 && !isFirstLoadLike) {
            pullRootView.addFooterView(listViewFooter, null, false);
        }
        isloading = true;

        RequestParams params = new RequestParams();

        params.put("freetoken", token);
        params.put("customerId", customerId);
        params.put("pageNum", likedPageNum);
        params.put("pageSize", likedPageSize);

        ReqNetCallBack<TopicList> netCallBack = new ReqNetCallBack<TopicList>(
                TopicList.class);
        FGHttpClient.doGet(Config.getUserLikeTopicUrl(), params,
                netCallBack);

        netCallBack.setNetCallBackListener(new INetCallBackListener() {

            @Override
            public <T> void onSuccessResp(T data) {
                isloading = false;
                if (data != null) {

                    TopicList topic = (TopicList) data;
                    if (topic.status == 4000 || topic.status == 5000) {
                        UserInfoUtil.cleanUserInfo(mContext);
                        showShortToast(R.string.hint_login_failure);
                        startActivity(SignInActivity.class);
                    } else {
                        likedTotalPage = topic.totalPage;

                        // Reaching the last liked page removes the load-more footer.
                        if (likedTotalPage == likedPageNum) {
                            if (pullRootView.getFooterViewsCount() != 0) {
                                pullRootView.removeFooterView(listViewFooter);
                            }
                        }
                        ArrayList<TopicList.Topic> topicList = topic.list;
                        if (topicList == null || topicList.isEmpty()) {
                            // For an empty page the footer is removed only in this first-page,
                            // liked-tab case.
                            if (likedPageNum == 1 && currentIndex == 1) {// 第一页没有数据，展示默认的无数据展示的页面
                                setAdapter(1);

                                if (pullRootView.getFooterViewsCount() != 0) {
                                    pullRootView.removeFooterView(listViewFooter);
                                }
                            }

                            return;
                        }

                        Pair<Object, Object> objectPair;
                        int size = topicList.size();
                        // Groups two per row. Example: 5 liked posts give (0,1), (2,3) and
                        // (4,null).
                        for (int i = 0; i < size; i = i + 2) {
                            if ((i + 1) == size) {
                                objectPair = new Pair<Object, Object>(
                                        topic.list.get(i), null);
                            } else {
                                objectPair = new Pair<Object, Object>(
                                        topic.list.get(i),
                                        topic.list.get(i + 1));
                            }

                            likedData.add(objectPair);
                        }

                        if (pullRootView.getFooterViewsCount() == 0
                                && likedTotalPage != likedPageNum) {// 添加底部的加载更多视图
                            pullRootView.addFooterView(listViewFooter, null,
                                    false);
                        }

                        // Same pattern for the liked list: create and attach once, then only
                        // refresh with likedData.
                        if (hisLikeAdapter == null) {
                            hisLikeAdapter = new HisLikeAdapter(
                                    YoixiPageActivity.this, likedData);
                            if (currentIndex == 1) {
                                pullZoomListView.setAdapter(hisLikeAdapter);
                            }
                        } else {
                            hisLikeAdapter.setDataChanged(likedData);
                        }


                    }
                }
            }

            @Override
            public <T> void onFailResp(T data) {
                isloading = false;
                // Same rollback as the topic list: likedPageNum was incremented before the request, so
                // a failed later page is requested again next time.
                if (likedPageNum == 1) {
                    if (currentIndex == 1) setAdapter(2);
                } else
                    likedPageNum--;
                if (pullRootView.getFooterViewsCount() != 0) {
                    pullRootView.removeFooterView(listViewFooter);
                }

                showShortToast(R.string.http_default);
            }
        });
    }

    /**
     * Replaces whatever list adapter is showing with the no-data adapter, holding a single state
     * value. Used with 0 (no topics), 1 (no likes), 2 (initial load, first-page failure, new
     * intent) and 3 (tab switch before reload). superData and likedData are left intact.
     */
    private void setAdapter(int val) {// 显示无数据页面，val为页面状态类型
        // Clearing before adding keeps otherData at a single value for the no-data adapter.
        otherData.clear();
        otherData.add(val);
        noDataAdapter.setDataChanged(otherData);
        pullZoomListView.setAdapter(noDataAdapter);
    }

    /**
     * Always returns a three-entry list with null kept in empty slots, so every post row has the
     * same shape.
     */
    private List<Object> wrapData(Object one, Object two, Object three) {
        ArrayList<Object> list = new ArrayList<Object>();
        list.add(one);
        list.add(two);
        list.add(three);
        return list;
    }

    /**
     * Drops both adapters so the next non-empty page builds fresh ones, and resets every counter
     * to its starting value so loading begins again at page 1.
     */
    private void resetData() {
        if (pullRootView.getFooterViewsCount() != 0) {
            pullRootView.removeFooterView(listViewFooter);
        }
        hisLikeAdapter = null;
        hisTopicAdapter = null;
        superData.clear();
        likedData.clear();

        totalPage = 0;// 帖子列表每页处理总页码数
        pageNum = 1;// 帖子列表分页请求的页码
        pageSize = 12;// 帖子列表分页请求的每页条数

        likedTotalPage = 0;// 赞过的帖子列表每页处理总页码数
        likedPageNum = 1;// 赞过的帖子列表分页请求的页码
        likedPageSize = 18;// 赞过的帖子列表分页请求的每页条数
    }

    /**
     * Reuses this page for another user. State is cleared, then the profile and page 1 of the
     * selected tab reload for the new customer_id. The local bundle hides the field, which stays
     * unchanged. With no extras the lists are cleared and nothing is requested.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        resetData();

        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            customerId = bundle.getString("customer_id");
            pageNum = 1;
            // Placeholder state 2 covers the emptied list until the new page arrives.
            setAdapter(2);
            loadAttentionTask();
            if (currentIndex == 0) {
                loadTopicTask(true);
            } else {
                loadHisLikedTask(true);
            }
        }
    }

    /**
     * Back key closes the page through animFinish, the same path as the title-bar back button.
     */
    @Override
    public void onBackPressed() {
        animFinish();
    }

    /**
     * One listener serves both tabs, choosing the page counters by currentIndex.
     */
    private class SimpleOnScrollListener implements AbsListView.OnScrollListener {

        /**
         * Paging runs only when scrolling stops with the list's last item on screen.
         */
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // 滑到最下面默认加载更多
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && listViewFirstItem == listViewLastItem) {
                // Without a network the footer is removed and nothing is requested, so the page
                // counters stay unchanged.
                if (!NetUtil.isConnected(mContext)) {
                    if (pullRootView.getFooterViewsCount() != 0) {
                        pullRootView.removeFooterView(listViewFooter);
                    }
                    showShortToast(R.string.not_net_tip);
                } else {
                    if (currentIndex == 0) {
                        // Page number is raised before the request, and the failure callback
                        // lowers it again.
                        if (!isloading && pageNum < totalPage) {
                            pageNum++;
                            loadTopicTask(false);
                        }
                    }
                    if (currentIndex == 1) {
                        if (!isloading && likedPageNum < likedTotalPage) {
                            likedPageNum++;
                            loadHisLikedTask(false);
                        }
                    }

                }

            }

        }

        /**
         * While the first list item is visible, the title bar alpha follows how far it has
         * scrolled up. Example: first child 600 px tall and title bar 150 px gives scrollY 450; at
         * margin 225 alpha is 127 (127.5 truncated), and at 450 or more it is 255 and the pinned
         * tabs appear.
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            View headChild = view.getChildAt(0);
            if (firstVisibleItem == 0) {
                // No child yet means nothing has been laid out to measure.
                if (headChild == null) return;
                int margin = -headChild.getTop();
                int scrollY = headChild.getMeasuredHeight()
                        - rlTitleBar.getHeight();
                // Alpha is only updated up to scrollY, so past that point it stays at its last
                // value.
                if (margin <= scrollY) {
                    int alpha = (int) ((float) margin / ((float) scrollY * 1f) * 255);
                    rlTitleBar.getBackground().mutate().setAlpha(alpha);// 渐变
                    rlTitleBar.invalidate();
                    tv_tb_title.setTextColor(Color.argb(alpha, 255, 255, 255));
                }
                if (margin >= scrollY) {
                    tabTopicTop.setVisibility(View.VISIBLE);
                    tabTopicTop.invalidate();
                } else {
                    tabTopicTop.setVisibility(View.GONE);
                }
            } else if (firstVisibleItem > 0) {
                if (tabTopicTop.getVisibility() != View.VISIBLE) {
                    tabTopicTop.setVisibility(View.VISIBLE);// 显示顶部悬浮的导航栏
                }

                rlTitleBar.getBackground().setAlpha(255);
                tv_tb_title.setTextColor(Color.argb(255, 255, 255, 255));

            }

            // Saved for onScrollStateChanged, which compares the two to detect the end of the
            // list.
            listViewLastItem = firstVisibleItem + visibleItemCount;
            listViewFirstItem = totalItemCount;

        }
    }

}
