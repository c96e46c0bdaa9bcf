package com.luck.picture.lib.entity;

/** Stand-in for PictureSelector 2.x (com.luck.picture.lib): one picked or shown medium, a path and its type. */
public class LocalMedia {

    private String path;
    private String pictureType;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPictureType() {
        return pictureType;
    }

    public void setPictureType(String pictureType) {
        this.pictureType = pictureType;
    }
}
