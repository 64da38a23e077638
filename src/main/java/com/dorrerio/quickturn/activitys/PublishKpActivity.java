/*
 * Lets a signed-in user publish a post of text with optional pictures, in one of two layouts
 * chosen by the "type" extra. Picked pictures collect in files, which the grid adapter shows with
 * an add-picture tile kept last. When the right button is pressed, a post with no pictures is sent
 * straight away. Otherwise a background thread processes and uploads the pictures, then hands the
 * returned image ids to the handler, which posts the text and ids on the activity's thread.
 */
package com.dorrerio.quickturn.activitys;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilevo.kuaifan.OwnApplication;
import com.brilevo.kuaifan.R;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.dorrerio.quickturn.adapters.ChoosePictureAdapter;
import com.dorrerio.quickturn.listeners.MyDialogListener;
import com.dorrerio.quickturn.models.FeedBack;
import com.dorrerio.quickturn.netutils.FeedBackStates;
import com.dorrerio.quickturn.netutils.InterfaceUtils;
import com.dorrerio.quickturn.netutils.HttpUpload;
import com.dorrerio.quickturn.netutils.ImageInfo;
import com.dorrerio.quickturn.netutils.MyResponseHandler;
import com.dorrerio.quickturn.netutils.NetCloud;
import com.dorrerio.quickturn.netutils.ParametersUtils;
import com.dorrerio.quickturn.utils.DealBitmapUtil;
import com.dorrerio.quickturn.utils.SelectPhotoUtils;
import com.dorrerio.quickturn.views.AvatarSelectorDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 发布快图
 */
public class PublishKpActivity extends BaseHeaderActivity implements View.OnClickListener, SelectPhotoUtils.onSelectImageSuccess {
    private EditText publishContent;
    private ChoosePictureAdapter choosePictureAdapter;

    /**
     * Set in initTitle from the "type" int extra, which defaults to 1 and so reads "1".
     * onCreateOwnView and setContent compare it with "0", so initTitle must have run before them.
     */
    private String type;
    private AvatarSelectorDialog avatarDialog;
    private GridView gridView;
    private GridView kuaixiaoGrid;
    private List<String> imgList;
    private SelectPhotoUtils photoUtils;

    private LinearLayout kuaituLayout;

    private List<String> files;
    private LinearLayout kuaixiaoLayout;
    /**
     * The "category_id" int extra as a string, "1" when the extra is absent; both publishEvent
     * variants send it.
     */
    private String category_id;

    @Override
    public int initContentView() {
        return R.layout.activity_user_publish;
    }

