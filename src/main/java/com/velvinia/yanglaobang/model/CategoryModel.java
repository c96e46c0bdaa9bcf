/*
 * Data holder for a service category with id, name, image, click and its list of TypeModel
 * entries.
 */
package com.velvinia.yanglaobang.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务大类及其小类
 */
public class CategoryModel {
    private String id;
    private String name;
    /**
     * Write-only here: there is a setter but no getter.
     */
    private String image;
    private String click;
    /**
     * Initialised to an empty list so getTypeList is non-null until setTypeList replaces it,
     * possibly with null.
     */
    private List<TypeModel> typeList = new ArrayList<>();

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

    public void setImage(String image) {
        this.image = image;
    }

    public String getClick() {
        return click;
    }

    public void setClick(String click) {
        this.click = click;
    }

    public List<TypeModel> getTypeList() {
        return typeList;
    }

    public void setTypeList(List<TypeModel> typeList) {
        this.typeList = typeList;
    }
}
