package com.dorrerio.quickturn.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brilevo.kuaifan.OwnApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 上传前压缩图片
 */
public class DealBitmapUtil {
    private static List<String> tempFiles = new ArrayList<String>();

    /**
     * 把选中的图片缩放到 width x height 以内，存为临时文件并返回路径；最后一项是“添加图片”，不处理
     */
    public static List<String> dealPicFiles(List<String> files, int width, int height) throws IOException {
        List<String> paths = new ArrayList<String>();
        File dir = new File(FileUtils.getCacheDir(OwnApplication.getInstance()) + "/upload");
        dir.mkdirs();
        for (int i = 0; i < files.size() - 1; i++) {
            String path = files.get(i).replaceAll("file://", "");
            Bitmap bitmap = scaleBitmap(path, width, height);
            if (bitmap == null) {
                throw new IOException("can not decode " + path);
            }
            File temp = new File(dir, "temp_" + System.currentTimeMillis() + "_" + i + ".jpg");
            FileOutputStream out = new FileOutputStream(temp);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } finally {
                out.close();
                bitmap.recycle();
            }
            tempFiles.add(temp.getAbsolutePath());
            paths.add(temp.getAbsolutePath());
        }
        return paths;
    }

    private static Bitmap scaleBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        if (scale < 1) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                    Math.max(1, (int) (bitmap.getHeight() * scale)), true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return bitmap;
    }

    /**
     * 删除 dealPicFiles 生成的临时文件
     */
    public static void deleAllPic() {
        for (String path : tempFiles) {
            new File(path).delete();
        }
        tempFiles.clear();
    }
}
