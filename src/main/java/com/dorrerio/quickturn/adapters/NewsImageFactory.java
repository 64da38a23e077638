/*
 * Builds list rows for picture items. The first inflation caches the row's views in an ImageHolder
 * stored as the tag. Every bind loads the first image through the shared imageLoader with the
 * factory's display options and shows an image count badge for items with several pictures. It
 * then fills and wires the shared header, text and button views through the BaseFactory helpers.
 */
package com.dorrerio.quickturn.adapters;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilevo.kuaifan.R;
import com.dorrerio.quickturn.models.NewInfo;

public class NewsImageFactory extends BaseFactory {

	protected NewsImageFactory(Context context, BaseAdapter adapter) {
		super(context, adapter);
	}

	protected NewsImageFactory(Context context, BaseAdapter adapter, boolean flg) {
		super(context, adapter);
	}

	@Override
	public View createView(int position, NewInfo item, View convertView) {
		ImageHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_kuai_main, null);
			holder = new ImageHolder();
			// Header visibility is decided only when the row is inflated; a reused row keeps the
			// value it got then.
			if (isHideTitle()) {
				convertView.findViewById(R.id.layout_head_creater)
						.setVisibility(View.GONE);
			} else {
				convertView.findViewById(R.id.layout_head_creater)
						.setVisibility(View.VISIBLE);
			}
			holder.userIcon = (ImageView) convertView.findViewById(R.id.user_icon);
			holder.shareBtn = (ImageView) convertView.findViewById(R.id.share_btn);
			holder.content_image = (ImageView) convertView.findViewById(R.id.content_image);
			// Caps the picture's width at the size value from BaseFactory, so wide images stay
			// within the row's margins.
			holder.content_image.setMaxWidth(size);
			holder.upBtn = (TextView) convertView.findViewById(R.id.up_btn);
			holder.userName = (TextView) convertView.findViewById(R.id.user_name);
			holder.downBtn = (TextView) convertView.findViewById(R.id.down_btn);
			holder.commentBtn = (TextView) convertView.findViewById(R.id.comment_btn);
			holder.addFriends = (ImageView) convertView.findViewById(R.id.add_friends);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.pic_count = (TextView) convertView.findViewById(R.id.pic_count);
			convertView.setTag(holder);
		} else {
			holder = (ImageHolder) convertView.getTag();
		}
		// The first image is shown; an item without images gets an empty URL, so the placeholder
		// shows instead of a reused row's picture.
		String url = item.getImages() != null && item.getImages().size() > 0 ? item.getImages().get(0).getImage_url() : "";
		// The loader fetches asynchronously and draws into the view, so a fast scroll may briefly
		// show the options' placeholder.
		imageLoader.displayImage(url, holder.content_image, options);
		// The badge appears only for two or more images; for example, three images show "3张图". One
		// image or none hides it, so a reused row drops a stale badge.
		if (item.getImages() != null && item.getImages().size() > 1) {
			holder.pic_count.setVisibility(View.VISIBLE);
			holder.pic_count.setText(item.getImages().size() + "张图");
		} else {
			holder.pic_count.setVisibility(View.GONE);
		}
		setImageClick(item, holder.content_image);
		initNormalData(item, holder.userIcon, holder.userName, holder.content,
				holder.upBtn, holder.downBtn, holder.commentBtn,
				holder.addFriends);
		// Listeners are set again on every bind, so a reused row's buttons act on the item now
		// shown rather than the one it first held.
		setItemClick(item, holder.userIcon, holder.shareBtn, holder.addFriends,
				holder.upBtn, holder.downBtn, holder.commentBtn);
		return convertView;
	}

	private static class ImageHolder {
		public ImageView userIcon;
		public TextView userName;
		public TextView content;
		public ImageView content_image;
		public ImageView addFriends;
		public TextView commentBtn;
		public TextView downBtn;
		public TextView upBtn;
		public ImageView shareBtn;
		public TextView pic_count;
	}
}
