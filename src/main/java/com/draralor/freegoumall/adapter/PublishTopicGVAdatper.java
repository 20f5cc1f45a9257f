/*
 * Shows the images picked for a review as a grid, with a trailing add tile until the limit is
 * reached. getCount adds one slot for that tile when fewer than MAX_IMAGE_SIZE paths are held, and
 * isShowAddItem marks the slot whose index equals the list size. deleteSelectItem asks for
 * confirmation, then removes a path from the shared list and tells the OnDelSelectPicListener
 * which index was removed.
 */
package com.draralor.freegoumall.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.utils.ImageLoaderUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 发表评论gv适配器
 */
public class PublishTopicGVAdatper extends BaseAdapter {
    /**
     * This is the most images shown; once the list holds exactly this many, the add tile is
     * dropped.
     */
    private static final int MAX_IMAGE_SIZE = 8;
    private Context mContext;
    /**
     * The constructor replaces this list, possibly with null, and the size checks below treat null
     * as an empty list.
     */
    private List<String> mDataList = new ArrayList<String>();
    private OnDelSelectPicListener deleteListener;//删除点击监听类

    public PublishTopicGVAdatper(Context context, List<String> dataList) {
        mContext = context;
        mDataList = dataList;
    }

    /**
     * The list reference is replaced, then the grid is redrawn.
     */
    public void setDataChanged(List<String> list) {
        mDataList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Examples: with a null list the count is 1 (only the add tile), with 3 paths it is 4, and
        // with 8 paths it is 8.
        int count = 0;
        if (mDataList == null) {
            count = 1;//小于最大数显示添加按钮
        } else if (mDataList.size() == MAX_IMAGE_SIZE) {
            count = MAX_IMAGE_SIZE;//等于最大数，显示完数量
        } else {
            count = mDataList.size() + 1;//小于最大数显示添加按钮
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        Object obj = null;
        // When the list is full, every position is an image. Otherwise only positions below the
        // size map to a path, and the add tile position returns null.
        if (mDataList != null && mDataList.size() == MAX_IMAGE_SIZE) {
            obj = mDataList.get(position);
        } else if (mDataList != null && position >= 0
                && position < mDataList.size()) {
            obj = mDataList.get(position);
        }
        return obj;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is never reused, which the
        // ViewHolder lint suppression covers.
        convertView = View.inflate(mContext, R.layout.item_aty_publish_topic_grid, null);
        ImageView imageSel = (ImageView) convertView
                .findViewById(R.id.item_aty_publish_topic_image);

        // With 3 paths, positions 0 to 2 show images and position 3 shows the add icon.
        if (isShowAddItem(position)) {
            imageSel.setImageResource(R.drawable.icon_addpic_focused);
        } else {
            String path = mDataList.get(position);
            //通过ImageLoader加载本地图片
            ImageLoaderUtil.displayImage("file://" + path, imageSel, R.drawable.icon_addpic_focused);

        }
        return convertView;
    }

    /**
     * 删除条目
     *
     * @param index item的位置
     */
    protected void deleteSelectItem(final int index) {
        //先展示一个对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // The item is removed only when the user confirms, and cancel simply closes the dialog.
        builder.setTitle(R.string.dialog_tip);
        builder.setMessage(R.string.disc_order_delete_tip);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //移除指定索引的数据
                mDataList.remove(index);
                //回调接口，传递值
                if (deleteListener != null) {
                    // The removal changes the same list object the adapter displays; the adapter
                    // does not redraw here, so refreshing is left to whoever handles this
                    // callback.
                    deleteListener.onDelSelectPic(index);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * 显示添加按钮
     */
    private boolean isShowAddItem(int position) {
        // A null list counts as size 0, so position 0 becomes the add tile.
        int size = mDataList == null ? 0 : mDataList.size();
        return position == size;
    }

    /**
     * 删除选项的监听
     */
    public interface OnDelSelectPicListener {
        void onDelSelectPic(int position);
    }

    public void setOnDelSelectPicListener(OnDelSelectPicListener onDelSelectPicListener) {
        deleteListener = onDelSelectPicListener;
    }

}
