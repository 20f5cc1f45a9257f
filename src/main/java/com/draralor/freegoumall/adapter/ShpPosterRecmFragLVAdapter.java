/*
 * Fills a ListView of poster recommendations. Each row shows a poster image, and tapping it opens
 * SpecialSaleActivity with the poster's id. Below the image, a horizontally scrolling single-row
 * GridView of the poster's products is shown, backed by ShpPosterNestGridAdapter. Column width and
 * spacing are computed once in the constructor. They size each grid wide enough to hold every
 * product, with about three products visible across the screen.
 */
package com.draralor.freegoumall.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.SpecialSaleActivity;
import com.draralor.freegoumall.base.FGBaseAdapter;
import com.draralor.freegoumall.bean.BarMainPage;
import com.draralor.freegoumall.utils.DensityUtil;
import com.draralor.freegoumall.utils.ImageLoaderUtil;
import com.draralor.freegoumall.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * FragShpPosterRecm的ListView适配器
 */
public class ShpPosterRecmFragLVAdapter extends FGBaseAdapter<BarMainPage.PosterRecm, ListView> {

	/**
	 * 10dp in pixels; it is used between columns and once more at the grid's outer edge.
	 */
	private int hSpacing;// 水平间距
    private int cWidth;// 列宽

    public ShpPosterRecmFragLVAdapter(Context context, List<BarMainPage.PosterRecm> list) {
        super(context, list);

        // DP转换成PX
        hSpacing = DensityUtil.dp2px(context, 10f);
        // Subtracts two gaps from the screen width and divides by three. For example, a 1080px
        // screen where 10dp is 30px gives (1080-60)/3 = 340px columns.
        cWidth = (ScreenUtil.getScreenWidth(context) - hSpacing * 2) / 3;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            view = View.inflate(context, R.layout.item_frag_shp_poster_list, null);
            viewHolder = new ViewHolder();

            viewHolder.itemLl = (LinearLayout) view.findViewById(R.id.item_frag_shp_poster_rl);
            viewHolder.itemImage = (ImageView) view.findViewById(R.id.item_frag_shp_poster_img);
            viewHolder.itemhorizSv = (HorizontalScrollView) view.findViewById(R.id.item_frag_shp_poster_sv);
            viewHolder.itemGridView = (GridView) view.findViewById(R.id.item_frag_shp_poster_gv);
            // 分隔线只添加一次，复用时按位置显示或隐藏
            viewHolder.lineView = View.inflate(context, R.layout.list_view_divider_line, null);
            // The divider is added to the row only when the row is inflated, so recycling never
            // stacks extra dividers.
            viewHolder.itemLl.addView(viewHolder.lineView);

            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        final BarMainPage.PosterRecm posterRecm = list.get(position);
        ImageLoaderUtil.displayImage(posterRecm.i_url, viewHolder.itemImage, R.drawable.placeholder_image3);

        ArrayList<BarMainPage.Product> prodList = posterRecm.prodList;
        // 商品列表非空时显示横向商品列表
        if (prodList != null && prodList.size() > 0) {
            viewHolder.itemhorizSv.setVisibility(View.VISIBLE);
            // A new nested adapter is built on every bind, because a recycled row may belong to
            // another poster.
            ShpPosterNestGridAdapter shpPosterNestAdapter = new ShpPosterNestGridAdapter(context, prodList);
            viewHolder.itemGridView.setAdapter(shpPosterNestAdapter);
            // 设置GridView的宽度
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((cWidth + hSpacing) * shpPosterNestAdapter.getCount() + hSpacing, ViewGroup.LayoutParams.WRAP_CONTENT);
            viewHolder.itemGridView.setLayoutParams(params);
            // 设置列宽
            viewHolder.itemGridView.setColumnWidth(cWidth);
            // 设置水平间距
            viewHolder.itemGridView.setHorizontalSpacing(hSpacing);
            // 不拉伸列宽
            viewHolder.itemGridView.setStretchMode(GridView.NO_STRETCH);
            // 设置列数
            viewHolder.itemGridView.setNumColumns(shpPosterNestAdapter.getCount());
        }else{
            // Hidden when prodList is null or empty, so a recycled row doesn't show the previous
            // poster's products.
            viewHolder.itemhorizSv.setVisibility(View.GONE);
        }

        viewHolder.itemImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,
                        SpecialSaleActivity.class);
                //传递专题ID
                intent.putExtra("id",String.valueOf(list.get(position).b_id));
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out_stay);
            }
        });

        //如果不是最后一条就显示下分隔线
        if(position != list.size()-1){
            viewHolder.lineView.setVisibility(View.VISIBLE);
        }else{
            viewHolder.lineView.setVisibility(View.GONE);
        }

        return view;
    }


    class ViewHolder {
        LinearLayout itemLl;
        ImageView itemImage;
        HorizontalScrollView itemhorizSv;
        GridView itemGridView;
        View lineView;
    }

}
