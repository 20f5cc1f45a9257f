/*
 * Lets the user pick a brand and then a product by typing a search term, and returns the picks to
 * the caller. Each text change resets paging and sends a brand or product request. Responses fill
 * a shared list shown fully expanded in an ExpandableListView, and scrolling to the bottom fetches
 * the next page while pages remain. search_type moves from brand mode to product mode once a brand
 * is chosen, either from a row or by tapping a group with the typed text. A request counter drops
 * replies that a newer request has superseded, and sendResult hands back the brand id, brand and
 * product when the screen closes.
 */
package com.draralor.freegoumall;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralor.freegoumall.adapter.SearchBrandAdapter;
import com.draralor.freegoumall.base.BaseActivity;
import com.draralor.freegoumall.bean.LabelBrand;
import com.draralor.freegoumall.config.Config;
import com.draralor.freegoumall.impl.INetCallBackListener;
import com.draralor.freegoumall.net.FGHttpClient;
import com.draralor.freegoumall.net.ReqNetCallBack;
import com.draralor.freegoumall.utils.InputFormatUtil;
import com.draralor.freegoumall.utils.UserInfoUtil;
import com.draralor.freegoumall.view.ProgressBarDialog;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 搜索品牌 or 商品
 */
public class SearchBrandActivity extends BaseActivity implements TextWatcher, ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {
    private TextView searchCancel;
    private EditText et_search_brand;
    private ImageView searchClean;
    private TextView selectValue;
    private ExpandableListView listview;
    private SearchBrandAdapter adapter;
    /**
     * Rows of the pages fetched so far for the current text; the adapter is given this list, and
     * each reply clears it on page 1 and appends to it otherwise.
     */
    private ArrayList<LabelBrand.Brand> list = new ArrayList<>();
    private String input;
    private ProgressBarDialog PD;
    private Bundle bundle;
    private String brand_value;
    private String product_value;
    /**
     * Stay empty until the user picks something, so closing early returns empty strings for brand
     * and product.
     */
    private String resultBrand = "";
    private String resultProduct = "";
    /**
     * -1 means no brand id; loadProductTask then leaves brandId out of the query and sendResult
     * passes -1 back.
     */
    private int resultBrandId = -1;
    private final int TYPE_BRAND = 0;
    private final int TYPE_PRODUCT = 1;
    /**
     * Starts in brand mode; a pick moves it to product mode, and only initData sets it back to
     * brand mode, when product mode arrives without a brand.
     */
    private int search_type = 0;
    /**
     * True while a request is pending; the scroll listener checks it so a second page load does
     * not start on top of one already out.
     */
    private boolean isloading = false;
    private int listViewFirstItem;
    private int listViewLastItem;
    /**
     * Next page to request, counted from 1; reset to 1 for each new search and raised by one after
     * each non-empty page arrives.
     */
    private int pageNum = 1;
    private int pageSize = 20;
    private int totalPage;
    /**
     * Number of the most recent list request; responses from older requests are ignored.
     */
    private int requestSeq = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_brand;
    }

    @Override
    protected void setupViews() {
        tintManager.setStatusBarTintResource(R.color.white);
        tintManager.setStatusBarDarkMode(true, this);
        searchCancel = (TextView) findViewById(R.id.aty_search_brand_cancel);
        et_search_brand = (EditText) findViewById(R.id.et_search_brand);
        searchClean = (ImageView) findViewById(R.id.aty_search_clean);
        selectValue = (TextView) findViewById(R.id.aty_search_select_value);
        listview = (ExpandableListView) findViewById(R.id.aty_search_brand_list);
        adapter = new SearchBrandAdapter(this, list);

        listview.setAdapter(adapter);

        PD = new ProgressBarDialog(this);
    }

    @Override
    protected void setListener() {
        searchCancel.setOnClickListener(this);
        et_search_brand.addTextChangedListener(this);
        searchClean.setOnClickListener(this);
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change of scroll state, including the start of a drag, hides the keyboard.
                InputFormatUtil.hideSoftInput(SearchBrandActivity.this, et_search_brand);
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // onScroll stores the item total in listViewFirstItem and the position after
                    // the last visible row in listViewLastItem, so equality means the end of the
                    // list is on screen.
                    if (listViewFirstItem == listViewLastItem) {
                        // pageNum < totalPage + 1 is pageNum <= totalPage: with totalPage 3, pages
                        // 2 and 3 load as the user reaches the bottom, and once pageNum becomes 4
                        // nothing more is requested.
                        if (!isloading && pageNum < totalPage + 1) {
                            switch (search_type) {
                                case TYPE_BRAND:
                                    loadBrandTask();
                                    break;

                                case TYPE_PRODUCT:
                                    loadProductTask();
                                    break;
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                listViewLastItem = firstVisibleItem + visibleItemCount;
                listViewFirstItem = totalItemCount;
            }
        });
        //ExpandableListView设置监听事件
        listview.setOnGroupClickListener(this);
        listview.setOnChildClickListener(this);
    }


    @Override
    protected void initData() {
        bundle = getIntent().getExtras();
        if (bundle != null) {
            // Missing keys fall back to brand mode and brand id -1.
            search_type = bundle.getInt("searchType", TYPE_BRAND);
            resultBrandId = bundle.getInt("brandId", -1);
            brand_value = bundle.getString("brand");
            product_value = bundle.getString("product");

            if (search_type == TYPE_BRAND) {
                if (!TextUtils.isEmpty(brand_value)) {
                    et_search_brand.setText(brand_value);
                }
            } else if (search_type == TYPE_PRODUCT) {
                // Product mode needs a brand to show; it is put above the field and given to the
                // adapter before any product text is set.
                if (!TextUtils.isEmpty(brand_value)) {
                    selectValue.setText(brand_value);
                    adapter.setBrand(brand_value);
                    et_search_brand.setHint(R.string.search_product_hint);

                    if (!TextUtils.isEmpty(product_value)) {
                        et_search_brand.setText(product_value);
                    }
                } else {
                    //若品牌也没有的话,就当做新进进入做处理
                    search_type = TYPE_BRAND;
                }
            }

            // Places the cursor at the trimmed length of the text, which is its end when the text
            // has no surrounding spaces.
            et_search_brand.setSelection(et_search_brand.getText().toString().trim().length());
            //键盘弹出
            final Timer timer = new Timer();
            // Shows the keyboard once, 500 ms later, then cancels the timer so its thread does not
            // linger.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    InputFormatUtil.showSoftInput(SearchBrandActivity.this, et_search_brand);
                    timer.cancel();
                }
            }, 500);

        }
    }

    /**
     * Shows the dialog, marks loading and sends one page request by brand name; the listener
     * registered below handles the reply.
     */
    private void loadBrandTask() {
        PD.show();
        isloading = true;
        // The number of this request; the callbacks compare it with requestSeq, so a reply to an
        // older text is dropped and cannot overwrite the newer list.
        final int seq = ++requestSeq;
        RequestParams params = new RequestParams();
        params.put("freetoken", UserInfoUtil.getUserToken(this));
        // input is the trimmed text from onTextChanged, so surrounding spaces never reach the
        // server.
        params.put("brandName", input);
        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
        ReqNetCallBack<LabelBrand> netCallBack = new ReqNetCallBack<>(LabelBrand.class);
        FGHttpClient.doGet(Config.getLabelBrandUrl(), params, netCallBack);
        netCallBack.setNetCallBackListener(new INetCallBackListener() {
            @Override
            public <T> void onSuccessResp(T data) {
                // A stale reply leaves the dialog and isloading alone, because the newer request
                // still owns them.
                if (seq != requestSeq) {
                    return;
                }
                PD.dismiss();
                isloading = false;
                if (data != null) {
                    LabelBrand labelBrand = (LabelBrand) data;
                    // Either of these two status codes clears stored user data and opens sign-in;
                    // any other status is treated as a normal page.
                    if (labelBrand.status != 4000L && labelBrand.status != 5000L) {
                        // Page 1 replaces the list; later pages add to it.
                        if (pageNum == 1) {
                            list.clear();
                        }

                        // totalPage is taken only from a non-empty page, and every group is
                        // expanded after each refresh so children show without a tap.
                        if (labelBrand.list != null && labelBrand.list.size() > 0) {
                            totalPage = labelBrand.totalPage;
                            list.addAll(labelBrand.list);
                            adapter.setDataChanged(input, list);
                            //刷新完成后,列表默认展开展开
                            for (int i = 0; i < adapter.getGroupCount(); i++) {
                                listview.expandGroup(i);
                            }
                            pageNum++;
                        } else {
                            // An empty or missing list clears all rows, whatever page was asked
                            // for.
                            list.clear();
                            adapter.setDataChanged(input, list);
                        }
                    } else {
                        //登录过期处理
                        UserInfoUtil.cleanUserInfo(SearchBrandActivity.this);
                        showShortToast(R.string.hint_login_failure);
                        startActivity(SignInActivity.class);
                    }
                }
            }

            @Override
            public <T> void onFailResp(T data) {
                // Failure only ends the loading state; pageNum is unchanged, so the next scroll to
                // the bottom asks for the same page again.
                if (seq != requestSeq) {
                    return;
                }
                PD.dismiss();
                isloading = false;
            }
        });
    }

    private void loadProductTask() {
        PD.show();
        isloading = true;
        final int seq = ++requestSeq;
        RequestParams params = new RequestParams();
        params.put("freetoken", UserInfoUtil.getUserToken(this));
        params.put("pageNum", pageNum);
        // Without a chosen brand id the query carries no brandId, so products are matched by name
        // alone.
        if (resultBrandId != -1) {
            params.put("brandId", resultBrandId);
        }
        params.put("productName", input);
        params.put("pageSize", pageSize);
        ReqNetCallBack<LabelBrand> netCallBack = new ReqNetCallBack<>(LabelBrand.class);
        FGHttpClient.doGet(Config.getLabelProductUrl(), params, netCallBack);
        netCallBack.setNetCallBackListener(new INetCallBackListener() {
            @Override
            public <T> void onSuccessResp(T data) {
                if (seq != requestSeq) {
                    return;
                }
                PD.dismiss();
                isloading = false;
                if (data != null) {
                    LabelBrand labelBrand = (LabelBrand) data;
                    // Same paging, status and stale-reply rules as in loadBrandTask.
                    if (labelBrand.status != 4000L && labelBrand.status != 5000L) {
                        if (pageNum == 1) {
                            list.clear();
                        }
                        if (labelBrand.list != null && labelBrand.list.size() > 0) {
                            totalPage = labelBrand.totalPage;
                            list.addAll(labelBrand.list);
                            adapter.setDataChanged(input, list);
                            //刷新完成后,列表默认展开展开
                            for (int i = 0; i < adapter.getGroupCount(); i++) {
                                listview.expandGroup(i);
                            }
                            pageNum++;
                        } else {
                            list.clear();
                            adapter.setDataChanged(input, list);
                        }
                    } else {
                        //登录过期处理
                        UserInfoUtil.cleanUserInfo(SearchBrandActivity.this);
                        showShortToast(R.string.hint_login_failure);
                        startActivity(SignInActivity.class);
                    }
                }
            }

            @Override
            public <T> void onFailResp(T data) {
                if (seq != requestSeq) {
                    return;
                }
                PD.dismiss();
                isloading = false;
            }
        });
    }

    @Override
    public void onClickEffe(View v) {
        switch (v.getId()) {
            case R.id.aty_search_brand_cancel:
                InputFormatUtil.hideSoftInput(SearchBrandActivity.this, et_search_brand);
                sendResult();
                break;

            case R.id.aty_search_clean:
                et_search_brand.setText("");
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // input keeps the trimmed text for the requests and for a group tap, which takes it as the
        // chosen brand or product.
        input = s.toString().trim();
        adapter.setDataChanged(input);
        // The clear button shows only when the text has a non-space character.
        if (s.length() == 0 || s.toString().trim().equals("")) {
            searchClean.setVisibility(View.GONE);
        } else {
            searchClean.setVisibility(View.VISIBLE);
        }

        switch (search_type) {
            case TYPE_BRAND:
                //搜索品牌
                if (s.length() > 0) {
                    // The check uses the raw length, so text of only spaces still starts a search
                    // with an empty name. Resetting pageNum first makes the reply replace the list
                    // instead of appending to it.
                    pageNum = 1;
                    loadBrandTask();
                } else {
                    list.clear();
                    adapter.setDataChanged(input, list);
                }
                break;

            case TYPE_PRODUCT:
                //搜索产品
                if (s.length() > 0) {
                    pageNum = 1;
                    loadProductTask();
                } else {
                    list.clear();
                    adapter.setDataChanged(input, list);
                }
                break;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onBackPressed() {
        // Back does not call the superclass; the screen closes through sendResult, so the caller
        // gets a result either way.
        sendResult();
    }


    /**
     * ExpandableListView按组监听事件
     *
     * @param parent
     * @param v
     * @param groupPosition
     * @param id
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // A group tap takes the typed text as the brand; resultBrandId is reset to -1 unless the
        // text is still the brand the screen was opened with.
        if (search_type == TYPE_BRAND) {
            //选择的是品牌
            search_type = TYPE_PRODUCT;
            resultBrand = input;
            // brand_value is null when no brand came in the extras, and equals then returns false,
            // so the id is reset.
            if (!input.equals(brand_value)) {
                resultBrandId = -1;
            }
            selectValue.setText(resultBrand);
            adapter.setBrand(resultBrand);
            // search_type is already product mode here, so clearing the text runs onTextChanged
            // down the product branch with empty text, which clears the list and sends no request.
            et_search_brand.setText("");
            et_search_brand.setHint(R.string.search_product_hint);
        } else {
            //选择的是产品
            resultProduct = input;
            sendResult();
        }
        // Returning true consumes the tap, so the group does not collapse.
        return true;
    }

    /**
     * ExpandableListView按子元素监听事件
     *
     * @param parent
     * @param v
     * @param groupPosition
     * @param childPosition
     * @param id
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Rows are looked up in list by child position alone, so this check keeps the index inside
        // the list.
        if (childPosition < list.size()) {
            if (search_type == TYPE_BRAND) {
                resultBrand = list.get(childPosition).ename;
                resultBrandId = list.get(childPosition).id;
                search_type = TYPE_PRODUCT;
                selectValue.setText(resultBrand);
                adapter.setBrand(resultBrand);
                et_search_brand.setText("");
                et_search_brand.setHint(R.string.search_product_hint);

                // Clearing the text above set input to empty, so this request lists the chosen
                // brand's products with no name filter, using the id just stored.
                pageNum = 1;
                loadProductTask();
            } else {
                resultProduct = list.get(childPosition).name;
                sendResult();
            }
        }
        // Returning false leaves the click unconsumed.
        return false;
    }

    /**
     * 结果回调
     */
    private void sendResult() {
        InputFormatUtil.hideSoftInput(SearchBrandActivity.this, et_search_brand);
        Intent intent = new Intent();
        // Fields go back as they stand: brand and product are empty unless picked, and brandId is
        // the last id stored, from the extras or a row.
        intent.putExtra("brandId", resultBrandId);
        intent.putExtra("brand", resultBrand);
        intent.putExtra("product", resultProduct);
        // Result code 1 differs from RESULT_OK (-1), so the caller has to test for 1.
        setResult(1, intent);
        animFinish();
    }

}
