/*
 * Implementation of OrderFragLVAdapter.OnDealOrderListener whose callbacks all have empty bodies.
 * A subclass can override only the order actions it handles, such as cancel, confirm, after-sale,
 * pay or review, and every action it does not override is ignored.
 */
package com.draralor.freegoumall.impl;

import com.draralor.freegoumall.adapter.OrderFragLVAdapter;
import com.draralor.freegoumall.bean.OrderInfo;

import java.util.ArrayList;

/**
 * 订单处理简单接口
 */
public class OnSimpleDealOrderListener implements OrderFragLVAdapter.OnDealOrderListener {
    @Override
    public void onCancelOrder(String orderNum) {
    }

    @Override
    public void onConfirmOrder(String orderNum, ArrayList<OrderInfo.Products> mProdDetail) {
    }

    @Override
    public void onApplyAfterSale(String orderNum) {
    }

    @Override
    public void onToPay(String orderNum, String orderTitle, String orderContent, String orderPrice, String wareHouse) {
    }

    @Override
    public void onDiscussOrder(String orderNum, ArrayList<OrderInfo.Products> mProdDetail) {
    }
}
