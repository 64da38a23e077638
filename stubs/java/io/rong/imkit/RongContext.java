// Stand-in for the RongCloud IM kit's context (not served in a form that runs on this host): only the
// user-info cache the app fills before opening a chat.
package io.rong.imkit;

import io.rong.imlib.RongIMClient;

import java.util.HashMap;
import java.util.Map;

public class RongContext {
    private static final RongContext INSTANCE = new RongContext();

    private final Map<String, RongIMClient.UserInfo> userInfoCache = new HashMap<>();

    public static RongContext getInstance() {
        return INSTANCE;
    }

    public Map<String, RongIMClient.UserInfo> getUserInfoCache() {
        return userInfoCache;
    }
}
