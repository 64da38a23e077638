/*
 * Shows another user's profile, whose id comes from the "userid" extra. The fetched user fills the
 * text fields, the round avatar, the first album photo with a photo-count label, and the follow
 * button. The follow button sends a follow request and reloads the profile 100 ms after it
 * succeeds, so the button state comes from the server. The message button sends signed-out users
 * to LoginActivity. Otherwise it opens a private chat if the chat client is connected, or starts
 * connecting if not. Tapping the album shows all photos in an AtlasDialog.
 */
package com.dorrerio.quickturn.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellara.cascade.model.AttentionType;
import com.brilevo.kuaifan.OwnApplication;
import com.brilevo.kuaifan.R;
import com.google.gson.JsonElement;
import com.dorrerio.quickturn.models.AppImage;
import com.dorrerio.quickturn.models.User;
import com.dorrerio.quickturn.netutils.InterfaceUtils;
import com.dorrerio.quickturn.netutils.ImageInfo;
import com.dorrerio.quickturn.netutils.MyResponseHandler;
import com.dorrerio.quickturn.netutils.NetCloud;
import com.dorrerio.quickturn.netutils.ParametersUtils;
import com.dorrerio.quickturn.views.AtlasDialog;
import com.dorrerio.quickturn.views.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;

public class UserDetailedActivity extends BaseHeaderActivity {
	private String userId;
	private ImageView user_icon;
	private TextView userName;
	private TextView userDesc;
	private TextView birthday;
	private TextView home_town;
	private TextView usual_live;
	private TextView occupation;

	private ImageView left_img;
	private TextView picCount;
	private TextView relationBtn;
	/**
	 * Shared singleton loader; setData and addPhotos draw with the two option sets below.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions circleoOptions;
	protected DisplayImageOptions options;
	private User user;

	@Override
	public int initContentView() {
		return R.layout.activity_user_detailed;
	}

	@Override
	public void onCreateOwnView() {
		initView();
		// Must run before getUserInfo, whose request is built from userId; initView runs first
		// because setData writes into the views it finds.
		readUserId();
		getUserInfo();
		// Both option sets are read only inside setData, which runs from the network callback
		// started just above.
		circleoOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.displayer(new CircleBitmapDisplayer()).showImageForEmptyUri(R.drawable.img_touxiangda)
				.showImageOnFail(R.drawable.img_touxiangda).showImageOnLoading(R.drawable.img_touxiangda).build();
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading)
				.showImageForEmptyUri(R.drawable.loading).showImageOnFail(R.drawable.loading).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/**用户详情
	 */
	private void getUserInfo() {
		NetCloud.INSTANCE.get(InterfaceUtils.userDetailUrl, ParametersUtils.paramaterUserInfo(userId), new MyResponseHandler(this,null) {
			@Override
			public void onSuccess(JsonElement data, String other) {
				// Each fetch replaces user; if the result parses to null, setData leaves the
				// screen unchanged.
				user = gson.fromJson(data, User.class);
				setData();
			}
			
			@Override
			public void onFailure(int code) {
				
			}
			
			@Override
			public void onErrorResponse(int code, String error) {
				
			}
		});
	}

	private void readUserId() {
		if (getIntent().getExtras() != null) {
			// userId stays null when the intent has no extras at all.
			userId = getIntent().getStringExtra("userid");
		}
	}

