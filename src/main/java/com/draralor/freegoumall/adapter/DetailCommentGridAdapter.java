/*
 * Feeds a grid of a review's photos, with one cell per DetailComment.Picture that loads the
 * picture from its URL. Cells are inflated from item_aty_detail_comment_grid and reused through
 * convertView.
 */
package com.draralor.freegoumall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.bean.DetailComment;
import com.draralor.freegoumall.utils.ImageLoaderUtil;

import java.util.ArrayList;

/**
 * 商品评价的晒图网格
 */
public class DetailCommentGridAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<DetailComment.Picture> mList;

    public DetailCommentGridAdapter(Context context, ArrayList<DetailComment.Picture> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled cell is reused as is, and because no holder is kept, the ImageView is
            // looked up again on each call.
            convertView = View.inflate(mContext, R.layout.item_aty_detail_comment_grid, null);
        }
        ImageView ivPic = (ImageView) convertView.findViewById(R.id.iv_comment_pic);
        // The getImageWidthSize(1) suffix is appended to each imageUrl, and placeholder_image1
        // shows until the image has loaded.
        ImageLoaderUtil.displayImage(mList.get(position).imageUrl + ImageLoaderUtil.getImageWidthSize(1),
                ivPic, R.drawable.placeholder_image1);
        return convertView;
    }
}
