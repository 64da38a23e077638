/*
 * Binds NewInfo items into item_my_create rows, each showing the post text, its first image, the
 * up, down and comment counts, and a block for the latest comment with the commenter's name,
 * avatar and text. The latest-comment block is hidden when the item has no latest comment. Row
 * views are cached in an EventHolder tag, and setItemClick attaches new listeners on every bind.
 * Up and down show the server's message as a Toast, update the button, and write the new count and
 * flag into the item before notifyDataSetChanged. Every listener except share sends a signed-out
 * user to LoginActivity.
 */
package com.dorrerio.quickturn.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilevo.kuaifan.OwnApplication;
import com.brilevo.kuaifan.R;
import com.google.gson.JsonElement;
import com.dorrerio.quickturn.activitys.CommentActivity;
import com.dorrerio.quickturn.activitys.LoginActivity;
import com.dorrerio.quickturn.activitys.OthersCreateActivity;
import com.dorrerio.quickturn.listeners.MyClickListener;
import com.dorrerio.quickturn.models.NewInfo;
import com.dorrerio.quickturn.netutils.InterfaceUtils;
import com.dorrerio.quickturn.netutils.MyResponseHandler;
import com.dorrerio.quickturn.netutils.NetCloud;
import com.dorrerio.quickturn.netutils.ParametersUtils;
import com.dorrerio.quickturn.utils.Utils;

import java.util.List;

public class MyCreateAdapter extends BaseImageAdapter<NewInfo> {

	public MyCreateAdapter(List<NewInfo> dats, Context mContent) {
		super(dats, mContent);
	}

	@Override
	public View getView(int position, final NewInfo item, View convertView) {

		EventHolder holder = null;

		// The child views are looked up only when the row is first inflated. Recycled rows reuse
		// the holder from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_my_create, null);
			holder = new EventHolder();
			holder.userIcon = (ImageView) convertView
					.findViewById(R.id.user_icon);
			holder.shareBtn = (ImageView) convertView
					.findViewById(R.id.share_btn);
			holder.content_image = (ImageView) convertView
					.findViewById(R.id.content_image);
			holder.upBtn = (TextView) convertView.findViewById(R.id.up_btn);
			holder.userName = (TextView) convertView
					.findViewById(R.id.user_name);
			holder.downBtn = (TextView) convertView.findViewById(R.id.down_btn);
			holder.commentBtn = (TextView) convertView
					.findViewById(R.id.comment_btn);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.commentContent = (TextView) convertView
					.findViewById(R.id.comment_value);
			holder.desc_layout = (LinearLayout) convertView
					.findViewById(R.id.desc_layout);
			convertView.setTag(holder);
		} else {
			holder = (EventHolder) convertView.getTag();
		}

		holder.content.setText(item.getNews_content());

		// 获取第一张图片的地址
		if (item.getImages() != null && item.getImages().size() > 0) {
			holder.content_image.setVisibility(View.VISIBLE);
			imageLoader.displayImage(item.getImages().get(0).getImage_url(),
					holder.content_image, options);
		} else {
			holder.content_image.setVisibility(View.GONE);
		}

		// Both ways, so a reused row does not keep up or down disabled for this item.
		holder.upBtn.setEnabled(!item.isPraised());
		holder.downBtn.setEnabled(!item.isSteped());
		holder.downBtn.setText(item.getDown_count() + "");
		holder.upBtn.setText(item.getUp_count() + "");
		holder.commentBtn.setText(item.getComment_count() + "");

		// When there is no latest comment, only desc_layout is hidden. userName, commentContent
		// and userIcon are not reset, so they keep what an earlier bind put in them.
		if (item.getLatest_comment() == null) {
			holder.desc_layout.setVisibility(View.GONE);
		} else {
			holder.desc_layout.setVisibility(View.VISIBLE);
			// The latest comment's user must be non-null, because it is dereferenced for the name
			// and again for the profile image.
			holder.userName.setText(item.getLatest_comment().getUser()
					.getRealName());
			holder.commentContent.setText(item.getLatest_comment()
					.getComment_text());

			// With no profile image, the empty URL is loaded into the avatar.
			String url = "";
			if (item.getLatest_comment().getUser().getProfile_image() != null) {
				url = item.getLatest_comment().getUser().getProfile_image()
						.getProfile_image_url();
			}
			imageLoader.displayImage(url, holder.userIcon, circleoOptions);
		}

