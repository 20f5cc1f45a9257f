/*
 * Shows a list of users with avatar, name, page and fan counts, and a follow button. Phone-number
 * names are masked, and the button is hidden for the signed-in user's own entry. Tapping the
 * button sends a follow request with the user's token. A successful response updates that item's
 * follow state and fan count, refreshes the list and notifies an optional listener. Tapping the
 * row opens the user's page, and both actions send signed-out users to sign-in instead.
 */
package com.draralor.freegoumall.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.SignInActivity;
import com.draralor.freegoumall.YoixiPageActivity;
import com.draralor.freegoumall.base.FGBaseAdapter;
import com.draralor.freegoumall.bean.AddAttention;
import com.draralor.freegoumall.bean.FansAttention.FansAtt;
import com.draralor.freegoumall.config.Config;
import com.draralor.freegoumall.impl.INetCallBackListener;
import com.draralor.freegoumall.impl.MyOnClickEffecListener;
import com.draralor.freegoumall.net.FGHttpClient;
import com.draralor.freegoumall.net.ReqNetCallBack;
import com.draralor.freegoumall.utils.ImageLoaderUtil;
import com.draralor.freegoumall.utils.InputFormatUtil;
import com.draralor.freegoumall.utils.UserInfoUtil;

import java.util.List;

/**
 * 喜欢列表-数据适配器
 */
@SuppressWarnings("rawtypes")
public class FansConcernLVAdapter extends FGBaseAdapter<FansAtt,ListView>{

	/**
	 * Overwritten on each getView call, so it only holds the last bound item. Click handlers read
	 * the list again instead of using it.
	 */
	private FansAtt fansAtt;
	/**
	 * Reused across row clicks and cleared before each use, so extras from an earlier click do not
	 * carry over.
	 */
	private Bundle bundle;
	private Resources resources;
	
	public FansConcernLVAdapter(Context context, List<FansAtt> list) {
		super(context, list);
		resources = context.getResources();
	}

