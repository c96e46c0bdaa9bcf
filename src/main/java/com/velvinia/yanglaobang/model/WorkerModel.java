/*
 * Data holder for a worker shown in a list: id, picture, name, distance, serviceLimit, star,
 * orderNumber and a list of skill names; the same shape as CompanyModel without cart and address.
 */
package com.velvinia.yanglaobang.model;

import java.util.List;

/**
 * 服务者
 */
public class WorkerModel {
    private String id;
    private String picture;
    private String name;
    private String distance;
    /**
     * Setter only; nothing in this class reads serviceLimit back.
     */
    private String serviceLimit;
    /**
     * Star rating and orderNumber stay strings, so sorting by them needs parsing first.
     */
    private String star;
    private String orderNumber;
    /**
     * Null until set, and stored by reference rather than copied.
     */
    private List<String> skillList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setServiceLimit(String serviceLimit) {
        this.serviceLimit = serviceLimit;
    }

    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public List<String> getSkillList() {
        return skillList;
    }

    public void setSkillList(List<String> skillList) {
        this.skillList = skillList;
    }
}
