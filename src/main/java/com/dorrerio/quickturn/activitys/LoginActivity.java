/*
 * Login screen that signs the user in through a WeChat, QQ or Sina Weibo account via ShareSDK, or
 * sends them to phone login, registration or settings. Each social button fetches its Platform and
 * calls authorize, which sets this activity as listener and requests the user's profile.
 * onComplete turns that profile into a username, nickname, sex, native place and avatar, and
 * thirdRegister posts them to the third-party login endpoint. A successful response stores the
 * User and chat token in OwnApplication, saves the account in Preferences and closes the screen.
 * onError shows a failure toast.
 */
package com.dorrerio.quickturn.activitys;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.brilevo.kuaifan.OwnApplication;
import com.brilevo.kuaifan.R;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.dorrerio.quickturn.models.User;
import com.dorrerio.quickturn.netutils.InterfaceUtils;
import com.dorrerio.quickturn.netutils.MyResponseHandler;
import com.dorrerio.quickturn.netutils.NetCloud;
import com.dorrerio.quickturn.netutils.ParametersUtils;
import com.dorrerio.quickturn.utils.Preferences;

import java.util.HashMap;

public class LoginActivity extends BaseHeaderActivity implements View.OnClickListener, PlatformActionListener {


    @Override
    public int initContentView() {

        return R.layout.layout_login;
    }

    @Override
    public void onCreateOwnView() {
        findViewById(R.id.xl_login).setOnClickListener(this);
        findViewById(R.id.wx_login).setOnClickListener(this);
        findViewById(R.id.qq_login).setOnClickListener(this);
        findViewById(R.id.phone_login).setOnClickListener(this);
        findViewById(R.id.regist_btn).setOnClickListener(this);
        findViewById(R.id.setting_btn).setOnClickListener(this);
    }

    @Override
    public String initTitle() {
        return "登陆";
    }

    @Override
    public int initLeftBtnVisible() {
        return View.VISIBLE;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_btn:
                startActivity(new Intent(LoginActivity.this, SettingActivity.class));
                break;
            case R.id.wx_login:
                authWechat();
                break;
            case R.id.qq_login:
                authQq();
                break;
            case R.id.xl_login:
                authSina();
                break;
            case R.id.phone_login:
                startActivity(new Intent(LoginActivity.this, PhoneLoginActivity.class));
                finish();
                break;
            case R.id.regist_btn:
                startActivity(new Intent(LoginActivity.this, InputRegisterPhoneActivity.class));
                finish();
                break;
            default:
                break;
        }
    }

    private void authWechat() {
        Platform wechat = ShareSDK.getPlatform(this, Wechat.NAME);
        authorize(wechat);
    }

    private void authQq() {
        Platform qq = ShareSDK.getPlatform(this, QQ.NAME);
        authorize(qq);
    }

    private void authSina() {
        Platform sinaWeibo = ShareSDK.getPlatform(this, SinaWeibo.NAME);
        authorize(sinaWeibo);
    }

    /**
     * showUser(null) asks ShareSDK for the current account's profile. The outcome arrives at
     * onComplete, onError or onCancel on this activity.
     */
    private void authorize(Platform plat) {

        plat.setPlatformActionListener(this);
        plat.SSOSetting(false);
        plat.showUser(null);


    }

    @Override
    public void onCancel(Platform arg0, int arg1) {
        // Cancellation is only logged, and the screen stays as it was.
        Log.i("Dream", "onCancel" + arg1);
    }

    @Override
    public void onComplete(Platform platfrom, int action, HashMap<String, Object> res) {
        String username = null;
        String nickname = null;
        String sex = null;
        String nativePlace = null;
        String headimgurl = null;
        if (action == Platform.ACTION_USER_INFOR) {
            PlatformDb platDB = platfrom.getDb();
            username = platDB.getUserId();
            nickname = platDB.getUserName();
            // A gender of "m" maps to the first label, and any other value maps to the second.
            if (platDB.getUserGender().equals("m")) {
                sex = "男";
            } else {
                sex = "女";
            }
            nativePlace = "";
            headimgurl = platDB.getUserIcon();
        } else {
            if (TextUtils.equals(platfrom.getName(), Wechat.NAME)) {
                // The WeChat username is the platform name, an underscore and the openid, so an
                // openid of abc becomes Wechat.NAME followed by _abc.
                username = Wechat.NAME + "_" + getItemValue("openid", res);

                nickname = getItemValue("nickname", res);
                // A sex value of "2" picks the first label; any other value or a missing key picks
                // the second.
                if (TextUtils.equals(getItemValue("sex", res), "2")) {
                    sex = "男";
                } else {
                    sex = "女";
                }
                // String concatenation turns a missing country or city into the text null inside
                // nativePlace.
                nativePlace = getItemValue("country", res) + getItemValue("city", res);
                headimgurl = getItemValue("headimgurl", res);


            } else if (TextUtils.equals(platfrom.getName(), QQ.NAME)) {

                // The user id is taken from the second-to-last segment of the avatar URL
                if (username == null) {
                    String foto = getItemValue("figureurl_2", res);
                    if (foto.length() > 10) {
                        String[] all = foto.split("/");
                        username = all[all.length - 2];
                    }
                }
                nickname = getItemValue("nickname", res);
                // QQ's gender and province are passed through as received, unlike the mapped
                // WeChat values.
                sex = getItemValue("gender", res);
                nativePlace = getItemValue("province", res) + getItemValue("city", res);
                headimgurl = getItemValue("figureurl_2", res);
            } else if (TextUtils.equals(platfrom.getName(), SinaWeibo.NAME)) {


            }

        }
        // Only a found username triggers the server login; otherwise the screen stays open and
        // shows nothing.
        if (username != null) {
            thirdRegister(username, nickname, sex, nativePlace, headimgurl);
        }


    }

    private void thirdRegister(final String username, final String nickname, final String sex, final String nativePlace, final String headimgurl) {

        // ShareSDK callbacks can arrive off the main thread, so the request and its handler are
        // started on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                NetCloud.INSTANCE.post(InterfaceUtils.thirdPartyLoginUrl, ParametersUtils.paramaterThirdLogin(username, nickname, sex, nativePlace, headimgurl), new MyResponseHandler(LoginActivity.this, null) {
                    @Override
                    public void onSuccess(JsonElement data, String message) {
                        // On a non-object response or a failure the screen stays open.
                        if (data.isJsonObject()) {
                            User user = new Gson().fromJson(data, User.class);
                            OwnApplication.getInstance().setUser(user);
                            OwnApplication.getInstance().setRongIMToken(user.getTalk_token());
                            // Saves the returned user name as the account with an empty string and
                            // true, matching what LoadingActivity does after its third-party
                            // login.
                            Preferences.saveAcount(user.getUser_name(), "", true);
                            LoginActivity.this.finish();
                        }
                    }

                    @Override
                    public void onFailure(int code) {

                    }

                    @Override
                    public void onErrorResponse(int code, String errorMessage) {

                    }
                });
            }
        });

    }

    /**
     * Returns the value's string form, or null when the key is absent, which TextUtils.equals then
     * treats as unequal to any string.
     */
    private String getItemValue(String key, HashMap<String, Object> res) {
        return res.containsKey(key) ? res.get(key).toString() : null;
    }

    @Override
    public void onError(Platform arg0, int arg1, Throwable arg2) {
        // Logs the throwable's message, then shows the failure toast on the UI thread.
        Log.i("Dream", "onError" + arg2.getMessage());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(LoginActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
