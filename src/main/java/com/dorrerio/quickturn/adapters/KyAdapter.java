/*
 * Shows a list of users, each row with a round avatar, name, sign, follower count, post count and
 * distance. getView inflates item_ky once per new row, stores the found views in an EventHolder
 * tag, and on every bind, new or recycled, sets all text and loads the avatar with the circle
 * options.
 */
package com.dorrerio.quickturn.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilevo.kuaifan.R;
import com.dorrerio.quickturn.models.User;

import java.util.List;

public class KyAdapter extends BaseImageAdapter<User> {

	public KyAdapter(List<User> items, Context context) {
		super(items, context);
	}

	@Override
	public View getView(int position, User item, View convertView) {
		EventHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_ky, null);
			holder = new EventHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.imageView1);
			holder.userName = (TextView) convertView
					.findViewById(R.id.user_name);
			holder.userSign = (TextView) convertView
					.findViewById(R.id.user_desc);
			holder.followCount = (TextView) convertView
					.findViewById(R.id.follow_count);
			holder.createCount = (TextView) convertView
					.findViewById(R.id.create_news_count);
			holder.distance = (TextView) convertView
					.findViewById(R.id.distance);
			convertView.setTag(holder);
		} else {
			holder = (EventHolder) convertView.getTag();
		}
		holder.userName.setText(item.getRealName());
		holder.userSign.setText(item.getSign());
		// The counts are joined to their Chinese suffixes, so 12 followers shows "12粉丝" and 3
		// posts shows "3帖子".
		holder.followCount.setText(item.getFollowers_count()+"粉丝");
		holder.createCount.setText(item.getNews_count()+"帖子");
		holder.distance.setText(item.getDistance());
		// A user without a profile image gets an empty URL.
		String url = item.getProfile_image()==null?"":item.getProfile_image().getProfile_image_url();
		imageLoader.displayImage(url, holder.icon,circleoOptions); //加载图片
		return convertView;
	}

	@Override
	public int getLoadingResouce() {
		// The three image-resource hooks all return 0, which is never a valid Android resource id,
		// so no loading, empty or failure image id is supplied.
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

	private static class EventHolder {
		public ImageView icon;
		public TextView userName, distance, userSign, followCount, createCount;
	}

}
