/*
 * Shows one web page in a WebView with pull-to-refresh and connects it to native screens.
 * setupViews sets up the title bar, clears cookies, enables JavaScript with a JsInterface bridge,
 * and installs the page and chrome clients; initData then loads the "url" extra. Links whose host
 * passes isTrustedUrl load in place, and all others go to an external ACTION_VIEW intent. Stored
 * user info is pushed into the page on each resume and after each trusted page finishes, while
 * page calls handled by ProductDetail open product, topic, sign-in, share or photo screens. Camera
 * and picker results come back through onActivityResult and go to EditTagsActivity.
 */
package com.draralor.freegoumall;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.draralor.freegoumall.base.BaseActivity;
import com.draralor.freegoumall.camare.CameraActivity;
import com.draralor.freegoumall.config.Config;
import com.draralor.freegoumall.impl.JsInterface;
import com.draralor.freegoumall.utils.FileUtil;
import com.draralor.freegoumall.utils.ImagePickerHelper;
import com.draralor.freegoumall.utils.IntentUtil;
import com.draralor.freegoumall.utils.SDCardUtil;
import com.draralor.freegoumall.utils.ShareUtil;
import com.draralor.freegoumall.utils.UserInfoUtil;
import com.draralor.freegoumall.view.ActionSheetDialog;
import com.umeng.socialize.sso.UMSsoHandler;

/**
 * @Title: WebViewActivity.java
 * @Description: 展示页面
 */
