/*
 * Lists the user's coupons for order creation, shows their total value and shows an error page
 * when loading fails. lazyLoad acts only when the fragment is prepared, visible and initialized.
 * When online, it opens sign-in if there is no token, otherwise it calls loadDiscountTask, and it
 * adds the footer once. loadDiscountTask shows the progress dialog and requests coupons with
 * status=0 and the token. It then registers data, login, init and error listeners on a
 * DiscountNetCallBack. Data hides the error page, sums the values and fills the list. Errors set
 * the page's image, text and button by type, and onInvisible cancels the dialog and the request.
 */
package com.draralor.freegoumall.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draralor.freegoumall.HomeActivity;
import com.draralor.freegoumall.R;
import com.draralor.freegoumall.SignInActivity;
import com.draralor.freegoumall.adapter.DiscountFragLVAdaper;
import com.draralor.freegoumall.base.BaseViewPagerFragment;
import com.draralor.freegoumall.bean.DiscountInfo;
import com.draralor.freegoumall.config.Config;
import com.draralor.freegoumall.net.DiscountNetCallBack;
import com.draralor.freegoumall.net.FGHttpClient;
import com.draralor.freegoumall.utils.LogUtil;
import com.draralor.freegoumall.utils.NetUtil;
import com.draralor.freegoumall.utils.UserInfoUtil;
import com.draralor.freegoumall.view.ProgressBarDialog;
import com.loopj.android.http.RequestHandle;

import java.util.ArrayList;

/***
 * 创建订单-优惠券界面
 */
public class DiscountEnableFragment extends BaseViewPagerFragment {
    private final static String TAG = "DiscountEnableFragment";
    /** 错误类型 ：无数据 */
    private final static int ERROR_NO_DATA = 0;
    /** 错误类型 ：网络异常 */
    private final static int ERROR_NET_EXCEPTION = 1;
    /** 错误类型 ：服务器异常 */
    private final static int ERROR_SERVER_EXCEPTION = 2;
    /**
     * Request code for sign-in; onActivityResult reloads only when the result code is 1.
     */
    private static final int REQUEST_CODE_LOGIN = 0;

    /**
     * Total coupon value, reset to 0 before each sum and shown through getSpanString.
     */
    private int discountValue = 0;

    /**
     * Footer inflated once; lazyLoad adds it only when the list has no footer, and a no-data error
     * removes it.
     */
    private View view;
    private String token;

    /** 总的优惠券描述 */
    private TextView tvDesc;
    /** 总的优惠券（xx）元 */
    private TextView tvSum;
    /** 订单界面优惠券ListView控件 */
    private ListView lvDisc;
    /** 错误页面*/
    private View errorPageView;
    private ImageView errorPageImage;
    private TextView errorPageText;
    private Button errorButton;
    
    private DiscountFragLVAdaper discountLVAdaper;
    /**
     * Handle of the latest request, cancelled in onInvisible.
     */
    private RequestHandle reqHandle;
    /** 进度条 */
    private ProgressBarDialog mPD;

    /** 错误类型 */
    private int mErrorType;
    
