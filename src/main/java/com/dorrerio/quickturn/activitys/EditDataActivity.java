/*
 * Lets the signed-in user edit their profile. Each row opens a text, city, date or choice dialog,
 * and a chosen value or photo is sent through editProfileUrl, which uploads on a worker thread and
 * posts the outcome to the handler. On success the handler swaps in the server's user, and
 * initData redraws every field, the avatar and the gallery strip from it. The screen first draws
 * the cached user, then reloadingData fetches fresh details and redraws again. The user field is
 * the state shared by all dialogs; chooceHead, set on click, tells the photo callback whether the
 * picked image is the avatar or a gallery picture.
 */
package com.dorrerio.quickturn.activitys;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilevo.kuaifan.OwnApplication;
import com.brilevo.kuaifan.R;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.dorrerio.quickturn.listeners.DeleteClickListener;
import com.dorrerio.quickturn.listeners.MyDialogListener;
import com.dorrerio.quickturn.models.AppImage;
import com.dorrerio.quickturn.models.FeedBack;
import com.dorrerio.quickturn.models.User;
import com.dorrerio.quickturn.netutils.FeedBackStates;
import com.dorrerio.quickturn.netutils.InterfaceUtils;
import com.dorrerio.quickturn.netutils.HttpUpload;
import com.dorrerio.quickturn.netutils.ImageInfo;
import com.dorrerio.quickturn.netutils.MyResponseHandler;
import com.dorrerio.quickturn.netutils.NetCloud;
import com.dorrerio.quickturn.netutils.ParametersUtils;
import com.dorrerio.quickturn.utils.DealParams;
import com.dorrerio.quickturn.utils.SelectPhotoUtils;
import com.dorrerio.quickturn.utils.Utils;
import com.dorrerio.quickturn.views.AtlasDialog;
import com.dorrerio.quickturn.views.AvatarSelectorDialog;
import com.dorrerio.quickturn.views.CircleBitmapDisplayer;
import com.dorrerio.quickturn.views.CityChooseDialog;
import com.dorrerio.quickturn.views.DialogInput;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *用户资料修改
 *
 */
@SuppressLint("HandlerLeak")
public class EditDataActivity extends BaseHeaderActivity implements View.OnClickListener, SelectPhotoUtils.onSelectImageSuccess {
    private TextView nike_name, sign, birthday, live_place, home_town, occupation
    ,sex;//昵称，签名，生日，居住地，家乡，职业，性别
    private ImageView head_icon;
    /**
     * Holds one inflated thumbnail per gallery photo; addPhotos clears and refills it on every
     * redraw.
     */
    private LinearLayout picLayout;
    //设置头像
    private SelectPhotoUtils photoUtils;
    /**
     * Kept as a field so the dialog's own button listener can dismiss it; a new dialog is built
     * for each request.
     */
    private AvatarSelectorDialog avatarDialog;
    /**
     * One city picker shared by the home-town and live-place rows. Each row replaces its listener
     * before opening it, so the chosen city goes to whichever row was tapped last.
     */
    private CityChooseDialog chooseDialog;
    /**
     * Square thumbnails for the gallery strip; circleoOptions draws the avatar round.
     */
    private DisplayImageOptions options;
    protected DisplayImageOptions circleoOptions;
    /**
     * Sex labels from resources. The same strings are shown in the picker and sent as the saved
     * value.
     */
    protected String[] sexs;
    /**
     * Gallery images without the avatar, handed to the full-screen viewer. setInfos rebuilds it so
     * its positions match the thumbnail indices.
     */
    private List<ImageInfo> infos;
    /**
     * Kept as a field so the single-choice listener can dismiss the dialog it belongs to.
     */
    private AlertDialog dialog;

    /**
     * Current profile. Every change dialog reads it for defaults and keep lists, and it is
     * replaced after each successful save.
     */
    private User user;

