package com.dorrerio.quickturn.activitys;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilevo.kuaifan.OwnApplication;
import com.brilevo.kuaifan.R;
import com.dorrerio.quickturn.netutils.ImageInfo;
import com.dorrerio.quickturn.views.ExtendedViewPager;
import com.dorrerio.quickturn.views.TouchImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * 图集：全屏翻看OwnApplication中的图片，点击图片关闭
 */
public class AtlasActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    private TextView currentIndex;
    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_atlas);
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.loading)
                .showImageOnFail(R.drawable.loading)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // KpAdapter stores the list in the application just before it opens this screen.
        List<ImageInfo> infos = OwnApplication.getInstance().getImageInfos();
        currentIndex = (TextView) findViewById(R.id.current_index);// 当前页码
        TextView allCount = (TextView) findViewById(R.id.all_count);// 总页数
        ExtendedViewPager viewPager = (ExtendedViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new AtlasAdapter(infos));
        viewPager.setOnPageChangeListener(this);
        currentIndex.setText("1");
        allCount.setText(infos.size() + "");
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentIndex.setText(position + 1 + "");
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * One zoomable page per picture.
     */
    private class AtlasAdapter extends PagerAdapter {

        private List<ImageInfo> infos;

        AtlasAdapter(List<ImageInfo> infos) {
            this.infos = infos;
        }

        @Override
        public int getCount() {
            return infos.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TouchImageView img = new TouchImageView(container.getContext());
            img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            container.addView(img, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imageLoader.displayImage(infos.get(position).getImage_url(), img, options);
            img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            return img;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
