/*
 * Data holder for a service item, with its own id and a separate service_id, two image fields
 * picture and image, name, price and unit, orderNumber, distanceLimit and remark. Unlike NeedModel
 * and OrderModel it is not Serializable, so it cannot go into an Intent as a Serializable extra.
 */
package com.velvinia.yanglaobang.model;

/**
 * 服务项目
 */
public class ServiceModel {
    private String id;
    /**
     * service_id is distinct from id; this class does not relate the two.
     */
    private String service_id;
    private String picture;
    private String image;
    private String name;
    /**
     * price, distanceLimit and orderNumber are text; convert them before comparing or summing.
     */
    private String price;
    private String unit;
    private String orderNumber;
    private String distanceLimit;
    private String remark;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getService_id() {
        return service_id;
    }

    public void setService_id(String service_id) {
        this.service_id = service_id;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getDistanceLimit() {
        return distanceLimit;
    }

    public void setDistanceLimit(String distanceLimit) {
        this.distanceLimit = distanceLimit;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
