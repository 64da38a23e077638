// Stand-in for ShareSDK's Platform (not served in a form that runs on this host): only the members the app
// calls. showUser reports the account ShareSDK.ACCOUNTS holds for this platform, or a cancel when none.
package cn.sharesdk.framework;

public abstract class Platform {
    public static final int ACTION_USER_INFOR = 8;

    private PlatformActionListener listener;

    public abstract String getName();

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** true: sign in through a web page instead of the platform's own app; both are the held account here. */
    public void SSOSetting(boolean disable) {
    }

    /** The account held for this platform, null when none. */
    public PlatformDb getDb() {
        return ShareSDK.ACCOUNTS.get(getName());
    }

    /** Reports the held account's user info to the listener (the app asks with account null: its own). */
    public void showUser(String account) {
        if (listener == null) {
            return;
        }
        PlatformDb db = getDb();
        if (db == null) {
            listener.onCancel(this, ACTION_USER_INFOR);
        } else {
            listener.onComplete(this, ACTION_USER_INFOR, db.toMap());
        }
    }
}