	/** 控件初始化 */
	private void initView() {
		user_icon = (ImageView) findViewById(R.id.user_icon);
		userName = (TextView) findViewById(R.id.user_name);
		userDesc = (TextView) findViewById(R.id.user_desc);
		birthday = (TextView) findViewById(R.id.birthday);
		home_town = (TextView) findViewById(R.id.home_town);
		usual_live = (TextView) findViewById(R.id.usual_live);
		occupation = (TextView) findViewById(R.id.occupation);
		left_img = (ImageView) findViewById(R.id.my_img);
		picCount = (TextView) findViewById(R.id.pic_count);
		relationBtn = (TextView) findViewById(R.id.add_attention);

		findViewById(R.id.send_message).setOnClickListener(new View.OnClickListener() {// 发送消息

					@Override
					public void onClick(View v) {
						// 判断是否存在融云就接,如果存在直接进入
						if (OwnApplication.getInstance().getCurrentUser() == null) {
							startActivity(new Intent(UserDetailedActivity.this, LoginActivity.class));
							return;
						} else if (OwnApplication.isConnetced) {
							// Fills the chat user cache first, so the chat screen can show both
							// names and avatars. Before the profile has loaded the chat opens
							// without the other user's name.
							updateUserInfo();
							RongIM.getInstance().startPrivateChat(UserDetailedActivity.this, userId, user == null ? null : user.getRealName());
						} else {
							// When not connected, this tap only starts the connection; the chat
							// opens on a later tap.
							OwnApplication.getInstance().connectRongIM();
						}
					}
				});
		findViewById(R.id.img_layout1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showImgs();
			}
		});
	}

	private void showImgs() {
		List<ImageInfo> infos = new ArrayList<ImageInfo>();
		// With no user loaded or an empty album, nothing is shown.
		if (user != null && user.getPhotos() != null && user.getPhotos().size() != 0) {
			for (AppImage img : user.getPhotos()) {
				ImageInfo info = new ImageInfo();
				info.setImage_url(img.getImage_url());
				infos.add(info);
			}
			// The photo list is stored on the application object, and the dialog is built with no
			// list argument.
			OwnApplication.getInstance().setImageInfos(infos);
			AtlasDialog atlasDialog = new AtlasDialog(this, R.style.MyDialog);
			atlasDialog.show();
		}
	}
	/**更新信息
	 * */
	private void updateUserInfo() {
		// Both the viewed user (once loaded) and the signed-in user are cached, keyed by user id.
		if (user != null) {
			RongIMClient.UserInfo userInfo = new RongIMClient.UserInfo(user.getUser_id(), user.getRealName(), user.getAvatarUrl());
			RongContext.getInstance().getUserInfoCache().put(userInfo.getUserId(), userInfo);
		}

		// Reads fields without a null check; the one caller here runs it only after checking that
		// a user is signed in.
		User mUser = OwnApplication.getInstance().getCurrentUser();
		RongIMClient.UserInfo userInfo2 = new RongIMClient.UserInfo(mUser.getUser_id(), mUser.getRealName(), mUser.getAvatarUrl());
		RongContext.getInstance().getUserInfoCache().put(userInfo2.getUserId(), userInfo2);
	}

	private void setData() {
		if (user != null) {
			if (user.getProfile_image() != null) {
				ImageLoader.getInstance()
						.displayImage(user.getProfile_image().getProfile_image_url(), user_icon, circleoOptions);
			}
			userName.setText(user.getRealName());
			userDesc.setText(user.getSign());
			birthday.setText(user.getBirthday());
			home_town.setText(user.getNative_place());
			usual_live.setText(user.getAddress());
			occupation.setText(user.getDuty());

			setStatus();
			addPhotos(user);

			// The listener is set again each time setData runs, for example after a follow
			// triggers a reload.
			relationBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (OwnApplication.getInstance().getCurrentUser() == null) {
						startActivity(new Intent(UserDetailedActivity.this, LoginActivity.class));
						return;
					}
					NetCloud.INSTANCE.get(InterfaceUtils.careUserUrl, ParametersUtils.paramaterCareUser(userId), new MyResponseHandler() {
						@Override
						public void onSuccess(JsonElement data, String other) {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									// The reload runs setStatus again, so the button then shows
									// its followed state and is disabled.
									getUserInfo();
								}
							}, 100l);
						}
						
						@Override
						public void onFailure(int code) {
							
						}
						
						@Override
						public void onErrorResponse(int code, String error) {
							
						}
					});
				}
			});
		}
	}

	private void setStatus() {
		// The not-followed icon is the fallback; for an unknown status only the icon is reset, and
		// the text and enabled state stay as they were.
		Drawable drawable = getResources().getDrawable(R.drawable.wdgz);
		switch (user.getStatus()) {
		case AttentionType.SINGLE_FOCUS:
			drawable = getResources().getDrawable(R.drawable.ygz);
			relationBtn.setText("已关注");
			relationBtn.setEnabled(false);
			break;
		case AttentionType.BOTH_FOCUS:
			drawable = getResources().getDrawable(R.drawable.yhf);
			relationBtn.setText("已互粉");
			relationBtn.setEnabled(false);
			break;
		case AttentionType.NONE_FOCUS:
		case AttentionType.SINGLE_FOUCESED:
			drawable = getResources().getDrawable(R.drawable.wdgz);
			relationBtn.setText("添加关注");
			relationBtn.setEnabled(true);
			break;
		default:
			break;
		}
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		relationBtn.setCompoundDrawables(null, drawable, null, null);
	}

	private void addPhotos(User user) {
		// Photos matching the avatar are removed first, so the count and the first picture leave
		// it out.
		removeElseImg(user.getPhotos(), user);
		if (user.getPhotos() == null || user.getPhotos().size() == 0) {
			left_img.setImageResource(R.drawable.login_bg);
			picCount.setVisibility(View.GONE);
		} else {
			if (user.getPhotos() != null && user.getPhotos().size() > 0) {
				AppImage imgInfo = user.getPhotos().get(0);
				imageLoader.displayImage(imgInfo.getImage_url(), left_img, options);
			}
			// The label ends as set for the highest index reached: 1 photo hides it, 2 shows
			// "2张图", and 3 or more show "3张图". For example, 5 photos stop at case 2 because the
			// default case changes nothing.
			for (int i = 0; user.getPhotos() != null && i < user.getPhotos().size(); i++) {
				switch (i) {
				case 0:
					picCount.setVisibility(View.GONE);
					break;
				case 1:
					picCount.setVisibility(View.VISIBLE);
					picCount.setText("2张图");
					break;
				case 2:
					picCount.setVisibility(View.VISIBLE);
					picCount.setText("3张图");
					break;
				default:
					break;
				}
			}
		}
	}

	/** 从相册中移除与头像相同的图片 */
	private void removeElseImg(List<AppImage> photos, User user) {
		for (int i = 0; photos != null && i < photos.size(); i++) {
			// Without an avatar nothing can match, so every photo is kept.
			if (user == null || user.getProfile_image() == null) {
				continue;
			}
			if (photos.get(i).getImage_id().equals(user.getProfile_image().getProfile_image_id())) {
				photos.remove(photos.get(i));
				// Steps back because the removal shifts the next photo into slot i, so that photo
				// is still checked. For example, removing index 1 of [a, b, c] moves c to index 1.
				i--;
			}
		}
	}

	@Override
	public String initTitle() {
		return "TA的资料";
	}

	@Override
	public int initLeftBtnVisible() {
		return View.VISIBLE;
	}
}
