package com.luck.picture.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for PictureSelector 2.x (com.luck.picture.lib): the gallery hands on to the platform's image
 * picker (see PictureSelectionModel.forResult), obtainMultipleResult turns its answer into LocalMedia with
 * file paths, and the external previews hand on to the platform's viewer.
 */
public final class PictureSelector {

    /** What the last forResult asked for: its context, the earlier selection and the most to keep. */
    static Context sContext;
    static List<LocalMedia> sSelection = new ArrayList<>();
    static int sMaxSelectNum = Integer.MAX_VALUE;

    private final Activity mActivity;

    private PictureSelector(Activity activity) {
        mActivity = activity;
    }

    public static PictureSelector create(Activity activity) {
        sContext = activity.getApplicationContext();
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(mActivity);
    }

    /**
     * The earlier selection plus the pictures the picker returned (getClipData, else getData), at most
     * maxSelectNum. A file:// picture keeps its path; a content:// one is copied into the cache dir.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>(sSelection);
        List<Uri> picked = new ArrayList<>();
        if (data != null && data.getClipData() != null) {
            ClipData clip = data.getClipData();
            for (int i = 0; i < clip.getItemCount(); i++) {
                picked.add(clip.getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            picked.add(data.getData());
        }
        for (Uri uri : picked) {
            if (result.size() >= sMaxSelectNum) {
                break;
            }
            String type = sContext.getContentResolver().getType(uri);
            if (type == null) {
                type = "image/jpeg";
            }
            String path = "file".equals(uri.getScheme()) ? uri.getPath() : copyToCache(uri, type);
            if (path != null) {
                LocalMedia media = new LocalMedia();
                media.setPath(path);
                media.setPictureType(type);
                result.add(media);
            }
        }
        return result;
    }

    private static String copyToCache(Uri uri, String type) {
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        try (InputStream in = sContext.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            File file = File.createTempFile("picture_", "." + (ext == null ? "jpg" : ext), sContext.getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Shows the picture at position (the platform viewer shows one). */
    public void externalPicturePreview(int position, List<LocalMedia> medias) {
        view(medias.get(position).getPath(), "image/*");
    }

    public void externalPictureVideo(String path) {
        view(path, "video/*");
    }

    public void externalPictureAudio(String path) {
        view(path, "audio/*");
    }

    /** ACTION_VIEW of a URL, or of a local file through the app's FileProvider ("<package>.fileprovider"). */
    private void view(String path, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (path.contains("://")) {
            uri = Uri.parse(path);
        } else {
            uri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", new File(path));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, type);
        try {
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
