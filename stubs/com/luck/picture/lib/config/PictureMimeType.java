package com.luck.picture.lib.config;

/** Stand-in for PictureSelector 2.x (com.luck.picture.lib): media kinds (1 image, 2 video, 3 audio). */
public final class PictureMimeType {

    private PictureMimeType() {
    }

    public static int ofImage() {
        return 1;
    }

    /** The media kind of a picture type (a mime type such as "image/jpeg"): 2 video, 3 audio, else 1 image. */
    public static int pictureToVideo(String pictureType) {
        if (pictureType != null && pictureType.startsWith("video")) {
            return 2;
        }
        if (pictureType != null && pictureType.startsWith("audio")) {
            return 3;
        }
        return 1;
    }
}
