/*
 * Manages a fixed grid of five screenshot slots for an order review. A slot shows an image for
 * each local file path in the list and the add-picture placeholder for the rest. The adapter keeps
 * a reference to the caller's list rather than a copy. Confirming deletion in a dialog removes the
 * path from that list and reports the index to an optional listener.
 */
package com.draralor.freegoumall.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.utils.ImageLoaderUtil;
import com.draralor.freegoumall.view.SquareImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单评价页面-晒单截图-适配器
 */
public class DiscussOrderGVAdatper extends BaseAdapter {

	/**
	 * Replaced by the caller's list in the constructor, so removals here also change that list.
	 */
	private List<String> mDataList = new ArrayList<String>(LENGTH);//数据列表
	/**
	 * The slot count reported to the grid, whatever the list holds.
	 */
	private static final int LENGTH = 5;
	private Context mContext;
	
	public DiscussOrderGVAdatper(Context mContext,List<String> list){
		this.mContext = mContext;
		this.mDataList = list;
	}
	
	/**刷新数据*/
	public void setDataChanged(List<String> list){
		mDataList = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		// Always five, so the grid keeps empty slots that act as add-picture tiles. With two
		// paths, slots 0 and 1 show images and slots 2 to 4 show the placeholder.
		return LENGTH;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			convertView = View.inflate(mContext, R.layout.item_aty_discuss_order_grid, null);
			viewHolder = new ViewHolder();
			viewHolder.itemDiscImage = (SquareImageView)convertView.findViewById(R.id.item_aty_discuss_order_img);
			viewHolder.itemDelImage = (ImageView)convertView.findViewById(R.id.item_aty_discuss_order_del);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		// Positions past the end of the list become placeholder slots. The delete icon is made
		// INVISIBLE there, so it cannot be clicked.
		if(mDataList.size() > position){
			String filepath = mDataList.get(position);
			ImageLoaderUtil.displayImage("file://"+filepath, viewHolder.itemDiscImage,R.drawable.icon_addpic_focused);
			viewHolder.itemDelImage.setVisibility(View.VISIBLE);
		}else{
			viewHolder.itemDiscImage.setImageResource(R.drawable.icon_addpic_focused);
			viewHolder.itemDelImage.setVisibility(View.INVISIBLE);
		}
		
		// The listener is set on every bind so a recycled view deletes its current position and
		// not the one it was first built for.
		viewHolder.itemDelImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteSelectItem(position);
			}
		});
		return convertView;
	}
	
	/**
	 * 删除对话框
	 * @param position
	 */
	private void deleteSelectItem(final int position){
		final Dialog dialog = new Dialog(mContext, R.style.ThemeIOSDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = View.inflate(mContext, R.layout.dialog_window, null);
		dialog.setContentView(view);
		TextView tvTitle = (TextView)view.findViewById(R.id.tv_title_alertdialog);//标题
		tvTitle.setText(mContext.getResources().getString(R.string.dialog_tip));
		TextView tvContent = (TextView)view.findViewById(R.id.tv_desc_alertdialog);//内容
		tvContent.setText(mContext.getResources().getString(R.string.disc_order_delete_tip));
		Button btOne = (Button)view.findViewById(R.id.bt_one_alertdialog);//取消
		Button btTwo = (Button)view.findViewById(R.id.bt_two_alertdialog);//确定
		btOne.setText(mContext.getResources().getString(R.string.cancel));
		btOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	
		btTwo.setText(mContext.getResources().getString(R.string.confirm));
		btTwo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Removal happens only after confirmation. The adapter does not call
				// notifyDataSetChanged here, and the listener receives the index that was removed.
				mDataList.remove(position);//从数据源移除指定条目
				if(deleteListener != null)
					deleteListener.onDelSelectPic(position);
			}
		});
		dialog.show();
	}
	
	private OnDelSelectPicListener deleteListener;//删除图片监听
	
	public void setOnDelSelectPicListener(OnDelSelectPicListener deleteListener){
		this.deleteListener = deleteListener;
	}
	
	public interface OnDelSelectPicListener{
		void onDelSelectPic(int delPosition);//条目删除事件
	}
	
	class ViewHolder{
		SquareImageView itemDiscImage;
		ImageView itemDelImage;
	}
}
