/*
 * Shows a list of discount coupons fetched from the server with the status=1 query, with the sum
 * of their values above it. After initView, lazyLoad checks the inherited flags, the network and
 * the stored token, then either opens sign-in or calls loadDiscountTask. That method starts the
 * GET request and registers listeners on a DiscountNetCallBack that fill the list and total,
 * request sign-in again, clear the init flag or show an error page. The error page button acts on
 * the last stored error type, and onInvisible cancels the dialog and the pending request.
 */
package com.draralor.freegoumall.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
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

/**
 * <p>TITLE：已使用优惠券 </p>
 */
public class DiscountUsedFragment extends BaseViewPagerFragment {

	private final static String TAG = "DiscountUsedFragment";
    /**
     * The callback reports one of these codes; the last one is kept in mErrorType so the error
     * button knows what to do.
     */
    private final static int ERROR_NO_DATA = 0; // 加载失败:0没有数据
	private final static int ERROR_NET_EXCEPTION = 1; // 加载失败:1网络异常
	private final static int ERROR_SERVER_EXCEPTION = 2; // 加载失败:2服务器异常
    /**
     * Only this request code is handled in onActivityResult.
     */
    private final static int REQUEST_CODE_LOGIN = 0;

	private int mErrorType;
	private ProgressBarDialog mPD;
	private RequestHandle reqHandle;
	private DiscountFragLVAdaper discountLVAdaper;
	
	private TextView tvDesc;
	private TextView tvSum;
	private ListView lvDisc;
	
	private View errorPageView;
	private ImageView errorPageImage;
	private TextView errorPageText;
	private Button errorButton;
	
