package com.dorrerio.quickturn.netutils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 同步的 POST 请求（须在子线程调用），返回服务器返回的内容
 */
public class HttpUpload {

    /**
     * 上传图片：参数和文件（每个文件的字段名都是 image）
     */
    public static String post(String url, Map<String, String> params, List<String> files) throws IOException {
        MultipartEntityBuilder builder = createBuilder(params);
        for (String path : files) {
            builder.addBinaryBody("image", new File(path.replaceAll("file://", "")));
        }
        return execute(url, builder.build());
    }

    /**
     * 修改资料：参数、要保留的文件（keep_files，图片 id）和新文件（字段名为 map 的 key，如 headImage、file）
     */
    public static String postParams(String url, Map<String, String> params, List<String> keepFiles,
            Map<String, File> files) throws IOException {
        MultipartEntityBuilder builder = createBuilder(params);
        for (int i = 0; keepFiles != null && i < keepFiles.size(); i++) {
            builder.addTextBody("keep_files", keepFiles.get(i), ContentType.TEXT_PLAIN.withCharset("UTF-8"));
        }
        for (Map.Entry<String, File> entry : files.entrySet()) {
            builder.addBinaryBody(entry.getKey(), entry.getValue());
        }
        return execute(url, builder.build());
    }

    /**
     * 表单提交：参数和多值参数（同一个字段名重复提交）
     */
    public static String postListParams(String url, Map<String, String> params,
            Map<String, List<String>> listParams) throws IOException {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        for (Map.Entry<String, List<String>> entry : listParams.entrySet()) {
            for (String value : entry.getValue()) {
                pairs.add(new BasicNameValuePair(entry.getKey(), value));
            }
        }
        return execute(url, new UrlEncodedFormEntity(pairs, "UTF-8"));
    }

    private static MultipartEntityBuilder createBuilder(Map<String, String> params) {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setCharset(Charset.forName("UTF-8"));
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // 没有值的参数不发送（如取不到设备号时的 device_id），与 AsyncHttpClient 的 RequestParams 一致
            if (entry.getValue() != null) {
                builder.addTextBody(entry.getKey(), entry.getValue(), ContentType.TEXT_PLAIN.withCharset("UTF-8"));
            }
        }
        return builder;
    }

    private static String execute(String url, HttpEntity entity) throws IOException {
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(entity);
            HttpResponse response = httpClient.execute(httpPost);
            int code = response.getStatusLine().getStatusCode();
            if (code != 200) {
                throw new IOException("HTTP " + code);
            }
            return EntityUtils.toString(response.getEntity(), "UTF-8");
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }
}
