/*
 * Uploads text fields and files as one multipart POST in the background, with a horizontal
 * progress dialog and an optional UploadCallBack. Calling execute runs onPreExecute to show the
 * dialog, then doInBackground, which builds the body and wraps it so each transferred byte count
 * becomes a percentage. onProgressUpdate passes that percentage to the dialog and callback on the
 * UI thread, and onPostExecute closes the dialog and calls OnSuccess or OnError. uploadFile does
 * the blocking HTTP work and returns a parsed FeedBack, or null on any failure. The strings passed
 * to execute are ignored.
 */
package com.dorrerio.quickturn.netutils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.dorrerio.quickturn.models.FeedBack;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * The String parameters are unused, Integer carries the percentage sent through publishProgress,
 * and FeedBack is the parsed server reply or null.
 */
public class UploadUtilsAsync extends AsyncTask<String, Integer, FeedBack> {
    /**
     * OnSuccess gets the parsed reply, OnError gets an empty FeedBack because there is no reply to
     * pass on, and OnProgress gets the same percentage the dialog shows.
     */
    public interface UploadCallBack {
        void OnSuccess(FeedBack result);

        void OnError(FeedBack result);

        void OnProgress(long progress);
    }

    private Context context;
    private String url;
    private Map<String, String> paramMap;
    private Map<String, File> files;
    private ProgressDialog progressDialog;
    /**
     * Set in doInBackground before any progress is published, and used as the divisor for every
     * percentage.
     */
    private long totalSize;

    /**
     * Optional, since every use checks it for null; set it before the task finishes or the result
     * is lost.
     */
    private UploadCallBack uploadCallBack;

    /**
     * The context is used to build the progress dialog, and both maps are iterated in
     * doInBackground, so neither may be null.
     */
    public UploadUtilsAsync(Context context, String url, Map<String, String> paramMap,
            Map<String, File> files) {
        this.context = context;
        this.url = url;
        this.paramMap = paramMap;
        this.files = files;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("文件上传中。。。");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(true);
        progressDialog.show();
        super.onPreExecute();
    }

    @Override
    protected FeedBack doInBackground(String... params) {

        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        // 加入文本
        builder.setCharset(Charset.forName("UTF-8")); // 设置请求参数的编码
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        // 加入表单字段
        for (Map.Entry<String, String> entry : paramMap.entrySet()) {
            // Each field is sent as text/plain in UTF-8 so that non-ASCII values arrive intact.
            builder.addTextBody(entry.getKey(), entry.getValue(),
                    ContentType.TEXT_PLAIN.withCharset("UTF-8")); // 解决中文乱码
        }
        // 加入图片
        for (Map.Entry<String, File> entry : files.entrySet()) {
            String key = entry.getKey();
            // 如果以image开始
            if (key.startsWith("image")) {
                builder.addBinaryBody("image", entry.getValue()); // 添加文件
                continue;
            }
            builder.addBinaryBody(key, entry.getValue()); // 添加文件

        }
        HttpEntity httpEntity = builder.build();
        // Read from the unwrapped entity, so the base is the whole multipart body, including
        // boundaries and text fields, not just the file bytes.
        totalSize = httpEntity.getContentLength();
        ProgressOutHttpEntity progressHttpEntity = new ProgressOutHttpEntity(
                httpEntity, new ProgressOutHttpEntity.ProgressListener() {

            @Override
            public void transferred(long transferedBytes) {
                // The multiplication comes before the division in long arithmetic to keep
                // precision; for example, 5,000 of 20,000 bytes gives 100 * 5000 / 20000 = 25.
                int i = (int) (100 * transferedBytes / totalSize);

                publishProgress(i);
            }
        });
        // 调用上传文件方法
        return uploadFile(url, progressHttpEntity);
    }

    /**
     * 更新上传进度显示
     */

    @Override
    protected void onProgressUpdate(Integer... values) {
        // values[0] is a percentage, which fits the dialog's default maximum of 100.
        Log.i("info", "values:" + values[0]);
        progressDialog.setProgress(values[0]);
        if (uploadCallBack != null) {
            uploadCallBack.OnProgress(values[0]);
        }
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(FeedBack result) {
        // The dialog closes before either callback runs, whatever the result.
        progressDialog.dismiss();
        if (uploadCallBack != null) {
            // A null result covers every failure in uploadFile, meaning a non-200 status or any
            // exception.
            if (result != null) {
                uploadCallBack.OnSuccess(result);
            } else {
                uploadCallBack.OnError(new FeedBack());
            }
        }
        super.onPostExecute(result);
    }

    /**
     * Runs synchronously on the calling thread and builds a new client for each call, so it must
     * not run on the UI thread.
     */
    public FeedBack uploadFile(String url, ProgressOutHttpEntity entity) {
        HttpClient httpClient = new DefaultHttpClient();

        // 设置通信协议版本
        httpClient.getParams().setParameter(
                "http.protocol.version", HttpVersion.HTTP_1_1);
        // 设置超时时间
        httpClient.getParams().setParameter(
                "http.connection.timeout", 10000);

        HttpPost httpPost = new HttpPost(url);
        httpPost.setEntity(entity);
        HttpResponse httpResponse;
        try {
            httpResponse = httpClient.execute(httpPost);
            // Only status 200 is treated as success; 201 or 500, for example, falls through to
            // return null.
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                // 请求和响应都成功了
                HttpEntity httpEntity = httpResponse.getEntity();
                String result = EntityUtils.toString(httpEntity);// 回执结果
                Log.i("info", result);
                Gson gson = new Gson();
                // Gson maps the JSON fields of the body onto FeedBack.
                FeedBack feedBack = gson.fromJson(result, FeedBack.class);
                return feedBack;

            }
        } catch (ClientProtocolException e) {
            // Each exception is only printed and then swallowed, so the caller just sees null.
            e.printStackTrace();
        } catch (ConnectTimeoutException passException) {
            passException.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after a success as well, even after the return inside the try, so each call's
            // connections are released.
            if (httpClient != null
                    && httpClient.getConnectionManager() != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
        return null;

    }

    public UploadCallBack getUploadCallBack() {
        return uploadCallBack;
    }

    public void setUploadCallBack(UploadCallBack uploadCallBack) {
        this.uploadCallBack = uploadCallBack;
    }

}