	private View view;
	private String token;
    private int discountValue = 0;
    /**
     * Becomes true at the end of initView; the callback's init listener can turn it false, after
     * which lazyLoad no longer loads.
     */
    private boolean isInit = false;
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_discount_used;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
	}

	@Override
	protected void initView(LayoutInflater inflater) {
		tvDesc = (TextView) rootView.findViewById(R.id.fragment_discount_used_desc);
		tvSum = (TextView) rootView.findViewById(R.id.fragment_discount_used_sum);
		lvDisc = (ListView) rootView.findViewById(R.id.fragment_discount_used_list);

		errorPageView = rootView.findViewById(R.id.fragment_order_error_page);
		errorPageImage = (ImageView) errorPageView.findViewById(R.id.error_page_image);
		errorPageText = (TextView) errorPageView.findViewById(R.id.error_page_text);
		errorButton = (Button) errorPageView.findViewById(R.id.error_page_button);
		
		// Inflated once with no parent so the same footer can be attached and detached many times.
		view = View.inflate(context, R.layout.discount_footer, null);
		
		mPD = new ProgressBarDialog(context);

        isInit = true;
	}

	@Override
	protected void setListener() {
		errorButton.setOnClickListener(this);
	}

	@Override
	protected void lazyLoad() {
		// All three flags must be true; the first two are inherited from the base class.
		if (isPrePared && isVisible && isInit) {
			if (NetUtil.isConnected(context)) {
	            token = UserInfoUtil.getUserToken(context);
	            // Without a token, sign-in is started and loading continues in onActivityResult.
	            if (TextUtils.isEmpty(token)) {
	                startActivityForResult(SignInActivity.class, REQUEST_CODE_LOGIN);
	            } else {
					loadDiscountTask();
				}
	            // Adding only when no footer exists keeps repeated lazy loads from adding
	            // duplicates; the no-data case detaches it.
	            if (lvDisc.getFooterViewsCount() == 0) {
	            	lvDisc.addFooterView(view, null, false);
	            }
	        } else {
	        	showToast(R.string.not_net_tip);
	        }
		}
	}
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_LOGIN: {
			// A result code of 1 reloads with the new token; any other value shows the login hint
			// instead.
			if (resultCode == 1) {
	            token = UserInfoUtil.getUserToken(context);
				loadDiscountTask();
			} else {
				showToast(R.string.hint_login);
			}
			break;
		}
		}
	}
	
	private void loadDiscountTask() {
		// The dialog is shown first and passed to the callback along with the context.
		mPD.show();
        // Fills in the token when it is still empty, as on a retry click.
        if (TextUtils.isEmpty(token)) {
            token = UserInfoUtil.getUserToken(context);
        }
		DiscountNetCallBack discNetCB = new DiscountNetCallBack(context, mPD);
		String finalRequestUrl = Config.getDiscountUrl() + "?status=1&freetoken=" + token;
		reqHandle = FGHttpClient.doGet(finalRequestUrl, discNetCB);
		discNetCB.setOnOrderDtRespListener(new DiscountNetCallBack.OnDiscountDtRespListener() {
			@Override
			public void OnDiscountDtResp(ArrayList<DiscountInfo.Discount> discountLists) {
				showErrorPage(false);
				// 优惠券总金额
		    	discountValue = 0;
		    	for (DiscountInfo.Discount discount : discountLists) {
		    		// Blank values are skipped and unparsable ones are logged and ignored; values
		    		// "20", " ", "x" and "3" give a total of 23.
		    		if (!TextUtils.isEmpty(discount.value.replace(" ", ""))) {
		    			
	                    try {
	                    	discountValue += Integer.parseInt(discount.value);
	                    } catch (Exception e) {
	                    	LogUtil.e(TAG,"优惠券总金额转换异常");
	                    }
		    		}
		    	}
		    	tvDesc.setText(R.string.discount_msg);
		        tvSum.setText(getSpanString());
		        
		        // The adapter is created and set once; later responses update it with
		        // setDataChanged.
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
				// 重新登录
				if (isNeedToLogin) {
					startActivityForResult(SignInActivity.class, REQUEST_CODE_LOGIN);
				}
			}
		});
		discNetCB.setOnInitFinishListener(new DiscountNetCallBack.OnIsInitListener() {
			@Override
			public void onIsInit(boolean isInitialize) {
				// Setting this false blocks further lazy loads.
				isInit = isInitialize;
			}
		});
		discNetCB.setOnErrorListener(new DiscountNetCallBack.OnErrorListener() {
			@Override
			public void onError(int errorType) {
				mErrorType = errorType;
	            switch (errorType) {
	            case ERROR_NO_DATA: {
	            	// Detaching only when a footer is present leaves no footer below the no-data
	            	// page.
	            	if (lvDisc.getFooterViewsCount() != 0) {
		            	lvDisc.removeFooterView(view);
	            	}
    				showErrorPage(true);
					setErrorPage(R.drawable.no_about_discount, 
							getResources().getString(R.string.discount_used_no_data_tip), 
							getResources().getString(R.string.casual_stroll), false);
					break;
				}
	            case ERROR_NET_EXCEPTION: {
    				showErrorPage(true);
    				setErrorPage(R.drawable.net_exception, 
    						getResources().getString(R.string.net_no_good), 
    						getResources().getString(R.string.reload), false);
					break;
				}
	            // This page hides its button, and onClickEffe has no branch for this type.
	            case ERROR_SERVER_EXCEPTION: {
    				showErrorPage(true);
    				setErrorPage(R.drawable.net_exception, 
    						getResources().getString(R.string.server_exception), 
    						"", true);
					break;
				}
				}
			}
		});
	}
	
    @Override
	public void onClickEffe(View v) {
		switch (v.getId()) {
		case R.id.error_page_button: {
			// No data leads to HomeActivity with index 0, a network error reloads, and other types
			// are ignored.
			if (mErrorType == ERROR_NO_DATA) {
				Bundle bundle = new Bundle();
				bundle.putInt("index", 0);
				startActivity(HomeActivity.class, bundle);
			} else if (mErrorType == ERROR_NET_EXCEPTION) {
				loadDiscountTask();
			}
			break;
		}
		}
	}
    
    /**
     * <p>TITLE：获取优惠券总金额类SpannableString</p>
     */
    private SpannableString getSpanString() {
    	// 优惠券总额
        String value = String.format(getResources().getString(R.string.price_yuan), discountValue);
        SpannableString spanStr = new SpannableString(value);
        // The middle characters get 120 pixels and the first and last 60; a four-character text
        // gets 60 at indexes 0 and 3 and 120 at 1 and 2. At least two characters are needed for
        // these ranges.
        spanStr.setSpan(new AbsoluteSizeSpan(120), 1, value.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new AbsoluteSizeSpan(60), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new AbsoluteSizeSpan(60), value.length()-1, value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanStr;
    }
    
    private void showErrorPage(boolean isShow) {
    	if (isShow) {
    		// Only GONE and VISIBLE are switched; INVISIBLE is left unchanged.
    		if (errorPageView.getVisibility() == View.GONE) {
        		errorPageView.setVisibility(View.VISIBLE);
    		}
    	} else {
    		if (errorPageView.getVisibility() == View.VISIBLE) {
        		errorPageView.setVisibility(View.GONE);
    		}
    	}
    }
    
    private void setErrorPage(int errorImgId, String errorTextDesc, String errorBtnDesc, boolean isHideButton) {
		errorPageImage.setBackgroundResource(errorImgId);
		errorPageText.setText(errorTextDesc);
		// The button label is updated only when the button stays visible.
		if (isHideButton) {
    		if (errorButton.getVisibility() == View.VISIBLE) {
        		errorButton.setVisibility(View.GONE);
    		}
		} else {
    		if (errorButton.getVisibility() == View.GONE) {
        		errorButton.setVisibility(View.VISIBLE);
    		}
    		errorButton.setText(errorBtnDesc);
		}
    }

	@Override
	public void onInvisible() {
		// Dismisses the dialog and cancels the last request when the page is no longer visible.
		if (mPD != null) {
			mPD.cancel();
		}
		if (reqHandle != null) {
			FGHttpClient.canel(reqHandle, true);
		}
	}
}
