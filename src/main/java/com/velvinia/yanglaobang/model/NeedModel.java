/*
 * Serializable data holder for a user's demand or order, covering what is requested, when, at what
 * price, where, its status and its cash state, so it can be put into an Intent or Bundle as one
 * extra. Every field is a String, including prices and coordinates, so readers parse them where
 * needed.
 */
package com.velvinia.yanglaobang.model;

import java.io.Serializable;

/**
 * 需求 / 用户订单
 */
public class NeedModel implements Serializable {
    /**
     * Only a setter exists for id, but the field is still written out when serialized. With no
     * declared serialVersionUID the JVM derives one from the class shape, so adding or removing
     * fields makes copies serialized before the change unreadable.
     */
    private String id;
    private String name;
    private String picture;
    private String broadcastTime;
    private String service;
    private String describe;
    /**
     * Service date, service time and reserve time are three separate strings; nothing here
     * combines or validates them.
     */
    private String serviceDate;
    private String serviceTime;
    private String reserveTime;
    private String orderType;
    /**
     * priceType, price and unit are independent strings; nothing here ties price to unit or type.
     */
    private String priceType;
    private String price;
    private String unit;
    private String address;
    /**
     * lat and lng are text; distance is stored as received and is not computed from them here.
     */
    private String lat;
    private String lng;
    private String distance;
    /**
     * status and cash_status are separate string flags, with no allowed values defined in this
     * class.
     */
    private String status;
    private String phone;
    private String orderNumber;
    private String cash_status;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getBroadcastTime() {
        return broadcastTime;
    }

    public void setBroadcastTime(String broadcastTime) {
        this.broadcastTime = broadcastTime;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getServiceDate() {
        return serviceDate;
    }

    public void setServiceDate(String serviceDate) {
        this.serviceDate = serviceDate;
    }

    public String getServiceTime() {
        return serviceTime;
    }

    public void setServiceTime(String serviceTime) {
        this.serviceTime = serviceTime;
    }

    public String getReserveTime() {
        return reserveTime;
    }

    public void setReserveTime(String reserveTime) {
        this.reserveTime = reserveTime;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getPriceType() {
        return priceType;
    }

    public void setPriceType(String priceType) {
        this.priceType = priceType;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getCash_status() {
        return cash_status;
    }

    public void setCash_status(String cash_status) {
        this.cash_status = cash_status;
    }
}