public class WebViewActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * The spinner is driven by page start and finish callbacks as well as by the pull gesture.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private WebView mWebView;

    private WebSettings mWebSettings;
    /**
     * Holds the launch extras from initData, and is then cleared and reused as the extras for
     * every screen ProductDetail opens.
     */
    private Bundle bundle;
    /**
     * Used only by the camera branch of onActivityResult.
     */
    private Intent intent;

    /**
     * url is the normalized start address and also the reference host for isTrustedUrl.
     * picSavePaht is the picker output file: it is set before the picker starts, then read or
     * deleted in onActivityResult. mTtitle is the latest page title and is used as the share
     * title.
     */
    private String url, picSavePaht, mTtitle;
    private ShareUtil mShareUtil;
    /**
     * onActivityResult picks its branch by request code, so these two values must stay distinct.
     */
    public static final int REQUEST_CODE_PICK_IMAGE = 2;
    private final static int REQUEST_CODE_TACK_IMAGE = 1;
    /**
     * Bridge object that page scripts call; its product listener is replaced after every page
     * load.
     */
    private JsInterface jSInterface;
    /**
     * The helper is a shared instance, so the listener set on it in getPic is cleared in
     * onDestroy.
     */
    private ImagePickerHelper imagePicker;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void setupViews() {
        setTitleBarLeft(R.drawable.selector_bt_drawable_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animFinish();
            }
        });
        setTitleBarRight(R.drawable.selector_bt_drawable_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mShareUtil == null) {
                    mShareUtil = new ShareUtil(WebViewActivity.this);
                }
                // ShareUtil is created lazily and shared with ProductDetail. The WebView's current
                // URL is shared, which can differ from url after in-page navigation.
                mShareUtil.shareWebSite(mTtitle, null, R.drawable.ic_launcher, mWebView.getUrl());
            }
        });
        setTitleBarTitle(R.string.none);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        // 设置循环的颜色
        mSwipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_01, R.color.swipe_refresh_02);
        mSwipeRefreshLayout.setDistanceToTriggerSync(100);
        //清除cookie
        CookieManager cookieManager = CookieManager.getInstance();
        // Removing every cookie before the first load means each opening of this screen starts
        // with no earlier web session. The sync manager must be created before getInstance is
        // called on it.
        cookieManager.removeAllCookie();
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().sync();

        mWebView = (WebView) findViewById(R.id.activity_web_view);
        mWebSettings = mWebView.getSettings();
        // The marker is appended straight onto the default user agent, with no separating space.
        mWebSettings.setUserAgentString(mWebSettings.getUserAgentString() + "yoixi/android");
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//让 html自适应屏幕适配
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);//自动适应
        mWebSettings.setBuiltInZoomControls(false);
        mWebSettings.setSupportZoom(false);
        // The app cache and the HTTP cache are both disabled, so every load and pull-to-refresh
        // fetches from the network.
        mWebSettings.setAppCacheEnabled(false);//关闭缓存
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        jSInterface = new JsInterface();
        // Page scripts reach the bridge under the name "JSInterface".
        mWebView.addJavascriptInterface(jSInterface, "JSInterface");
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());

        imagePicker = ImagePickerHelper.getInstance();
    }

    @Override
    protected void initData() {
        bundle = getIntent().getExtras();
        url = bundle.getString("url");
        try {
            if (!TextUtils.isEmpty(url)) {
                if (url.indexOf("http://") < 0 && url.indexOf("https://") < 0) {
                    url = "http://" + url;
                }
                mWebView.loadUrl(url);
            } else {
                // With no url the view stays blank and only a toast is shown.
                showShortToast(R.string.web_view_url_no_exist);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        String userInfo = UserInfoUtil.getUserInfo(WebViewActivity.this);
        if (!TextUtils.isEmpty(userInfo)) {
            // Runs on every return to this screen, for example after openSignIn. The stored string
            // is spliced in as the raw JavaScript argument of the page function javaCallUserInfo.
            mWebView.loadUrl("javascript:javaCallUserInfo(" + userInfo + ")");
        }
    }

    @Override
    protected void setListener() {
        mSwipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onClickEffe(View v) {

    }

    // 自定义 WebViewClient 必须继承自 WebViewClient
    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Trusted hosts load in this WebView. Returning true marks the navigation as handled
            // here.
            if (isTrustedUrl(url)) {
                view.loadUrl(url);
                return true;
            }
            try {
                // Other links, including non-http schemes, go to any app that can view them. If no
                // app matches, the exception is logged and the current page stays.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Both branches return true, so the WebView never follows a link by itself.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mSwipeRefreshLayout.setRefreshing(true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // A fresh ProductDetail is attached after each load, replacing the previous listener.
            jSInterface.setOnProductDetailListener(new ProductDetail());
            String userInfo = UserInfoUtil.getUserInfo(WebViewActivity.this);
            // Unlike onResume, this path sends user info only to trusted hosts.
            if (!TextUtils.isEmpty(userInfo) && isTrustedUrl(url)) {
                mWebView.loadUrl("javascript:javaCallUserInfo(" + userInfo + ")");
            }
            // Stops the spinner started in onPageStarted, including the one started by
            // pull-to-refresh.
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    //打开商品详情监听
    class ProductDetail implements JsInterface.OnProductDetailListener {

        /**
         * An empty sku only shows a toast. Otherwise the shared bundle is cleared first, so keys
         * left from an earlier call, such as pId or topicId, are not passed to
         * ProductDetailsActivity.
         */
        @Override
        public void openProductDetail(String sku) {
            if (!TextUtils.isEmpty(sku)) {
                // bundle is null here only when the activity was launched with no extras.
                if (bundle == null)
                    bundle = new Bundle();
                bundle.clear();
                bundle.putString("sku", sku);
                startActivity(ProductDetailsActivity.class, bundle);
            } else {
                showShortToast(R.string.web_view_no_detail);
            }
        }

        @Override
        public void openProductDetail(String sku, String pId) {
            // Both sku and pId must be non-empty, or the same toast as the one-argument form is
            // shown.
            if (!TextUtils.isEmpty(sku) && !TextUtils.isEmpty(pId)) {
                if (bundle == null)
                    bundle = new Bundle();
                bundle.clear();
                bundle.putString("sku", sku);
                bundle.putString("pId", pId);
                startActivity(ProductDetailsActivity.class, bundle);
            } else {
                showShortToast(R.string.web_view_no_detail);
            }
        }


        @Override
        public void shareWebSite(String title, String content, String path, String website) {
            // Uses the same lazily created ShareUtil as the title-bar button, so onActivityResult
            // can find its SSO handler.
            if (mShareUtil == null) {
                mShareUtil = new ShareUtil(WebViewActivity.this);
            }
            mShareUtil.shareWebSite(title, content, path, website);
        }

        @Override
        public void shareWebSite(String title, String content, int res, String website) {
            if (mShareUtil == null) {
                mShareUtil = new ShareUtil(WebViewActivity.this);
            }
            mShareUtil.shareWebSite(title, content, res, website);
        }

        @Override
        public void openSignIn() {
            startActivity(SignInActivity.class);
        }

        @Override
        public void publishTopic() {
            // Topic publishing starts with the photo source sheet in getPic.
            getPic();
        }

        @Override
        public void openTopicDetail(String topicId) {
            if (!TextUtils.isEmpty(topicId)) {
                if (bundle == null)
                    bundle = new Bundle();
                bundle.clear();
                bundle.putString("topicId", topicId);
                startActivity(TopicDetailUserActivity.class, bundle);
            } else {
                showShortToast(R.string.web_view_no_page);
            }
        }

        @Override
        public void openOfficialDetail(String url) {
            // Opens another WebViewActivity on top of this one, which repeats the same scheme
            // normalization and trust checks for the new url.
            if (!TextUtils.isEmpty(url)) {
                if (bundle == null)
                    bundle = new Bundle();
                bundle.clear();
                bundle.putString("url", url);
                startActivity(WebViewActivity.class, bundle);
            } else {
                showShortToast(R.string.web_view_no_page);
            }
        }
    }

    // 自定义 WebChromeClient 必须继承自 WebChromeClient
    class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Returning true marks each console message as handled, so the WebView does not log
            // it.
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The title replaces the empty title set in setupViews and becomes the share title.
            mTtitle = title;
            tv_tb_title.setText(title);
        }
    }

    /**
     * 弹出照相对话框
     */
    private void getPic() {
        final ActionSheetDialog dialog = new ActionSheetDialog(this);
        dialog.builder().setCancelable(true).setCanceledOnTouchOutside(true);
        // The camera option needs an SD card; its result returns under REQUEST_CODE_TACK_IMAGE.
        dialog.addSheetItem(getString(R.string.disc_order_take_photo), ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        dialog.dismissDialog();
                        if (SDCardUtil.isSDCardEnable()) {
                            Intent startCustomCameraIntent = new Intent(WebViewActivity.this,
                                    CameraActivity.class);
                            startActivityForResult(startCustomCameraIntent, REQUEST_CODE_TACK_IMAGE);
                        } else {
                            showShortToast(R.string.no_sd_card_tip);
                        }
                    }
                });

        dialog.addSheetItem(getString(R.string.disc_order_pick_photo), ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        dialog.dismissDialog();
                        // The output path is created before the picker starts, because
                        // onActivityResult reads this same field to open or delete the file.
                        picSavePaht = FileUtil.getSaveImgPaht();
                        Intent intent = IntentUtil.getPickPhotoIntent(WebViewActivity.this, picSavePaht, 750);
                        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);

                        // Any non-empty path delivered through the helper opens EditTagsActivity,
                        // and an empty path shows the failure toast.
                        imagePicker.setOnPictureTakeCompleteListener(new ImagePickerHelper.OnPictureTakeCompleteListener() {
                            @Override
                            public void onPictureTakeComplete(final String picturePath) {
                                if (TextUtils.isEmpty(picturePath)) {
                                    showShortToast(R.string.rect_camera_take_fail);
                                } else {
                                    Intent intent = new Intent(WebViewActivity.this, EditTagsActivity.class);
                                    intent.putExtra("picOutPath", picturePath);
                                    startActivity(intent);
                                }
                            }

                        });

                    }
                });
        dialog.show();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按下的如果是BACK
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first walks the WebView history. On the first page it calls animFinish and then
            // still passes the key to super.
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            } else {
                animFinish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 分享使用sso模式，并处理拍照、选图结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share SSO callback gets every result before the photo codes are checked. It exists
        // only after a share has created mShareUtil.
        if (mShareUtil != null) {
            UMSsoHandler ssoHandler = mShareUtil.getUMSocialService().getConfig()
                    .getSsoHandler(requestCode);
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }
        switch (requestCode) {
            case REQUEST_CODE_TACK_IMAGE:
                if (resultCode == RESULT_OK) {
                    // The camera activity returns the photo location as the data URI, and its path
                    // becomes the editor input.
                    Uri photoUri = data.getData();
                    String retPic = photoUri.getPath();
                    intent = new Intent(this, EditTagsActivity.class);
                    intent.putExtra("picOutPath", retPic);
                    startActivity(intent);
                }
                break;
            case REQUEST_CODE_PICK_IMAGE:
                if (resultCode == RESULT_OK) {
                    // The picker wrote to picSavePaht, so that path goes to the editor.
                    Intent intent = new Intent(this, EditTagsActivity.class);
                    intent.putExtra("picOutPath", picSavePaht);
                    startActivity(intent);
                } else {
                    // When the pick is cancelled, the prepared output file is deleted.
                    FileUtil.deleteFile(picSavePaht);
                }
                break;
            default:
                break;
        }
    }

    // 本应用自己的页面：打开的页面、服务器及各页面主机(商城/话题/官方)
    private boolean isTrustedUrl(String link) {
        // Returns false when either address is empty, so nothing is trusted until initData sets
        // url.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(link)) return false;
        String host = Uri.parse(link).getHost();
        return host != null && (host.equalsIgnoreCase(Uri.parse(url).getHost())
                || host.equalsIgnoreCase(Uri.parse(Config.getSrvAddr()).getHost())
                || host.matches("(?i)www\\.(mall|topics|shop)\\.example"));
    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh() {
        // Because of LOAD_NO_CACHE, a reload always fetches again.
        mWebView.reload();
    }

    @Override
    protected void onDestroy() {
        imagePicker.setOnPictureTakeCompleteListener(null);
        super.onDestroy();
    }
}
