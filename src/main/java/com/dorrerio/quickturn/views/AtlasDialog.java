/*
 * Full-screen dialog that pages through the image list held by OwnApplication, with a "current /
 * total" counter. The adapter builds each page from its URL. A URL ending in ".gif" gets a
 * GifImageView, decoded from the saved file when FileUtils reports it downloaded and otherwise
 * handed to GifCloud. Any other URL gets a zoomable TouchImageView loaded by Universal Image
 * Loader. Decoded GifDrawables are tracked in one list and recycled when their page is destroyed
 * or the dialog is dismissed. Tapping any page or the pager closes the dialog.
 */
package com.dorrerio.quickturn.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilevo.kuaifan.OwnApplication;
import com.brilevo.kuaifan.R;
import com.dorrerio.quickturn.netutils.ImageInfo;
import com.dorrerio.quickturn.utils.FileUtils;
import com.dorrerio.quickturn.utils.GifCloud;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class AtlasDialog extends Dialog implements ViewPager.OnPageChangeListener, DialogInterface.OnDismissListener {

    protected TextView currentIndex, allCount;
    protected DisplayImageOptions options;
    private ExtendedViewPager mViewPager;
    public Context mContext;
    public TouchImageAdapter mAdaptar;

    /**
     * The layout is set in the constructor, but the views are only looked up in onCreate, which
     * runs when the dialog is first shown.
     */
    public AtlasDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
        setOnDismissListener(this);
        setContentView(R.layout.activity_atlas);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setWindowAnimations(R.style.PopupAnimation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        currentIndex = (TextView) findViewById(R.id.current_index);// 当前页码
        allCount = (TextView) findViewById(R.id.all_count);// 总页数
        mViewPager = (ExtendedViewPager) findViewById(R.id.view_pager);
        mViewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AtlasDialog.this.dismiss();
            }
        });

        // The adapter and the total label both read the list once here, so items added later are
        // not counted until the dialog is rebuilt.
        mAdaptar = new TouchImageAdapter(OwnApplication.getInstance().getImageInfos(), this);
        mViewPager.setAdapter(mAdaptar);
        mViewPager.setOnPageChangeListener(this);
        allCount.setText(OwnApplication.getInstance().getImageInfos().size() + "");
    }

    /**
     * Index is zero-based while the label is one-based, so 0 shows "1". This needs onCreate to
     * have run first, because currentIndex and mViewPager are only assigned in initView.
     */
    public void setIndex(int index) {
        currentIndex.setText((index + 1) + "");
        mViewPager.setCurrentItem(index);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // Same one-based label as setIndex: selecting page 2 shows "3".
        currentIndex.setText(arg0 + 1 + "");
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Pages the pager has already destroyed have already left this list, so only drawables of
        // pages still attached are recycled here.
        List<GifDrawable> drawables = mAdaptar.getDrawables();

        // Every GifDrawable of a page still shown is recycled here. The list is then cleared
        // so a later dismissal does not recycle the same drawables again.
        for (GifDrawable gifDrawable : drawables) {
            gifDrawable.recycle();
        }
        mAdaptar.clearDrable();
    }

    public interface MyDialogListener {
        public void update(String value);

    }

    /**
     * Builds pager pages and owns the list of decoded GIF drawables that destroyItem and the
     * dialog's onDismiss recycle.
     */
    static class TouchImageAdapter extends PagerAdapter {

        private List<ImageInfo> infos;
        /**
         * Holds only drawables decoded in instantiateItem that have not yet been recycled by
         * destroyItem or cleared after dismissal.
         */
        private List<GifDrawable> drawables = new ArrayList<>();
        protected DisplayImageOptions options;

        /**
         * Holds the target view through a WeakReference so a pending load does not keep the view
         * alive. Only a completed load sets the bitmap, and the other callbacks do nothing.
         */
        public class MyImageLoadingListener implements ImageLoadingListener {
            private final WeakReference<ImageView> imageViewRef;
            public MyImageLoadingListener(ImageView imageView) {
                imageViewRef = new WeakReference<ImageView>(imageView);
            }
            @Override
            public void onLoadingCancelled(String arg0, View arg1) {

            }

            @Override
            public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {

                imageViewRef.get().setImageBitmap(arg2);
            }

            @Override
            public void onLoadingFailed(String arg0, View arg1,
                                        FailReason arg2) {

            }

            @Override
            public void onLoadingStarted(String arg0, View arg1) {

            }
        }

        private AtlasDialog atlasDialog;

        private TouchImageAdapter(List<ImageInfo> list, AtlasDialog atlasDialog) {
            this.infos = list;
            // The loading drawable covers the loading, empty-URI and failed cases. Images are
            // cached in memory and on disk, and RGB_565 uses two bytes per pixel instead of four.
            this.options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.loading)
                    .showImageForEmptyUri(R.drawable.loading)
                    .showImageOnFail(R.drawable.loading).cacheInMemory(true)
                    .cacheOnDisk(true).considerExifParams(true)
                    .cacheInMemory(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
            this.atlasDialog = atlasDialog;
        }

        @Override
        public int getCount() {
            return infos.size();
        }

        public List<GifDrawable> getDrawables() {
            return drawables;
        }

        public void clearDrable() {
            drawables.clear();
        }

        @Override
        public View instantiateItem(ViewGroup arg0, int arg1) {
            ImageView img = null;

            // The choice rests only on the URL suffix and is case-sensitive, so "a.GIF" takes the
            // still-image branch below.
            if (infos.get(arg1).getImage_url().endsWith(".gif")) {
                img = new GifImageView(arg0.getContext());
                arg0.addView(img, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                img.setAdjustViewBounds(true);
                // A GIF is decoded from the saved file only when it is already on disk, and a
                // failed decode is only logged, leaving the page without an image.
                if (FileUtils.isDown(infos.get(arg1).getImage_url(), arg0.getContext())) {
                    try {
                        GifDrawable drawable = new GifDrawable(new File(FileUtils
                                .getSavePath(infos.get(arg1).getImage_url(), arg0.getContext())));
                        // The drawable is kept here so destroyItem or onDismiss can recycle it.
                        drawables.add(drawable);
                        img.setImageDrawable(drawable);
                    } catch (Exception e) {
                        Log.i("Dream", e.toString());
                    }

                } else {
                    // This call sets no image on the page. The URL and this adapter are handed to
                    // GifCloud.
                    GifCloud.INSTANCE.downFile(infos.get(arg1).getImage_url(), arg0.getContext(), atlasDialog.mAdaptar);
                }

                img.setOnClickListener(new MyOnClickListener());
            } else {
                img = new TouchImageView(arg0.getContext());
                img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                arg0.addView(img, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                ImageLoader.getInstance().displayImage(
                        infos.get(arg1).getImage_url(), img, options);
                img.setOnClickListener(new MyOnClickListener());
            }


            // The view itself is the page key, which isViewFromObject matches by identity.
            return img;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is removed, and a GIF drawable decoded for it is recycled and dropped from the
            // list, since the page decodes a new one when it is built again.
            container.removeView((View) object);
            // remove returns true only for a drawable still tracked, so one already recycled in
            // onDismiss and cleared from the list is not recycled a second time.
            if (object instanceof GifImageView && drawables.remove(((GifImageView) object).getDrawable())) {
                ((GifDrawable) ((GifImageView) object).getDrawable()).recycle();
            }
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * Any tap on a page dismisses the whole dialog, which triggers onDismiss and its
         * recycling.
         */
        public class MyOnClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                atlasDialog.dismiss();
            }
        }
    }
}
