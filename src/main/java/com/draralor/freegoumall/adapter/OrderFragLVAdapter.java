/*
 * Shows the user's orders. Each row holds the warehouse name, status text, a nested non-scrolling
 * product list, total quantity, grand total and up to two action buttons. showProduct fills status
 * and buttons through setTransfeStateAndBtn, then binds the products. Button taps reach dealOrder,
 * which picks an action from the order status and the button slot and either calls the
 * OnDealOrderListener set by the host or opens the order detail. Row taps and nested-item taps
 * open OrderDetailActivity. The host can call updataOrderStatus to mark an order paid and redraw.
 */
package com.draralor.freegoumall.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.draralor.freegoumall.OrderDetailActivity;
import com.draralor.freegoumall.R;
import com.draralor.freegoumall.base.FGBaseAdapter;
import com.draralor.freegoumall.bean.OrderInfo;
import com.draralor.freegoumall.impl.MyOnClickEffecListener;
import com.draralor.freegoumall.utils.CommonUtil;
import com.draralor.freegoumall.view.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单列表界面的ListView适配器
 */
public class OrderFragLVAdapter extends FGBaseAdapter<OrderInfo.OrderProductList, ListView> {

	/**
	 * Identify which of the two action buttons was tapped; dealOrder branches on them.
	 */
	private final static int DEAL_FLAG_FIRST=0;
	private final static int DEAL_FLAG_TWO=1;

	/**
	 * Compared against order_status; the button labels set in setTransfeStateAndBtn and the
	 * actions in dealOrder both follow these codes.
	 */
	private final static int ORDER_STATE_DEAL=10;//待处理
	private final static int ORDER_STATE_PAID=20;//已付款
	private final static int ORDER_STATE_DISTR=30;//配送中
	private final static int ORDER_STATE_DONE=40;//已完成
	private final static int ORDER_STATE_CANCEL=90;//已取消
	private final static int ORDER_STATE_APPLY_RET = 50;// 申请过售后
	private final static int ORDER_STATE_HAVE_RET = 51;// 申请过售后

	/**
	 * Cached from the constructor's context for building the count and price strings.
	 */
	private Resources resources;
	/**
	 * Shared by openOrderDetail: the intent is rebuilt on each call, while the bundle is created
	 * once, then cleared and refilled.
	 */
	private  Intent intent;
	private  Bundle bundle;

	public OrderFragLVAdapter(Context context, List<OrderInfo.OrderProductList> list) {
		super(context, list);
		resources=context.getResources();
	}

