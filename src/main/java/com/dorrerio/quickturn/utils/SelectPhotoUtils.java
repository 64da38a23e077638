/*
 * Lets an activity pick a picture from the gallery or take one with the camera, optionally crop it
 * to a square, and receive the resulting file path. choosePhotoFromGallery or
 * choosePhotoFromCamera starts a system activity. The host must forward its own onActivityResult
 * to this object's onActivityResult, which turns the result into a path and, when crop is set,
 * starts the crop activity; the crop result comes back through the same method. Because the camera
 * and crop output files are fields, the instance that started a request must be the one that
 * receives its result.
 */
package com.dorrerio.quickturn.utils;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 从相册选图或拍照，可选裁剪，结果通过 onSelectImageSuccess 返回图片路径
 */
public class SelectPhotoUtils {
    /**
     * These request codes tell onActivityResult which of the three started activities answered, so
     * they must differ from any request code the host activity uses itself.
     */
    public static final int REQUEST_GALLERY = 0x101;

    public static final int REQUEST_CAMERA = 0x102;

    public static final int REQUEST_CROP = 0x103;

    private Activity activity;

    private onSelectImageSuccess listener;

    private boolean crop;

    /**
     * Set by choosePhotoFromCamera and read when the REQUEST_CAMERA result arrives; the camera
     * writes the photo here instead of returning it.
     */
    private File cameraFile;

    /**
     * Set by selected() just before the crop activity starts, and read when the REQUEST_CROP
     * result arrives.
     */
    private File cropFile;

    public interface onSelectImageSuccess {
        void onSelectImageSucces(String path);
    }

    public SelectPhotoUtils(Activity activity, onSelectImageSuccess listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    public void choosePhotoFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    public void choosePhotoFromCamera() {
        cameraFile = newFile("camera_");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * A non-null listener replaces the one given to the constructor, while null keeps the stored
     * one. Any result other than RESULT_OK, such as a cancel, ends here without calling the
     * listener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, onSelectImageSuccess listener) {
        if (listener != null) {
            this.listener = listener;
        }
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_GALLERY:
                // A gallery answer without a data uri ends without a callback.
                if (data == null || data.getData() == null) {
                    return;
                }
                String path = getPath(data.getData());
                if (path != null) {
                    selected(path);
                }
                break;
            case REQUEST_CAMERA:
                // The exists check covers a camera that reports OK but wrote no file.
                if (cameraFile != null && cameraFile.exists()) {
                    selected(cameraFile.getAbsolutePath());
                }
                break;
            case REQUEST_CROP:
                if (cropFile != null && cropFile.exists()) {
                    // The crop result goes straight to the listener instead of through selected(),
                    // so it is not sent to be cropped a second time.
                    this.listener.onSelectImageSucces(cropFile.getAbsolutePath());
                }
                break;
            default:
                break;
        }
    }

    /**
     * 需要裁剪时先裁剪，否则直接返回路径
     */
    private void selected(String path) {
        // The crop asks for a 1:1 aspect and 300 by 300 pixels. With return-data false, the
        // picture is written as JPEG to cropFile instead of coming back in the result intent.
        if (crop) {
            cropFile = newFile("crop_");
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 300);
            intent.putExtra("outputY", 300);
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
            intent.putExtra("outputFormat", "JPEG");
            activity.startActivityForResult(intent, REQUEST_CROP);
        } else {
            listener.onSelectImageSucces(path);
        }
    }

    /**
     * 相册返回的 uri 转成文件路径；读不到路径时复制到缓存目录
     */
    private String getPath(Uri uri) {
        // A file uri already holds the path.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Only the first row's DATA column is read.
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        // When the path is missing or unreadable, the content stream is copied in 8 KB chunks to a
        // new gallery_ file. On IOException the method returns null, and onActivityResult then
        // calls nothing.
        if (path != null && new File(path).canRead()) {
            return path;
        }
        File file = newFile("gallery_");
        try {
            InputStream in = activity.getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.close();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }

    private File newFile(String prefix) {
        File dir = new File(FileUtils.getCacheDir(activity) + "/photos");
        dir.mkdirs();
        // The name is the prefix, the current time in ms and .jpg, e.g. crop_ followed by the
        // millis. Two files with the same prefix made in the same millisecond get the same name.
        return new File(dir, prefix + System.currentTimeMillis() + ".jpg");
    }
}
