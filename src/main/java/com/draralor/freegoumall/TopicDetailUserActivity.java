/*
 * Shows one user topic: the author, an image carousel, message text with clickable #labels#, label
 * tags, counters, a linked product, the users who liked it, its replies and recommended products,
 * plus a bottom bar for liking or replying. initData fetches the topic once, and the handler's
 * WHAT_UPDATE case paints every section from the parsed TopicDetail kept in a field. Like, reply,
 * follow and delete requests go through FGHttpClient. Their success paths post WHAT_LIKE,
 * WHAT_UNLIKE or WHAT_REVERT to the same handler, or patch topicDetail directly, so the screen
 * changes in place without a new fetch. The bottom bar swaps between a like icon and a send area
 * as the soft keyboard opens and closes.
 */
package com.draralor.freegoumall;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.draralor.freegoumall.adapter.RecommendGridAdapter;
import com.draralor.freegoumall.adapter.TopicRevertAdapter;
import com.draralor.freegoumall.base.BaseActivity;
import com.draralor.freegoumall.bean.AddAttention;
import com.draralor.freegoumall.bean.BaseBean;
import com.draralor.freegoumall.bean.SendRevert;
import com.draralor.freegoumall.bean.TopicDetail;
import com.draralor.freegoumall.config.Config;
import com.draralor.freegoumall.net.FGHttpClient;
import com.draralor.freegoumall.utils.CommonUtil;
import com.draralor.freegoumall.utils.GsonTools;
import com.draralor.freegoumall.utils.ImageLoaderUtil;
import com.draralor.freegoumall.utils.InputFormatUtil;
import com.draralor.freegoumall.utils.ShareUtil;
import com.draralor.freegoumall.utils.UserInfoUtil;
import com.draralor.freegoumall.view.ActionSheet;
import com.draralor.freegoumall.view.ActionSheet.OnActionSheetSelected;
import com.draralor.freegoumall.view.Kanner;
import com.draralor.freegoumall.view.Kanner.OnViewPagerClickListener;
import com.draralor.freegoumall.view.KeyboardLayout;
import com.draralor.freegoumall.view.KeyboardLayout.onKybdsChangeListener;
import com.draralor.freegoumall.view.NoLineClickSpan;
import com.draralor.freegoumall.view.NoScrollGridView;
import com.draralor.freegoumall.view.NoScrollListView;
import com.draralor.freegoumall.view.ProgressBarDialog;
import com.draralor.freegoumall.view.RoundImageView;
import com.draralor.freegoumall.view.flowlayout.FlowLayout;
import com.draralor.freegoumall.view.flowlayout.TagFlowLayout;
import com.draralor.freegoumall.view.flowlayout.TagFlowLayout.OnTagClickListener;
import com.draralor.freegoumall.view.flowlayout.TopicLabelAdapter;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;