    /*判断界面是否初始化*/
    private boolean isInit = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_discount_enable;
    }

    @Override
    protected void initView(LayoutInflater inflater) {
        tvDesc = (TextView) rootView.findViewById(R.id.fragment_discount_enable_desc);
        tvSum = (TextView) rootView.findViewById(R.id.fragment_discount_enable_sum);
        lvDisc = (ListView) rootView.findViewById(R.id.fragment_discount_enable_list);
        errorPageView = rootView.findViewById(R.id.fragment_order_error_page);
        errorPageImage = (ImageView) errorPageView.findViewById(R.id.error_page_image);
        errorPageText = (TextView) errorPageView.findViewById(R.id.error_page_text);
        errorButton = (Button) errorPageView.findViewById(R.id.error_page_button);

        view = View.inflate(context, R.layout.discount_footer, null);
        mPD = new ProgressBarDialog(context);
        
        // Marks the views as ready; the callback's init listener can later overwrite this, and
        // while it is false lazyLoad does nothing.
        isInit = true;
    }

    @Override
    protected void lazyLoad() {
        // All three flags must hold, so a fragment that is hidden, not prepared, or marked not
        // initialized loads nothing.
        if (!isPrePared || !isVisible || !isInit) {
            return;
        }
        if (NetUtil.isConnected(context)) {
            //判断是否已经登录，如果没有则跳转登录
            token = UserInfoUtil.getUserToken(context);
            // With no token the list is not requested; it loads only after sign-in returns result
            // code 1.
            if (TextUtils.isEmpty(token)) {
                startActivityForResult(SignInActivity.class, REQUEST_CODE_LOGIN);
            } else {
                loadDiscountTask();
            }

            // The footer count check keeps repeated visibility from adding the footer twice.
            if (lvDisc.getFooterViewsCount() == 0) {
                lvDisc.addFooterView(view, null, false);
            }

        } else {
            // When offline, no request is made and only the hint toast is shown.
            showToast(R.string.hint_login);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQUEST_CODE_LOGIN:
            // Result code 1 counts as signed in; the token is read again because sign-in has just
            // stored it.
            if (resultCode == 1) {
                token = UserInfoUtil.getUserToken(context);
                loadDiscountTask();
            } else {
                showToast(R.string.hint_login);
            }
            break;

        default:
            break;
        }
    }

    private void loadDiscountTask() {
        mPD.show();
        // Reads the token again when it is still empty, for example on a reload from the error
        // button.
        if (TextUtils.isEmpty(token)) {
            token = UserInfoUtil.getUserToken(context);
        }
        
        DiscountNetCallBack discNetCB = new DiscountNetCallBack(context, mPD);
        // The token is appended to the query string as it is, without encoding.
        reqHandle = FGHttpClient.doGet(
                Config.getDiscountUrl() + "?status=0&freetoken=" + token, discNetCB);
        discNetCB
                .setOnOrderDtRespListener(new DiscountNetCallBack.OnDiscountDtRespListener() {

                    @Override
                    public void OnDiscountDtResp(ArrayList<DiscountInfo.Discount> discountLists) {

                        showErrorPage(false);

                        // 计算总共的优惠券
                        discountValue = 0;
                        // Blank values are skipped, and values that fail to parse are logged and
                        // skipped. For "5", "10", "" and "abc" the total is 15. " 5" also fails to
                        // parse, because only the emptiness test strips spaces.
                        for (DiscountInfo.Discount discount : discountLists) {
                            if (!TextUtils.isEmpty(discount.value.replace(" ", ""))) {
                                try {
                                    discountValue += Integer.parseInt(discount.value);
                                } catch (Exception e) {
                                    LogUtil.e(TAG, "优惠券总金额转换异常");
                                    e.printStackTrace();
                                }
                            }
                        }

                        tvDesc.setText(R.string.discount_msg);
                        tvSum.setText(getSpanString());
                        // The adapter is created on the first response; later responses only
                        // replace its data.
                        if (discountLVAdaper == null) {
                            discountLVAdaper = new DiscountFragLVAdaper(context, discountLists);
                            lvDisc.setAdapter(discountLVAdaper);
                        } else {
                            discountLVAdaper.setDataChanged(discountLists);
                        }
                    }
                });
        discNetCB.setOnIsNeedToLoginListener(new DiscountNetCallBack.OnIsNeedToLoginListener() {

            @Override
            public void onIsNeedToLogin(boolean isNeedToLogin) {
                if (isNeedToLogin) {
                    startActivityForResult(SignInActivity.class, REQUEST_CODE_LOGIN);
                }
            }
        });
        
        discNetCB.setOnInitFinishListener(new DiscountNetCallBack.OnIsInitListener() {
            
            @Override
            public void onIsInit(boolean isInitialize) {
                // Lets the callback switch lazyLoad on or off through isInit.
                DiscountEnableFragment.this.isInit = isInitialize;
                
            }
        });

        discNetCB.setOnErrorListener(new DiscountNetCallBack.OnErrorListener() {

            @Override
            public void onError(int errorType) {
                // Saved so the error button's click knows which action to take.
                mErrorType = errorType;
                switch (errorType) {
                case ERROR_NO_DATA:
                    // The footer is removed so only the no-data page shows.
                    if (lvDisc.getFooterViewsCount() != 0) {
                        lvDisc.removeFooterView(view);
                    }
                    // 情况一：没有数据
                    showErrorPage(true);
                    setErrorPage(
                            R.drawable.no_about_discount,
                            getResources()
                                    .getString(R.string.discount_enable_no_data_tip),
                            getResources().getString(R.string.casual_stroll), false);
                    break;

                case ERROR_NET_EXCEPTION:
                    // 情况二：网络异常
                    showErrorPage(true);
                    setErrorPage(R.drawable.net_exception,
                            getResources().getString(R.string.net_no_good),
                            getResources().getString(R.string.reload), false);
                    break;

                case ERROR_SERVER_EXCEPTION:
                    // 情况三：服务器异常
                    showErrorPage(true);
                    // A server error hides the button, so there is no action for it in
                    // onClickEffe.
                    setErrorPage(R.drawable.net_exception,
                            getResources().getString(R.string.server_exception), "", true);
                    break;
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void setListener() {
        errorButton.setOnClickListener(this);
    }

    @Override
    public void onClickEffe(View v) {
        switch (v.getId()) {
        case R.id.error_page_button:
            // Only no-data (go home) and network errors (reload) have a button action.
            if (mErrorType == ERROR_NO_DATA) {
                // 去逛逛
                Bundle bundle = new Bundle();
                // Index 0 is passed to HomeActivity under the "index" key.
                bundle.putInt("index", 0);
                startActivity(HomeActivity.class, bundle);
            } else if (mErrorType == ERROR_NET_EXCEPTION) {
                // 重新加载
                loadDiscountTask();
            }
            break;

        default:
            break;
        }
    }

    private SpannableString getSpanString() {
        // The spans assume one symbol character at each end of the formatted text. For a
        // 4-character result, characters 1 and 2 get 120 px and characters 0 and 3 get 60 px.
        String sum = String.format(getResources().getString(R.string.price_yuan), discountValue);
        // 数字部分字体大小为120，首尾的符号为60
        SpannableString spanString = new SpannableString(sum);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(120);
        AbsoluteSizeSpan sizeSpanRmb1 = new AbsoluteSizeSpan(60);
        AbsoluteSizeSpan sizeSpanRmb2 = new AbsoluteSizeSpan(60);
        spanString.setSpan(sizeSpan, 1, sum.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(sizeSpanRmb1, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(sizeSpanRmb2, sum.length() - 1, sum.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spanString;
    }

    /**
     * Visibility is changed only when it differs from the wanted state.
     */
    private void showErrorPage(boolean isShow) {
        if (isShow) {
            if (errorPageView.getVisibility() == View.GONE) {
                errorPageView.setVisibility(View.VISIBLE);
            }
        } else {
            if (errorPageView.getVisibility() == View.VISIBLE) {
                errorPageView.setVisibility(View.GONE);
            }
        }
    }

    private void setErrorPage(int errorImgId, String errorTextDesc, String errorBtnDesc,
            boolean isHideButton) {
        errorPageImage.setBackgroundResource(errorImgId);
        errorPageText.setText(errorTextDesc);
        // With isHideButton false the button is made visible and its text is set; when it is true
        // the text is left as it was.
        if (isHideButton) {
            if (errorButton.getVisibility() == View.VISIBLE)
                errorButton.setVisibility(View.GONE);
        } else {
            if (errorButton.getVisibility() == View.GONE) {
                errorButton.setVisibility(View.VISIBLE);
            }
            errorButton.setText(errorBtnDesc);
        }
    }
    
    @Override
    public void onInvisible() {
        // Leaving the page dismisses the dialog and cancels any running request, so stale results
        // do not arrive while hidden.
        if (mPD != null) {
            mPD.cancel();
        }
        if (reqHandle != null) {
            FGHttpClient.canel(reqHandle, true);
        }
    }
}
