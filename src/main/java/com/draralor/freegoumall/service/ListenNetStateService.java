/*
 * Keeps a NetChangeBroadCast registered for connectivity-change broadcasts while the service
 * exists. onCreate builds the filter and registers a new receiver, and onDestroy unregisters it
 * and clears the field, so the receiver lives exactly as long as the service. Binding returns no
 * binder, so the service runs only when started.
 */
package com.draralor.freegoumall.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.draralor.freegoumall.receiver.NetChangeBroadCast;

/**
 * @ClassName ListenNetStateService
 * @Description 监听网络
 */
public class ListenNetStateService extends Service {
    private NetChangeBroadCast netChangeBroadCast;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
         IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        netChangeBroadCast = new NetChangeBroadCast();
        // Registered dynamically with a filter for ConnectivityManager.CONNECTIVITY_ACTION, so the
        // receiver gets connectivity broadcasts only while this registration stands.
        registerReceiver(netChangeBroadCast, mFilter);
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the field after unregistering lets this check skip a second unregister, which
        // Android rejects with IllegalArgumentException.
        if (netChangeBroadCast != null) {
            unregisterReceiver(netChangeBroadCast);
            netChangeBroadCast = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return super.onStartCommand(intent, flags, startId);
    }


}
