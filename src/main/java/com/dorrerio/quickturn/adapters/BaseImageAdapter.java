package com.dorrerio.quickturn.adapters;

import android.content.Context;
import android.graphics.Bitmap;

import com.brilevo.kuaifan.R;
import com.dorrerio.quickturn.views.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.List;

/**
 * Adapter with the image loader: options use the subclass's placeholders (0 means none),
 * options2 the same with a fade-in for a view's first picture, circleoOptions the round avatar.
 */
public abstract class BaseImageAdapter<T> extends BaseItemAdapter<T> {

    protected ImageLoader imageLoader;
    protected DisplayImageOptions options, options2, circleoOptions;

    public BaseImageAdapter(List<T> datas, Context context) {
        super(datas, context);
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(getLoadingResouce()) // 加载图片时的图片
                .showImageForEmptyUri(getEmptyResouce()) // 没有图片资源时的默认图片
                .showImageOnFail(getFailResouce()) // 加载失败时的图片
                .cacheInMemory(true) // 启用内存缓存
                .cacheOnDisk(true) // 启用外存缓存
                .considerExifParams(true) // 启用EXIF和JPEG图像格式
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        options2 = new DisplayImageOptions.Builder()
                .cloneFrom(options)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
        // Round avatar options, as BaseFactory builds them.
        circleoOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new CircleBitmapDisplayer())
                .showImageForEmptyUri(R.drawable.img_touxiangda)
                .showImageOnFail(R.drawable.img_touxiangda)
                .showImageOnLoading(R.drawable.img_touxiangda)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * 图片正在导入时显示的图片
     */
    public abstract int getLoadingResouce();

    /**
     * 内容为空时显示的图片
     */
    public abstract int getEmptyResouce();

    /**
     * 导入失败时显示的图片
     */
    public abstract int getFailResouce();
}
