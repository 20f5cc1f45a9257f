/*
 * Receives broadcasts and, on each one, asks NetUtil.isNetworkAvailable for the current network
 * type using the delivered context. The switch on that type has only a default branch.
 */
package com.draralor.freegoumall.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.draralor.freegoumall.utils.NetUtil;

/**
 * @ClassName NetChangeBroadCast
 * @Description 监听网络
 */
public class NetChangeBroadCast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int netType = NetUtil.isNetworkAvailable(context);
        switch (netType) {
            default:
                break;
        }
    }
}
