/*
 * Shows one news item opened from a push message. It reads a news id from the launching intent,
 * posts it to the news-details endpoint, parses the reply into a NewInfo with Gson and fills the
 * views from it. The base activity gets the layout, title and back-button visibility from the
 * init* overrides. onCreateOwnView binds the views in init() before loadData(), because the
 * response callback writes to those views. The picture, share icon and comment count get their
 * click listeners only once data has arrived, so before that this class has attached nothing to
 * them.
 */
package com.dorrerio.quickturn.activitys;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilevo.kuaifan.OwnApplication;
import com.brilevo.kuaifan.R;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.dorrerio.quickturn.listeners.MyClickListener;
import com.dorrerio.quickturn.models.NewInfo;
import com.dorrerio.quickturn.netutils.InterfaceUtils;
import com.dorrerio.quickturn.netutils.MyResponseHandler;
import com.dorrerio.quickturn.netutils.NetCloud;
import com.dorrerio.quickturn.netutils.ParametersUtils;
import com.dorrerio.quickturn.utils.Utils;
import com.dorrerio.quickturn.views.AtlasDialog;
import com.dorrerio.quickturn.views.MyImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PushMessageActivity extends BaseHeaderActivity {
	/**
	 * Taken from the "news_id" intent extra; it is null when the launching intent lacks that
	 * extra.
	 */
	private String newsId;
	public TextView tags;
	public TextView turn_title;
	public TextView turn_content;
	public TextView make_time;
	public TextView comment_count;
	public LinearLayout tag_layout;
	public MyImageView imgPic;
	public ImageView share_content;
	public TextView pic_count;
	public RelativeLayout imgLayout;
	public LinearLayout titleLayout;
	/**
	 * Stays null until the details request succeeds; initData does no view work while it is null.
	 */
	private NewInfo newInfo;

	@Override
	public int initContentView() {
		return R.layout.activity_push_message;
	}

	@Override
	public void onCreateOwnView() {
		newsId = getIntent().getStringExtra("news_id");
		init();
		loadData();
	}

	private void init() {
		tags = (TextView) findViewById(R.id.tags);
		turn_title = (TextView) findViewById(R.id.turn_title);
		turn_content = (TextView) findViewById(R.id.turn_content);
		make_time = (TextView) findViewById(R.id.make_time);
		comment_count = (TextView) findViewById(R.id.comment_count);
		tag_layout = (LinearLayout) findViewById(R.id.tag_layout);
		imgPic = (MyImageView) findViewById(R.id.img_pic);
		share_content = (ImageView) findViewById(R.id.share_content);
		pic_count = (TextView) findViewById(R.id.pic_count);
		imgLayout = (RelativeLayout) findViewById(R.id.img_layout);
		titleLayout = (LinearLayout) findViewById(R.id.title_layout);
	}

	private void loadData() {

		String url = InterfaceUtils.newsDetailsUrl;

		NetCloud.INSTANCE.post(url, ParametersUtils.paramaterPushDealNews(newsId),
				new MyResponseHandler() {

					@Override
					public void onSuccess(JsonElement data, String message) {
						// onFailure and onErrorResponse are empty, so on any failure the screen
						// keeps its layout defaults and the listeners are never set.
						newInfo = new Gson().fromJson(data, NewInfo.class);
						initData();
					}

					@Override
					public void onFailure(int code) {

					}

					@Override
					public void onErrorResponse(int code, String errorMessage) {

					}
				});

	}

	private void initData() {
		if (newInfo != null) {
			// The tag row is shown only for a non-null, non-empty tag string; otherwise the whole
			// row is removed from layout, not just left blank.
			if (newInfo.getTags() != null && newInfo.getTags().length() > 0) {
				tags.setText(newInfo.getTags());
				tag_layout.setVisibility(View.VISIBLE);
			} else {
				tag_layout.setVisibility(View.GONE);
			}
			turn_title.setText(newInfo.getNews_title());
			turn_content.setText(newInfo.getNews_content());
			make_time.setText(newInfo.getCreate_time());
			// Concatenating with "" turns the value into a String, so setText treats it as text
			// whatever type the getter returns.
			comment_count.setText(newInfo.getComment_count() + "");
			imgPic.setOnClickListener(new MyClickListener(newInfo) {
				@Override
				public void itemClick(Object object, View v) {
					// The gallery dialog opens only when the item has at least one image. The
					// image list is stored on the application singleton before the AtlasDialog is
					// created and shown.
					if (((NewInfo) object).getImages() != null
							&& ((NewInfo) object).getImages().size() > 0) {
						OwnApplication.getInstance().setImageInfos(
								((NewInfo) object).getImages());
						AtlasDialog atlasDialog = new AtlasDialog(
								PushMessageActivity.this, R.style.MyDialog);
						atlasDialog.show();
					}
				}
			});
			share_content.setOnClickListener(new MyClickListener(newInfo) {
				@Override
				public void itemClick(Object object, View v) {
					// Shares the newInfo field rather than the listener's object argument.
					Utils.showShare(PushMessageActivity.this, newInfo);
				}
			});
			comment_count.setOnClickListener(new MyClickListener(newInfo) {
				@Override
				public void itemClick(Object object, View v) {
					// With no logged-in user a tap leads to the login screen. Otherwise
					// CommentActivity opens with the item's sys_id under "news_id", not the id
					// this screen was started with.
					if (OwnApplication.getInstance().getCurrentUser() == null) {
						startActivity(new Intent(PushMessageActivity.this,
								LoginActivity.class));
					} else {
						Intent intent = new Intent(PushMessageActivity.this,
								CommentActivity.class);
						intent.putExtra("news_id", ((NewInfo) object)
								.getSys_id());
						startActivity(intent);
					}

				}
			});
			// The gallery badge appears only for more than one image. For example, 3 images show
			// "图集3", and a single image hides the badge.
			if (newInfo.getImages() != null && newInfo.getImages().size() > 1) {
				pic_count.setVisibility(View.VISIBLE);
				pic_count.setText("图集" + newInfo.getImages().size());
			} else {
				pic_count.setVisibility(View.GONE);
			}

			if (newInfo.getImages() != null && newInfo.getImages().size() > 0) {
				// The first image serves as the cover, and its middle-y value is set on the view
				// before the image loader starts.
				String imgUrl = newInfo.getImages().get(0).getImage_url();
				imgPic.setMiddleY(newInfo.getImages().get(0)
						.getImage_middle_y());
				ImageLoader.getInstance().displayImage(imgUrl, imgPic);
			}
		}

	}

	@Override
	public String initTitle() {
		return getString(R.string.title_activity_push_message);
	}

	@Override
	public int initLeftBtnVisible() {
		return View.VISIBLE;
	}

}
