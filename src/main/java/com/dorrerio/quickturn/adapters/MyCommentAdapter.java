/*
 * Binds NewInfo items into item_my_comment rows, one per list entry, showing the poster's avatar
 * and name, the post text and its first image, the up, down and comment counts, and the comment
 * text from getMy_comment. getView reuses each row's views through an EventHolder kept in the view
 * tag, then calls setItemClick on every bind, so the listeners always capture the item now in the
 * row. Follow, up and down send requests through NetCloud.INSTANCE and change the tapped button in
 * their callbacks. Up and down also write the new count and flag back into the item and call
 * notifyDataSetChanged, so the next getView shows the same state.
 */
package com.dorrerio.quickturn.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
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
import com.dorrerio.quickturn.models.ProFileImage;
import com.dorrerio.quickturn.netutils.InterfaceUtils;
import com.dorrerio.quickturn.netutils.MyResponseHandler;
import com.dorrerio.quickturn.netutils.NetCloud;
import com.dorrerio.quickturn.netutils.ParametersUtils;
import com.dorrerio.quickturn.utils.Utils;

import java.util.List;

public class MyCommentAdapter extends BaseImageAdapter<NewInfo> {

	public MyCommentAdapter(List<NewInfo> dats, Context mContent) {
		super(dats, mContent);
	}

