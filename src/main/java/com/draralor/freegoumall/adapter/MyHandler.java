/*
 * Handler that keeps a Context for its subclasses, such as LikeHolder's anonymous handler.
 */
package com.draralor.freegoumall.adapter;

import android.content.Context;
import android.os.Handler;

/**
 * 自定义父Handler，持有Context
 *
 */
public class MyHandler extends Handler {
	Context context;

	public MyHandler(Context context) {
		this.context = context;
	}
}
