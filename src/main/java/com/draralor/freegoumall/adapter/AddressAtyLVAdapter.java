/*
 * List adapter for the user's delivery addresses. Each row shows the consignee, phone, full
 * address and a default tag. When checkbox mode is on, a row is marked if its addressId matches
 * the one given to the constructor. Taps on the edit icon and on the row body go to
 * OnAddressListener, with isItemClick false and true. A long press opens an ActionSheet and then
 * sends a delete request with the user's token. DelAddrNetCallBack toasts the result and reports
 * OnAddressDelete on success. The address field is shared: every bind and every click overwrites
 * it.
 */
package com.draralor.freegoumall.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.base.FGBaseAdapter;
import com.draralor.freegoumall.bean.BaseAddress;
import com.draralor.freegoumall.bean.BaseBean;
import com.draralor.freegoumall.config.Config;
import com.draralor.freegoumall.impl.MyOnClickEffecListener;
import com.draralor.freegoumall.net.FGHttpClient;
import com.draralor.freegoumall.utils.GsonTools;
import com.draralor.freegoumall.utils.UserInfoUtil;
import com.draralor.freegoumall.view.ActionSheet;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;

public class AddressAtyLVAdapter extends
		FGBaseAdapter<BaseAddress, ListView> {

	private Context mContext;
	private BaseAddress address;
	private String freetoken;
	/**
	 * Id of the address to mark as selected in checkbox mode; set by the constructor.
	 */
	private String addressId = "";
	private boolean isShowCheckBox = false;
	/**
	 * Public and also set through setOnAddressListener; every callback checks it for null before
	 * use.
	 */
	public OnAddressListener onAdreessListener = null;

	public AddressAtyLVAdapter(Context context,
			List<BaseAddress> list, String addressId) {
		super(context, list);
		mContext = context;
		this.addressId = addressId;
		// freetoken is still null here, so the token is always read once, when the adapter is
		// built, and reused for every delete request.
		if (TextUtils.isEmpty(freetoken)) {
			freetoken = UserInfoUtil.getUserToken(mContext);
		}
	}

	class ViewHolder {
		TextView tv_addr_consignee;
		TextView tv_addr_mobilephone;
		TextView tv_addr_address;
		TextView tv_addr_default;
		ImageView itemAddrModify;
		ImageView iv_addr_checkbox;
		LinearLayout ll_addr_item;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder = null;
		// A new row is inflated and its views cached in a ViewHolder tag; recycled rows reuse that
		// tag, so findViewById runs only once per row view.
		if (null == convertView) {
			view = View.inflate(mContext, R.layout.item_aty_address_list, null);
			holder = new ViewHolder();
			holder.itemAddrModify = (ImageView) view
					.findViewById(R.id.item_addr_modify);
			holder.ll_addr_item = (LinearLayout) view
					.findViewById(R.id.ll_addr_item);
			holder.tv_addr_consignee = (TextView) view
					.findViewById(R.id.tv_addr_consignee);
			holder.tv_addr_mobilephone = (TextView) view
					.findViewById(R.id.tv_addr_mobilephone);
			holder.tv_addr_address = (TextView) view
					.findViewById(R.id.tv_addr_address);
			holder.tv_addr_default = (TextView) view
					.findViewById(R.id.tv_addr_default);
			holder.iv_addr_checkbox = (ImageView) view
					.findViewById(R.id.iv_addr_checkbox);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		// The shared address field now points to this row; it holds whichever row was bound or
		// clicked last.
		address = list.get(position);
		holder.tv_addr_consignee.setText(address.addressee);
		holder.tv_addr_mobilephone.setText(address.telephone);
		holder.tv_addr_address.setText(address.province + address.city
				+ address.district + "," + address.detail);
		if (address.isDefault) {
			holder.tv_addr_default.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the tag's space, so row layout is the same whether or not the
			// address is the default.
			holder.tv_addr_default.setVisibility(View.INVISIBLE);
		}
		if (isShowCheckBox) {
			holder.iv_addr_checkbox.setVisibility(View.VISIBLE);
			if (addressId.equals(address.addressId)) {
				holder.iv_addr_checkbox.setSelected(true);
			} else {
				holder.iv_addr_checkbox.setSelected(false);
			}
		} else {
			holder.iv_addr_checkbox.setVisibility(View.GONE);
		}
		// Listeners are re-created on every bind, so a recycled view reports the position it
		// currently shows.
		holder.itemAddrModify.setOnClickListener(new MyOnClickEffecListener() {
			@Override
			public void onClickEffe(View v) {
				if (null != onAdreessListener) {
					address = list.get(position);
					onAdreessListener.OnAddressItemClick(
							list.get(position), false);
				}
			}
		});
		holder.ll_addr_item.setOnClickListener(new MyOnClickEffecListener() {
			@Override
			public void onClickEffe(View v) {
				if (null != onAdreessListener) {
					address = list.get(position);
					onAdreessListener.OnAddressItemClick(
							list.get(position), true);
				}
			}
		});
		holder.ll_addr_item.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The selection callback ignores which, so any choice made in the sheet starts the
				// delete request.
				ActionSheet.showSheet(mContext, R.color.base_blue,
						R.string.address_mng_del_addr_title,
						R.string.is_delete, 0, false,
						new ActionSheet.OnActionSheetSelected() {
							@Override
							public void onClick(int which) {
								address = list.get(position);
								FGHttpClient.doGet(Config
										.getDeleteAddressUrl()
										+ "?freetoken="
										+ freetoken
										+ "&id="
										+ address.addressId,
										new DelAddrNetCallBack(
												address.addressId));
							}
						}, null);
				// Returning true consumes the long press, so the row's click listener does not
				// also fire.
				return true;
			}
		});
		return view;
	}

	/**
	 * Switches checkbox mode and redraws every visible row so the marks appear or disappear.
	 */
	public void isShowCheckBox(boolean is) {
		this.isShowCheckBox = is;
		notifyDataSetChanged();
	}

	public void setOnAddressListener(OnAddressListener onAdreessListener) {
		this.onAdreessListener = onAdreessListener;
	}

	class DelAddrNetCallBack extends AsyncHttpResponseHandler {
		/**
		 * The id is captured when the request is made, so the id reported on success belongs to
		 * the deleted row even after the shared address field changes.
		 */
		private String addressId;

		public DelAddrNetCallBack(String addressId) {
			this.addressId = addressId;
		}

		@Override
		public void onSuccess(int statuCode, Header[] headers,
				byte[] resposeBody) {
			try {
				// Any exception while building or parsing the body, including an unparseable
				// response, ends in the catch block with the failure toast.
				BaseBean reSultbean = GsonTools.changeGsonToBean(new String(
						resposeBody), BaseBean.class);
				if (reSultbean.success) {
					showShortToast(R.string.address_mng_del_addr_success);
					if (null != onAdreessListener) {
						// The adapter does not remove the row itself; the listener must update the
						// list and refresh.
						onAdreessListener.OnAddressDelete(addressId);
					}
				} else {
					showShortToast(R.string.address_mng_del_addr_fail);
				}
			} catch (Exception e) {
				showShortToast(R.string.address_mng_del_addr_fail);
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statuCode, Header[] headers,
				byte[] resposeBody, Throwable error) {
			// Transport or HTTP-status failures show the same toast as a server-side refusal.
			showShortToast(R.string.address_mng_del_addr_fail);
		}
	}

	public interface OnAddressListener {
		void OnAddressItemClick(BaseAddress address, boolean isItemClick);

		void OnAddressDelete(String addressId);
	}
}
