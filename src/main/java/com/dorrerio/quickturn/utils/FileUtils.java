/*
 * Maps a download URL to a path in the app's cache: URLs ending in ".mp4" go under "videos" and
 * all others under "gifs", with the file name taken from getFileName. getDownPath adds ".temp" for
 * a download in progress. isDownIng checks the temp file and isDown checks the final file, and
 * reNameFile strips ".temp" to turn one into the other.
 */
package com.dorrerio.quickturn.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class FileUtils {
    public static boolean isDown(String downLoadUrl, Context context) {
        String saveName = getSavePath(downLoadUrl, context);
        File file = new File(saveName);
        // Creates the folder as a side effect so later writes can succeed; the return value only
        // says whether the file already exists.
        file.getParentFile().mkdirs();
        return file.exists();
    }

    public static String getDownPath(String downLoadUrl, Context context) {
        String saveName;
        if (downLoadUrl.endsWith(".mp4")) {
            saveName = getCacheDir(context) + "/videos/" + getFileName(downLoadUrl) + ".temp";
        } else {
            saveName = getCacheDir(context) + "/gifs/" + getFileName(downLoadUrl) + ".temp";
        }
        return saveName;
    }

    public static String getSavePath(String downLoadUrl, Context context) {
        String saveName;
        if (downLoadUrl.endsWith(".mp4")) {
            saveName = getCacheDir(context) + "/videos/" + getFileName(downLoadUrl);
        } else {
            saveName = getCacheDir(context) + "/gifs/" + getFileName(downLoadUrl);
        }
        return saveName;
    }

    public static String getFileName(String fileUrl) {
        String fileName = "";
        if (fileUrl.endsWith(".mp4") || fileUrl.endsWith(".gif")) {
            // "get?name=clip.mp4" gives "clip.mp4"; with no "=", lastIndexOf returns -1 and the
            // whole URL is kept. Any other ending gives "", so the path names the folder itself.
            fileName = fileUrl.substring(fileUrl.lastIndexOf("=") + 1);
        }
        return fileName;
    }

    public static boolean isDownIng(String downLoadUrl, Context context) {
        String saveName = getDownPath(downLoadUrl, context);
        File file = new File(saveName);
        file.getParentFile().mkdirs();
        return file.exists();
    }

    public static String getCacheDir(Context context) {
        // Uses the external cache when external storage is mounted and the internal cache
        // otherwise.
        String cacheDir = TextUtils.equals(Environment.getExternalStorageState(), Environment.MEDIA_MOUNTED) ? context
                .getExternalCacheDir().getAbsolutePath() : context.getCacheDir().getAbsolutePath();
        return cacheDir;
    }

    public static void reNameFile(File tempFile) {
        if (tempFile.getName().endsWith(".temp")) {
            // 5 is the length of ".temp", so "clip.mp4.temp" becomes "clip.mp4" in the same
            // directory.
            String newName = tempFile.getName().substring(0, tempFile.getName().length() - 5);
            File file = new File(tempFile.getParent(), newName);
            tempFile.renameTo(file);
        }
    }
}
