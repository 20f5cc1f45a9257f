/*
 * Shows cart goods grouped by warehouse in an expandable list: each group row has a warehouse
 * check mark, each child row a product with quantity buttons, and the last child of each group
 * also holds that group's subtotal and a settle button. Every clickable view is tagged with its
 * position and shares one click listener that parses the tag, flips selection flags in the held
 * list, recomputes totals through DataChange and redraws. Quantity changes, count clamps,
 * deletions, selected counts and settlement are reported to the optional OnShopCartListener.
 * setGoods has to run before rows are drawn or totals recomputed, since it creates the per-group
 * subtotal view array.
 */
package com.draralor.freegoumall.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draralor.freegoumall.R;
import com.draralor.freegoumall.bean.ShopCartInfo;
import com.draralor.freegoumall.utils.DecimalUtil;
import com.draralor.freegoumall.utils.ImageLoaderUtil;
import com.draralor.freegoumall.view.ActionSheet;

import java.util.ArrayList;

/**
 * 购物车按仓库分组的商品列表
 * */
public class ShopCartAdapter extends BaseExpandableListAdapter {
	/**
	 * Used to inflate rows, read string resources and host the delete ActionSheet.
	 */
	private Context mContext;
	//分组数据的集合
	private ArrayList<ShopCartInfo.WareProd> list;

	/**
	 * One subtotal view per group, indexed by group position. getChildView fills an entry when it
	 * draws that group's last child, and DataChange writes the group's money into it. An entry
	 * stays null until then, and DataChange skips the write.
	 */
	private TextView[] tvPrices;
	/**
	 * Rebuilt by each delGoods call, so it holds just the one SKU being deleted.
	 */
	private String deleteSkus;

	public ShopCartAdapter(Context context) {
		mContext = context;
		// The adapter starts with no groups, but tvPrices stays null until setGoods.
		list = new ArrayList<ShopCartInfo.WareProd>();
	}

	/**
	 * Optional; every on* forwarder checks it for null, so with no listener those events are
	 * dropped.
	 */
	private OnShopCartListener mChangeListener;

	public void setOnShopCartChangeListener(OnShopCartListener changeListener) {
		mChangeListener = changeListener;
	}

	/**
	 * 设置商品数据，用于刷新和跟新状态
	 * */
	public void setGoods(ArrayList<ShopCartInfo.WareProd> list) {
		// clear() acts on the list held so far, so the argument must be a different list object or
		// it is emptied too. Clearing and notifying before the swap also reports a selected count
		// of 0.
		this.list.clear();
		notifyDataSetChanged();
		onDataChange(0);
		// Sized to the new group count, so subtotal views from the old data are dropped and
		// refilled as each group's last row is drawn.
		tvPrices = new TextView[list.size()];
		this.list = list;
		notifyDataSetChanged();
	}

	/**
	 * Swaps in new data and recomputes totals for one group, without resizing tvPrices, so
	 * groupPosition must be below the group count given to the last setGoods.
	 */
	public void upDataCount(ArrayList<ShopCartInfo.WareProd> list,
			int groupPosition) {
		this.list = list;
		DataChange(groupPosition);
		notifyDataSetChanged();
	}

	/**
	 * Any view given this listener needs a tag in one of the two forms the listener parses, "g,c"
	 * or "groupPosition:N".
	 */
	public View.OnClickListener getAdapterListener() {
		return listener;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns the WareHouse header, not the whole WareProd; getGroupView casts it back.
		return list.get(groupPosition).warehouse;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).prodList.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions and hasStableIds is false, so ids shift whenever an earlier
		// group or row is removed.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return list.get(groupPosition).prodList.size();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.item_fragment_shop_cart_list, null);
			holder = new GroupViewHolder();
			holder.rl_shop_cart_line_top = (RelativeLayout) convertView
					.findViewById(R.id.rl_shop_cart_line_top);
			holder.rl_shop_cart_group = (RelativeLayout) convertView
					.findViewById(R.id.rl_shop_cart_group);
			holder.iv_shop_cart_check_group = (ImageView) convertView
					.findViewById(R.id.iv_shop_cart_check_group);
			holder.tv_shop_cart_supply = (TextView) convertView
					.findViewById(R.id.tv_shop_cart_supply);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		// The separator above a group is hidden only for the first group.
		if (groupPosition == 0) {
			holder.rl_shop_cart_line_top.setVisibility(View.GONE);
		} else {
			holder.rl_shop_cart_line_top.setVisibility(View.VISIBLE);
		}

