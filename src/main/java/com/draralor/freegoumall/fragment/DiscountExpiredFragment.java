/*
 * Shows a list of discount coupons fetched from the server with the status=3 query, with the sum
 * of their values above it. Once initView has run and the base class flags are set, lazyLoad
 * checks the network and the stored token, then either starts sign-in or calls loadDiscountTask.
 * That method sends the GET request and registers listeners on a DiscountNetCallBack, whose
 * callbacks fill the list and total, ask for sign-in again, clear the init flag or switch to an
 * error page. The error page button opens HomeActivity or retries, based on the last error type,
 * and onInvisible cancels the dialog and the request.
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
 * <p>TITLE：过期优惠劵 </p>
 */
public class DiscountExpiredFragment extends BaseViewPagerFragment {

	private final static String TAG = "DiscountExpiredFragments";
    /**
     * These codes are matched against the errorType the callback reports, and the last one is kept
     * in mErrorType to choose the button action.
     */
    private final static int ERROR_NO_DATA = 0; // 加载失败:0没有数据
	private final static int ERROR_NET_EXCEPTION = 1; // 加载失败:1网络异常
	private final static int ERROR_SERVER_EXCEPTION = 2; // 加载失败:2服务器异常
    /**
     * Request code for the sign-in screen; onActivityResult reacts only to this code.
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
     * Set true at the end of initView and may be set false by the callback's init listener; while
     * it is false, lazyLoad does nothing.
     */
    private boolean isInit = false;
	
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_discount_expired;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
	}

	@Override
	protected void initView(LayoutInflater inflater) {
		tvDesc = (TextView) rootView.findViewById(R.id.fragment_discount_expired_desc);
		tvSum = (TextView) rootView.findViewById(R.id.fragment_discount_expired_sum);
		lvDisc = (ListView) rootView.findViewById(R.id.fragment_discount_expired_list);

		errorPageView = rootView.findViewById(R.id.fragment_order_error_page);
		errorPageImage = (ImageView) errorPageView.findViewById(R.id.error_page_image);
		errorPageText = (TextView) errorPageView.findViewById(R.id.error_page_text);
		errorButton = (Button) errorPageView.findViewById(R.id.error_page_button);
		
		// The footer is inflated once without a parent, so the same view can be added to and
		// removed from the list repeatedly.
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
		// isPrePared and isVisible come from the base class; all three flags must be true before
		// any loading starts.
		if (isPrePared && isVisible && isInit) {
			if (NetUtil.isConnected(context)) {
	            token = UserInfoUtil.getUserToken(context);
	            // With no stored token the user is sent to sign in first, and loading resumes from
	            // onActivityResult.
	            if (TextUtils.isEmpty(token)) {
	                startActivityForResult(SignInActivity.class, REQUEST_CODE_LOGIN);
	            } else {
					loadDiscountTask();
				}
	            // The footer is added only when none is attached, so repeated lazy loads do not
	            // stack footers; the no-data error removes it again.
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
			// Only a result code of 1 reloads with the freshly stored token; any other result
			// shows a login hint.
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
		// The dialog is shown before the request and is handed to the callback together with the
		// context.
		mPD.show();
        // Reads the token here when it is still empty, as it can be when this is reached from the
        // retry button.
        if (TextUtils.isEmpty(token)) {
            token = UserInfoUtil.getUserToken(context);
        }
		DiscountNetCallBack discNetCB = new DiscountNetCallBack(context, mPD);
		String finalRequestUrl = Config.getDiscountUrl() + "?status=3&freetoken=" + token;
		reqHandle = FGHttpClient.doGet(finalRequestUrl, discNetCB);
		discNetCB.setOnOrderDtRespListener(new DiscountNetCallBack.OnDiscountDtRespListener() {
			@Override
			public void OnDiscountDtResp(ArrayList<DiscountInfo.Discount> discountLists) {
				showErrorPage(false);
				// 优惠券总金额
		    	discountValue = 0;
		    	for (DiscountInfo.Discount discount : discountLists) {
		    		// Values that are blank after removing spaces are skipped, and values that
		    		// fail to parse are logged and left out: for "10", "", "abc" and "5" the total
		    		// is 15.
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
		        
		        // The first response creates the adapter and sets it on the list; later responses
		        // hand the new list to the same adapter.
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
				// A false value here stops later lazyLoad calls from fetching again.
				isInit = isInitialize;
			}
		});
		discNetCB.setOnErrorListener(new DiscountNetCallBack.OnErrorListener() {
			@Override
			public void onError(int errorType) {
				mErrorType = errorType;
	            switch (errorType) {
	            case ERROR_NO_DATA: {
	            	// The footer is removed only while attached, so the no-data page shows no list
	            	// footer.
	            	if (lvDisc.getFooterViewsCount() != 0) {
		            	lvDisc.removeFooterView(view);
	            	}
    				showErrorPage(true);
					setErrorPage(R.drawable.no_about_discount, 
							getResources().getString(R.string.discount_expired_no_data_tip), 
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
	            // The server error page hides its button, so onClickEffe has no action for this
	            // type.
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
			// No data opens HomeActivity with index 0, a network error retries the request, and
			// any other type does nothing.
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
        // The first and last characters are drawn at 60 pixels and everything between at 120; for
        // a five-character text, indexes 0 and 4 get 60 and indexes 1 to 3 get 120. The ranges
        // need at least two characters.
        spanStr.setSpan(new AbsoluteSizeSpan(120), 1, value.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new AbsoluteSizeSpan(60), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(new AbsoluteSizeSpan(60), value.length()-1, value.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanStr;
    }
    
    private void showErrorPage(boolean isShow) {
    	if (isShow) {
    		// Visibility only changes between GONE and VISIBLE; a view that is INVISIBLE is left
    		// as it is.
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
		// The button text is set only when the button is shown.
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
		// Leaving the page closes the dialog and cancels the last stored request, if there is one.
		if (mPD != null) {
			mPD.cancel();
		}
		if (reqHandle != null) {
			FGHttpClient.canel(reqHandle, true);
		}
	}
}
