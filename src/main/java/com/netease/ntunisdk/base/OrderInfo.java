/*
 * Mutable record of one purchase, keyed by a product id fixed at construction. Everything else
 * starts at a default (empty strings, price 0, count 1, status 0, not a web payment) and is filled
 * in through setters as the order moves through the channel. toString shows only the fields useful
 * in logs and leaves out the signature, extra data, QR parameters and the web flag.
 */
package com.netease.ntunisdk.base;

public class OrderInfo {
    private final String productId;
    /**
     * Starts as "" rather than null, so string callers such as Channel's native report get a
     * non-null id until one is set; a setter can still store null.
     */
    private String orderId = "";
    private float productPrice = 0f;
    private int count = 1;
    /**
     * 0 is the value before any check; the getter's comment names 2 and 3 for the checked
     * outcomes.
     */
    private int orderStatus = 0;
    private String orderErrReason = "";
    private String signature = "";
    private String orderEtc = "";
    private String qrCodeParams = "";
    private boolean webPayment = false;

    public OrderInfo(String productId) {
        this.productId = productId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public float getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(float productPrice) {
        this.productPrice = productPrice;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /** 2 when paid, 3 when failed. */
    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getOrderErrReason() {
        return orderErrReason;
    }

    public void setOrderErrReason(String orderErrReason) {
        this.orderErrReason = orderErrReason;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getOrderEtc() {
        return orderEtc;
    }

    public void setOrderEtc(String orderEtc) {
        this.orderEtc = orderEtc;
    }

    public String getQrCodeParams() {
        return qrCodeParams;
    }

    public void setQrCodeParams(String qrCodeParams) {
        this.qrCodeParams = qrCodeParams;
    }

    public boolean isWebPayment() {
        return webPayment;
    }

    public void setWebPayment(boolean webPayment) {
        this.webPayment = webPayment;
    }

    @Override
    public String toString() {
        return "OrderInfo{productId=" + productId + ", orderId=" + orderId + ", price=" + productPrice
                + ", count=" + count + ", status=" + orderStatus + ", reason=" + orderErrReason + "}";
    }
}
