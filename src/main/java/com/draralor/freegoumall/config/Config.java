/*
 * Central list of the server base address and the relative path of each API endpoint, all returned
 * as strings by static methods. Each path is a string literal joined to the shared "/api/" prefix,
 * so the endpoint name comes from the literal and not from the method name, and renaming a method
 * leaves its path unchanged. Only getCategProdUrl carries a query key. The base address is
 * resolved separately from a system property, and callers join it with a path before sending a
 * request.
 */
package com.draralor.freegoumall.config;

/**
 * 服务器地址配置
 * <p>
 * Every endpoint is a path "/api/" + the method's own name (case as written), without a query
 * string: callers append "?k=v&..." or pass RequestParams. FGHttpClient puts getSrvAddr() in front.
 */
public class Config {

    /**
     * Shared prefix for every path below, so changing it moves all endpoints at once. It holds no
     * host, so the address from getSrvAddr must go in front.
     */
    private static final String API = "/api/";

    /**
     * 服务器地址, "http://HOST:PORT" without a trailing slash. Read from the system property
     * "freegoumall.srvAddr"; a local address when it is not set.
     */
    public static String getSrvAddr() {
        return System.getProperty("freegoumall.srvAddr", "http://127.0.0.1:8080");
    }

    /**
     * 分类商品. The caller appends the category id, so the path ends with "?categoryId=".
     */
    public static String getCategProdUrl() {
        // The query string is already opened here, so a caller adds the id directly and any
        // further parameter with "&". For example, id 12 gives
        // "/api/getCategProdUrl?categoryId=12".
        return API + "getCategProdUrl?categoryId=";
    }

    public static String accApp() {
        return API + "accApp";
    }

    public static String addCart() {
        return API + "addCart";
    }

    public static String addLikes() {
        return API + "addLikes";
    }

    public static String addOrderJSON() {
        return API + "addOrderJSON";
    }

    public static String addRevert() {
        return API + "addRevert";
    }

    public static String customerOrdersProApp() {
        return API + "customerOrdersProApp";
    }

    public static String delCart() {
        return API + "delCart";
    }

    public static String delRevert() {
        return API + "delRevert";
    }

    public static String deleteTopic() {
        return API + "deleteTopic";
    }

    public static String getAddAddressUrl() {
        return API + "getAddAddressUrl";
    }

    public static String getAddLabelUrl() {
        return API + "getAddLabelUrl";
    }

    public static String getAddLikeProdUrl() {
        return API + "getAddLikeProdUrl";
    }

    public static String getAfterSaleUrl() {
        return API + "getAfterSaleUrl";
    }

    public static String getAllProdUrl() {
        return API + "getAllProdUrl";
    }

    public static String getAttentionDetailUrl() {
        return API + "getAttentionDetailUrl";
    }

    public static String getAttentionTotalUrl() {
        return API + "getAttentionTotalUrl";
    }

    public static String getAttentionUrl() {
        return API + "getAttentionUrl";
    }

    public static String getBarMainPageUrl() {
        return API + "getBarMainPageUrl";
    }

    public static String getCancelOrderUrl() {
        return API + "getCancelOrderUrl";
    }

    public static String getCartCount() {
        return API + "getCartCount";
    }

    public static String getConfirmOrderUrl() {
        return API + "getConfirmOrderUrl";
    }

    public static String getDeleteAddressUrl() {
        return API + "getDeleteAddressUrl";
    }

    public static String getDiscountUrl() {
        return API + "getDiscountUrl";
    }

    public static String getFhPict() {
        return API + "getFhPict";
    }

    public static String getLabelBrandUrl() {
        return API + "getLabelBrandUrl";
    }

    public static String getLabelProductUrl() {
        return API + "getLabelProductUrl";
    }

    public static String getLabels() {
        return API + "getLabels";
    }

    public static String getLikeProdInfoUrl() {
        return API + "getLikeProdInfoUrl";
    }

    public static String getLikeTopic() {
        return API + "getLikeTopic";
    }

    public static String getLiked() {
        return API + "getLiked";
    }

    public static String getModifyAddressUrl() {
        return API + "getModifyAddressUrl";
    }

    public static String getNewProdUrl() {
        return API + "getNewProdUrl";
    }

    public static String getNotify() {
        return API + "getNotify";
    }

    public static String getOrderCommentUrl() {
        return API + "getOrderCommentUrl";
    }

    public static String getOrderDetailUrl() {
        return API + "getOrderDetailUrl";
    }

    public static String getOrderUrl() {
        return API + "getOrderUrl";
    }

    public static String getPerson() {
        return API + "getPerson";
    }

    public static String getProdDetailPage() {
        return API + "getProdDetailPage";
    }

    public static String getProductsUrl() {
        return API + "getProductsUrl";
    }

    public static String getQueryAddressUrl() {
        return API + "getQueryAddressUrl";
    }

    public static String getSaveTopicUrl() {
        return API + "getSaveTopicUrl";
    }

    public static String getSearProdList() {
        return API + "getSearProdList";
    }

    public static String getSellProdUrl() {
        return API + "getSellProdUrl";
    }

    public static String getShopCartInfo() {
        return API + "getShopCartInfo";
    }

    public static String getSpecialSale() {
        return API + "getSpecialSale";
    }

    public static String getSysLabelsUrl() {
        return API + "getSysLabelsUrl";
    }

    public static String getTopicDetail() {
        return API + "getTopicDetail";
    }

    public static String getTopicLiked() {
        return API + "getTopicLiked";
    }

    public static String getTopicList() {
        return API + "getTopicList";
    }

    public static String getTopicSelected() {
        return API + "getTopicSelected";
    }

    public static String getUpdateBackGroundUrl() {
        return API + "getUpdateBackGroundUrl";
    }

    public static String getUploadPictUrl() {
        return API + "getUploadPictUrl";
    }

    public static String getUserLikeTopicUrl() {
        return API + "getUserLikeTopicUrl";
    }

    public static String getVersion() {
        return API + "getVersion";
    }

    /**
     * The lowercase "my" is part of the path sent to the server, so this is a different endpoint
     * from getAttentionDetailUrl, and changing the spelling here changes the request.
     */
    public static String getmyAttentionDetailUrl() {
        return API + "getmyAttentionDetailUrl";
    }

    /**
     * Not the same endpoint as getUploadPictUrl: the two literals differ in case and in "Pic"
     * versus "Pict", and each is sent exactly as spelled.
     */
    public static String getuploadPicUrl() {
        return API + "getuploadPicUrl";
    }

    public static String login() {
        return API + "login";
    }

    public static String logout() {
        return API + "logout";
    }

    public static String orderPayStatus() {
        return API + "orderPayStatus";
    }

    public static String registerByCell() {
        return API + "registerByCell";
    }

    public static String resetPswByCell() {
        return API + "resetPswByCell";
    }

    public static String saveAfterSale() {
        return API + "saveAfterSale";
    }

    public static String savePerson() {
        return API + "savePerson";
    }

    /**
     * Sends to "/api/sendMSM" exactly as spelled. sendSMSForPsw below uses a separate literal, so
     * the two are distinct endpoints.
     */
    public static String sendMSM() {
        return API + "sendMSM";
    }

    public static String sendSMSForPsw() {
        return API + "sendSMSForPsw";
    }

    public static String setDefaultAddressUrl() {
        return API + "setDefaultAddressUrl";
    }

    public static String toMember() {
        return API + "toMember";
    }

    public static String updateCart() {
        return API + "updateCart";
    }

    public static String useCouponApp() {
        return API + "useCouponApp";
    }

    public static String userReverts() {
        return API + "userReverts";
    }
}
