/*
 * Shows one special-sale page: initData reads the "id" extra and checks the network, then
 * loadSpecialSaleTask fetches that sale and fills a grid with its products. The sale's featured
 * image is added to the grid as a header, so it scrolls with the products. The progress dialog
 * opened before the request is dismissed in both the success and the failure callback. The product
 * list and the header image URL are kept in fields so that the image-load callback can refresh the
 * adapter with the same list.
 */
package com.draralor.freegoumall;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.draralor.freegoumall.adapter.SpecialSaleAdapter;
import com.draralor.freegoumall.base.BaseActivity;
import com.draralor.freegoumall.bean.SpecialSale;
import com.draralor.freegoumall.config.Config;
import com.draralor.freegoumall.impl.INetCallBackListener;
import com.draralor.freegoumall.net.FGHttpClient;
import com.draralor.freegoumall.net.ReqNetCallBack;
import com.draralor.freegoumall.utils.ImageLoaderUtil;
import com.draralor.freegoumall.utils.NetUtil;
import com.draralor.freegoumall.view.GridViewWithHeaderAndFooter;
import com.draralor.freegoumall.view.ProgressBarDialog;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class SpecialSaleActivity extends BaseActivity {
	private GridViewWithHeaderAndFooter mGridView;

	private ProgressBarDialog mPD;

	private List<SpecialSale.SpcSaleProdList> prodList;
	/**
	 * Created on the first successful response; later responses go through setDataChanged instead
	 * of replacing the adapter.
	 */
	private SpecialSaleAdapter specialSaleAdapter;// 商品适配器

	private ImageView bargainImg;// 爆款主图
	/**
	 * Set to the mobile image when mobMainImg is non-empty and to mainImg otherwise; left unset
	 * when the response has no bargain entry.
	 */
	private String bargainUrl;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_special_sale;
	}

	@Override
	protected void setupViews() {
		setTitleBarLeft(R.drawable.selector_bt_drawable_back,
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						animFinish();
					}
				});
		setTitleBarTitle(R.string.title_special_sale);

		mGridView = (GridViewWithHeaderAndFooter) findViewById(R.id.activity_special_sale_grid);
		// Built in code and added as a grid header so it scrolls with the products;
		// adjustViewBounds with WRAP_CONTENT lets its height follow the image's aspect ratio.
		bargainImg = new ImageView(this);
		bargainImg.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		bargainImg.setAdjustViewBounds(true);
		bargainImg.setScaleType(ImageView.ScaleType.FIT_START);
		mGridView.addHeaderView(bargainImg);
		mGridView.addFooterView(new View(this));
		mGridView.setFocusable(true);

		mPD = new ProgressBarDialog(this);
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void initData() {
		String id = getIntent().getStringExtra("id");

		// No network only shows a toast and keeps the page open, while a missing or empty id shows
		// a toast and also closes the page.
		if (!NetUtil.isConnected(this)) {
			showShortToast(R.string.not_net_tip);
		} else if (!TextUtils.isEmpty(id)) {
			mPD.show();
			loadSpecialSaleTask(id);
		} else {
			showShortToast(R.string.open_page_fail);
			animFinish();
		}
	}

	private void loadSpecialSaleTask(String specialSaleId) {
		ReqNetCallBack<SpecialSale> netCallBack = new ReqNetCallBack<SpecialSale>(
				SpecialSale.class);
		FGHttpClient.doGet(Config.getSpecialSale() + "?id=" + specialSaleId,
				netCallBack);
		netCallBack.setNetCallBackListener(new INetCallBackListener() {
			@Override
			public <T> void onSuccessResp(T t) {
				mPD.dismiss();
				if (t == null) {
					showToast(R.string.load_fail);
				} else {
					SpecialSale specialSale = (SpecialSale) t;
					if (!specialSale.success) {
						showToast(R.string.load_fail);
					} else {
						SpecialSale.SpecialSaleInfo info = specialSale.infos;
						if (info != null) {
							prodList = info.prodList;
							// An empty or missing product list leaves the grid untouched and shows
							// no message; the dialog has already been dismissed above.
							if (prodList != null && !prodList.isEmpty()) {
								if (info.bargain != null) {
									if (!TextUtils
											.isEmpty(info.bargain.mobMainImg)) {
										bargainUrl = info.bargain.mobMainImg;
									} else {
										bargainUrl = info.bargain.mainImg;
									}
								}

								if (specialSaleAdapter == null) {
									specialSaleAdapter = new SpecialSaleAdapter(
											SpecialSaleActivity.this, prodList);
									mGridView.setAdapter(specialSaleAdapter);
								} else {
									specialSaleAdapter
											.setDataChanged(prodList);
								}
								// The suffix returned by getImageWidthSize(4) is appended to the
								// URL string as is, and placeholder_image3 is shown until the
								// image arrives.
								ImageLoaderUtil.displayImage(bargainUrl
										+ ImageLoaderUtil.getImageWidthSize(4),
										bargainImg,
										R.drawable.placeholder_image3,
										new SimpleImageLoadingListener() {
											@Override
											public void onLoadingComplete(
													String imageUri,
													View view, Bitmap loadedImage) {
												// Once the header bitmap has loaded, the adapter is
												// told again that its data changed, with the same
												// list, so the grid redraws after the header's
												// height changes.
												if (specialSaleAdapter != null) {
													specialSaleAdapter
															.setDataChanged(prodList);
												}
											}
										});
							}
						}
					}
				}
			}

			@Override
			public <T> void onFailResp(T t) {
				// Failure only shows a toast; the page stays open with whatever it already shows.
				mPD.dismiss();
				showToast(R.string.net_or_service_error_tip);
			}
		});
	}

	@Override
	public void onClickEffe(View v) {
	}

	@Override
	public void onBackPressed() {
		// Routes the back key through animFinish, the same exit the title-bar back button uses.
		animFinish();
	}

}