    /**
     * Created on the thread that builds the activity, so messages from the upload thread are
     * handled there. A what of 0 carries the comma-joined image id string and triggers the post; a
     * what of 1 closes the progress dialog and reports the upload failure.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    publishEvent(publishContent.getText().toString(), (String) msg.obj);
                    break;
                case 1:
                    hideDialog();
                    Toast.makeText(PublishKpActivity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    private TextView inputTips;

    @Override
    public void onCreateOwnView() {
        files = new ArrayList<String>();
        category_id = getIntent().getIntExtra("category_id", 1) + "";
        imgList = new ArrayList<String>();
        photoUtils = new SelectPhotoUtils(this, this);
        // last grid entry is the "add picture" placeholder
        files.add("drawable://" + R.drawable.add_picture);
        // Type "0" puts the pictures in the kuaixiao grid, and any other value uses gridView1;
        // both share the adapter and click rule set below.
        if (type.equals("0")) {
            gridView = (GridView) findViewById(R.id.kuaixiao_grid);
        } else {
            gridView = (GridView) findViewById(R.id.gridView1);
        }
        kuaituLayout = (LinearLayout) findViewById(R.id.kuaitu_layout);
        kuaixiaoLayout = (LinearLayout) findViewById(R.id.kuaixiao_layout);
        inputTips = (TextView) findViewById(R.id.edit_hint);
        publishContent = (EditText) findViewById(R.id.publish_content);
        choosePictureAdapter = new ChoosePictureAdapter(files, this);
        gridView.setAdapter(choosePictureAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the last tile, the placeholder, opens the picker; taps on pictures already
                // chosen do nothing.
                if (position == files.size() - 1) {
                    showChoosePhotoDialog();
                }
            }
        });
        setContent();
    }

    private void showChoosePhotoDialog() {
        avatarDialog = new AvatarSelectorDialog(PublishKpActivity.this, R.style.AvatarDialog, new MyDialogListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.dialog_btn_photo:
                        // A gallery pick turns cropping off; the camera path leaves the crop
                        // setting as it was.
                        photoUtils.setCrop(false);
                        photoUtils.choosePhotoFromGallery();
                        avatarDialog.dismiss();

                        break;
                    case R.id.dialog_btn_camera:
                        photoUtils.choosePhotoFromCamera();
                        avatarDialog.dismiss();

                        break;
                    case R.id.dialog_btn_cancel:
                        avatarDialog.dismiss();

                        break;

                    default:
                        break;
                }
            }
        });
        avatarDialog.show();
    }

    private void setContent() {
        if (type.equals("0")) {
            kuaituLayout.setVisibility(View.GONE);
        } else {
            inputTips.setText("请根据图片内容添加文字说明（至少2个字）");
            kuaixiaoLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public String initTitle() {
        type = getIntent().getIntExtra("type", 1) + "";
        return type.equals("0") ? getString(R.string.title_activity_publish_kp) : "我要发趣图";
    }

    @Override
    public int initLeftBtnVisible() {
        return View.VISIBLE;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every activity result goes to photoUtils, which was built with this activity as its
        // selection listener.
        photoUtils.onActivityResult(requestCode, resultCode, data, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_btn:
                // A signed-out user is sent to LoginActivity, and nothing is published.
                if (OwnApplication.getInstance().getCurrentUser() == null) {
                    startActivity(new Intent(this, LoginActivity.class));
                    return;
                }

                // A size of 1 means only the placeholder is present, so the text is posted without
                // images; any larger size goes through the upload first.
                if (files.size() == 1) {
                    publishEvent("");
                } else {
                    uploadFile();
                }

                break;
        }

    }

    /**
     * Shows the progress dialog, then does the work off the main thread. Each path ends in one
     * handler message: what 0 on success, and what 1 when the reply is not a success or anything
     * throws.
     */
    public void uploadFile() {
        showDialog(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, File> filepa = new HashMap<>();

                for (int i = 0; i < files.size() - 1; i++) {
                    filepa.put("image" + i, new File(files.get(i).replaceAll("file://", "")));
                }

                try {
                    // The paths returned by DealBitmapUtil.dealPicFiles, not the original files,
                    // are what HttpUpload sends along with the token parameters.
                    List<String> temp_files = DealBitmapUtil.dealPicFiles(files, 480, 500);
                    String feed = HttpUpload.post(InterfaceUtils.imageUploadUrl, ParametersUtils.paramaterToken(), temp_files);
                    Gson gson = new Gson();
                    FeedBack back = null;
                    // A reply that is not valid JSON leaves back null, which the check below
                    // treats like a failed state code.
                    try {
                        back = gson.fromJson(feed, FeedBack.class);
                    } catch (JsonSyntaxException e) {

                    }
                    if (back != null && back.getStateCode() == FeedBackStates.SUCCESS) {
                        List<ImageInfo> imageInfos = gson.fromJson(back.getData().getAsJsonObject().get("images"), new TypeToken<List<ImageInfo>>() {
                        }.getType());
                        // Each id is prefixed with a comma, and the first comma is dropped below;
                        // ids 5 and 9 give ",5,9" and then "5,9".
                        StringBuffer buffer = new StringBuffer();
                        for (ImageInfo imageInfo : imageInfos) {
                            buffer.append("," + imageInfo.getImage_id());
                        }
                        Message message = Message.obtain();
                        message.what = 0;
                        message.obj = buffer.toString().substring(1);
                        handler.sendMessage(message);
                    } else {
                        Message message = Message.obtain();
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                } finally {
                    // Runs after success, failure or an exception, so DealBitmapUtil's cleanup
                    // happens once per upload attempt.
                    DealBitmapUtil.deleAllPic();
                }
            }
        }).start();


    }


    /**
     * Sends the current text of publishContent with the joined image ids and no video value. Every
     * callback closes the progress dialog opened by uploadFile, and success also closes the
     * screen.
     */
    public void publishEvent(final String content, String images) {
        NetCloud.INSTANCE.post(InterfaceUtils.newsPostUrl, ParametersUtils.paramaterPublicNews(publishContent.getText().toString(), images, null, category_id), new MyResponseHandler() {
            @Override
            public void onSuccess(JsonElement data, String message) {
                Toast.makeText(PublishKpActivity.this, message, Toast.LENGTH_SHORT).show();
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

    /**
     * Text-only variant, used when no picture was chosen; it sends null for images, and only its
     * success callback hides the dialog and finishes.
     */
    public void publishEvent(final String content) {
        NetCloud.INSTANCE.post(InterfaceUtils.newsPostUrl, ParametersUtils.paramaterPublicNews(publishContent.getText().toString(), null, null, category_id), new MyResponseHandler(this, null) {
            @Override
            public void onSuccess(JsonElement data, String message) {
                Toast.makeText(PublishKpActivity.this, message, Toast.LENGTH_SHORT).show();
                hideDialog();
                finish();
            }

            @Override
            public void onFailure(int code) {

            }

            @Override
            public void onErrorResponse(int code, String errorMessage) {

            }
        });
    }

    @Override
    public void onSelectImageSucces(String path) {
        // Inserting at index 0 keeps the placeholder last, which the grid click rule and the size
        // checks depend on. imgList gets the bare path without the prefix.
        files.add(0, "file://" + path);
        choosePictureAdapter.notifyDataSetChanged();
        imgList.add(path);
    }
}
