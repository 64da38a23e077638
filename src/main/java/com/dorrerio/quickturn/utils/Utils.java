/*
 * Small static helpers: dp to px, a mobile number check, milliseconds to mm:ss, and sharing a news
 * item through the system chooser.
 */
package com.dorrerio.quickturn.utils;

import android.content.Context;
import android.content.Intent;

import com.dorrerio.quickturn.models.NewInfo;
import com.dorrerio.quickturn.netutils.InterfaceUtils;

public class Utils {
    /**
     * dp 转 px
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 3 dp at
        // density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 是否是大陆手机号（1 开头，第二位 3-9，共 11 位）
     */
    public static boolean isMobileNO(String mobiles) {
        return mobiles != null && mobiles.matches("^1[3-9]\\d{9}$");
    }

    /**
     * 毫秒转成 mm:ss
     */
    public static String getTime(long time) {
        long second = time / 1000;
        // Leftover milliseconds are dropped and minutes are not capped: 3,725,000 ms is 3725 s,
        // which gives "62:05".
        return String.format("%02d:%02d", second / 60, second % 60);
    }

    /**
     * 分享新闻：标题（没有时取内容）加详情页链接
     */
    public static void showShare(Context context, NewInfo newInfo) {
        String title = newInfo.getNews_title();
        // An empty or null title falls back to the content, and null content becomes "".
        if (title == null || title.equals("")) {
            title = newInfo.getNews_content() == null ? "" : newInfo.getNews_content();
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        // The shared text is the title, a space, then shareUrl directly followed by the news id.
        intent.putExtra(Intent.EXTRA_TEXT, title + " " + InterfaceUtils.shareUrl + newInfo.getSys_id());
        context.startActivity(Intent.createChooser(intent, "分享到"));
    }
}
