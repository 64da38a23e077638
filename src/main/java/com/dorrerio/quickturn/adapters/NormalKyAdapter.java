/*
 * Binds User rows to a list item showing avatar, name, signature, follower and post counts, and a
 * status button. Rows are built once and then recycled through a holder kept in the row's tag.
 * With type "1" every button is a cancel action aimed at cancelCareUserUrl; any other type styles
 * the button from the user's follow status and aims it at careUserUrl. A tap sends a GET with the
 * user's id, and on success hands the User to the OnCancelClicked callback so the owner can update
 * its list.
 */
package com.dorrerio.quickturn.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellara.cascade.model.AttentionType;
import com.brilevo.kuaifan.R;
import com.google.gson.JsonElement;
import com.dorrerio.quickturn.listeners.OnCancelClicked;
import com.dorrerio.quickturn.models.User;
import com.dorrerio.quickturn.netutils.InterfaceUtils;
import com.dorrerio.quickturn.netutils.MyResponseHandler;
import com.dorrerio.quickturn.netutils.NetCloud;
import com.dorrerio.quickturn.netutils.ParametersUtils;

import java.util.List;

public class NormalKyAdapter extends BaseImageAdapter<User> {

	private OnCancelClicked cancelClicked;
	/**
	 * Defaults to "0", so the two-argument constructor shows follow state. It sets no
	 * OnCancelClicked, so a successful tap then leaves the list as it is.
	 */
	private String type = "0";
	public NormalKyAdapter(List<User> items, Context context) {
		super(items, context);
	}
	
	/**
	 * type must not be null, because getView and the click listener both call equals on it; "1"
	 * selects cancel mode.
	 */
	public NormalKyAdapter(List<User> items, Context context,OnCancelClicked cancelClicked,String type) {
		super(items, context);
		this.cancelClicked = cancelClicked;
		this.type = type;
	}

	/**
	 * Holds a row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	private static class EventHolder {
		public ImageView userIcon;
		public TextView username;
		public TextView fs_count;
		public TextView tz_count;
		public TextView user_desc;
		public TextView status;
		public ImageView delete;
		public ImageView edit;
	}
	@Override
	public View getView(int position,	final User item, View convertView) {
		final EventHolder holder;
		// A row is inflated only when the list has none to recycle; otherwise its views come from
		// the holder stored in the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_normal_user, null);
			holder = new EventHolder();
			holder.userIcon = (ImageView) convertView.findViewById(R.id.user_icon);
			holder.delete = (ImageView) convertView.findViewById(R.id.delete_pic);
			holder.username = (TextView) convertView.findViewById(R.id.textView2);
			holder.fs_count = (TextView) convertView.findViewById(R.id.fs_count);
			holder.tz_count = (TextView) convertView.findViewById(R.id.textView3);
			holder.user_desc = (TextView) convertView.findViewById(R.id.user_desc);
			holder.status = (TextView) convertView.findViewById(R.id.textView1);
			convertView.setTag(holder);
		} else {
			holder = (EventHolder) convertView.getTag();
		}
		// Uses the profile image URL when the user has one, else an empty URL; circleoOptions from
		// the base class controls how the avatar is drawn.
		if(item!=null&&item.getProfile_image()!=null){
			imageLoader.displayImage(item.getProfile_image().getProfile_image_url(), holder.userIcon, circleoOptions);
		}else{
			imageLoader.displayImage("", holder.userIcon, circleoOptions);
		}
		holder.user_desc.setText(item.getSign()==null?"...":item.getSign());
		holder.username.setText(item.getRealName());
		// Each count gets a fixed suffix, so a user with 12 followers shows "12粉丝".
		holder.fs_count.setText(item.getFollowers_count()+"粉丝");
		holder.tz_count.setText(item.getNews_count()+"帖子");
		// Cancel mode shows the same fixed label on every row, whatever the item's status.
		if(type.equals("1")){
			holder.status.setText("取消关注");
		}else{
			int res = 0;
			// Status 1 means followed and 2 means mutual follow. Both grey out and disable the
			// button. Statuses 3 and 4, and any other, show the red follow action and enable it.
			switch (item.getStatus()) {
			case AttentionType.SINGLE_FOCUS:
				res = R.drawable.ygz_icon;
				holder.status
						.setText("已关注");
				holder.status.setTextColor(mContext
						.getResources().getColor(R.color.grey_text));
				holder.status.setEnabled(false);
				break;
			case AttentionType.BOTH_FOCUS:
				res = R.drawable.yhf_icon;
				holder.status.setText("已互粉");
				holder.status.setTextColor(mContext
						.getResources().getColor(R.color.grey_text));
				holder.status.setEnabled(false);
				break;
			case AttentionType.NONE_FOCUS:
			case AttentionType.SINGLE_FOUCESED:
			default:
				res = R.drawable.tjhy_icon;
				holder.status.setText("关注");
				holder.status.setTextColor(mContext
						.getResources().getColor(R.color.red_text));
				holder.status.setEnabled(true);
				break;
			}
			// setBounds is required because setCompoundDrawables, unlike its WithIntrinsicBounds
			// variant, uses the drawable's bounds as given; this places the chosen icon left of
			// the text at its minimum size.
			Drawable drawable = mContext.getResources().getDrawable(
					res);
			drawable.setBounds(0, 0,
					drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			holder.status.setCompoundDrawables(drawable, null, null,
					null);
		}
		// The listener is set again on every bind, so a recycled button acts on the current item
		// and mode rather than the row's previous one.
		holder.status.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String url; 
				// The URL is chosen when the tap happens, from the adapter's type.
				if(type.equals("1")){
				url = InterfaceUtils.cancelCareUserUrl;
				}else{
					url = InterfaceUtils.careUserUrl;
				}
				NetCloud.INSTANCE.get(url,
						ParametersUtils.paramaterCareUser(item.getUser_id()), new MyResponseHandler() {
					
					// The callback runs only on success, if one was given. A failure leaves the
					// row unchanged.
					@Override
					public void onSuccess(JsonElement data, String message) {
						if (cancelClicked != null) {
							cancelClicked.onCancelClicked(item);
						}
					}
					
					@Override
					public void onFailure(int code) {
					}
					
					@Override
					public void onErrorResponse(int code, String errorMessage) {
					}
				});
			}
		});
		return convertView;
	}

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
