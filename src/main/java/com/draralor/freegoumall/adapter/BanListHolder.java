/*
 * Binds a header view that holds an auto-rotating image pager and a fixed ten-cell category grid.
 * Each initData call rebuilds the grid from three parallel resource arrays. If the data is a
 * non-empty banner list, it then picks one image URL per banner for the pager and makes a tap on
 * page N open a web page built from banner N's url field. The grid adapter and the URL list are
 * created on first use and reused on later calls.
 */
package com.draralor.freegoumall.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.WebViewActivity;
import com.draralor.freegoumall.app.DraraLorApp;
import com.draralor.freegoumall.base.BaseViewHolder;
import com.draralor.freegoumall.bean.BarMainPage;
import com.draralor.freegoumall.bean.ShpMenuBean;
import com.draralor.freegoumall.view.Kanner;

import java.util.ArrayList;
import java.util.List;

/**
 * banner和分类
 *
 */
public class BanListHolder extends BaseViewHolder {

    private GridView mGridView;
    private Kanner mViewPager;

    private List<String> mobileUrls;

    public BanListHolder(View view, Context context) {
        super(view, context);
        mGridView = (GridView) view.findViewById(R.id.shp_frag_grid_view);
        mGridView.setFocusable(false);
        mViewPager = (Kanner) view.findViewById(R.id.shp_frag_viewPager);
        mViewPager.isSquare(false);
        // Turns wheel mode on and passes 5 * 1000, i.e. 5000, as the second argument.
        mViewPager.isWheel(true, 5 * 1000);
    }

    /**
     * Holds ten drawables whose order must match gridName and categId, since initCategData joins
     * the three arrays by the same index i.
     */
    private int[] gridImageId = new int[]{R.drawable.icon_clean_face2, R.drawable.icon_makeup_remover2,
            R.drawable.icon_face_mask2, R.drawable.icon_eye_mask2, R.drawable.icon_toning_lotion2,
            R.drawable.icon_serum2, R.drawable.icon_face_cream2, R.drawable.icon_lip_care2,
            R.drawable.icon_sun_block2, R.drawable.icon_categ_all};

    /**
     * Field initializers run before the constructor body, so DraraLorApp.app must already be set
     * when a holder is created.
     */
    private String[] gridName = DraraLorApp.app.getResources().getStringArray(R.array.shp_frag_categs_grid_name);

    /**
     * initCategData reads indices 0 to 9 of all three arrays, so each resource array needs at
     * least ten entries or the loop throws ArrayIndexOutOfBoundsException.
     */
    private int[] categId = DraraLorApp.app.getResources().getIntArray(R.array.shp_frag_categs_id);
    private ShoppingFragCategGVAdapter categAdapter;

    /**
     * The first call creates the adapter and attaches it to the grid. Later calls hand the new
     * list to setDataChanged, so the grid keeps the same adapter instance.
     */
    private void initCategData() {
        List<ShpMenuBean> categList = new ArrayList<>();

        for (int i = 0; i < 10; i++) {
            ShpMenuBean shpMenuBean = new ShpMenuBean();
            shpMenuBean.imageId = gridImageId[i];
            shpMenuBean.name = gridName[i];
            shpMenuBean.categoryId = categId[i];
            categList.add(shpMenuBean);
        }
        if (categAdapter == null) {
            categAdapter = new ShoppingFragCategGVAdapter(context, categList);
            mGridView.setAdapter(categAdapter);
        } else {
            categAdapter.setDataChanged(categList);
        }
    }

    @Override
    public <T> void initData(T data) {
        initCategData();
        // The category grid is built even when there are no banners. Null or empty data returns
        // early and leaves the pager with whatever images and listener it already had. Any
        // non-null data that is not an ArrayList of banners throws ClassCastException here.
        if (data == null || ((ArrayList<BarMainPage.Banner>) data).isEmpty()) {
            return;
        }

        final ArrayList<BarMainPage.Banner> banList = (ArrayList<BarMainPage.Banner>) data;
        if (mobileUrls == null) {
            mobileUrls = new ArrayList<String>();
        }
        // Clearing first stops repeated initData calls from appending to the previous call's URLs.
        mobileUrls.clear();
        for (int i = 0; i < banList.size(); i++) {
            // Prefers p_url and falls back to mobile_url when p_url is null or empty. For example,
            // p_url "" with mobile_url "a.jpg" adds "a.jpg". Exactly one entry is added per
            // banner, so pager positions line up with banList indices.
            if (!TextUtils.isEmpty(banList.get(i).p_url)) {
                mobileUrls.add(banList.get(i).p_url);
            } else {
                mobileUrls.add(banList.get(i).mobile_url);
            }
        }
        mViewPager.setImagesUrl(mobileUrls.toArray(new String[0]), 4);
        mViewPager.setOnViewPagerClickListener(new Kanner.OnViewPagerClickListener() {
            @Override
            public void onItemClick(int position) {
                // The click target is the fixed host plus the banner's url field, not its image
                // URL. The context must be an Activity, because it is cast to one to set the
                // transition animation.
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("url", "http://www.mall.example" + banList.get(position).url);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out_stay);
            }
        });
    }

    @Override
    public void onClickEffe(View v) {
    }

}
