// Stand-in for the ShareSDK sign-in framework (not served in a form that runs on this host): only the members
// the app calls. The accounts a user has signed in with on each platform are held in ACCOUNTS, keyed by the
// platform's NAME (e.g. ShareSDK.ACCOUNTS.put(Wechat.NAME, new PlatformDb("id", "name", "m", "http://...icon"))).
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    public static final Map<String, PlatformDb> ACCOUNTS = new HashMap<>();

    /** Nothing to set up: the platforms' accounts are held in ACCOUNTS. */
    public static void initSDK(Context context) {
    }

    public static Platform getPlatform(Context context, String name) {
        if (Wechat.NAME.equals(name)) {
            return new Wechat();
        } else if (QQ.NAME.equals(name)) {
            return new QQ();
        } else if (SinaWeibo.NAME.equals(name)) {
            return new SinaWeibo();
        }
        return null;
    }
}