    /**
     * True sends a picked image down the avatar path in onSelectImageSucces, false down the
     * gallery path; the tap that opened the chooser sets it.
     */
    private boolean chooceHead = true;
    /**
     * Runs on the main thread and every message but 3 ends in hideDialog(), so each upload must post
     * exactly one message. 0 updates only the avatar. 2 replaces the cached user with the server's
     * copy and redraws. 3 starts the deletion of a gallery photo and leaves the dialog to its
     * upload's reply. 1, sent on failure, only hides the dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Only the avatar is taken from the reply; the other fields of user stay as
                    // they were.
                    User userTemp = new Gson().fromJson(msg.obj.toString(), User.class);
                    user.setProfile_image(userTemp.getProfile_image());
                    break;
                case 2:
                    User updatedUser = new Gson().fromJson(msg.obj.toString(), User.class);
                    // Stored in the application as well, so the session user matches what this
                    // screen shows.
                    OwnApplication.getInstance().setUser(updatedUser);
                    user = updatedUser;
                    initData();
                    break;
                case 3:
                    // obj is the photo to delete. The user's photos change only when the server's
                    // copy comes back (what 2).
                    deleteImg((AppImage) msg.obj);
                    return;
                default :
                    break;
            }
            hideDialog();
        }
    };

    @Override
    public int initContentView() {
        return R.layout.activity_edit_data;
    }

    @Override
    public void onCreateOwnView() {
        user = OwnApplication.getInstance().getCurrentUser();
        sexs = getResources().getStringArray(R.array.sex);
        photoUtils = new SelectPhotoUtils(this, this);
        // init must run before initData, which writes into the views and option sets that init
        // creates.
        init();
        initData();
        // Cached values are on screen at once; this fetch redraws them when fresh data arrives.
        reloadingData();
        chooseDialog = new CityChooseDialog(this, R.style.MyDialog);
    }

    /**
     * 重新加载数据
     */
    private void reloadingData(){
        // Copies each server field onto the existing user object instead of replacing it, then
        // redraws. Both failure callbacks do nothing, so on error the cached values stay on
        // screen.
        NetCloud.INSTANCE.post(InterfaceUtils.userDetailUrl, ParametersUtils.paramaterUserInfo(user.getUser_id()), new MyResponseHandler() {

            @Override
            public void onSuccess(JsonElement data, String message) {
                User tempUser = new Gson().fromJson(data, User.class);
                user.setSign(tempUser.getSign());
                user.setBirthday(tempUser.getBirthday());
                user.setNick_name(tempUser.getNick_name());
                user.setNative_place(tempUser.getNative_place());
                user.setAddress(tempUser.getAddress());
                user.setDuty(tempUser.getDuty());
                user.setSex(tempUser.getSex());
                user.setProfile_image(tempUser.getProfile_image());
                user.setPhotos(tempUser.getPhotos());
                initData();
            }

            @Override
            public void onFailure(int code) {
            }

            @Override
            public void onErrorResponse(int code, String errorMessage) {

            }
        });
    }

    /**
     * Set during addPhotos once the avatar's photo has been passed, so later thumbnails shift
     * their viewer index down by one. It is reset at the start of each pass.
     */
    boolean isReduce = false;

