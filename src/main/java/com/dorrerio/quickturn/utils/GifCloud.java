/*
 * Downloads each GIF url once and, when the file has arrived, refreshes the list or pager adapter
 * that shows it. Both public overloads wrap the adapter's notifyDataSetChanged in a Runnable and
 * pass it to the private downFile. That method skips urls already on disk or in the downing set,
 * downloads to the path FileUtils gives, and on success renames the file before running the
 * Runnable. The single enum instance holds the downing set shared by every caller.
 */
package com.dorrerio.quickturn.utils;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.widget.BaseAdapter;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * 下载 gif，下载完成后通知 adapter 刷新
 */
public enum GifCloud {
    INSTANCE;

    /**
     * One FinalHttp client serves every download.
     */
    private FinalHttp finalHttp = new FinalHttp();

    /** 正在下载的地址 */
    private Set<String> downing = new HashSet<String>();

    public void downFile(String url, Context context, final BaseAdapter adapter) {
        downFile(url, context, new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void downFile(String url, Context context, final PagerAdapter adapter) {
        downFile(url, context, new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 已下载或正在下载的不再下载；先存为 .temp，完成后改名再通知
     */
    private void downFile(final String url, Context context, final Runnable notify) {
        // The downing check stops a second request for the same url, e.g. from two rows showing
        // one GIF, from starting a second download while the first is still running.
        if (FileUtils.isDown(url, context) || downing.contains(url)) {
            return;
        }
        downing.add(url);
        finalHttp.download(url, FileUtils.getDownPath(url, context), true, new AjaxCallBack<File>() {
            @Override
            public void onSuccess(File t) {
                super.onSuccess(t);
                // The rename comes before notify, so the adapter redraws only once the file has
                // its final name.
                FileUtils.reNameFile(t);
                downing.remove(url);
                notify.run();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // Dropping the url on failure lets a later call try it again; no refresh is run.
                downing.remove(url);
                Log.i("Dream", "down gif failed " + strMsg);
            }
        });
    }
}
