/*
 * Order-detail payload, not a BaseBean, listing the products, the address, the money amounts and
 * the routes. The amounts are Strings while status is an int. Of the types here, only Routes
 * implements Serializable; OrderDetail, ProDuct and Info do not.
 */
package com.draralor.freegoumall.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderDetail {
    public ArrayList<ProDuct> products;
    public String orderNum;
    public String detail;
    public String created;
    public String totalAmount;
    public String paymentMethod;
    public String costFreight;
    public String district;
    public String orderId;
    public String payAmount;
    public String province;
    public String trackingNo;
    public Info info;
    /**
     * A single String kept beside routesList, which holds Routes objects with context and ftime.
     */
    public String routes;
    public String city;
    public String discountAmount;
    public int status;
    public String addressee;
    public String telephone;
    public String orderPayId;
    public String productsTotalPrice;
    public String provider;
    public String tariff;
    public String tradeNum;

    public ArrayList<Routes> routesList;

    public static class Routes implements Serializable {
        private static final long serialVersionUID = 1L;

        public String context;
        public String ftime;
    }

    public static class ProDuct {
        public String status;
        public String sales_price;
        public String main_image;
        public String sku;
        public String subtitle;
        public String product_name;
        public String ref_price;
        public String image_url;
        public String product_id;
        public String product_price;
        public String quantity;

    }

    public static class Info {
        public String whetherAfterSale;// "YES":能，"NO":不能,"EXPIRED":时间过期不能
        /**
         * expired and currentDate are Strings, like whetherAfterSale, so comparing them as dates
         * needs a parse.
         */
        public String expired;
        public String currentDate;
    }
}