    private void init() {
        infos = new ArrayList<ImageInfo>();
        birthday = (TextView) findViewById(R.id.birthday);
        sign = (TextView) findViewById(R.id.sign);
        nike_name = (TextView) findViewById(R.id.nike_name);
        home_town = (TextView) findViewById(R.id.home_town);
        live_place = (TextView) findViewById(R.id.live_place);
        occupation = (TextView) findViewById(R.id.occupation);

        head_icon = (ImageView) findViewById(R.id.user_icon);
        sex = (TextView) findViewById(R.id.edit_sex);
        picLayout = (LinearLayout) findViewById(R.id.pics_files_layout);
        // Avatar style: round, with the same placeholder for loading, an empty URI and failure.
        circleoOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer())
                .showImageForEmptyUri(R.drawable.img_touxiangda)
                .showImageOnFail(R.drawable.img_touxiangda)
                .showImageOnLoading(R.drawable.img_touxiangda).build();
        // RGB_565 uses two bytes per pixel instead of four for the thumbnails, and
        // considerExifParams honours the photo's EXIF orientation.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading).showImageForEmptyUri(R.drawable.loading).showImageOnFail(R.drawable.loading)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public String initTitle() {
        return "资料编辑";
    }

    @Override
    public int initLeftBtnVisible() {
        return View.VISIBLE;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.chooce_file_btn:
                // With a profile image set, up to four entries in photos are allowed instead of
                // three, since setInfos and addPhotos leave out the entry matching the avatar. For
                // example, an avatar plus three gallery pictures gives size 4 and shows the toast.
                int size = 3;
                if (user.getProfile_image() != null){
                    size = 4;
                }
                if(user.getPhotos() == null || user.getPhotos().size() < size){
                    // Gallery pictures are picked uncropped; the avatar path below turns cropping
                    // on.
                    chooceHead = false;
                    photoUtils.setCrop(false);
                    showChoosePhotoDialog();

                } else {
                    Toast.makeText(this, "图集最多只能添加三张图片哦~", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.head_icon_layout:
                chooceHead = true;
                photoUtils.setCrop(true);
                showChoosePhotoDialog();
                break;
            case R.id.sign_layout:
                changeSign();
                break;
            case R.id.nike_name_layout:
                changeNikeName();
                break;
            case R.id.birthday_layout:
                changeBirthday();
                break;
            case R.id.sex_layout:
                changeSex();
                break;
            case R.id.home_town_layout:
                changeHomeTown();
                break;
            case R.id.live_place_layout:
                changeLivePlace();
                break;
            case R.id.occupation_layout:
                changeOccupation();
                break;
            default:
                break;
        }
    }

    private void showChoosePhotoDialog() {
        // Every button dismisses the chooser. Gallery and camera also start the pick, whose result
        // comes back through onActivityResult.
        MyDialogListener listener = new MyDialogListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.dialog_btn_photo://gallery
                        photoUtils.choosePhotoFromGallery();
                        avatarDialog.dismiss();
                        break;
                    case R.id.dialog_btn_camera://camera
                        photoUtils.choosePhotoFromCamera();
                        avatarDialog.dismiss();
                        break;
                    case R.id.dialog_btn_cancel://cancel
                        avatarDialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        };

        avatarDialog = new AvatarSelectorDialog(this, R.style.AvatarDialog, listener);
        avatarDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes every result on to photoUtils, which was given this activity as its selection
        // listener when it was created.
        photoUtils.onActivityResult(requestCode, resultCode, data, this);
    }

    private void deleteImg(AppImage photo) {
        // Sends only the token and no files; the server keeps just the files in the keep list,
        // which is all the user's photos but this one.
        List<String> keepFiles = DealParams.getAllKeepFiles(user);
        keepFiles.remove(photo.getImage_id());
        editProfileUrl(keepFiles, ParametersUtils.paramaterToken(), new HashMap<String, File>());
    }

    private void changeOccupation() {
        // Each text-field edit follows the same pattern: a dialog is prefilled with the current
        // value, and its callback sends one field together with the full keep list so the server
        // retains every photo.
        DialogInput dialogInput = new DialogInput(this, R.style.MyDialog, user.getDuty(),
                new DialogInput.MyDialogListener() {

                    @Override
                    public void update(String value) {
                        editProfileUrl(DealParams.getAllKeepFiles(user),
                                getParams("duty",value)
                                , new HashMap<String, File>());
                    }
                });
        dialogInput.show();
    }

    private void changeLivePlace() {
        // Replaces the shared dialog's listener, so the chosen city is saved as address.
        chooseDialog.setmListener(new DialogInput.MyDialogListener() {

            @Override
            public void update(String value) {
                editProfileUrl(DealParams.getAllKeepFiles(user),
                        getParams("address",value)
                        , new HashMap<String, File>());
            }
        });
        chooseDialog.show();
    }

    private void changeHomeTown() {
        // Uses the same dialog as changeLivePlace; resetting the listener sends the choice to
        // native_place.
        chooseDialog.setmListener(new DialogInput.MyDialogListener() {

            @Override
            public void update(String value) {
                editProfileUrl(DealParams.getAllKeepFiles(user),
                        getParams("native_place",value)
                        , new HashMap<String, File>());
            }
        });
        chooseDialog.show();
    }

    private void changeNikeName() {
        // Prefilled with the current nickname; the new text is saved under nick_name.
        DialogInput dialogInput = new DialogInput(this, R.style.MyDialog, user.getNick_name(),
                new DialogInput.MyDialogListener() {

                    @Override
                    public void update(String value) {
                        editProfileUrl(DealParams.getAllKeepFiles(user),
                                getParams("nick_name",value)
                                , new HashMap<String, File>());
                    }
                });
        dialogInput.show();
    }


    private void changeSign() {
        // Prefilled with the current signature; the new text is saved under sign.
        DialogInput dialogInput = new DialogInput(this, R.style.MyDialog, user.getSign(),
                new DialogInput.MyDialogListener() {

                    @Override
                    public void update(String value) {
                        editProfileUrl(DealParams.getAllKeepFiles(user),
                                getParams("sign",value)
                                , new HashMap<String, File>());
                    }
                });
        dialogInput.show();
    }

    private void changeBirthday() {
        // Months from the picker are 0-based, hence the +1. Picking 20 August 2013 gives
        // monthOfYear 7 and the string "2013-8-20", with no zero padding.
        DatePickerDialog datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                String date = new StringBuilder().append(year).append("-").
                        append((monthOfYear + 1)).append("-")
                        .append(dayOfMonth).toString();

                editProfileUrl(DealParams.getAllKeepFiles(user),
                        getParams("birthday",date)
                        , new HashMap<String, File>());
            }
        }, 2013, 7, 20);
        datePicker.setTitle("设置生日");
        datePicker.show();
    }

    private void changeSex() {
        // Anything other than an exact match with sexs[0], including a null sex, preselects index
        // 1.
        int index = 0;
        if(TextUtils.equals(user.getSex(), sexs[0])){
            index = 0;
        }else{
            index = 1;
        }
        dialog = new AlertDialog.Builder(this)
                .setTitle("选择性别")
                .setSingleChoiceItems(sexs,index, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Sends the label itself, so the stored value is whichever string the
                        // resource array holds.
                        editProfileUrl(DealParams.getAllKeepFiles(user),
                                getParams("sex",sexs[which])
                                , new HashMap<String, File>());
                        dialog.dismiss();
                    }
                })
                .create();
        dialog.show();
    }

    /**
     * Wraps one changed field in the profile request parameters built by ParametersUtils.
     */
    public Map<String, String> getParams(String key,String value){
        return ParametersUtils.paramaterProfile(key, value);
    }

    /**
     * Shows the progress dialog, then posts on a new thread because the upload blocks. A FeedBack
     * with the success state posts what 2 with its data. Any other state, or an IOException, posts
     * 1, and either message hides the dialog on the main thread. keepFiles lists the photo ids to
     * retain, and files holds new uploads keyed by form field name.
     */
    public void editProfileUrl(final List<String> keepFiles, final Map<String, String> params, final Map<String, File> files) {
        showDialog(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String back =  HttpUpload.postParams(InterfaceUtils.updateProFileUrl,params, keepFiles, files);
                    FeedBack backFeedBac = gson.fromJson(back, FeedBack.class);
                    if(backFeedBac.getStateCode() == FeedBackStates.SUCCESS){
                        Message msg = new Message();
                        msg.what =2;
                        msg.obj = backFeedBac.getData();
                        handler.sendMessage(msg);
                    }else{
                        handler.sendEmptyMessage(1);
                    }
                } catch (IOException e) {
                    handler.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    /**
     * Redraws from user and does nothing when user is null. The avatar is loaded only when a
     * profile image exists; otherwise head_icon keeps what it already showed.
     */
    private void initData() {
        if(user != null){
            sign.setText(user.getSign());
            birthday.setText(user.getBirthday());
            nike_name.setText(user.getNick_name());
            home_town.setText(user.getNative_place());
            live_place.setText(user.getAddress());
            occupation.setText(user.getDuty());
            sex.setText(user.getSex());

            if(user.getProfile_image() != null){
                imageLoader.displayImage(user.getProfile_image().getProfile_image_url(), head_icon, circleoOptions);
            }
            setInfos();
            addPhotos();
        }
    }

    /**
     * 加载新的集合数据集合，这里是准备了图集，所以还没有进行加载
     */
    private void setInfos() {
        // Cleared first because this runs on every redraw; without it each refresh would append
        // duplicates.
        infos.clear();
        for (int i = 0; (user != null) && (user.getPhotos()!= null) && i < user.getPhotos().size(); i++) {
            // Skips the photo whose id matches the avatar's, so the viewer never shows the avatar.
            if ((user.getProfile_image() != null) && user.getPhotos().get(i).getImage_id().equals( user.getProfile_image().getProfile_image_id())) {

            } else {
                ImageInfo info = new ImageInfo();
                info.setImage_url(user.getPhotos().get(i).getImage_url());
                this.infos.add(info);
            }
        }
    }

    private void addPhotos() {
        // Views and isReduce are reset so each redraw starts from an empty strip.
        picLayout.removeAllViews();
        isReduce = false;
        for (int i = 0; (user != null) && (user.getPhotos()!= null) && i < user.getPhotos().size(); i++) {
            if ((user.getProfile_image() != null) && user.getPhotos().get(i).getImage_id().equals( user.getProfile_image().getProfile_image_id())) {
                isReduce = true;

            } else {
                View view = LayoutInflater.from(this).inflate(R.layout.item_tuji_picture, null);
                ImageView img = (ImageView) view.findViewById(R.id.image_select);
                img.setClickable(true);
                //图集中不含头像，跳过头像后的图片下标要减一
                img.setOnClickListener(new DeleteClickListener(img, isReduce ? i - 1 : i) {

                    @Override
                    public void itemClick(Object object, int position, View v) {
                        // Nothing opens when the gallery is empty. Otherwise infos is published
                        // through the application for the viewer, which then opens at the tapped
                        // position.
                        if(infos.size()>0){
                            OwnApplication.getInstance().setImageInfos(infos);
                            AtlasDialog atlasDialog = new AtlasDialog(EditDataActivity.this, R.style.MyDialog);
                            atlasDialog.show();
                            atlasDialog.setIndex(position);
                        }
                    }
                });
                imageLoader.displayImage(user.getPhotos().get(i).getImage_url(), img, options);
                ImageView delete = (ImageView) view.findViewById(R.id.delete_pic);
                delete.setClickable(true);
                // Deletion passes the photo itself, which case 3 of the handler leaves out of the
                // keep list.
                delete.setOnClickListener(new DeleteClickListener(user.getPhotos().get(i), i) {

                    @Override
                    public void itemClick(Object object, int position, View v) {
                        Message msg = new Message();
                        msg.what = 3;
                        msg.arg1 = position;
                        msg.obj = object;
                        // Posted with a 100 ms delay instead of being handled inline.
                        handler.sendMessageDelayed(msg,100);
                    }
                });
                // Each thumbnail is 50dp square with a 20dp right gap, converted to pixels for
                // this screen.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dip2px(this, 50), Utils.dip2px(this, 50));
                params.rightMargin = Utils.dip2px(this, 20);
                picLayout.addView(view, params);
            }
        }
    }

    @Override
    public void onSelectImageSucces(String path) {
        showDialog("");
        // An avatar pick is previewed from the local file right away, then uploaded under
        // headImage with the keep list from getUpdateHeadKeepFiles. A gallery pick is uploaded
        // under file with every current photo kept.
        if (chooceHead) {
            imageLoader.displayImage("file://"+path, head_icon, circleoOptions);
            Map<String,File> files = new HashMap<String,File>();
            files.put("headImage",new File(path));
            editProfileUrl(DealParams.getUpdateHeadKeepFiles(user), ParametersUtils.paramaterToken(), files);

        } else {
            Map<String,File> files = new HashMap<String,File>();
            files.put("file",new File(path));
            editProfileUrl(DealParams.getAllKeepFiles(user), ParametersUtils.paramaterToken(), files);
        }
    }
}
