/*
 * Binds NewInfo items into main_turn_itempage rows, each showing tags, title, content, creation
 * time, comment count, a picture count, and the first image in a MyImageView. Row views are cached
 * in an EventHolder tag, and click listeners are attached on every bind. Tapping the image puts
 * the item's images into OwnApplication through setImageInfos and then shows an AtlasDialog, so
 * that application object holds the images shown last. Tapping the comment count opens
 * CommentActivity with no sign-in check.
 */
package com.dorrerio.quickturn.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilevo.kuaifan.OwnApplication;
import com.brilevo.kuaifan.R;
import com.dorrerio.quickturn.activitys.CommentActivity;
import com.dorrerio.quickturn.listeners.MyClickListener;
import com.dorrerio.quickturn.models.NewInfo;
import com.dorrerio.quickturn.utils.Utils;
import com.dorrerio.quickturn.views.AtlasDialog;
import com.dorrerio.quickturn.views.MyImageView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class MyPageAdapter extends BaseImageAdapter<NewInfo> {

	/**
	 * Decoded once for each adapter, from R.drawable.transform.
	 */
	private Bitmap placeholderBitmap;

	public MyPageAdapter(List<NewInfo> datas, Context context) {
		super(datas, context);

		// This uses mContext, so it can only run after super has been called.
		placeholderBitmap = BitmapFactory.decodeResource(
				mContext.getResources(), R.drawable.transform);
	}

	@Override
	public View getView(int position, final NewInfo item, View convertView) {

		EventHolder holder = null;

		// A new row is inflated with no parent and its views are looked up once. Recycled rows
		// take their holder from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.main_turn_itempage, null);

			holder = new EventHolder();

			holder.tags = (TextView) convertView.findViewById(R.id.tags);
			holder.turn_title = (TextView) convertView
					.findViewById(R.id.turn_title);
			holder.turn_content = (TextView) convertView
					.findViewById(R.id.turn_content);
			holder.make_time = (TextView) convertView
					.findViewById(R.id.make_time);
			holder.comment_count = (TextView) convertView
					.findViewById(R.id.comment_count);
			holder.tag_layout = (LinearLayout) convertView
					.findViewById(R.id.tag_layout);
			holder.imgPic = (MyImageView) convertView
					.findViewById(R.id.img_pic);
			holder.share_content = (ImageView) convertView
					.findViewById(R.id.share_content);
			holder.pic_count = (TextView) convertView
					.findViewById(R.id.pic_count);
			holder.imgLayout = (RelativeLayout) convertView
					.findViewById(R.id.img_layout);
			holder.titleLayout = (LinearLayout) convertView
					.findViewById(R.id.title_layout);
			convertView.setTag(holder);
		} else {
			holder = (EventHolder) convertView.getTag();
		}

		// Tags are shown only when the string is non-null and non-empty. Otherwise only tag_layout
		// is hidden, and the old text stays in the hidden view.
		if (item.getTags() != null && item.getTags().length() > 0) {
			holder.tags.setText(item.getTags());
			holder.tag_layout.setVisibility(View.VISIBLE);
		} else {
			holder.tag_layout.setVisibility(View.GONE);
		}

		holder.turn_title.setText(item.getNews_title());
		holder.turn_content.setText(item.getNews_content());
		holder.make_time.setText(item.getCreate_time());
		holder.comment_count.setText(item.getComment_count() + "");

		// The dialog opens only when the item has at least one image. The image list is stored in
		// the application object before the dialog is built and shown.
		holder.imgPic.setOnClickListener(new MyClickListener(item) {

			@Override
			public void itemClick(Object object, View v) {
				if (((NewInfo) object).getImages().size() > 0) {
					OwnApplication.getInstance().setImageInfos(
							((NewInfo) object).getImages());
					AtlasDialog atlasDialog = new AtlasDialog(mContext,
							R.style.MyDialog);
					atlasDialog.show();
				}
			}
		});

		holder.share_content.setOnClickListener(new MyClickListener(item) {

			@Override
			public void itemClick(Object object, View v) {
				Utils.showShare(mContext, (NewInfo) object);
			}
		});

		// No sign-in check is made here, unlike the comment buttons in the other adapters; the
		// post's sys_id is sent as "news_id".
		holder.comment_count.setOnClickListener(new MyClickListener(item) {

			@Override
			public void itemClick(Object object, View v) {
				Intent commentIntent = new Intent(mContext,
						CommentActivity.class);
				commentIntent.putExtra("news_id", ((NewInfo) object)
						.getSys_id());
				mContext.startActivity(commentIntent);
			}
		});

		// The label appears only for two or more images; 3 images show "3张图", and a single image
		// hides it.
		if (item.getImages() != null && item.getImages().size() > 1) {
			holder.pic_count.setVisibility(View.VISIBLE);
			holder.pic_count.setText(item.getImages().size() + "张图");
		} else {
			holder.pic_count.setVisibility(View.GONE);
		}

		MyImageView photoView = holder.imgPic;

		// The middle Y of the first image is set before loading. A row with no images gets -1
		// instead.
		if (item.getImages() != null && item.getImages().size() > 0) {
			String url = item.getImages().get(0).getImage_url();
			photoView.setMiddleY(item.getImages().get(0).getImage_middle_y());
			// first load of this view uses options2, reloads use options
			if (photoView.getUrl() == null) {
				imageLoader.displayImage(url, photoView, options2);
			} else {
				imageLoader.displayImage(url, photoView, options);
			}
			// The URL is recorded after the load starts, so the next bind of this same view finds
			// getUrl non-null and uses options.
			photoView.setUrl(url);
		} else {
			photoView.setMiddleY(-1);
			photoView.setImageResource(-1);
		}

		// This is the same test as the image block above, so imgLayout is visible exactly when
		// there is a first image to load.
		if (item.getImages() != null && item.getImages().size() != 0) {
			holder.imgLayout.setVisibility(View.VISIBLE);
		} else {
			holder.imgLayout.setVisibility(View.GONE);
		}

		// An empty or null title hides the whole title layout. Content does the same with its own
		// view.
		if (item.getNews_title() == null || item.getNews_title().equals("")) {
			holder.titleLayout.setVisibility(View.GONE);
		} else {
			holder.titleLayout.setVisibility(View.VISIBLE);
		}

		if (item.getNews_content() == null || item.getNews_content().equals("")) {
			holder.turn_content.setVisibility(View.GONE);
		} else {
			holder.turn_content.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	private static class EventHolder {
		public TextView tags;
		public TextView turn_content;
		public MyImageView imgPic;
		public ImageView share_content;
		public TextView turn_title;
		public TextView make_time;
		public TextView comment_count;
		public LinearLayout tag_layout;
		public TextView pic_count;
		public RelativeLayout imgLayout;
		public LinearLayout titleLayout;
	}

	/**
	 * All four ImageLoadingListener callbacks are empty, so an instance used as a listener adds no
	 * behaviour to loading.
	 */
	public class MyImageLoadingListener implements ImageLoadingListener {

		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {

		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {

		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}

	}

	/**
	 * All three resource getters return R.drawable.loading.
	 */
	@Override
	public int getLoadingResouce() {

		return R.drawable.loading;
	}

	@Override
	public int getEmptyResouce() {

		return R.drawable.loading;
	}

	@Override
	public int getFailResouce() {

		return R.drawable.loading;
	}

}
