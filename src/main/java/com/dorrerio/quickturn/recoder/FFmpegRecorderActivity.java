package com.dorrerio.quickturn.recoder;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.dorrerio.quickturn.activitys.PublishVideoActivity;
import com.dorrerio.quickturn.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 录制视频：交给系统相机录制，再带上视频路径、时长（毫秒）和缩略图路径打开发布页
 */
public class FFmpegRecorderActivity extends Activity {

    private static final int REQUEST_VIDEO = 1;
    private File videoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File dir = new File(FileUtils.getCacheDir(this) + "/videos");
        dir.mkdirs();
        videoFile = new File(dir, "record_" + System.currentTimeMillis() + ".mp4");
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(videoFile));
        try {
            startActivityForResult(intent, REQUEST_VIDEO);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_VIDEO) {
            return;
        }
        if (resultCode != RESULT_OK || !videoFile.exists()) {
            finish();
            return;
        }
        String path = videoFile.getAbsolutePath();
        String imagePath = path.substring(0, path.length() - 4) + ".jpg";
        long totalTime = 0;
        Bitmap thumb = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration != null) {
                totalTime = Long.parseLong(duration);
            }
            thumb = retriever.getFrameAtTime();
        } catch (Exception e) {
            Log.i("Dream", e.toString());
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                Log.i("Dream", e.toString());
            }
        }
        // When no frame can be read a black picture stands in, so the upload still has its thumb.
        if (thumb == null) {
            thumb = Bitmap.createBitmap(320, 240, Bitmap.Config.RGB_565);
        }
        try {
            OutputStream out = new FileOutputStream(imagePath);
            thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
            out.close();
        } catch (Exception e) {
            Log.i("Dream", e.toString());
        }

        Intent intent = new Intent(this, PublishVideoActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("totalTime", totalTime);
        intent.putExtra("imagePath", imagePath);
        startActivity(intent);
        finish();
    }
}
