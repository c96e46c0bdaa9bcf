/*
 * Plain data holder for a service address: id, address and detailAddress text, contact name and
 * phone, city, and lat and lng coordinates, every field a string with a getter and setter.
 */
package com.velvinia.yanglaobang.model;

/**
 * 服务地址
 */
public class AddressModel {
    private String id;
    private String address;
    private String detailAddress;
    private String name;
    private String phone;
    private String city;
    /**
     * Coordinates are stored as strings, so callers parse them before any map or distance math and
     * get null when they were never set.
     */
    private String lat;
    private String lng;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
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
}
