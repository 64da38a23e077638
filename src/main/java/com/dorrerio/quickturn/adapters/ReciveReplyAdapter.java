/*
 * Binds CommentInfo replies to the same item_recive_comment layout as the received-comment list.
 * The replier's avatar, name, reply time and text fill the row. The "FROM:" line shows the nick
 * name of the parent comment's author. Tapping the avatar opens OthersCreateActivity for the
 * replier.
 */
package com.dorrerio.quickturn.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilevo.kuaifan.R;
import com.dorrerio.quickturn.activitys.OthersCreateActivity;
import com.dorrerio.quickturn.models.CommentInfo;

import java.util.List;

public class ReciveReplyAdapter extends BaseImageAdapter<CommentInfo> {

	public ReciveReplyAdapter(List<CommentInfo> items, Context context) {
		super(items, context);
	}

	private static class EventHolder {
		public ImageView userIcon;
		public TextView userName;
		public TextView createTime;
		public TextView commentContent;
		public TextView from;
	}

	@Override
	public View getView(int position, final CommentInfo item, View convertView) {
		final EventHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_recive_comment, null);
			holder = new EventHolder();
			holder.userIcon = (ImageView) convertView.findViewById(R.id.user_icon);
			holder.userName = (TextView) convertView.findViewById(R.id.user_name);
			holder.createTime = (TextView) convertView.findViewById(R.id.create_time);
			holder.commentContent = (TextView) convertView.findViewById(R.id.comment_content);
			holder.from = (TextView) convertView.findViewById(R.id.comment_from);
			convertView.setTag(holder);
		} else {
			holder = (EventHolder) convertView.getTag();
		}
		// Defaults to an empty URL when the replier has no profile image.
		String p_url = "";
		// Only the profile image is null-checked, so the item's user must be present.
		if(item.getUser().getProfile_image()!=null){
			p_url = item.getUser().getProfile_image().getProfile_image_url();
		}
		holder.userIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, OthersCreateActivity.class);
				intent.putExtra("userid", item.getUser().getUser_id());
				mContext.startActivity(intent);
			}
		});
		imageLoader.displayImage(p_url, holder.userIcon, circleoOptions);
		holder.userName.setText(item.getUser().getRealName());
		holder.createTime.setText(item.getCreate_time());
		holder.commentContent.setText(item.getComment_text());
		// Reads the parent comment's author, so every item bound here must carry a parent comment
		// with a user.
		holder.from.setText("FROM:" + item.getParent_comment().getUser().getNick_name());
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