		// Called on every bind so each listener captures this item. A new listener replaces the
		// one left on a recycled row.
		setItemClick(item, holder.userIcon, holder.shareBtn, holder.upBtn,
				holder.downBtn, holder.commentBtn);
		return convertView;
	}

	/**
	 * 设置点击事件
	 */
	public void setItemClick(final NewInfo item, ImageView userIcon,
			View shareBtn, final TextView upBtn, final TextView downBtn,
			View commentBtn) {
		userIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The avatar shows the latest commenter, but a tap opens OthersCreateActivity for
				// the item's own user, passed under "userid". When someone is signed in, the
				// item's getUser must be non-null here.
				if (OwnApplication.getInstance().getCurrentUser() == null) {
					mContext.startActivity(new Intent(mContext,
							LoginActivity.class));
				} else {
					Intent createIntent = new Intent(mContext,
							OthersCreateActivity.class);
					createIntent.putExtra("userid", item.getUser().getUser_id());
					mContext.startActivity(createIntent);
				}
			}
		});

		shareBtn.setOnClickListener(new MyClickListener(item) {

			@Override
			public void itemClick(Object object, View v) {
				Utils.showShare(mContext, (NewInfo) object);
			}
		});

		upBtn.setOnClickListener(new MyClickListener(item) {

			@Override
			public void itemClick(Object object, View v) {
				if (OwnApplication.getInstance().getCurrentUser() == null) {
					mContext.startActivity(new Intent(mContext,
							LoginActivity.class));
				} else {
					NetCloud.INSTANCE.get(InterfaceUtils.socialUpUrl,
							ParametersUtils
									.paramaterDealNews(((NewInfo) object)
											.getSys_id()),
							new MyResponseHandler() {

								@Override
								public void onSuccess(JsonElement data,
										String message) {

									// The server's message is shown before the label changes. The
									// new count comes from up_count in the response, so 8 shows
									// "8" and is also stored as the int 8.
									Toast.makeText(mContext, message,
											Toast.LENGTH_SHORT).show();
									upBtn.setText(data.getAsJsonObject()
											.get("up_count").getAsString());
									upBtn.setEnabled(false);
									// Kept in the item too, for when the row is bound again.
									((NewInfo) object).setUp_count(data.getAsJsonObject()
											.get("up_count").getAsInt());
									((NewInfo) object).setPraised(true);
									// The rebind that follows keeps upBtn disabled, because
									// isPraised has just been set.
									notifyDataSetChanged();
								}

								@Override
								public void onFailure(int code) {

								}

								// An error disables the button without setting isPraised, so the
								// next bind enables it again.
								@Override
								public void onErrorResponse(int Code,
										String errorMsg) {
									upBtn.setEnabled(false);
								}
							});
				}
			}
		});

		// Works like the up button, using socialDownUrl, down_count and setSteped.
		downBtn.setOnClickListener(new MyClickListener(item) {

			@Override
			public void itemClick(Object object, View v) {
				if (OwnApplication.getInstance().getCurrentUser() == null) {
					mContext.startActivity(new Intent(mContext,
							LoginActivity.class));
				} else {
					NetCloud.INSTANCE.get(InterfaceUtils.socialDownUrl,
							ParametersUtils
									.paramaterDealNews(((NewInfo) object)
											.getSys_id()),
							new MyResponseHandler() {

								@Override
								public void onSuccess(JsonElement data,
										String message) {
									Toast.makeText(mContext, message,
											Toast.LENGTH_SHORT).show();
									downBtn.setText(data.getAsJsonObject()
											.get("down_count").getAsString());
									downBtn.setEnabled(false);
									((NewInfo) object).setDown_count(data.getAsJsonObject()
											.get("down_count").getAsInt());
									((NewInfo) object).setSteped(true);
									notifyDataSetChanged();
								}

								// onFailure leaves the button and the item untouched.
								@Override
								public void onFailure(int code) {

								}

								@Override
								public void onErrorResponse(int Code,
										String errorMsg) {
									downBtn.setEnabled(false);
								}
							});
				}
			}
		});

		commentBtn.setOnClickListener(new MyClickListener(item) {

			@Override
			public void itemClick(Object object, View v) {
				if (OwnApplication.getInstance().getCurrentUser() == null) {
					mContext.startActivity(new Intent(mContext,
							LoginActivity.class));
				} else {
					Intent commentIntent = new Intent(mContext,
							CommentActivity.class);
					// The post is identified to CommentActivity by its sys_id under "news_id".
					commentIntent.putExtra("news_id", ((NewInfo) object)
							.getSys_id());
					mContext.startActivity(commentIntent);
				}
			}
		});

	}

	/**
	 * Holds the row's child views, stored in the tag of each inflated row.
	 */
	private static class EventHolder {
		public ImageView userIcon;
		public ImageView shareBtn;
		public ImageView content_image;
		public TextView upBtn;
		public TextView userName;
		public TextView downBtn;
		public TextView commentBtn;
		public TextView content;
		public TextView commentContent;
		public LinearLayout desc_layout;
	}

	/**
	 * All three resource getters return 0 here, unlike the other adapters, which return
	 * R.drawable.loading.
	 */
	@Override
	public int getLoadingResouce() {

		return 0;
	}

	@Override
	public int getEmptyResouce() {

		return 0;
	}

	@Override
	public int getFailResouce() {

		return 0;
	}

}