	@Override
	public View getView(int position, final NewInfo item, View convertView) {

		// A new row is inflated with no parent and its child views are looked up once into a
		// holder. A recycled row gets its holder back from the tag, which skips the findViewById
		// calls.
		EventHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_my_comment, null);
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
			holder.addFriends = (ImageView) convertView
					.findViewById(R.id.add_friends);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.commentValue = (TextView) convertView
					.findViewById(R.id.comment_value);
			convertView.setTag(holder);
		} else {
			holder = (EventHolder) convertView.getTag();
		}

		// Every field is set on both paths, because a reused row would otherwise keep the last
		// item's avatar and name. A user with no profile image loads the empty URL, just as an
		// item with no user does.
		if (item.getUser() != null) {
			ProFileImage proFileImage = item.getUser().getProfile_image();
			String url = "";
			if (proFileImage != null) {
				url = proFileImage.getProfile_image_url();
			}
			imageLoader.displayImage(url, holder.userIcon, circleoOptions);
			holder.userName.setText(item.getUser().getRealName());
		} else {
			imageLoader.displayImage("", holder.userIcon, circleoOptions);
			holder.userName.setText("");
		}

		// The follow button is hidden only when someone is signed in, the item has a user, and the
		// two user ids are equal; equals is called on the signed-in user's id. In every other case
		// it is shown.
		if (OwnApplication.getInstance().getCurrentUser() != null
				&& item.getUser() != null
				&& OwnApplication.getInstance().getCurrentUser().getUser_id()
						.equals(item.getUser().getUser_id())) {
			holder.addFriends.setVisibility(View.GONE);
		} else {
			holder.addFriends.setVisibility(View.VISIBLE);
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

		// Enabled and disabled are both set on each bind, so a reused row takes the follow state
		// of this item.
		if (item.isIs_fllow()) {
			holder.addFriends.setEnabled(false);
		} else {
			holder.addFriends.setEnabled(true);
		}

		// Listeners are set again on each bind. setOnClickListener replaces the one from the
		// previous bind, so a recycled row never acts on an older item.
		setItemClick(item, holder.userIcon, holder.shareBtn, holder.addFriends,
				holder.upBtn, holder.downBtn, holder.commentBtn);

		// Both ways, so a reused row does not keep up or down disabled for this item.
		holder.upBtn.setEnabled(!item.isPraised());
		holder.downBtn.setEnabled(!item.isSteped());
		// Counts are turned into text by string concatenation, so an up_count of 12 shows as "12".
		holder.downBtn.setText(item.getDown_count() + "");
		holder.upBtn.setText(item.getUp_count() + "");
		holder.commentBtn.setText(item.getComment_count() + "");

		// getMy_comment must not be null for any item in this adapter, since its result is
		// dereferenced without a check.
		holder.commentValue.setText(item.getMy_comment().getComment_text());

		return convertView;
	}

	/**
	 * 设置点击事件
	 */
	public void setItemClick(final NewInfo item, ImageView userIcon,
			View shareBtn, final ImageView addFriends, final TextView upBtn,
			final TextView downBtn, View commentBtn) {

		// Every action here except share sends a signed-out user to LoginActivity instead. An
		// item without a user ignores taps on its avatar and follow button.
		userIcon.setOnClickListener(new View.OnClickListener() {

			// For a signed-in user this opens OthersCreateActivity, with the poster's id under the
			// extra "userid".
			@Override
			public void onClick(View v) {
				if (OwnApplication.getInstance().getCurrentUser() == null) {
					mContext.startActivity(new Intent(mContext,
							LoginActivity.class));
				} else if (item.getUser() != null) {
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

		// A tap sends a follow request built from the poster's id, with no change to the item. On
		// success the server's message is shown as a Toast and the button is disabled.
		addFriends.setOnClickListener(new MyClickListener(item) {

			@Override
			public void itemClick(Object object, View v) {
				if (OwnApplication.getInstance().getCurrentUser() == null) {
					mContext.startActivity(new Intent(mContext,
							LoginActivity.class));
				} else if (((NewInfo) object).getUser() != null) {
					NetCloud.INSTANCE.get(
							InterfaceUtils.careUserUrl,
							ParametersUtils
									.paramaterCareUser(((NewInfo) object)
											.getUser().getUser_id()),
							new MyResponseHandler() {

								@Override
								public void onSuccess(JsonElement data,
										String message) {

									Toast.makeText(mContext, message,
											Toast.LENGTH_SHORT).show();
									addFriends.setEnabled(false);
								}

								// onFailure does nothing, so the button stays enabled and can be
								// tapped again.
								@Override
								public void onFailure(int code) {

								}

								// An error response disables the button too, but the item's
								// isIs_fllow is left as it was, so a later bind sets the button
								// from that flag again.
								@Override
								public void onErrorResponse(int Code, String errorMsg) {

									addFriends.setEnabled(false);
								}
							});
				}
			}
		});

		upBtn.setOnClickListener(new MyClickListener(item) {

			@Override
			public void itemClick(Object object, View v) {
				if (OwnApplication.getInstance().getCurrentUser() == null) {
					mContext.startActivity(new Intent(mContext,
							LoginActivity.class));
				} else {
					// On success the label takes the response's up_count as a string, so the
					// response object must carry that field. onFailure leaves the button
					// enabled.
					NetCloud.INSTANCE.get(InterfaceUtils.socialUpUrl,
							ParametersUtils
									.paramaterDealNews(((NewInfo) object)
											.getSys_id()),
							new MyResponseHandler() {

								@Override
								public void onSuccess(JsonElement data,
										String message) {

									// up_count is read from the response twice: as a string for
									// the label and as an int for the item. A response with
									// up_count 13 shows "13" and stores 13. Once isPraised is
									// true, notifyDataSetChanged rebinds the row and getView keeps
									// upBtn disabled.
									upBtn.setText(data.getAsJsonObject()
											.get("up_count").getAsString());
									upBtn.setEnabled(false);
									// Kept in the item too, for when the row is bound again.
									((NewInfo) object).setUp_count(data.getAsJsonObject()
											.get("up_count").getAsInt());
									((NewInfo) object).setPraised(true);
									notifyDataSetChanged();
								}

								@Override
								public void onFailure(int code) {

								}

								// An error response disables the button but changes neither the
								// label nor the item. The next bind re-enables it, because
								// isPraised is still false.
								@Override
								public void onErrorResponse(int Code, String errorMsg) {

									upBtn.setEnabled(false);
								}
							});
				}
			}
		});

		// Works like the up button, but sends socialDownUrl and stores down_count and the steped
		// flag instead.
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

								// The response object must carry down_count, since it is read both
								// as a string for the label and as an int for the item.
								@Override
								public void onSuccess(JsonElement data,
										String message) {

									downBtn.setText(data.getAsJsonObject()
											.get("down_count").getAsString());
									downBtn.setEnabled(false);
									((NewInfo) object).setDown_count(data.getAsJsonObject()
											.get("down_count").getAsInt());
									((NewInfo) object).setSteped(true);
									notifyDataSetChanged();
								}

								@Override
								public void onFailure(int code) {

								}

								// Disables only the button. The item keeps isSteped false, so the
								// next bind enables the button again.
								@Override
								public void onErrorResponse(int Code, String errorMsg) {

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
					// The post is identified to CommentActivity by its sys_id under the extra
					// "news_id".
					commentIntent.putExtra("news_id", ((NewInfo) object)
							.getSys_id());
					mContext.startActivity(commentIntent);
				}
			}
		});

	}

	/**
	 * Holds the row's child views, stored in the row's tag so a recycled row is bound without
	 * looking them up again.
	 */
	private static class EventHolder {
		public ImageView userIcon;
		public ImageView shareBtn;
		public ImageView content_image;
		public TextView upBtn;
		public TextView userName;
		public TextView downBtn;
		public TextView commentBtn;
		public ImageView addFriends;
		public TextView content;
		public TextView commentValue;
	}

	/**
	 * All three resource getters return the same drawable, R.drawable.loading.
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