	@SuppressLint("InflateParams") @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		if(convertView==null){
			view=View.inflate(context,R.layout.item_fragment_order_list,null);
			holder=new ViewHolder();
			holder.itemLL= (LinearLayout) view.findViewById(R.id.item_fragment_order_ll);
			holder.itemStore= (TextView) view.findViewById(R.id.item_fragment_order_store);
			holder.itemState= (TextView) view.findViewById(R.id.item_fragment_order_business);
			holder.itemGoodsLV= (NoScrollListView) view.findViewById(R.id.item_fragment_order_goods_list);
			holder.itemCount= (TextView) view.findViewById(R.id.item_fragment_order_count);
			holder.itemTotalPrice= (TextView) view.findViewById(R.id.item_fragment_order_total_price);
			holder.itemOprtButton= (TextView) view.findViewById(R.id.item_fragment_order_button);
			holder.itemOprtButton2= (TextView) view.findViewById(R.id.item_fragment_order_button2);
			view.setTag(holder);
		}else{
			view=convertView;
			holder=(ViewHolder) view.getTag();
		}
		if(position<list.size()){
			OrderInfo.OrderProductList orderProduct=list.get(position);
			// All three listeners are set again on each bind, so the captured position matches the
			// row's current order after recycling.
			holder.itemOprtButton.setOnClickListener(new MyOnClickEffecListener() {
				@Override
				public void onClickEffe(View v) {
					dealOrder(DEAL_FLAG_FIRST,position);
				}
			});
			holder.itemOprtButton2.setOnClickListener(new MyOnClickEffecListener() {
				@Override
				public void onClickEffe(View v) {
					dealOrder(DEAL_FLAG_TWO,position);
				}
			});
			holder.itemLL.setOnClickListener(new MyOnClickEffecListener() {
				@Override
				public void onClickEffe(View v) {
					openOrderDetail(position);
				}
			});
			if (orderProduct!=null){
				holder.itemStore.setText(orderProduct.warehouse_name);
				// Rows with status 50 or 51 skip showProduct, so only the store name is bound for
				// them; what a reused row held is cleared.
				if (orderProduct.order_status != ORDER_STATE_APPLY_RET
						&& orderProduct.order_status != ORDER_STATE_HAVE_RET) {
					showProduct(holder, position);
				} else {
					holder.itemState.setText("");
					holder.itemCount.setText("");
					holder.itemTotalPrice.setText("");
					holder.itemOprtButton.setVisibility(View.GONE);
					holder.itemOprtButton2.setVisibility(View.GONE);
					holder.itemGoodsLV.setAdapter(null);
				}
			}
		}
		return view;
	}

	/**
	 * 显示订单商品
	 *
	 * @param holder
	 * @param position
	 */
	private void showProduct(ViewHolder holder, final int position) {
		// Status text and buttons are set before the products are checked, so they are correct
		// even when the product list is empty.
		setTransfeStateAndBtn(list.get(position).order_status, list.get(position).whetherAfterSale,holder.itemState, holder.itemOprtButton, holder.itemOprtButton2);
		ArrayList<OrderInfo.Products> products = list.get(position).products;
		if (products != null && products.size() > 0) {
			// Quantities are strings. Empty ones are skipped and the rest are summed, for example
			// "2", "" and "3" give 5; a non-numeric string makes Integer.parseInt throw
			// NumberFormatException.
			int totalQuantity = 0;
			for (OrderInfo.Products product : products) {
				String quantity = product.quantity;
				if (!TextUtils.isEmpty(quantity)) {
					totalQuantity = totalQuantity + Integer.parseInt(quantity);
				}
			}
			// Built as prefix resource + total + suffix resource rather than from a format string.
			holder.itemCount.setText(resources.getString(R.string.order_count_desc)
					+ totalQuantity + resources.getString(R.string.order_count_desc2));
			holder.itemTotalPrice.setText(String.format(resources.getString(R.string.price_china),
					list.get(position).grand_total));
			// A new nested adapter is built on every bind, so a recycled row never shows another
			// order's products.
			holder.itemGoodsLV.setAdapter(new OrderFragLVNestLVAdapter(context,products));
			holder.itemGoodsLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					// Opens the detail only when CommonUtil.isEffeClick() returns true.
					if(CommonUtil.isEffeClick()){
						openOrderDetail(position);
					}
				}
			});

		} else {
			// With no products, count, total and nested list are cleared so that a recycled row
			// shows nothing stale.
			holder.itemCount.setText("");
			holder.itemTotalPrice.setText("");
			holder.itemGoodsLV.setAdapter(null);
		}
	}

	/**
	 * 将指定订单的状态修改为已付款
	 */
	public void updataOrderStatus(String orderno) {
		// Searches linearly by order_num and marks only the first match as paid (20), then
		// redraws. When nothing matches, nothing changes.
		for (int i = 0; i < this.list.size(); i++) {
			if (orderno.equals(this.list.get(i).order_num)) {
				this.list.get(i).order_status = ORDER_STATE_PAID;
				notifyDataSetChanged();
				return;
			}
		}
	}

	/**
	 * 处理订单
	 *
	 * @param dealFlag
	 *            处理标志 0:第一个操作按钮 1:第二个操作按钮
	 * @param position
	 *            订单index
	 */
	protected void dealOrder(int dealFlag, int position) {
		// 根据订单状态处理订单
		int orderStatus = list.get(position).order_status;
		// Action table. First button: 10 cancels, 20 and 30 open the detail, 40 applies for
		// after-sale. Second button: 10 pays, 30 confirms receipt, 40 starts a review. Any other
		// status does nothing, an empty order number shows a toast, and a missing listener skips
		// the callback.
		String orderNum=list.get(position).order_num;
		String wareHouse=list.get(position).warehouse_name;
		ArrayList<OrderInfo.Products> products=list.get(position).products;
		if (dealFlag == DEAL_FLAG_FIRST) {
			// 根据订单状态进行匹配
			switch (orderStatus) {
				case ORDER_STATE_DEAL:// 取消订单
					if (TextUtils.isEmpty(orderNum)) {
						showShortToast(R.string.no_order_num_tip);
					} else {
						if(dealOrderListener!=null){
							dealOrderListener.onCancelOrder(orderNum);
						}
					}
					break;
				case ORDER_STATE_PAID:
					openOrderDetail(position);
					break;
				case ORDER_STATE_DISTR:// 跟踪订单
					openOrderDetail(position);
					break;
				case ORDER_STATE_DONE:// 申请售后
					if (TextUtils.isEmpty(orderNum)) {
						showShortToast(R.string.no_order_num_tip);
					} else {
						if(dealOrderListener!=null){
							dealOrderListener.onApplyAfterSale(orderNum);
						}
					}
					break;
				default:
					break;
			}
		} else if (dealFlag == DEAL_FLAG_TWO) {
			switch (orderStatus) {
				case ORDER_STATE_DEAL:// 去付款
					if (TextUtils.isEmpty(orderNum)) {
						showShortToast(R.string.no_order_num_tip);
					} else {
						if(dealOrderListener!=null){
							// The order number is passed as orderNum, orderId and payId alike, and
							// grand_total is passed as localPay.
							dealOrderListener.onToPay(orderNum, orderNum, orderNum, list.get(position).grand_total,wareHouse);
						}
					}
					break;
				case ORDER_STATE_DISTR:// 确认收货
					if (TextUtils.isEmpty(orderNum)) {
						showShortToast(R.string.no_order_num_tip);
					} else {
						if(dealOrderListener!=null){
							dealOrderListener.onConfirmOrder(orderNum,products);
						}
					}
					break;
				case ORDER_STATE_DONE:// 评价订单
					if (TextUtils.isEmpty(orderNum)) {
						showShortToast(R.string.no_order_num_tip);
					} else {
						if(dealOrderListener!=null){
							dealOrderListener.onDiscussOrder(orderNum, products);
						}
					}
					break;
				default:
					break;
			}

		}
	}

	/**
	 * 打开订单详情
	 * @param position
	 */
	private void openOrderDetail(int position){
		OrderInfo.OrderProductList orderProduct = list.get(position);
		String orderNum=orderProduct.order_num;
		String warehousName=orderProduct.warehouse_name;
		// Without an order number the detail is not opened and a toast is shown instead.
		if(!TextUtils.isEmpty(orderNum)){
			intent=new Intent(context, OrderDetailActivity.class);
			if(bundle==null){
				bundle=new Bundle();
			}
			bundle.clear();
			bundle.putString("orderNum",orderNum);
			bundle.putString("warehousName",warehousName);
			intent.putExtras(bundle);
			// The transition call casts the context to Activity, so the adapter's context must be
			// an Activity.
			context.startActivity(intent);
			((Activity)context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out_stay);
		}else{
			showShortToast(R.string.no_order_num_tip);
		}
	}

	/**
	 * 设置订单状态和订单操作按钮
	 *
	 * @param status
	 * @param whetherAfterSale
	 * @param stateTV
	 * @param btn
	 * @param btn2
	 */
	private void setTransfeStateAndBtn(int status,int whetherAfterSale, TextView stateTV, TextView btn, TextView btn2) {
		// Button visibility must match dealOrder: a visible button whose status has no case there
		// does nothing when tapped.
		if (status == ORDER_STATE_DEAL) {
			stateTV.setText(R.string.order_status_wait_deal);
			btn.setVisibility(View.VISIBLE);
			btn2.setVisibility(View.VISIBLE);
			btn.setText(R.string.order_button_cancel);
			btn2.setText(R.string.order_button_pay);
		} else if (status == ORDER_STATE_PAID) {
			stateTV.setText(R.string.order_status_paid);
			btn.setVisibility(View.VISIBLE);
			btn.setText(R.string.order_button_tracking);
			btn2.setVisibility(View.GONE);
		} else if (status == ORDER_STATE_DISTR) {
			stateTV.setText(R.string.order_status_distribution);
			btn.setVisibility(View.VISIBLE);
			btn2.setVisibility(View.VISIBLE);
			btn.setText(R.string.order_button_tracking);
			btn2.setText(R.string.order_button_confirm_receive);
		} else if (status == ORDER_STATE_DONE) {
			stateTV.setText(R.string.order_status_completed);
			// For completed orders, the after-sale button shows only when whetherAfterSale is 1;
			// the review button always shows.
			if(whetherAfterSale==1){
				btn.setVisibility(View.VISIBLE);
			}else{
				btn.setVisibility(View.GONE);
			}
			btn2.setVisibility(View.VISIBLE);
			btn.setText(R.string.order_button_apply_after);
			btn2.setText(R.string.order_button_discuss);
		} else if (status == ORDER_STATE_CANCEL) {
			stateTV.setText(R.string.order_status_canceled);
			btn.setVisibility(View.GONE);
			btn2.setVisibility(View.GONE);
		}else {
			// Statuses without a mapping, including 50 and 51 if they ever reach here, hide both
			// buttons.
			stateTV.setText(R.string.order_status_unknown);
			btn.setVisibility(View.GONE);
			btn2.setVisibility(View.GONE);
			btn2.setVisibility(View.GONE);
			btn.setVisibility(View.GONE);
		}
	}

	class ViewHolder{
		LinearLayout itemLL;
		TextView itemStore;//店铺
		TextView itemState;//订单状态：待支付等
		NoScrollListView itemGoodsLV;//商品的展示
		TextView itemCount;//订单商品总数量
		TextView itemTotalPrice;//订单商品总价格
		TextView itemOprtButton;//操作按钮1，依赖不同的状态（支付、发货等等）
		TextView itemOprtButton2;//操作按钮2，依赖不同的状态

	}

	/**
	 * Set by the host. While it is null, cancel, pay, confirm, after-sale and review taps do
	 * nothing.
	 */
	private OnDealOrderListener dealOrderListener;
	public void setOnDealOrderListener(OnDealOrderListener listener){
		this.dealOrderListener=listener;
	}
	public interface OnDealOrderListener{

		/**申请售后*/
		void onApplyAfterSale(String orderNum);

		/**取消订单*/
		void onCancelOrder(String orderNum);

		/**去付款，传入订单编码、订单价格和仓库等信息*/
		void onToPay(String orderNum, String orderId, String payId, String localPay,String wareHouse);

		/**确认收货*/
		void onConfirmOrder(String orderNum, ArrayList<OrderInfo.Products> products);
		
		/**评价订单*/
		void onDiscussOrder(String orderNum,ArrayList<OrderInfo.Products> products);
		
	}
}
