/*
 * Serializable data holder for a service subtype or skill with id, name, image, unit, price,
 * remark and a selection flag, all strings, so it can travel as a Serializable extra.
 */
package com.velvinia.yanglaobang.model;

import java.io.Serializable;

/**
 * 服务小类（技能）
 */
public class TypeModel implements Serializable {
    private String id;
    private String name;
    private String image;
    private String unit;
    /**
     * isSeclect is a string flag, not a boolean; its accepted values are not defined here.
     */
    private String isSeclect;
    /**
     * price and unit are stored separately as received.
     */
    private String price;
    private String remark;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getIsSeclect() {
        return isSeclect;
    }

    public void setIsSeclect(String isSeclect) {
        this.isSeclect = isSeclect;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
