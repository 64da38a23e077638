// Stand-in for afinal's AjaxCallBack (not served anywhere reachable): the callbacks FinalHttp reports on the
// main thread. onLoading is reported only after progress(true, rate), at most every rate milliseconds and
// once more when the download is complete.
package net.tsz.afinal.http;

public class AjaxCallBack<T> {
    private boolean progress;
    private int rate = 1000;

    public AjaxCallBack<T> progress(boolean progress, int rate) {
        this.progress = progress;
        this.rate = rate;
        return this;
    }

    public boolean isProgress() {
        return progress;
    }

    public int getRate() {
        return rate;
    }

    public void onStart() {
    }

    public void onLoading(long count, long current) {
    }

    public void onSuccess(T t) {
    }

    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
