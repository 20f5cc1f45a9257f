package com.draralor.freegoumall.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 商城首页海报下的横向商品列表；与HorizontalListView相同
 * (items read mScrolling to ignore the tap that ends a swipe)
 */
public class MyHorizontalListView extends HorizontalListView {

	public MyHorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