public class TopicDetailUserActivity extends BaseActivity implements OnViewPagerClickListener, TextWatcher, OnEditorActionListener,
        TopicRevertAdapter.OnRevertListener {

    /**
     * Request code for opening the author's page from rl_topic_group. onActivityResult matches it
     * to read back the follow state that page returns.
     */
    private final int REQUEST_CODE_YOIXI = 1;

    /**
     * Modes for switchInputView. LIKE shows the like icon, SEND shows the send area for a new
     * reply, and REPLY shows the send area with a hint naming the reply target.
     */
    private final int INPUT_TYPE_LIKE = 1;
    private final int INPUT_TYPE_SEND = 2;
    private final int INPUT_TYPE_REPLY = 3;

    /**
     * Message codes for handler. The network callbacks send these so the view updates in
     * handleMessage run on the handler's thread.
     */
    private final int WHAT_UPDATE = 0;
    private final int WHAT_LIKE = 1;
    private final int WHAT_UNLIKE = 2;
    private final int WHAT_REVERT = 3;

    /**
     * Character cap for a reply, enforced in afterTextChanged. The counter starts at "140" in
     * setupViews to match it.
     */
    private final int MAX_INPUT_TEXT_LENGTH = 140;

    private RoundImageView iv_topic_avatar;
    private TextView tv_topic_username;
    private TextView tv_topic_time;
    private Kanner kanner_topic_detail;
    private TextView tv_topic_detail_message;
    private TagFlowLayout flow_topic_detail_label;
    private TextView tv_topic_likes;
    private TextView tv_topic_clicks;
    private TextView tv_topic_reverts;
    private ImageView iv_topic_more;
    private TextView tv_topic_more;
    private RelativeLayout rl_topic_related;
    private ImageView iv_topic_related_img;
    private TextView tv_topic_related_name;
    private TextView tv_topic_related_subtitle;
    private TextView tv_topic_related_sales_price;
    private TextView tv_topic_related_ref_price;
    private TextView tv_topic_detail_likes_size;
    private LinearLayout ll_topic_detail_likes;
    private ImageView iv_topic_detail_likes_go;
    private TextView tv_topic_detail_likes_hint;
    /**
     * Avatar views of users who liked the topic, filled in the same order as likes_ids. Its length
     * of 7 caps how many avatars showLikes can show.
     */
    private RoundImageView[] sivs;
    private int[] likes_ids = new int[] { R.id.iv_topic_detail_likes_01, R.id.iv_topic_detail_likes_02, R.id.iv_topic_detail_likes_03,
            R.id.iv_topic_detail_likes_04, R.id.iv_topic_detail_likes_05, R.id.iv_topic_detail_likes_06, R.id.iv_topic_detail_likes_07 };

    private NoScrollListView listview;
    private LinearLayout ll_topic_detail_revert;

    private RelativeLayout rl_topic_detail_recommend;
    private NoScrollGridView gridview;

    private EditText et_topic_detail_input;
    private ImageView iv_topic_detail_like;
    private LinearLayout ll_topic_detail_send;
    private TextView tv_topic_detail_text_count;
    private Button bt_topic_detail_send;

    private KeyboardLayout rl_rootview;

    /**
     * Topic id read from the launching intent. Every request about the topic and the share link
     * use it.
     */
    private String topicId;
    /**
     * Copied from topicDetail.sku in WHAT_UPDATE and passed on when the related product row is
     * tapped.
     */
    private String related_sku;
    /**
     * Author id, set in WHAT_UPDATE. Opening the author's page and following both send it, and it
     * stays null until the first load succeeds.
     */
    private String customerId;

    /**
     * Set when a reply row is tapped. isReply chooses REPLY or SEND mode when the keyboard opens,
     * and makes sendRevert send reply_id. Switching to LIKE mode resets it to false.
     */
    private boolean isReply = false;
    private String reply_id;
    private String reply_name;

    /**
     * Comma-separated label names of the topic. Both the tag adapter and the tag click handler
     * split it the same way, so a tag's position indexes the same array.
     */
    private String labelNames;

    /**
     * Topic image URLs, built in WHAT_UPDATE. The share action uses the first one, and the field
     * stays null when the topic has no images.
     */
    private String[] images;

    /**
     * Text of the reply last sent. WHAT_REVERT uses it as the new row's message because the input
     * field can be cleared by the keyboard-hidden path before the response arrives.
     */
    private String myMessage = "";

    private RelativeLayout rl_topic_group;
    private TextView tbt_topic_follow;

    private AddAttention addAttention;

    private BaseBean deleteBean;

    /**
     * Parsed server response, null until the first fetch succeeds. Handler cases and click paths
     * read it and change its fields in place.
     */
    private TopicDetail topicDetail;
    private TopicRevertAdapter adapter_list;// 评论列表适配器
    private TopicLabelAdapter adapter_label;// 标签适配器
    private RecommendGridAdapter adapter_grid;// 相关推荐适配器

    /**
     * Last reply response, kept so WHAT_REVERT can build the new row from it.
     */
    private SendRevert sendRevert;

    /**
     * Starts as the intent extras. It is then cleared and reused as the argument bundle for
     * several screens opened from here.
     */
    private Bundle bundle;

    /**
     * Maps with "id" and "face" for the liked-by avatars. They are rebuilt from the server list on
     * each load and edited locally on like and unlike; showLikes shows at most the first seven.
     */
    ArrayList<HashMap<String, String>> like_faces = new ArrayList<HashMap<String, String>>();

    /**
     * Shown at the start of every request and dismissed in both its success and failure callbacks.
     */
    private ProgressBarDialog mPD;

    private ShareUtil mShareUtil;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_topic_detail_user;
    }

    /**
     * Finds every view used later and wires each liker avatar to this activity, so setListener and
     * the handler depend on these fields being set here first.
     */
    @Override
    protected void setupViews() {

        mPD = new ProgressBarDialog(this);

        setTitleBarLeft(R.drawable.selector_bt_drawable_back, new OnClickListener() {

            @Override
            public void onClick(View v) {
                animFinish();
            }
        });

        setTitleBarTitle(R.string.topic_detail_title);

        rl_topic_group = (RelativeLayout) findViewById(R.id.rl_topic_group);
        tbt_topic_follow = (TextView) findViewById(R.id.tbt_topic_follow);

        rl_rootview = (KeyboardLayout) findViewById(R.id.rl_rootview);

        iv_topic_avatar = (RoundImageView) findViewById(R.id.iv_topic_avatar);
        tv_topic_username = (TextView) findViewById(R.id.tv_topic_username);
        tv_topic_time = (TextView) findViewById(R.id.tv_topic_time);

        kanner_topic_detail = (Kanner) findViewById(R.id.kanner_topic_detail);
        tv_topic_detail_message = (TextView) findViewById(R.id.tv_topic_detail_message);
        flow_topic_detail_label = (TagFlowLayout) findViewById(R.id.flow_topic_detail_label);

        tv_topic_likes = (TextView) findViewById(R.id.tv_topic_likes);
        tv_topic_clicks = (TextView) findViewById(R.id.tv_topic_clicks);
        tv_topic_reverts = (TextView) findViewById(R.id.tv_topic_reverts);
        iv_topic_more = (ImageView) findViewById(R.id.iv_topic_more);;
        tv_topic_more = (TextView) findViewById(R.id.tv_topic_more);;
        rl_topic_related = (RelativeLayout) findViewById(R.id.rl_topic_related);
        iv_topic_related_img = (ImageView) findViewById(R.id.iv_topic_related_img);
        tv_topic_related_name = (TextView) findViewById(R.id.tv_topic_related_name);
        tv_topic_related_subtitle = (TextView) findViewById(R.id.tv_topic_related_subtitle);
        tv_topic_related_sales_price = (TextView) findViewById(R.id.tv_topic_related_sales_price);
        tv_topic_related_ref_price = (TextView) findViewById(R.id.tv_topic_related_ref_price);

        tv_topic_detail_likes_size = (TextView) findViewById(R.id.tv_topic_detail_likes_size);
        ll_topic_detail_likes = (LinearLayout) findViewById(R.id.ll_topic_detail_likes);
        iv_topic_detail_likes_go = (ImageView) findViewById(R.id.iv_topic_detail_likes_go);
        tv_topic_detail_likes_hint = (TextView) findViewById(R.id.tv_topic_detail_likes_hint);
        // Each avatar gets this activity as click listener, and onClickEffe tells them apart by
        // id.
        sivs = new RoundImageView[likes_ids.length];
        for (int i = 0; i < likes_ids.length; i++) {
            sivs[i] = (RoundImageView) findViewById(likes_ids[i]);
            sivs[i].setOnClickListener(this);
        }

        listview = (NoScrollListView) findViewById(R.id.listview_topic_detail_revert);
        ll_topic_detail_revert = (LinearLayout) findViewById(R.id.ll_topic_detail_revert);

        rl_topic_detail_recommend = (RelativeLayout) findViewById(R.id.rl_topic_detail_recommend);
        gridview = (NoScrollGridView) findViewById(R.id.gridview_topic_detail);

        et_topic_detail_input = (EditText) findViewById(R.id.et_topic_detail_input);
        iv_topic_detail_like = (ImageView) findViewById(R.id.iv_topic_detail_like);
        ll_topic_detail_send = (LinearLayout) findViewById(R.id.ll_topic_detail_send);
        tv_topic_detail_text_count = (TextView) findViewById(R.id.tv_topic_detail_text_count);
        // The field starts empty, so the counter starts at the full MAX_INPUT_TEXT_LENGTH.
        tv_topic_detail_text_count.setText("140");
        bt_topic_detail_send = (Button) findViewById(R.id.bt_topic_detail_send);
    }

    /**
     * Attaches listeners to the views found in setupViews, so it must run after setupViews.
     */
    @Override
    protected void setListener() {

        rl_topic_group.setOnClickListener(this);
        tbt_topic_follow.setOnClickListener(this);

        // KeyboardLayout reports keyboard state as a code. Opening picks SEND or REPLY from
        // isReply, and closing returns to LIKE mode, which also clears the input and any reply
        // target.
        rl_rootview.setOnkbdStateListener(new onKybdsChangeListener() {

            @Override
            public void onKeyBoardStateChange(int state) {
                switch (state) {
                    case -3:// 软键盘弹出
                        if (isReply) {
                            switchInputView(INPUT_TYPE_REPLY);
                        } else {
                            switchInputView(INPUT_TYPE_SEND);
                        }
                        break;
                    case -2:// 软键盘收起
                        switchInputView(INPUT_TYPE_LIKE);
                        break;
                }
            }
        });

        kanner_topic_detail.setOnViewPagerClickListener(this);
        flow_topic_detail_label.setOnTagClickListener(new OnTagClickListener() {

            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                if (bundle == null) {
                    bundle = new Bundle();
                }
                // position comes from the TopicLabelAdapter built from labelNames.split(","), so
                // the same split yields the tapped label. labelNames is set in WHAT_UPDATE before
                // that adapter exists.
                bundle.clear();
                bundle.putString("label", labelNames.split(",")[position]);
                startActivity(TopicLabelActivity.class, bundle);
                return false;
            }

            @Override
            public void onOutSideClick(FlowLayout parent) {

            }
        });

        iv_topic_more.setOnClickListener(this);
        tv_topic_more.setOnClickListener(this);

        ll_topic_detail_likes.setOnClickListener(this);
        rl_topic_related.setOnClickListener(this);

        gridview.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.clear();
                // position indexes topicDetail.productList, the same list given to adapter_grid.
                bundle.putString("sku", topicDetail.productList.get(position).sku);
                startActivity(ProductDetailsActivity.class, bundle);
            }
        });

        // The like icon's taps go through onClickEffe, like the other views registered with this.
        iv_topic_detail_like.setOnClickListener(this);
        // 监听输入框内容变化个数统计
        et_topic_detail_input.addTextChangedListener(this);
        // 设置输入法的动作为发送，监听发送动作
        et_topic_detail_input.setImeOptions(EditorInfo.IME_ACTION_SEND);
        et_topic_detail_input.setOnEditorActionListener(this);
        bt_topic_detail_send.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The topic is fetched only when extras exist. Without them topicId stays null and nothing
        // loads.
        bundle = getIntent().getExtras();
        if (bundle != null) {
            topicId = bundle.getString("topicId");
            getTopicDetail();

        }
        kanner_topic_detail.isSquare(true); // 设置是否将ViewPager显示为正方形，为true时高度为与宽度相同
        kanner_topic_detail.isWheel(true, 3000); // 设置ViewPager是否自动轮播,以及轮播间隔时间
    }

    /**
     * 切换输入框底部视图状态
     */
    private void switchInputView(int type) {
        // LIKE clears the text, which fires afterTextChanged and resets the counter to 140. SEND
        // and REPLY both open the soft keyboard on the input.
        switch (type) {
            case INPUT_TYPE_LIKE:
                isReply = false;
                et_topic_detail_input.setText("");
                iv_topic_detail_like.setVisibility(View.VISIBLE);
                ll_topic_detail_send.setVisibility(View.GONE);
                et_topic_detail_input.setHint(getResources().getString(R.string.topic_say_something));
                break;
            case INPUT_TYPE_SEND:
                InputFormatUtil.showSoftInput(this, et_topic_detail_input);
                ll_topic_detail_send.setVisibility(View.VISIBLE);
                iv_topic_detail_like.setVisibility(View.GONE);
                et_topic_detail_input.setHint(getResources().getString(R.string.topic_say_something));
                break;
            case INPUT_TYPE_REPLY:
                InputFormatUtil.showSoftInput(this, et_topic_detail_input);
                ll_topic_detail_send.setVisibility(View.VISIBLE);
                iv_topic_detail_like.setVisibility(View.GONE);
                // reply_name was already masked in onClickEffe if it looked like a phone number.
                et_topic_detail_input.setHint(String.format(getResources().getString(R.string.topic_reply), reply_name));
                break;
        }
    }

    /**
     * Shared click handler for every view registered with this. Liker avatars are matched by id
     * first and return early, and all other views fall through to the switch.
     */
    @Override
    public void onClickEffe(View v) {
        // 点赞用户头像点击事件
        for (int i = 0; i < likes_ids.length; i++) {
            if (v.getId() == likes_ids[i]) {
                // Opening a user page requires login; otherwise the user gets a toast and is sent
                // to sign in.
                if (!UserInfoUtil.getUserLoginState(TopicDetailUserActivity.this)) {
                    showShortToast(R.string.hint_login);
                    startActivity(SignInActivity.class);
                } else {
                    if (bundle == null)
                        bundle = new Bundle();
                    bundle.clear();
                    // The tag was set by showLikes to the liker's customer id.
                    bundle.putString("customer_id", v.getTag().toString());
                    startActivity(YoixiPageActivity.class, bundle);
                }
                return;
            }
        }
        switch (v.getId()) {
            case R.id.iv_topic_more:
            case R.id.tv_topic_more:
                // Confirmation sheet for deleting the topic. Its callback calls deleteTopic
                // whatever whichButton it receives.
                ActionSheet.showSheet(this, R.color.base_blue, R.string.topic_more_hint, R.string.is_delete, 0,
                        false, new OnActionSheetSelected() {
                            @Override
                            public void onClick(int whichButton) {
                                deleteTopic();
                            }
                        }, null);
                break;
            case R.id.rl_topic_related: {
                Bundle bundle = new Bundle();
                bundle.clear();
                bundle.putString("sku", related_sku);
                startActivity(ProductDetailsActivity.class, bundle);
                break;
            }
            // Opens the full list of likers. showLikes disables this row while the like count is
            // zero.
            case R.id.ll_topic_detail_likes:
                if (this.bundle == null) {
                    this.bundle = new Bundle();
                } else {
                    this.bundle.clear();
                }
                this.bundle.putString("topicId", topicId);
                startActivity(TopicDetailLikeActivity.class, this.bundle);
                break;
            case R.id.bt_topic_detail_send:
                sendRevert();
                break;
            // The row's tag holds its position as text, and that position indexes
            // topicDetail.revertList. A phone-like name is masked before it appears in the reply
            // hint.
            case R.id.rl_revert_item:
                int position = Integer.valueOf(v.getTag().toString());
                reply_id = topicDetail.revertList.get(position).id;
                reply_name = topicDetail.revertList.get(position).customer_name;
                if (reply_name != null && InputFormatUtil.isTelephone(reply_name)) {
                    reply_name = InputFormatUtil.hideTelephone(reply_name);
                }
                isReply = true;
                switchInputView(INPUT_TYPE_REPLY);
                break;
            // The tag of a reply's avatar holds that user's customer id.
            case R.id.iv_revert_face:
                if (!UserInfoUtil.getUserLoginState(TopicDetailUserActivity.this)) {
                    showShortToast(R.string.hint_login);
                    startActivity(SignInActivity.class);
                } else {
                    if (bundle == null)
                        bundle = new Bundle();
                    bundle.clear();
                    bundle.putString("customer_id", v.getTag().toString());
                    startActivity(YoixiPageActivity.class, bundle);
                }
                break;
            case R.id.iv_topic_detail_like:
                if (UserInfoUtil.getUserLoginState(TopicDetailUserActivity.this)) {
                    addLikes();
                } else {
                    showShortToast(R.string.hint_login);
                    startActivity(SignInActivity.class);
                }
                break;
            // Opened for a result so the author's page can report a changed follow state back
            // through onActivityResult.
            case R.id.rl_topic_group:
                // 跳转到用户主页
                if (!UserInfoUtil.getUserLoginState(TopicDetailUserActivity.this)) {
                    showShortToast(R.string.hint_login);
                    startActivity(SignInActivity.class);
                } else {
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                    bundle.clear();
                    bundle.putString("customer_id", customerId);
                    startActivityForResult(YoixiPageActivity.class, bundle, REQUEST_CODE_YOIXI);
                }
                break;
            case R.id.tbt_topic_follow:
                addAttention(customerId);
                break;
        }
    }

    /**
     * 显示文本中的Label
     */
    private void addLabelText(String label, TextView textView) {
        SpannableString spanStr = new SpannableString(label);
        ClickableSpan clickspan = new NoLineClickSpan(this, label);
        spanStr.setSpan(clickspan, 0, label.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.append(spanStr);
        // 开始响应点击事件
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 点赞信息显示
     * 
     * @param like_num
     *            点赞数
     * @param like_face
     *            用户头像
     */
    private void showLikes(long like_num, ArrayList<HashMap<String, String>> like_face) {
        tv_topic_detail_likes_size.setText(String.format(getResources().getString(R.string.topic_detail_likes), like_num));
        if (like_face != null) {
            for (int i = 0; i < sivs.length; i++) {
                if (i < like_face.size()) {
                    ImageLoaderUtil.displayImage(like_face.get(i).get("face"), sivs[i], R.drawable.avatar_default);
                    sivs[i].setTag(like_face.get(i).get("id"));
                    sivs[i].setVisibility(View.VISIBLE);
                } else {
                    sivs[i].setVisibility(View.GONE);
                }
            }
        }
        if (like_num > 0) {
            ll_topic_detail_likes.setEnabled(true);
            iv_topic_detail_likes_go.setVisibility(View.VISIBLE);
            tv_topic_detail_likes_hint.setVisibility(View.GONE);
        } else {
            ll_topic_detail_likes.setEnabled(false);
            iv_topic_detail_likes_go.setVisibility(View.GONE);
            tv_topic_detail_likes_hint.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 评论信息显示
     * 
     * @param list_revert
     *            评论列表
     */
    private void showRevert(ArrayList<TopicDetail.TopicRevert> list_revert) {
        tv_topic_reverts.setText(new StringBuilder(String.valueOf(list_revert == null ? 0 : list_revert.size())).toString());
        if (list_revert != null && list_revert.size() > 0) {
            ll_topic_detail_revert.setVisibility(View.VISIBLE);
            if (adapter_list == null) {// 如果是第一次进入就给Adapter赋值
                adapter_list = new TopicRevertAdapter(this, list_revert);
                adapter_list.setOnRevertListener(this);
                adapter_list.setListener(this);// 设置头像点击监听器
                listview.setAdapter(adapter_list);
            } else {// 如果不是第一次进入就刷新Adapter
                adapter_list.setDataChanged(list_revert);
            }
        } else {
            ll_topic_detail_revert.setVisibility(View.GONE);
        }
    }

    /**
     * 请求话题详情
     */
    private void getTopicDetail() {
        mPD.show();
        RequestParams params = new RequestParams();
        params.put("freetoken", UserInfoUtil.getUserToken(this));
        params.put("topicId", topicId);
        params.put("faceNum", 8);
        FGHttpClient.doGet(Config.getTopicDetail(), params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (mPD.isShowing()) {
                    mPD.dismiss();
                }
                try {
                    String result = new String(responseBody);
                    topicDetail = GsonTools.changeGsonToBean(result, TopicDetail.class);
                    handler.sendEmptyMessage(WHAT_UPDATE);
                } catch (Exception e) {
                    showShortToast(R.string.http_data_default);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (mPD.isShowing()) {
                    mPD.dismiss();
                }
                showShortToast(R.string.http_default);
            }
        });
    }

    /**
     * 请求删除话题
     */
    private void deleteTopic() {
        mPD.show();
        RequestParams params = new RequestParams();
        params.put("freetoken", UserInfoUtil.getUserToken(this));
        params.put("topicId", topicId);
        FGHttpClient.doPost(Config.deleteTopic(), params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (mPD.isShowing()) {
                    mPD.dismiss();
                }
                try {
                    String result = new String(responseBody);
                    deleteBean = GsonTools.changeGsonToBean(result, BaseBean.class);
                    if (deleteBean.success) {
                        showShortToast(R.string.hint_delete_succ);
                        animFinish();
                    } else {
                        showShortToast(R.string.hint_delete_fail);
                    }
                } catch (Exception e) {
                    showShortToast(R.string.http_exception);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (mPD.isShowing()) {
                    mPD.dismiss();
                }
                showShortToast(R.string.http_default);
            }
        });
    }

    /**
     * 删除话题评论
     */
    private void delRevert(final int rev_position, String revertId) {
        mPD.show();
        RequestParams params = new RequestParams();
        params.put("freetoken", UserInfoUtil.getUserToken(this));
        params.put("revertId", revertId);
        FGHttpClient.doPost(Config.delRevert(), params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (mPD.isShowing()) {
                    mPD.dismiss();
                }
                try {
                    String result = new String(responseBody);
                    BaseBean basebean = GsonTools.changeGsonToBean(result, BaseBean.class);
                    if (basebean.success) {
                        showShortToast(R.string.hint_delete_succ);
                        // Removing by position and redrawing keeps the count and rows in step with
                        // the server without refetching.
                        topicDetail.revertList.remove(rev_position);
                        showRevert(topicDetail.revertList);
                    } else {
                        showShortToast(R.string.hint_delete_fail);
                    }
                } catch (Exception e) {
                    showShortToast(R.string.http_exception);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (mPD.isShowing()) {
                    mPD.dismiss();
                }
                showShortToast(R.string.http_default);
            }
        });
    }

    /**
     * 点赞
     */
    private void addLikes() {
        mPD.show();
        RequestParams params = new RequestParams();
        params.put("freetoken", UserInfoUtil.getUserToken(this));
        params.put("topicId", topicId);
        FGHttpClient.doPost(Config.addLikes(), params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (mPD.isShowing()) {
                    mPD.dismiss();
                }
                try {
                    String result = new String(responseBody);
                    BaseBean baseBean = GsonTools.changeGsonToBean(result, BaseBean.class);
                    if (baseBean.success) {
                        if ("5401".equals(baseBean.resultCode)) {
                            showShortToast("点赞成功");
                            handler.sendEmptyMessage(WHAT_LIKE);
                        } else if ("5402".equals(baseBean.resultCode)) {
                            showShortToast("取消赞成功");
                            handler.sendEmptyMessage(WHAT_UNLIKE);
                        } else {
                            showShortToast(baseBean.msg);
                        }
                    } else {
                        showShortToast(baseBean.msg);
                    }
                } catch (Exception e) {
                    showShortToast(R.string.http_exception);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (mPD.isShowing()) {
                    mPD.dismiss();
                }
                showShortToast(R.string.http_default);
            }
        });
    }

    /**
     * 增加关注
     */
    private void addAttention(String customer_id) {
        if (!UserInfoUtil.getUserLoginState(this)) {
            showShortToast(R.string.hint_login);
            startActivity(SignInActivity.class);
        } else {
            mPD.show();
            RequestParams params = new RequestParams();
            params.put("customerId", customer_id);
            params.put("freetoken", UserInfoUtil.getUserToken(this));
            FGHttpClient.doGet(Config.getAttentionUrl(), params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    if (mPD.isShowing()) {
                        mPD.dismiss();
                    }
                    try {
                        String result = new String(responseBody);
                        addAttention = GsonTools.changeGsonToBean(result, AddAttention.class);
                        if (addAttention.success) {
                            topicDetail.isAttention = addAttention.infos.isAttention;
                            setTopicAttention(topicDetail.isAttention);
                        } else {
                            getTopicDetail();
                        }
                    } catch (Exception e) {
                        showShortToast(R.string.fans_concern_fail);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (mPD.isShowing()) {
                        mPD.dismiss();
                    }
                    showShortToast(R.string.fans_concern_fail);
                }
            });
        }
    }

    /**
     * A value of 1 shows the followed text with the selected state; any other value shows the
     * follow text unselected.
     */
    private void setTopicAttention(int isAttention) {
        if (isAttention == 1) {
            tbt_topic_follow.setText(getResources().getString(R.string.add_followed));
            tbt_topic_follow.setSelected(true);
        } else {
            tbt_topic_follow.setText(getResources().getString(R.string.add_follow));
            tbt_topic_follow.setSelected(false);
        }
    }

    /**
     * Builds the parameters for a new top-level reply and hands them to the shared sender.
     */
    private void addRevert(String message) {
        RequestParams params = new RequestParams();
        params.put("freetoken", UserInfoUtil.getUserToken(this));
        params.put("topicId", topicId);
        params.put("message", message);
        addRevert(params);
    }

    /**
     * Same as the message-only overload, plus the id of the reply being answered.
     */
    private void addRevert(String message, String revertId) {
        RequestParams params = new RequestParams();
        params.put("freetoken", UserInfoUtil.getUserToken(this));
        params.put("topicId", topicId);
        params.put("message", message);
        params.put("revertId", revertId);
        addRevert(params);
    }

    /**
     * Shared sender for both reply overloads. A successful response is stored in sendRevert before
     * WHAT_REVERT is posted, because the handler reads it.
     */
    private void addRevert(RequestParams params) {
        mPD.show();
        FGHttpClient.doPost(Config.addRevert(), params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (mPD.isShowing()) {
                    mPD.dismiss();
                }
                try {
                    String result = new String(responseBody);
                    sendRevert = GsonTools.changeGsonToBean(result, SendRevert.class);
                    if (sendRevert.success) {
                        handler.sendEmptyMessage(WHAT_REVERT);
                    } else {
                        showShortToast(sendRevert.msg);
                    }
                } catch (Exception e) {
                    showShortToast(R.string.http_exception);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                if (mPD.isShowing()) {
                    mPD.dismiss();
                }
                showShortToast(R.string.http_default);
            }
        });
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds this activity
     * instance, and all view updates for network results happen in handleMessage.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_UPDATE:
                    if (topicDetail.recommend == 1) {// 如果显示话题话题详情就可以分享
                        setTitleBarRight(R.drawable.selector_bt_drawable_share, new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The share uses the first topic image when there is one, else the
                                // launcher icon, with a link built from topicId.
                                if (mShareUtil == null)
                                    mShareUtil = new ShareUtil(TopicDetailUserActivity.this);
                                if (images != null && images.length > 0) {
                                    mShareUtil.shareWebSite(null, topicDetail.message, images[0],
                                            "http://www.mall.example/topic/userTopic?topicId=" + topicId + "&faceNum=7");
                                } else {
                                    mShareUtil.shareWebSite(null, topicDetail.message, R.drawable.ic_launcher,
                                            "http://www.mall.example/topic/userTopic?topicId=" + topicId + "&faceNum=7");
                                }
                            }
                        });
                    }
                    // 显示用户头像
                    ImageLoaderUtil.displayImage(topicDetail.face, iv_topic_avatar, R.drawable.avatar_default);
                    // 显示用户昵称
                    customerId = topicDetail.customer_id;
                    // A phone-like name is masked before it is shown.
                    String userName = topicDetail.customer_name;
                    if (userName != null && InputFormatUtil.isTelephone(userName)) {
                        userName = InputFormatUtil.hideTelephone(userName);
                    }
                    tv_topic_username.setText(userName);
                    tv_topic_time.setText(CommonUtil.formatDate("yyyy-MM-dd HH:mm", topicDetail.time));
                    // The follow button is hidden on the viewer's own topic; otherwise it shows
                    // the current follow state.
                    if (customerId != null) {
                        if (customerId.equals(UserInfoUtil.getUserId(TopicDetailUserActivity.this))) {
                            tbt_topic_follow.setVisibility(View.GONE);
                        } else {
                            tbt_topic_follow.setVisibility(View.VISIBLE);
                            setTopicAttention(topicDetail.isAttention);
                        }
                    }

                    // 显示话题图片列表
                    if (topicDetail.imageList != null && topicDetail.imageList.size() > 0) {
                        // images is rebuilt only when the topic has images; otherwise the previous
                        // value stays, null on the first load.
                        images = new String[topicDetail.imageList.size()];
                        for (int i = 0; i < topicDetail.imageList.size(); i++) {
                            images[i] = topicDetail.imageList.get(i).url;
                        }
                        kanner_topic_detail.setImagesUrl(images, 4);
                    }
                    // 显示话题内容
                    String message = topicDetail.message.trim();
                    // The text is cleared first because both addLabelText and append add to the
                    // existing text, and a repeat load would otherwise duplicate it.
                    tv_topic_detail_message.setText(null);
                    tv_topic_detail_message.setOnLongClickListener(new OnLongClickListener() {

                        @Override
                        public boolean onLongClick(View v) {
                            // Returning true marks the long press as handled, so nothing else acts
                            // on it.
                            return true;
                        }
                    });
                    // Example: "a#tag#b" splits into ["a", "tag", "b"]. "a" is appended as plain
                    // text. "tag" matches "#tag#" in the message, so it becomes a clickable
                    // "#tag#" span, and the loop skips ahead to append "b" as text. A trailing "#"
                    // leaves an empty last segment, and "a#b#" still yields the label "#b#". A
                    // "#" that closes no label is kept before the following segment. The
                    // match is checked against the whole message, so a segment is linked whenever
                    // "#segment#" appears anywhere in it.
                    String[] labels = message.split("#", -1);
                    for (int i = 0; i < labels.length; i++) {
                        if (labels[i].length() > 0 && message.indexOf("#" + labels[i] + "#") >= 0) {
                            addLabelText("#" + labels[i] + "#", tv_topic_detail_message);
                            i++;
                            if (i < labels.length) {
                                tv_topic_detail_message.append(labels[i]);
                            }
                        } else {
                            tv_topic_detail_message.append(i > 0 ? "#" + labels[i] : labels[i]);
                        }
                    }
                    // 显示标签列表
                    labelNames = topicDetail.labelnames;
                    // A null or empty labelnames hides the tag row.
                    if (labelNames != null && !labelNames.equals("")) {
                        flow_topic_detail_label.setVisibility(View.VISIBLE);
                        adapter_label = new TopicLabelAdapter(TopicDetailUserActivity.this, labelNames.split(","));
                        flow_topic_detail_label.setAdapter(adapter_label);
                        flow_topic_detail_label.setStyle(R.drawable.shape_label_bg, R.drawable.shape_label_bg);
                    } else {
                        flow_topic_detail_label.setVisibility(View.GONE);
                    }
                    // 显示喜欢,点击量,评论
                    tv_topic_likes.setText(new StringBuilder(String.valueOf(topicDetail.likes)).toString());
                    tv_topic_clicks.setText(new StringBuilder(String.valueOf(topicDetail.clicks)).toString());
                    // Delete controls are shown only to the topic's author. This path never hides
                    // them again.
                    if (topicDetail.customer_id != null
                            && topicDetail.customer_id.equals(UserInfoUtil.getUserId(TopicDetailUserActivity.this))) {
                        iv_topic_more.setVisibility(View.VISIBLE);
                        tv_topic_more.setVisibility(View.VISIBLE);
                    }
                    // 显示关联的商品
                    related_sku = topicDetail.sku;
                    // A null or empty sku hides the product row. When shown, the reference price
                    // is drawn struck through.
                    if (topicDetail.sku != null && !topicDetail.sku.equals("")) {
                        rl_topic_related.setVisibility(View.VISIBLE);
                        if (topicDetail.main_image != null) {
                            ImageLoaderUtil.displayImage(topicDetail.main_image, iv_topic_related_img,
                                    R.drawable.placeholder_image2);
                        }
                        tv_topic_related_name.setText(topicDetail.product_name);
                        tv_topic_related_subtitle.setText(topicDetail.subtitle);
                        tv_topic_related_sales_price.setText(String.format(
                                TopicDetailUserActivity.this.getResources().getString(R.string.price_china), topicDetail.sales_price));
                        tv_topic_related_ref_price.setText(String.format(
                                TopicDetailUserActivity.this.getResources().getString(R.string.price_china), topicDetail.ref_price));
                        tv_topic_related_ref_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        rl_topic_related.setVisibility(View.GONE);
                    }
                    // 设置喜欢用户的头像和喜欢信息
                    if (topicDetail.faceList != null) {
                        // like_faces is refilled only when faceList is present; otherwise it keeps
                        // its previous entries.
                        like_faces.clear();
                        // sivs.length + 1 allows up to 8 entries, the faceNum requested. Example:
                        // 10 faces from the server copy 8 entries, and showLikes displays the
                        // first 7.
                        for (int i = 0; i < topicDetail.faceList.size() && i < sivs.length + 1; i++) {
                            HashMap<String, String> hashmap = new HashMap<String, String>();
                            hashmap.put("id", topicDetail.faceList.get(i).customer_id);
                            hashmap.put("face", topicDetail.faceList.get(i).face);
                            like_faces.add(hashmap);
                        }
                    }
                    showLikes(topicDetail.likes, like_faces);

                    showRevert(topicDetail.revertList);
                    if (topicDetail.productList != null && topicDetail.productList.size() > 0) {
                        rl_topic_detail_recommend.setVisibility(View.VISIBLE);
                        gridview.setVisibility(View.VISIBLE);
                        if (adapter_grid == null) {
                            adapter_grid = new RecommendGridAdapter(TopicDetailUserActivity.this, topicDetail.productList);
                            gridview.setAdapter(adapter_grid);
                        } else {
                            adapter_grid.setDataChanged(topicDetail.productList);
                        }
                    } else {
                        rl_topic_detail_recommend.setVisibility(View.GONE);
                        gridview.setVisibility(View.GONE);
                    }
                    // The like icon's selected state mirrors isLikes, with 1 meaning liked.
                    iv_topic_detail_like.setSelected(topicDetail.isLikes == 1);
                    break;
                case WHAT_LIKE:
                    // Example: likes 4 becomes 5, and the current user's avatar goes into slot 0
                    // while the others shift one slot right.
                    topicDetail.isLikes = 1;
                    iv_topic_detail_like.setSelected(topicDetail.isLikes == 1);
                    topicDetail.likes += 1;
                    tv_topic_likes.setText(new StringBuilder(String.valueOf(topicDetail.likes)).toString());
                    HashMap<String, String> hashmap = new HashMap<String, String>();
                    hashmap.put("id", UserInfoUtil.getUserId(TopicDetailUserActivity.this));
                    hashmap.put("face", UserInfoUtil.getUserFace(TopicDetailUserActivity.this));
                    like_faces.add(0, hashmap);
                    showLikes(topicDetail.likes, like_faces);
                    break;
                case WHAT_UNLIKE:
                    // Decrements the count and drops entries whose id equals the current user's id
                    // before redrawing.
                    topicDetail.isLikes = 0;
                    iv_topic_detail_like.setSelected(topicDetail.isLikes == 1);
                    topicDetail.likes -= 1;
                    tv_topic_likes.setText(new StringBuilder(String.valueOf(topicDetail.likes)).toString());
                    for (int i = 0; i < like_faces.size(); i++) {
                        if (UserInfoUtil.getUserId(TopicDetailUserActivity.this).equals(like_faces.get(i).get("id"))) {
                            like_faces.remove(i);
                        }
                    }
                    showLikes(topicDetail.likes, like_faces);
                    break;
                case WHAT_REVERT:
                    // The new row is built from the server's reply data plus myMessage, and
                    // appended at the end. The list is created first if the topic had no replies.
                    showShortToast("评论成功");
                    TopicDetail.TopicRevert topicRevert = new TopicDetail.TopicRevert();
                    topicRevert.customer_id = sendRevert.infos.revert.customerId;
                    topicRevert.customer_name = sendRevert.infos.revert.customerName;
                    topicRevert.face = sendRevert.infos.face;
                    topicRevert.id = sendRevert.infos.revert.id;
                    topicRevert.message = myMessage;
                    topicRevert.time = sendRevert.infos.revert.time;
                    topicRevert.topic_id = sendRevert.infos.revert.topicId;
                    topicRevert.p_id = sendRevert.infos.revert.pId;
                    topicRevert.p_name = sendRevert.infos.revert.pName;
                    if (topicDetail.revertList == null) {
                        topicDetail.revertList = new ArrayList<TopicDetail.TopicRevert>();
                    }
                    topicDetail.revertList.add(topicRevert);
                    showRevert(topicDetail.revertList);
                    break;
            }
        }
    };

    /**
     * Tapping a carousel image does nothing, since the body is empty.
     */
    @Override
    public void onItemClick(int position) {
        // 点击顶部图片事件
    }

    /**
     * Back closes with the same animFinish as the title bar's back button.
     */
    @Override
    public void onBackPressed() {
        animFinish();
    }

    /**
     * Example: 130 characters leave a remaining count of 10, which is shown. At 145 the count is
     * -5, so the else branch runs.
     */
    @Override
    public void afterTextChanged(Editable s) {
        int text_count = MAX_INPUT_TEXT_LENGTH - s.length();
        if (text_count >= 0) {
            tv_topic_detail_text_count.setText(new StringBuilder(String.valueOf(text_count)).toString());
        } else {
            // Over the limit, the text is trimmed and cut to at most 140 characters. setText fires
            // this callback again, which then shows the remaining count, and the cursor is moved
            // to the end.
            String text = s.toString().trim();
            if (text.length() > MAX_INPUT_TEXT_LENGTH) {
                text = text.substring(0, MAX_INPUT_TEXT_LENGTH);
            }
            et_topic_detail_input.setText(text);
            et_topic_detail_input.setSelection(text.length());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * The keyboard's send key sends the reply and is reported as handled. Other actions return
     * false so the default behaviour runs.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            sendRevert();
            handled = true;
        }
        return handled;
    }

    /**
     * 发送评论
     */
    private void sendRevert() {
        if (UserInfoUtil.getUserLoginState(TopicDetailUserActivity.this)) {
            myMessage = et_topic_detail_input.getText().toString().trim();
            if (myMessage.equals("")) {
                showShortToast(R.string.topic_say_something);
            } else {
                InputFormatUtil.hideSoftInput(this, et_topic_detail_input);
                if (isReply) {
                    addRevert(myMessage, reply_id);
                } else {
                    addRevert(myMessage);
                }
            }
        } else {
            showShortToast(R.string.hint_login);
            startActivity(SignInActivity.class);
        }
    }

    /**
     * The result is first offered to the share library's SSO handler for this request code. A
     * REQUEST_CODE_YOIXI result with code 1 carries the new follow state in an "isAttention"
     * extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mShareUtil != null) {
            UMSsoHandler ssoHandler = mShareUtil.getUMSocialService().getConfig().getSsoHandler(requestCode);
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }
        switch (requestCode) {
            case REQUEST_CODE_YOIXI:// 用户主页返回
                if (resultCode == 1) {
                    topicDetail.isAttention = data.getExtras().getInt("isAttention");
                    setTopicAttention(topicDetail.isAttention);
                    // 已关注后返回处理
                }
                break;
        }
    }

    /**
     * Only the current user's own replies get the delete sheet. Returns true when the sheet is
     * shown and false otherwise. The same position supplies both the reply id and the row removed
     * after deletion.
     */
    @Override
    public boolean onRevertDelete(final int position) {
        // 删除评论
        if (topicDetail.revertList.get(position).customer_id.equals(UserInfoUtil.getUserId(this))) {
            ActionSheet.showSheet(this, R.color.base_blue, R.string.topic_delete_revert_hint, R.string.is_delete, 0,
                    false, new OnActionSheetSelected() {
                        @Override
                        public void onClick(int whichButton) {
                            delRevert(position, topicDetail.revertList.get(position).id);
                        }
                    }, null);
            return true;
        }
        return false;
    }
}
