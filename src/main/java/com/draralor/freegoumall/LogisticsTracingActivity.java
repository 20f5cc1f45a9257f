/*
 * Shipment tracking screen. It shows the carrier, the waybill number and the route list from the
 * "provider", "trackingNo" and "routesList" extras, with placeholder strings when the carrier or
 * number is empty.
 */
package com.draralor.freegoumall;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.draralor.freegoumall.adapter.LogtsTracAtyLVAdapter;
import com.draralor.freegoumall.base.BaseActivity;
import com.draralor.freegoumall.bean.OrderDetail;

import java.util.ArrayList;

/**
 * com.draralor.freegoumall
 * 物流跟踪
 */
public class LogisticsTracingActivity extends BaseActivity {
    private TextView waybillType, waybillNum;
    private String provider, trackingNo;
    private ArrayList<OrderDetail.Routes> routesList;
    private ListView tracingLV;
    private LogtsTracAtyLVAdapter logtsTracAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_logistics_tracing;
    }

    @Override
    protected void setupViews() {
        setTitleBarLeft(R.drawable.selector_bt_drawable_back, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                animFinish();
            }
        });
        setTitleBarTitle(R.string.logistics_tracing_title);
        waybillType = (TextView) findViewById(R.id.aty_logistics_tracing_waybill_type);
        waybillNum = (TextView) findViewById(R.id.aty_logistics_tracing_waybill_num);
        tracingLV = (ListView) findViewById(R.id.aty_logistics_tracing_list);
    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            provider = bundle.getString("provider");
            trackingNo = bundle.getString("trackingNo");
            // Unchecked cast: the sender must put an ArrayList of OrderDetail.Routes under this
            // key, or the cast throws.
            routesList = (ArrayList<OrderDetail.Routes>) bundle.getSerializable("routesList");
            if (TextUtils.isEmpty(provider)) {
                waybillType.setText(R.string.no_logistics_company);
            } else {
                waybillType.setText(provider);
            }
            if (TextUtils.isEmpty(trackingNo)) {
                waybillNum.setText(R.string.no_way_bill_num);
            } else {
                // The label string is prefixed to the number.
                waybillNum.setText(getResources().getString(R.string.logistics_tracing_way_bill_num) + trackingNo);
            }
            // A null or empty route list sets no adapter, so the list stays blank.
            if (routesList != null && routesList.size() > 0) {
                // The adapter is created on first use; after that only its data is replaced.
                if (logtsTracAdapter == null) {
                    logtsTracAdapter = new LogtsTracAtyLVAdapter(this, routesList);
                    tracingLV.setAdapter(logtsTracAdapter);
                } else
                    logtsTracAdapter.setDataChanged(routesList);
            }
        }
    }

    @Override
    public void onClickEffe(View v) {

    }
}
