/*
 * Shows the signed-in user's profile: onCreateOwnView binds the views, then loadData fetches the
 * user's details with the stored token. On success the parsed User is saved as the
 * application-wide user, and its fields are written into the text views and the round avatar.
 * onClick handles two actions. Signing out clears that same application user and the saved
 * account, and the other action opens the profile editor.
 */
package com.dorrerio.quickturn.activitys;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilevo.kuaifan.OwnApplication;
import com.brilevo.kuaifan.R;
import com.google.gson.JsonElement;
import com.dorrerio.quickturn.models.User;
import com.dorrerio.quickturn.netutils.InterfaceUtils;
import com.dorrerio.quickturn.netutils.MyResponseHandler;
import com.dorrerio.quickturn.netutils.NetCloud;
import com.dorrerio.quickturn.netutils.ParametersUtils;
import com.dorrerio.quickturn.utils.Preferences;
import com.dorrerio.quickturn.views.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class MyInfoActivity extends BaseHeaderActivity implements View.OnClickListener {
    private TextView userName;
    private TextView userDesc;
    private TextView occupation;
    private TextView birthday;
    private TextView home_town;
    private TextView usual_live;

    protected DisplayImageOptions circleoOptions;
    private ImageView head_icon;

    @Override
    public int initContentView() {
        return R.layout.activity_my;
    }

    @Override
    public void onCreateOwnView() {
        initView();
        loadData();
    }

    private void initView() {
        userName = (TextView) findViewById(R.id.user_name);
        userDesc = (TextView) findViewById(R.id.user_desc);
        birthday = (TextView) findViewById(R.id.birthday);
        home_town = (TextView) findViewById(R.id.home_town);
        usual_live = (TextView) findViewById(R.id.usual_live);
        occupation = (TextView) findViewById(R.id.occupation);
        head_icon = (ImageView) findViewById(R.id.user_icon);
        // Avatar options: cached in memory and on disk, drawn as a circle, with the same default
        // head image shown while loading, for an empty URL and on failure.
        circleoOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).displayer(new CircleBitmapDisplayer()).showImageForEmptyUri(R.drawable.img_touxiangda).showImageOnFail(R.drawable.img_touxiangda).showImageOnLoading(R.drawable.img_touxiangda).build();
    }

    private void loadData() {
        NetCloud.INSTANCE.get(InterfaceUtils.userDetailUrl, ParametersUtils.paramaterToken(), new MyResponseHandler(this, null) {

            @Override
            public void onSuccess(JsonElement data, String message) {
                // The whole response body is parsed as the User, not a nested field. It is stored
                // on the application before the views are filled, so code that reads the current
                // user gets this copy.
                User user = gson.fromJson(data, User.class);
                OwnApplication.getInstance().setUser(user);
                initData(user);
            }

            @Override
            public void onFailure(int code) {
            }

            @Override
            public void onErrorResponse(int code, String errorMessage) {
            }
        });
    }

    protected void initData(User user) {
        userName.setText(user.getRealName());
        userDesc.setText(user.getSign());
        birthday.setText(user.getBirthday());
        home_town.setText(user.getNative_place());
        usual_live.setText(user.getAddress());
        occupation.setText(user.getDuty());
        // Without a profile image object no load is started, and the avatar view keeps its layout
        // image.
        if (user.getProfile_image() != null)
            imageLoader.displayImage(user.getProfile_image().getProfile_image_url(), head_icon, circleoOptions);
    }

    @Override
    public String initTitle() {
        return "\ufffd\ufffd";
    }

    @Override
    public int initLeftBtnVisible() {
        return View.VISIBLE;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_btn:
                // Sign-out order: open the login screen, close this screen and the main screen
                // through its static reference, then drop the in-memory user and the stored
                // account.
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
                MainActivity.mainActivity.finish();
                OwnApplication.getInstance().setUser(null);
                Preferences.clearAccount();
                break;
            case R.id.edit_profile:
                Intent intent_profile = new Intent(this, EditDataActivity.class);
                startActivity(intent_profile);
                break;
        }
    }
}
