/*
 * Handler subclass that only stores a Context and adds no message handling of its own.
 */
package com.draralor.freegoumall.impl;

import android.content.Context;
import android.os.Handler;

/**
 * App消息处理，持有一个Context引用
 */
public class MyHandler extends Handler {

    Context context;

    public MyHandler(Context context) {
        this.context = context;
    }

}