	@Override
	@SuppressWarnings("unchecked")
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			convertView = View.inflate(context, R.layout.item_aty_fans_concern_list, null);
			viewHolder = new ViewHolder();
			viewHolder.itemLL = (LinearLayout)convertView.findViewById(R.id.item_fans_concern_ll);
			viewHolder.itemFace = (ImageView)convertView.findViewById(R.id.item_fans_concern_face);
			viewHolder.itemName = (TextView)convertView.findViewById(R.id.item_fans_concern_name);
			viewHolder.itemFans = (TextView)convertView.findViewById(R.id.item_fans_concern_fans);
			viewHolder.itemAttention = (Button)convertView.findViewById(R.id.item_fans_concern_attention);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}

		fansAtt = list.get(position);
		
		ImageLoaderUtil.displayImage(fansAtt.face+ImageLoaderUtil.getImageHeightSize(0), viewHolder.itemFace, R.drawable.avatar_default);
		String personAuthor = fansAtt.username;
		// Usernames that pass the telephone check are shown through hideTelephone instead of in
		// full.
		if(personAuthor != null && InputFormatUtil.isTelephone(personAuthor))
			personAuthor = InputFormatUtil.hideTelephone(personAuthor);
		viewHolder.itemName.setText(personAuthor);

		// tnum and anum are joined with the two label strings into a single line of text.
		viewHolder.itemFans.setText(fansAtt.tnum+resources.getString(R.string.fans_concern_news_pager)
				+fansAtt.anum+resources.getString(R.string.fans_concern_count_fans));

		// Only the value 1 counts as followed. Any other value shows the follow style.
		if(fansAtt.isAttention == 1){//已关注
			viewHolder.itemAttention.setText(R.string.add_followed);
			viewHolder.itemAttention.setTextColor(context.getResources().getColor(R.color.gray_line));
			viewHolder.itemAttention.setBackgroundResource(R.drawable.shape_bt_r_white_gray_four);
		}else{//没有
			viewHolder.itemAttention.setText(R.string.add_follow);
			viewHolder.itemAttention.setTextColor(0xffff3790);
			viewHolder.itemAttention.setBackgroundResource(R.drawable.shape_bt_white2rosiness2);
		}
		
		// The stored user id is parsed as an int for comparison. A non-numeric id makes
		// Integer.parseInt throw NumberFormatException.
		if(fansAtt.customer_id == Integer.parseInt(UserInfoUtil.getUserId(context)))//是自己
			viewHolder.itemAttention.setVisibility(View.GONE);
		else{
			viewHolder.itemAttention.setVisibility(View.VISIBLE);
			final Button attention = viewHolder.itemAttention;
			final int customerId = fansAtt.customer_id;
			
			// The position is stored on the button and read back on click. This way a recycled
			// button acts on the row it is currently bound to.
			viewHolder.itemAttention.setTag(position);
			viewHolder.itemAttention.setOnClickListener(new MyOnClickEffecListener() {
				@Override
				public void onClickEffe(View v) {
					addAttention(attention,customerId,Integer.valueOf(v.getTag().toString()));//关注操作
				}
			});
		}
		
		viewHolder.itemLL.setOnClickListener(new MyOnClickEffecListener() {
			@Override
			public void onClickEffe(View v) {
				if(!UserInfoUtil.getUserLoginState(context)){//未登录
					showShortToast(R.string.hint_login);
					context.startActivity(new Intent(context,SignInActivity.class));
				}else{//已登录
					FansAtt fansAtt = list.get(position);
					Intent intent = new Intent(context,YoixiPageActivity.class);
					if(bundle == null)
						bundle = new Bundle();
					else
						bundle.clear();
					bundle.putString("customer_id", fansAtt.customer_id+"");
					intent.putExtras(bundle);
					context.startActivity(intent);
					((Activity)context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out_stay);
				}
			}
		});
		return convertView;
	}
	
	class ViewHolder{
		LinearLayout itemLL;
		ImageView itemFace;
		TextView itemName;
		TextView itemFans;
		Button itemAttention;
	}
	
	/**关注操作*/
	private void addAttention(final Button attention,int customerId,final int position){
		// The login state is checked again at click time, since it may have changed after the row
		// was bound.
		if(!UserInfoUtil.getUserLoginState(context)){//未登录
			showShortToast(R.string.hint_login);
			context.startActivity(new Intent(context,SignInActivity.class));
		}else{//已登录
			String token = UserInfoUtil.getUserToken(context);
			ReqNetCallBack<AddAttention> addAttention = new ReqNetCallBack<AddAttention>(AddAttention.class);
			// Sends a GET request with the token and target id as query parameters. The response
			// state decides follow or unfollow, not the button's current label.
			FGHttpClient.doGet(Config.getAttentionUrl()+"?freetoken="+token+"&customerId="+customerId, addAttention);
			addAttention.setNetCallBackListener(new INetCallBackListener() {
				@SuppressWarnings("unchecked")
				@Override
				public <T> void onSuccessResp(T data) {
					// A null response is treated like a failed request and shows the same failure
					// toast.
					if(data == null){
						showShortToast(R.string.fans_concern_fail);
					}else{
						AddAttention addAtten = (AddAttention)data;
						// When success is false, nothing changes and no toast is shown.
						if(addAtten.success){//操作成功
							list.get(position).isAttention = addAtten.infos.isAttention;
							// The fan count follows the new state. If anum is 10, a result of 1
							// gives 11 and any other result gives 9. A count of 0 never goes below
							// 0.
							if(addAtten.infos.isAttention == 1)
								list.get(position).anum += 1;
							else{
								if(list.get(position).anum > 0)
									list.get(position).anum -= 1;
							}
							// Rebinds the visible rows so the button style and counts reflect the
							// updated item.
							notifyDataSetChanged();
							
							if(mOnAttentionListener != null)
								mOnAttentionListener.onAttention();
						}
					}
				}
				@Override
				public <T> void onFailResp(T data) {
					showShortToast(R.string.fans_concern_fail);
				}
			});
		}
	}
	
	private OnAttentionListener mOnAttentionListener;
	public void setOnAttentionListener(OnAttentionListener mOnAttentionListener){
		this.mOnAttentionListener = mOnAttentionListener;
	}
	public interface OnAttentionListener{
		void onAttention();
	}
}
