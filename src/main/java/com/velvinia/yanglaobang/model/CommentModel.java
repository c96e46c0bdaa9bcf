/*
 * Data holder for one comment: star, author name and headUrl, comment text, time, order_sn and an
 * attached list of LocalMedia pictures, all with getters and setters.
 */
package com.velvinia.yanglaobang.model;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.List;

/**
 * 评价
 */
public class CommentModel {
    /**
     * Star rating is held as a string; readers parse it themselves.
     */
    private String star;
    private String name;
    private String headUrl;
    private String comment;
    private String time;
    private String order_sn;
    /**
     * No default, so getPictureList returns null until a list is set; the list is stored by
     * reference, not copied.
     */
    private List<LocalMedia> pictureList;

    public String getStar() {
        return star;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public void setOrder_sn(String order_sn) {
        this.order_sn = order_sn;
    }

    public List<LocalMedia> getPictureList() {
        return pictureList;
    }

    public void setPictureList(List<LocalMedia> pictureList) {
        this.pictureList = pictureList;
    }
}
