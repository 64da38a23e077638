// Stand-in for afinal's FinalHttp (not served anywhere reachable): download only. It fetches the URL into
// the file on a worker thread and reports to the AjaxCallBack on the main thread. With resume, a file
// already there is continued with a Range request.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinalHttp {
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Returns nothing, unlike afinal's download, which returns an HttpHandler the caller can use
     * to stop the transfer.
     */
    public void download(final String url, final String target, final boolean isResume, final AjaxCallBack<File> callBack) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        // Each download gets a new thread here, where afinal runs its requests on a shared thread
        // pool.
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetch(url, new File(target), isResume, callBack);
            }
        }).start();
    }

    private void fetch(String url, final File file, boolean isResume, final AjaxCallBack<File> callBack) {
        HttpURLConnection conn = null;
        try {
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            long have = isResume && file.exists() ? file.length() : 0;
            conn = (HttpURLConnection) new URL(url).openConnection();
            if (have > 0) {
                conn.setRequestProperty("Range", "bytes=" + have + "-");
            }
            int code = conn.getResponseCode();
            if (code == 416 && have > 0) {
                // the file is already whole
                post(callBack, file, null, 0, null);
                return;
            }
            if (code >= 300) {
                post(callBack, null, new IOException("HTTP " + code), code, conn.getResponseMessage());
                return;
            }
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            long current = append ? have : 0;
            long length = conn.getContentLengthLong();
            long count = length < 0 ? -1 : current + length;
            long last = 0;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file, append);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    current += n;
                    long now = System.currentTimeMillis();
                    if (callBack.isProgress() && now - last >= callBack.getRate()) {
                        last = now;
                        loading(callBack, count < 0 ? current : count, current);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (callBack.isProgress()) {
                loading(callBack, current, current);
            }
            post(callBack, file, null, 0, null);
        } catch (IOException e) {
            post(callBack, null, e, 0, e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void loading(final AjaxCallBack<File> callBack, final long count, final long current) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(count, current);
            }
        });
    }

    /** onSuccess(file) when file is given, else onFailure(t, errorNo, strMsg). */
    private void post(final AjaxCallBack<File> callBack, final File file, final Throwable t, final int errorNo,
                      final String strMsg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (file != null) {
                    callBack.onSuccess(file);
                } else {
                    callBack.onFailure(t, errorNo, strMsg);
                }
            }
        });
    }
}
