/*
 * Publishes a recorded video with a text caption. The video path, its duration and a thumbnail
 * path arrive as intent extras, and the thumbnail is shown in the add_video view. Pressing the
 * right button sends a signed-out user to login; otherwise both files are uploaded with
 * UploadUtilsAsync. Its callback passes the first returned video id through the handler, which
 * posts the caption and id as a news entry with category "3". A failed upload reply reaches the
 * handler as what 1 and is shown as a toast.
 */
package com.dorrerio.quickturn.activitys;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.brilevo.kuaifan.OwnApplication;
import com.brilevo.kuaifan.R;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.dorrerio.quickturn.models.FeedBack;
import com.dorrerio.quickturn.models.VideoInfo;
import com.dorrerio.quickturn.netutils.FeedBackStates;
import com.dorrerio.quickturn.netutils.InterfaceUtils;
import com.dorrerio.quickturn.netutils.MyResponseHandler;
import com.dorrerio.quickturn.netutils.NetCloud;
import com.dorrerio.quickturn.netutils.ParametersUtils;
import com.dorrerio.quickturn.netutils.UploadUtilsAsync;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发布视频
 */
public class PublishVideoActivity extends BaseHeaderActivity implements View.OnClickListener {

    private EditText publishContent;
    private String path;
    private String imagePath;
    private ImageView add_video;
    /**
     * Duration from the "totalTime" extra, 0 when the extra is absent; it is sent as the
     * video-length parameter with the upload.
     */
    private long totalTime;
    protected static final String TAG = PublishVideoActivity.class.getName();

    @Override
    public int initContentView() {
        return R.layout.activity_publish_video;
    }

    /**
     * Messages are handled on the thread that created the activity. A what of 0 shows the progress
     * dialog and publishes with the video id in obj; a what of 1 hides the dialog and shows the
     * failure toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    showDialog("发布咨询。。。。。。");
                    publishEvent(publishContent.getText().toString(), (String) msg.obj);
                    break;
                case 1:
                    hideDialog();
                    Toast.makeText(PublishVideoActivity.this, "视频上传失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    public void onCreateOwnView() {
        add_video = (ImageView) findViewById(R.id.add_video);
        add_video.setOnClickListener(this);
        publishContent = (EditText) findViewById(R.id.publish_content);
        // path and imagePath are read from extras here and opened as files in onUploadButtonClick,
        // so both extras are needed before an upload.
        path = getIntent().getStringExtra("path");
        totalTime = getIntent().getLongExtra("totalTime", 0);
        imagePath = getIntent().getStringExtra("imagePath");
        imageLoader.displayImage("file://" + imagePath, add_video);
    }

    @Override
    public String initTitle() {
        return getString(R.string.title_activity_publish_video);
    }

    @Override
    public int initLeftBtnVisible() {
        return View.VISIBLE;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_btn:
                uploadFile();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void uploadFile() {
        if (OwnApplication.getInstance().getCurrentUser() == null) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            onUploadButtonClick();
        }
    }

    /**
     * Sends the current caption with the video id and no images under category "3". The dialog
     * shown by the handler is hidden on success, failure and error, and only success finishes the
     * screen.
     */
    private void publishEvent(final String content, String videos) {
        NetCloud.INSTANCE.post(InterfaceUtils.newsPostUrl, ParametersUtils.paramaterPublicNews(publishContent.getText().toString(), null, videos, "3"), new MyResponseHandler() {
            @Override
            public void onSuccess(JsonElement data, String message) {
                Toast.makeText(PublishVideoActivity.this, message, Toast.LENGTH_SHORT).show();
                hideDialog();
                finish();
            }

            @Override
            public void onFailure(int code) {
                hideDialog();
            }

            @Override
            public void onErrorResponse(int code, String errorMessage) {
                hideDialog();
            }
        });
    }

    private void onUploadButtonClick() {
        // The two files are keyed "video" and "thumb" in the map handed to UploadUtilsAsync;
        // execute at the end starts the upload, whose callbacks report back below.
        Map<String, File> files = new HashMap<>();
        files.put("video", new File(path));
        files.put("thumb", new File(imagePath));
        UploadUtilsAsync uploadUtilsAsync = new UploadUtilsAsync(this, InterfaceUtils.videoUploadUrl, ParametersUtils.paramaterVedioLen(totalTime), files);
        uploadUtilsAsync.setUploadCallBack(new UploadUtilsAsync.UploadCallBack() {
            @Override
            public void OnSuccess(FeedBack back) {
                // A null reply or any state code other than success sends what 1, the same as
                // OnError.
                if (back != null && back.getStateCode() == FeedBackStates.SUCCESS) {
                    List<VideoInfo> videoInfos = gson.fromJson(back.getData().getAsJsonObject().get("videos"), new TypeToken<List<VideoInfo>>() {
                    }.getType());
                    Message message = Message.obtain();
                    message.what = 0;
                    // Only the first entry of the returned videos list is used as the id to
                    // publish.
                    message.obj = videoInfos.get(0).getVideo_id();
                    handler.sendMessage(message);
                } else {
                    Message message = Message.obtain();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void OnProgress(long currentSize) {

            }

            @Override
            public void OnError(FeedBack result) {
                handler.sendEmptyMessage(1);
            }
        });


        uploadUtilsAsync.execute("");
    }

}
