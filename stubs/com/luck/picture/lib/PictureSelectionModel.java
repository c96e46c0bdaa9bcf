package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for PictureSelector 2.x (com.luck.picture.lib): the gallery settings. The platform picker has no
 * theme, grid, camera tile, zoom or compression, so those setters keep nothing; selection mode, the
 * earlier selection and maxSelectNum are kept.
 */
public class PictureSelectionModel {

    private final Activity mActivity;
    private boolean mMultiple = true;
    private int mMaxSelectNum = 9;
    private List<LocalMedia> mSelection = new ArrayList<>();

    PictureSelectionModel(Activity activity) {
        mActivity = activity;
    }

    public PictureSelectionModel theme(int themeStyleId) {
        return this;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        mMaxSelectNum = maxSelectNum;
        return this;
    }

    public PictureSelectionModel minSelectNum(int minSelectNum) {
        return this;
    }

    public PictureSelectionModel imageSpanCount(int imageSpanCount) {
        return this;
    }

    public PictureSelectionModel selectionMode(int selectionMode) {
        mMultiple = selectionMode == PictureConfig.MULTIPLE;
        return this;
    }

    public PictureSelectionModel previewImage(boolean enable) {
        return this;
    }

    public PictureSelectionModel isCamera(boolean isCamera) {
        return this;
    }

    public PictureSelectionModel isZoomAnim(boolean zoomAnim) {
        return this;
    }

    public PictureSelectionModel compress(boolean isCompress) {
        return this;
    }

    public PictureSelectionModel synOrAsy(boolean synOrAsy) {
        return this;
    }

    public PictureSelectionModel glideOverride(int width, int height) {
        return this;
    }

    /** The pictures already chosen; obtainMultipleResult returns them first. */
    public PictureSelectionModel selectionMedia(List<LocalMedia> selectionMedia) {
        mSelection = new ArrayList<>(selectionMedia);
        return this;
    }

    public PictureSelectionModel minimumCompressSize(int kb) {
        return this;
    }

    /** Opens the platform image picker; its answer comes to onActivityResult(requestCode). */
    public void forResult(int requestCode) {
        PictureSelector.sSelection = mSelection;
        PictureSelector.sMaxSelectNum = mMaxSelectNum;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                .setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, mMultiple);
        mActivity.startActivityForResult(intent, requestCode);
    }
}
