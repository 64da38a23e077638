// Stand-in for ShareSDK's PlatformDb (not served in a form that runs on this host): the signed-in account of
// a platform, with only the getters the app calls. Gender is "m" or "f".
package cn.sharesdk.framework;

import java.util.HashMap;

public class PlatformDb {
    private final String userId;
    private final String userName;
    private final String userGender;
    private final String userIcon;

    public PlatformDb(String userId, String userName, String userGender, String userIcon) {
        this.userId = userId;
        this.userName = userName;
        this.userGender = userGender;
        this.userIcon = userIcon;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserGender() {
        return userGender;
    }

    public String getUserIcon() {
        return userIcon;
    }

    HashMap<String, Object> toMap() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        map.put("userName", userName);
        map.put("userGender", userGender);
        map.put("userIcon", userIcon);
        return map;
    }
}
