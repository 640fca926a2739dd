/*
 * Plain mutable holder for one payment order: the product, its quantity and currency, the total
 * charge, the merchant order number, the paying role and the notify URL. ChannelInterface.buy
 * fills every field through the setters and hands the object to XySdkApi.pay. Nothing here
 * validates or converts values.
 */
package com.xy.core.common.bean;

/**
 * 支付订单信息，金额 total_charge 以分为单位
 */
public class PayInfo {
    private String product_name;
    private String product_id;
    private String product_desc;
    /**
     * Number of items bought; buy copies its count argument here.
     */
    private int product_amount;
    /**
     * Currency code string; buy always sets "CNY".
     */
    private String currency_code;
    /**
     * Total in the smallest unit, so 6 yuan is stored as 600; an int holds at most 2147483647 of
     * these units.
     */
    private int total_charge;
    /**
     * Merchant-side order number, filled by buy from its orderId argument.
     */
    private String out_trade_no;
    private String role_id;
    private String role_name;
    private String notify_url;

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getProduct_desc() {
        return product_desc;
    }

    public void setProduct_desc(String product_desc) {
        this.product_desc = product_desc;
    }

    public int getProduct_amount() {
        return product_amount;
    }

    public void setProduct_amount(int product_amount) {
        this.product_amount = product_amount;
    }

    public String getCurrency_code() {
        return currency_code;
    }

    public void setCurrency_code(String currency_code) {
        this.currency_code = currency_code;
    }

    public int getTotal_charge() {
        return total_charge;
    }

    public void setTotal_charge(int total_charge) {
        this.total_charge = total_charge;
    }

    public String getOut_trade_no() {
        return out_trade_no;
    }

    public void setOut_trade_no(String out_trade_no) {
        this.out_trade_no = out_trade_no;
    }

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public void setNotify_url(String notify_url) {
        this.notify_url = notify_url;
    }
}