		ShopCartInfo.WareHouse wareHouse = (ShopCartInfo.WareHouse) getGroup(groupPosition);

		// The stored flag is mirrored onto the check image's selected state.
		boolean isgroupSelected = wareHouse.isGroupSelected;
		isgroupSelected = checkItem(isgroupSelected,
				holder.iv_shop_cart_check_group);

		holder.tv_shop_cart_supply.setText(wareHouse.warehouseName);

		// The group tag has no comma, which is how the listener tells it from a child tag; it
		// takes the number after the colon.
		holder.rl_shop_cart_group.setTag("groupPosition:" + groupPosition);
		holder.iv_shop_cart_check_group.setTag("groupPosition:"
				+ groupPosition);
		holder.rl_shop_cart_group.setOnClickListener(listener);
		holder.iv_shop_cart_check_group.setOnClickListener(listener);

		return convertView;

	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.item_fragment_shop_cart_list_item, null);
			holder = new ChildViewHolder();
			holder.iv_shop_cart_check_item = (ImageView) convertView
					.findViewById(R.id.iv_shop_cart_check_item);
			holder.iv_shop_cart_item = (ImageView) convertView
					.findViewById(R.id.iv_shop_cart_item);
			holder.tv_shop_cart_title_item = (TextView) convertView
					.findViewById(R.id.tv_shop_cart_title_item);
			holder.tv_shop_cart_price_item = (TextView) convertView
					.findViewById(R.id.tv_shop_cart_price_item);
			holder.bt_shop_cart_subtract_item = (ImageView) convertView
					.findViewById(R.id.bt_shop_cart_subtract_item);
			holder.tv_shop_cart_count_item = (TextView) convertView
					.findViewById(R.id.tv_shop_cart_count_item);
			holder.bt_shop_cart_add_item = (ImageView) convertView
					.findViewById(R.id.bt_shop_cart_add_item);
			holder.tv_shop_cart_limit = (TextView) convertView
					.findViewById(R.id.tv_shop_cart_limit);
			holder.ll_shop_cart_item = (LinearLayout) convertView
					.findViewById(R.id.ll_shop_cart_item);
			holder.ll_frag_shop_cart_balance = (LinearLayout) convertView
					.findViewById(R.id.ll_frag_shop_cart_balance);
			holder.tv_frag_shop_cart_price = (TextView) convertView
					.findViewById(R.id.tv_frag_shop_cart_price);
			holder.bt_frag_shop_cart_balance = (Button) convertView
					.findViewById(R.id.bt_frag_shop_cart_balance);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}

		// Limits arrive as strings: null or empty gives a minimum of 1 and no maximum (-1).
		// Non-numeric text makes parseInt throw while drawing.
		String strMin = list.get(groupPosition).prodList.get(childPosition).product.limitMin;
		int limitMin = 1;
		if (strMin != null && !strMin.equals("")) {
			limitMin = Integer.parseInt(strMin);
		}

		String strNum = list.get(groupPosition).prodList.get(childPosition).product.limitNum;
		int limitNum = -1;
		if (strNum != null && !strNum.equals("")) {
			limitNum = Integer.parseInt(strNum);
		}

		// The limit label appears only when a maximum of at least 1 is set, e.g. limitNum 5 fills
		// shopcart_limit with 5.
		if (limitNum >= 1) {
			holder.tv_shop_cart_limit.setText(String.format(mContext
					.getResources().getString(R.string.shopcart_limit),
					limitNum));
		} else {
			holder.tv_shop_cart_limit.setText("");
		}
		// When the count has reached the maximum, the stored count is clamped and reported through
		// onRecoverCartCount, and the add button is disabled. For example, count 7 with limitNum 5
		// becomes 5. This runs on every draw of the row, so the listener can hear it more than
		// once.
		if (list.get(groupPosition).prodList.get(childPosition).count >= limitNum
				&& limitNum >= 1) {
			// 判断如果当前购买的数量大于配置最大购买数量的时候，则按最大购买的数量来购买
			list.get(groupPosition).prodList.get(childPosition).count = limitNum;
			onRecoverCartCount(
					list.get(groupPosition).prodList.get(childPosition).product.sku,
					list.get(groupPosition).prodList.get(childPosition).count);
			holder.bt_shop_cart_add_item.setEnabled(false);
		} else {
			holder.bt_shop_cart_add_item.setEnabled(true);
		}

		// Subtract is disabled at or below the minimum, e.g. count 2 with limitMin 2.
		if (list.get(groupPosition).prodList.get(childPosition).count <= limitMin) {
			holder.bt_shop_cart_subtract_item.setEnabled(false);
		} else {
			holder.bt_shop_cart_subtract_item.setEnabled(true);
		}

		// Only a group's last row shows the balance strip, and its price view is recorded so
		// DataChange can update that group's subtotal.
		if (childPosition < getChildrenCount(groupPosition) - 1) {
			holder.ll_frag_shop_cart_balance.setVisibility(View.GONE);
		} else {
			holder.ll_frag_shop_cart_balance.setVisibility(View.VISIBLE);
			tvPrices[groupPosition] = holder.tv_frag_shop_cart_price;
		}

		ShopCartInfo.Goods goods = (ShopCartInfo.Goods) getChild(groupPosition, childPosition);
		boolean isChildSelected = goods.isChildSelected;
		isChildSelected = checkItem(isChildSelected,
				holder.iv_shop_cart_check_item);

		holder.tv_shop_cart_title_item.setText(goods.product.productName);

		holder.tv_shop_cart_price_item.setText(mContext.getResources()
				.getString(R.string.code_rmb) + goods.product.salesPrice);
		holder.tv_shop_cart_count_item.setText(goods.count + "");

		ImageLoaderUtil.displayImage(goods.product.mainImage
				+ ImageLoaderUtil.getImageWidthSize(1),
				holder.iv_shop_cart_item);

		// Child tags read "group,child", e.g. "1,0"; the click and long-click handlers parse both
		// positions back out of them.
		holder.ll_shop_cart_item.setTag(groupPosition + "," + childPosition);
		holder.iv_shop_cart_check_item.setTag(groupPosition + ","
				+ childPosition);
		holder.bt_shop_cart_subtract_item.setTag(groupPosition + ","
				+ childPosition);
		holder.bt_shop_cart_add_item.setTag(groupPosition + "," + childPosition);
		holder.bt_frag_shop_cart_balance.setTag(groupPosition + ","
				+ childPosition);

		holder.ll_shop_cart_item.setOnClickListener(listener);
		// A long press asks for confirmation in an ActionSheet, then deletes the row, recomputes
		// totals for its group and redraws.
		holder.ll_shop_cart_item
				.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						String tag = String.valueOf(v.getTag());
						String[] s = tag.split(",");
						final int myGroupPosition = Integer.parseInt(s[0]);
						final int myChildPosition = Integer.parseInt(s[1]);

						// 使用actionsheet的形式来选择点击删除或者放弃
						ActionSheet.showSheet(mContext, R.color.base_blue,
								R.string.shopcart_delete_hint, R.string.is_delete,
								0,
								false, new ActionSheet.OnActionSheetSelected() {

									@Override
									public void onClick(int whichButton) {
										if (myGroupPosition != -1
												&& myChildPosition != -1) {
											delGoods(myGroupPosition,
													myChildPosition);
											DataChange(myGroupPosition);
											notifyDataSetChanged();
										}
									}
								}, null);

						// Consumed, so the release does not also toggle the row's selection.
						return true;
					}
				});

		holder.iv_shop_cart_check_item.setOnClickListener(listener);
		holder.bt_shop_cart_subtract_item.setOnClickListener(listener);
		holder.bt_shop_cart_add_item.setOnClickListener(listener);
		holder.bt_frag_shop_cart_balance.setOnClickListener(listener);

		return convertView;

	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// -1 means the tag gave no position; a tag with neither a comma nor a colon leaves
			// both at -1.
			int groupPosition = -1;
			int childPosition = -1;
			String tag = String.valueOf(v.getTag());
			// Child tags are tested first because they contain the comma. For example,
			// "groupPosition:3" gives group 3 and child -1.
			if (tag.contains(",")) {
				String[] s = tag.split(",");
				groupPosition = Integer.parseInt(s[0]);
				childPosition = Integer.parseInt(s[1]);
			} else if (tag.contains(":")) {
				String[] split = tag.split(":");
				groupPosition = Integer.parseInt(split[1]);
			}

			switch (v.getId()) {
			case R.id.rl_shop_cart_group:
			case R.id.iv_shop_cart_check_group:
				// Toggling a group sets the group and all its children to one state, then
				// refreshes the count and subtotal.
				if (groupPosition != -1) {
					selectGroup(groupPosition);
					DataChange(groupPosition);
					notifyDataSetChanged();
				}
				break;
			// The check box and the row body both toggle one child, and the group becomes selected
			// only when every child is.
			case R.id.iv_shop_cart_check_item:
				if (groupPosition != -1 && childPosition != -1) {
					selectChild(groupPosition, childPosition);
					DataChange(groupPosition);
					notifyDataSetChanged();
				}
				break;
			case R.id.ll_shop_cart_item:
				if (groupPosition != -1 && childPosition != -1) {
					selectChild(groupPosition, childPosition);
					DataChange(groupPosition);
					notifyDataSetChanged();
				}
				break;
			// Quantity buttons only report -1 or +1 with the SKU; the shown count does not change
			// until new data is passed in, e.g. through upDataCount.
			case R.id.bt_shop_cart_subtract_item:
				if (groupPosition != -1 && childPosition != -1) {
					updateCartCount(groupPosition, childPosition, -1);
				}
				break;
			case R.id.bt_shop_cart_add_item:
				if (groupPosition != -1 && childPosition != -1) {
					updateCartCount(groupPosition, childPosition, 1);
				}
				break;
			// Settlement passes only the group position; the child position parsed from the tag is
			// not used.
			case R.id.bt_frag_shop_cart_balance:
				onBalance(groupPosition);
				break;
			}
		}

	};

	/**
	 * Holders cache child views so recycled rows skip findViewById.
	 */
	public class GroupViewHolder {
		RelativeLayout rl_shop_cart_line_top;
		RelativeLayout rl_shop_cart_group;
		ImageView iv_shop_cart_check_group;
		TextView tv_shop_cart_supply;
	}

	public class ChildViewHolder {
		ImageView iv_shop_cart_check_item;
		ImageView iv_shop_cart_item;
		TextView tv_shop_cart_title_item;
		TextView tv_shop_cart_price_item;
		ImageView bt_shop_cart_subtract_item;
		TextView tv_shop_cart_count_item;
		ImageView bt_shop_cart_add_item;
		TextView tv_shop_cart_limit;
		LinearLayout ll_shop_cart_item;
		LinearLayout ll_frag_shop_cart_balance; // 结算布局
		TextView tv_frag_shop_cart_price;
		Button bt_frag_shop_cart_balance;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * 改变单项的状态
	 * */
	public boolean checkItem(boolean isSelect, ImageView ivCheck) {
		// 根据单选状态，改变图像状态
		if (isSelect) {
			ivCheck.setSelected(true);
		} else {
			ivCheck.setSelected(false);
		}
		return isSelect;
	}

	/**
	 * Removes the row, and the whole group once it has no rows, which shifts every later group's
	 * position down by one. The SKU is reported after the local removal, so the list changes even
	 * with no listener.
	 */
	public void delGoods(int groupPosition, int childPosition) {
		deleteSkus = "";
		deleteSkus += list.get(groupPosition).prodList.get(childPosition).product.sku;
		list.get(groupPosition).prodList.remove(childPosition);
		if (list.get(groupPosition).prodList.size() == 0) {
			list.remove(groupPosition);
		}
		onDeleteItem(deleteSkus);
	}

	/**
	 * 切换组的选中状态
	 * */
	public void selectGroup(int groudPosition) {
		// The new state is the inverse of the group flag alone, not of its children; e.g. an
		// unselected group with 2 of 3 rows selected ends with all 3 selected.
		boolean isSelectedGroup;
		// 获取上次的状态
		isSelectedGroup = list.get(groudPosition).warehouse.isGroupSelected;
		if (isSelectedGroup) {
			isSelectedGroup = false;
		} else {
			isSelectedGroup = true;
		}
		// 更改的状态，并且子项全部更改为一样的
		list.get(groudPosition).warehouse.isGroupSelected = isSelectedGroup;

		for (int i = 0; i < list.get(groudPosition).prodList.size(); i++) {
			// 改变所有子项的状态与组的状态一致
			list.get(groudPosition).prodList.get(i).isChildSelected = isSelectedGroup;
		}

	}

	public void selectChild(int groupPosition, int childPosition) {

		boolean isChildSelectd = list.get(groupPosition).prodList
				.get(childPosition).isChildSelected;

		// After one child flips, the group flag is recomputed from all its children: 3 of 3
		// selected makes it selected, and any unselected child clears it.
		isChildSelectd = !isChildSelectd;
		list.get(groupPosition).prodList.get(childPosition).isChildSelected = isChildSelectd;

		boolean isSelectCurrentGroup = isSelectAllChild(groupPosition);
		list.get(groupPosition).warehouse.isGroupSelected = isSelectCurrentGroup;

	}

	/**
	 * 判断当前组的所有子项是否是全选状态
	 * 
	 * @param groupPosition
	 * @return
	 */
	private boolean isSelectAllChild(int groupPosition) {
		// Starts true, so a group with no rows counts as fully selected.
		boolean isSelectCurrentGroup = true;

		for (int i = 0; i < list.get(groupPosition).prodList.size(); i++) {
			// 获取当前组中全部的子项，若有一个子项不是选定状态
			if (!list.get(groupPosition).prodList.get(i).isChildSelected) {
				isSelectCurrentGroup = false;
				break;
			}
		}
		return isSelectCurrentGroup;
	}

	private void updateCartCount(int groupPosition, int childPosition,
			int addCount) {
		// Only the SKU is looked up and forwarded; the count in the list is left alone.
		String sku = list.get(groupPosition).prodList.get(childPosition).product.sku;
		onUpdateCartCount(sku, addCount, groupPosition, childPosition);
	}

	private void DataChange(int groupPosition) {
		int selectedCount = 0;
		String selectedMoney = "0";
		// Count covers the selected rows of all groups, money only those of the given group, and
		// the count is rows, not units.
		// Rows of 12.5 x 2 and 3 x 1 give count 2 and money 28. Only the given group's label is
		// written.
		for (int i = 0; i < list.size(); i++) {
			for (int j = 0; j < list.get(i).prodList.size(); j++) {
				boolean isSelectd = list.get(i).prodList.get(j).isChildSelected;
				if (isSelectd) {
					selectedCount++;
					if (i == groupPosition) {
						// String.valueOf turns salesPrice into text for DecimalUtil, which
						// multiplies and adds the amounts as strings.
						String price = String.valueOf(list.get(i).prodList.get(j).product.salesPrice);
						int count = list.get(i).prodList.get(j).count;
						String countMoney = DecimalUtil.multiply(price,
								String.valueOf(count));
						selectedMoney = DecimalUtil.add(selectedMoney, countMoney);
					}
				}
			}
		}
		// Reports the number of selected rows across all groups, then formats the group's money
		// with price_china.
		onDataChange(selectedCount);
		String price = String.format(
				mContext.getResources().getString(R.string.price_china),
				selectedMoney);
		// Skipped while the group's last row has not yet been drawn and its price view is still
		// unknown.
		if (tvPrices[groupPosition] != null && price != null) {
			tvPrices[groupPosition].setText(price);
		}
	}

	private void onDeleteItem(String skus) {
		// Each forwarder below does nothing when no listener is set.
		if (mChangeListener != null) {
			mChangeListener.onDeleteItem(skus);
		}
	}

	private void onUpdateCartCount(String sku, int addCount, int groupPosition,
			int childPosition) {
		if (mChangeListener != null) {
			mChangeListener.onUpdateCartCount(sku, addCount, groupPosition,
					childPosition);
		}
	}

	private void onRecoverCartCount(String sku, int Count) {
		if (mChangeListener != null) {
			mChangeListener.onRecoverCartCount(sku, Count);
		}
	}

	private void onDataChange(int selectedCount) {
		if (mChangeListener != null) {
			mChangeListener.onDataChange(selectedCount);
		}
	}

	private void onBalance(int groupPosition) {
		if (mChangeListener != null) {
			mChangeListener.onBalance(groupPosition);
		}
	}
}
