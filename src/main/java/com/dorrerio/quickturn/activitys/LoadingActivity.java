/*
 * Splash screen that syncs the top-level channel list into local storage, logs a remembered user
 * back in, and then opens MainActivity. onCreate fetches the categories. On a JSON array it
 * stamps, orders and saves every channel through SystemMessageService, publishes the shown
 * channels to OwnApplication and calls login. login and thirdLogin choose password or third-party
 * login from Preferences and store the returned User. Every branch, success or failure, ends by
 * scheduling one delayed message on handler, whose dispatch starts MainActivity and finishes this
 * activity.
 */
package com.dorrerio.quickturn.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;

import cn.jpush.android.api.JPushInterface;

import com.brilevo.kuaifan.OwnApplication;
import com.brilevo.kuaifan.R;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.dorrerio.project.sqlites.ServiceFactory;
import com.dorrerio.project.sqlites.SystemMessageService;
import com.dorrerio.quickturn.models.ChannelItem;
import com.dorrerio.quickturn.models.User;
import com.dorrerio.quickturn.netutils.InterfaceUtils;
import com.dorrerio.quickturn.netutils.MyResponseHandler;
import com.dorrerio.quickturn.netutils.NetCloud;
import com.dorrerio.quickturn.netutils.ParametersUtils;
import com.dorrerio.quickturn.utils.Preferences;

import java.util.List;

public class LoadingActivity extends BaseActivity {


    /**
     * Local channel store, created in onCreate before the request is sent so the response callback
     * can use it.
     */
    private SystemMessageService systemMessageService;

    /**
     * Target of every delayed message in this class. The delay is 1000 ms after a completed login
     * or a non-array category response, and 2000 ms after a failure or when no saved login exists.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            startActivity(new Intent(LoadingActivity.this, MainActivity.class));
            finish();

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        systemMessageService = ServiceFactory.getInstance(this).createSystemMessageService();
        NetCloud.INSTANCE.get(InterfaceUtils.categoriesAllUrl, ParametersUtils.paramaterCategoryType("top"), new MyResponseHandler() {
            @Override
            public void onSuccess(JsonElement data, String message) {
                if (data.isJsonArray()) {
                    // One timestamp is stamped on every channel of this sync, and the same value
                    // is then passed to clearaUpUnUseData.
                    long time = System.currentTimeMillis();
                    List<ChannelItem> channelItems = gson.fromJson(data, new TypeToken<List<ChannelItem>>() {
                    }.getType());
                    // First launch means an empty store. It is checked before this sync inserts
                    // anything, so it reflects the state left by earlier runs.
                    boolean isFirst = false;
                    if (systemMessageService.getAllData().size() == 0) {
                        isFirst = true;
                    }
                    for (int i = 0; i < channelItems.size(); i++) {
                        channelItems.get(i).setSync_time(time);
                        // orderIndex follows the server's order, starting at 0 for the first item.
                        channelItems.get(i).setOrderIndex(i);
                        // On first launch only the first six channels are shown
                        if (isFirst && i < 6) {
                            channelItems.get(i).setIsShow(true);
                        }
                        systemMessageService.smartInsertChannel(channelItems.get(i));
                    }
                    systemMessageService.clearaUpUnUseData(time);
                    // The shown channels are read back from the store after the cleanup, so
                    // OwnApplication gets the stored list rather than the raw response.
                    OwnApplication.getInstance().setChannelItems(systemMessageService.getShowChannel());
                    login();

                } else {
                    // A non-array body skips login and goes to MainActivity after one second.
                    handler.sendEmptyMessageDelayed(0, 1000);
                }


            }

            @Override
            public void onFailure(int code) {
                handler.sendEmptyMessageDelayed(0, 2000);

            }

            @Override
            public void onErrorResponse(int code, String errorMessage) {
                handler.sendEmptyMessageDelayed(0, 2000);
            }
        });
    }


    /**
     * With no remembered account this only waits two seconds. A remembered account that is not
     * third-party logs in with the stored account and password, passing empty strings as the last
     * two parameters. A third-party account goes through thirdLogin instead.
     */
    public void login() {
        if (Preferences.isRemenber()) {
            if (!Preferences.isThird()) {
                NetCloud.INSTANCE.get(InterfaceUtils.loginUrl, ParametersUtils.paramaterLogin(Preferences.getAcount(), Preferences.getPassword(), "", ""), new MyResponseHandler() {
                    @Override
                    public void onSuccess(JsonElement data, String message) {
                        if (data.isJsonObject()) {
                            User user = gson.fromJson(data, User.class);
                            OwnApplication.getInstance().setUser(user);
                            OwnApplication.getInstance().setRongIMToken(user.getTalk_token());
                        }
                        // Moves on after one second even when the body is not an object; in that
                        // case no user is stored.
                        handler.sendEmptyMessageDelayed(0, 1000);

                    }

                    @Override
                    public void onFailure(int code) {
                        handler.sendEmptyMessageDelayed(0, 2000);
                    }

                    @Override
                    public void onErrorResponse(int code, String errorMessage) {
                        handler.sendEmptyMessageDelayed(0, 2000);
                    }
                });
            } else {
                thirdLogin();
            }

        } else {
            handler.sendEmptyMessageDelayed(0, 2000);
        }
    }

    private void thirdLogin() {
        // The saved account is sent as the open id, and name, sex, native place and photo are all
        // sent as null.
        String openID = Preferences.getAcount();
        String name = null;
        String sex = null;
        String nativePale = null;
        String photo = null;
        NetCloud.INSTANCE.post(InterfaceUtils.thirdPartyLoginUrl, ParametersUtils.paramaterThirdLogin(openID, name, sex, nativePale, photo), new MyResponseHandler() {
            @Override
            public void onSuccess(JsonElement data, String message) {
                if (data.isJsonObject()) {
                    User user = new Gson().fromJson(data, User.class);
                    OwnApplication.getInstance().setUser(user);
                    OwnApplication.getInstance().setRongIMToken(user.getTalk_token());
                    // Re-saves the account under the returned user name, passing an empty string
                    // and true, the same call LoginActivity makes.
                    Preferences.saveAcount(user.getUser_name(), "", true);
                }
                handler.sendEmptyMessageDelayed(0, 1000);
            }

            @Override
            public void onFailure(int code) {
                handler.sendEmptyMessageDelayed(0, 2000);

            }

            @Override
            public void onErrorResponse(int code, String errorMessage) {
                handler.sendEmptyMessageDelayed(0, 2000);
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.loading, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no further action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the resume to JPush; onPause sends the matching pause so the two calls stay
        // paired.
        JPushInterface.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }
}
