/*
 * Callbacks a shopping-cart list sends to its host: quantity changes and restores by position,
 * item deletion by id, checkout total, selected count and item clicks by sku.
 */
package com.draralor.freegoumall.adapter;

public interface OnShopCartListener {
	
	/**更改数量*/
	public void onUpdateCartCount(String count,int position,int oldCount,int type);
	
	/**删除商品项*/
	public void onDeleteItem(String itemId);

	/**去结算的事件*/
	public void onBalance(int countPrice);
	
	/**根据全选或单选情况最终算出的结算个数*/
	public void onDataChange(int goodsCount);
	
	/**商品项的点击事件*/
	public void onShopCartItemClick(String sku);
	
	/**恢复购物车数量*/
	public void onRecoverCartCount(String count,int position);
}
