/*
 * Plain data holder for one account income or withdrawal entry: a type, an order_sn, a time and a
 * number, all kept as strings with getter and setter pairs.
 */
package com.velvinia.yanglaobang.model;

/**
 * 账户收支记录
 */
public class AccountModel {
    private String type;
    private String order_sn;
    private String time;
    /**
     * Kept as text; any arithmetic on it needs parsing by the reader.
     */
    private String number;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
