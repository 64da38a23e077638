/*
 * Holds process-wide state: a single instance reachable through a static getter, the current user,
 * channel and image lists, an unread message and a counter. Startup sets up image loading,
 * ShareSDK, JPush and RongIM. A non-null token passed in later starts a RongIM connect. After a
 * successful connect, each incoming message is rebroadcast as an intent whose action is
 * MessageReceive.
 */
package com.brilevo.kuaifan;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.dorrerio.quickturn.models.ChannelItem;
import com.dorrerio.quickturn.models.UnReadMessage;
import com.dorrerio.quickturn.models.User;
import com.dorrerio.quickturn.netutils.ImageInfo;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.List;

public class OwnApplication extends Application {
    /**
     * Action of the broadcast sent for each received message, so receivers must filter on this
     * value.
     */
    public static String MessageReceive = "message_receive";
    /**
     * Set by the connect callbacks: true after success and false after failure. It stays false
     * until a token is set.
     */
    public static boolean isConnetced = false;
    private static OwnApplication INSTANCE;
    private static String rongIMToken;
    private User user;
    private List<ChannelItem> channelItems;
    private List<ImageInfo> imageInfos;
    private UnReadMessage unReadMessage;
    /**
     * Counter behind getNextNocaition(). It starts at 0, so the first value returned is 1.
     */
    private int index = 0;
    private RongIM.OnReceiveMessageListener messageListener;
    @Override
    public void onCreate() {
        super.onCreate();
        initImageLoader(getApplicationContext());
        // getInstance() returns null until this runs, and getPhoneDeviceId() depends on it.
        INSTANCE = this;
        ShareSDK.initSDK(getApplicationContext());

        JPushInterface.init(getApplicationContext());

        JPushInterface.setDebugMode(true);

        // Only builds the listener; it is registered later, in connectRongIM(), after a successful
        // connect.
        initRongIM();
    }

    public void initRongIM() {
        RongIM.init(this);

        // Kept in a field so the connect success callback can register it. The message and the
        // remaining count are ignored, so receivers learn only that a message arrived.
        messageListener = new RongIM.OnReceiveMessageListener() {
            @Override
            public void onReceived(RongIMClient.Message message, int left) {
                Intent intent = new Intent();
                intent.setAction(MessageReceive);
                sendBroadcast(intent);
            }
        };

    }

    public static OwnApplication getInstance() {
        return INSTANCE;
    }

    public static void initImageLoader(Context context) {
        // NORM_PRIORITY - 2 gives priority 3. The disk cache holds 100 * 1024 * 1024 = 104,857,600
        // bytes under MD5 file names. With LIFO, the newest requests load first.
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(100 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs();
        ImageLoader.getInstance().init(config.build());
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // With no active network the value is null, which counts as unavailable.
        return (info != null) ? info.isAvailable() : false;
    }

    public String getPhoneDeviceId() {
        TelephonyManager tm = (TelephonyManager) INSTANCE.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    public void connectRongIM() {
        try {
            // Reads the static token, so setRongIMToken() must have stored it first.
            RongIM.connect(getRongIMToken(), new RongIMClient.ConnectCallback() {
                @Override
                public void onSuccess(String s) {
                    Log.d("RongIM Connect:", "RongIM Login successfully.");
                    isConnetced = true;
                    RongIM.getInstance().setReceiveMessageListener(messageListener);
                }

                @Override
                public void onError(RongIMClient.ConnectCallback.ErrorCode errorCode) {
                    Log.d("RongIM Connect:", "RongIM Login failed.");
                    isConnetced = false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<ChannelItem> getChannelItems() {
        return channelItems;
    }

    public void setChannelItems(List<ChannelItem> channelItems) {
        this.channelItems = channelItems;
    }

    public User getCurrentUser() {
        return user;
    }

    public void setUser(User user) {
        // If the stored user has token A, the incoming object gets A before it replaces the old
        // one. A null argument clears the user.
        if(this.user != null && user != null)
        {
            user.setAccess_token(this.user.getAccess_token()); // 保留当前的 access_token
        }
        this.user = user;
    }

    public List<ImageInfo> getImageInfos() {
        return imageInfos;
    }

    public void setImageInfos(List<ImageInfo> imageInfos) {
        this.imageInfos = imageInfos;
    }

    public int getNextNocaition()
    {
        return ++index;
    }

    public static String getRongIMToken() {
        return rongIMToken;
    }

    public void setRongIMToken(String token) {
        rongIMToken = token;

        // A null token is stored but starts no connect. Each non-null call starts a new connect
        // attempt.
        if(rongIMToken != null)
            connectRongIM();
    }

    public void setUnreadMessage(UnReadMessage unReadMessage) {
        this.unReadMessage = unReadMessage;
    }

    public UnReadMessage getUnreadMessage() {
        return unReadMessage;
    }
}
