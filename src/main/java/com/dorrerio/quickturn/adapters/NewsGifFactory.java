/*
 * Builds the list row for a GIF item. The first time a row is inflated, it adds a GifImageView
 * into the row's content layout and caches every child view in a GifHolder kept as the view's tag,
 * so recycled rows skip the lookups. On each bind, if FileUtils reports the first image
 * downloaded, the row shows that GIF from its saved file. Otherwise it shows the loading picture
 * and passes the URL, the context and the current adapter to GifCloud for download. The
 * BaseFactory helpers initNormalData, setImageClick and setItemClick then fill the author, text,
 * vote, comment and friend views and wire their taps.
 */
package com.dorrerio.quickturn.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilevo.kuaifan.R;
import com.dorrerio.quickturn.models.NewInfo;
import com.dorrerio.quickturn.utils.FileUtils;
import com.dorrerio.quickturn.utils.GifCloud;
import com.dorrerio.quickturn.utils.GifManage;
import com.dorrerio.quickturn.utils.Utils;

import java.io.File;

import pl.droidsonroids.gif.GifImageView;

public class NewsGifFactory extends BaseFactory {
	/**
	 * Widest the GIF may be drawn: the screen width less twice Utils.dip2px(context, 20). For
	 * example, if that call gives 60 on a 1080 pixel wide screen, size is 1080 - 120 = 960.
	 */
	private int size;

	protected NewsGifFactory(Context context, BaseAdapter adapter) {
		super(context, adapter);
		size = screenWidth-Utils.dip2px(context, 20)*2;
	}

	@Override
	public View createView(int position,NewInfo item, View convertView) {
		GifHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_kuai_main_gif, null);
			holder = new GifHolder();
			// The header's visibility is set only at inflation, so a recycled row keeps whatever
			// isHideTitle returned when the row was created.
			if(isHideTitle()){
				convertView.findViewById(R.id.layout_head_creater).setVisibility(View.GONE);
			}else{
				convertView.findViewById(R.id.layout_head_creater).setVisibility(View.VISIBLE);
			}
			holder.userIcon = (ImageView) convertView.findViewById(R.id.user_icon);
			holder.shareBtn = (ImageView) convertView.findViewById(R.id.share_btn);
			holder.content_image = new GifImageView(mContext);
			holder.content_image.setImageResource(R.drawable.loading);
			holder.content_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			holder.content_image.setAdjustViewBounds(true);
			// With adjustViewBounds on, the width is capped at size and the height follows the
			// drawable's proportions instead of a fixed box.
			holder.content_image.setMaxWidth(size);
			((LinearLayout)convertView.findViewById(R.id.content_layout)).addView(holder.content_image,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			holder.upBtn = (TextView) convertView.findViewById(R.id.up_btn);
			holder.userName = (TextView) convertView.findViewById(R.id.user_name);
			holder.downBtn = (TextView) convertView.findViewById(R.id.down_btn);
			holder.commentBtn = (TextView) convertView.findViewById(R.id.comment_btn);
			holder.addFriends = (ImageView) convertView.findViewById(R.id.add_friends);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			convertView.setTag(holder);
		}else{
			holder = (GifHolder) convertView.getTag();
		}
		String url = item.getImages().get(0).getImage_url();
		if(FileUtils.isDown(url, mContext)){
			try{
			// GifManage builds the drawable straight from the file saved under
			// FileUtils.getSavePath for this URL.
			holder.content_image.setImageDrawable(GifManage.getInstance().getItemDrawable(new File(FileUtils.getSavePath(url, mContext))));
			}catch (Exception e) {
				// Any failure reading the saved file is logged and the loading picture is shown
				// instead, so the row never keeps a broken image.
				Log.i("Dream", e.toString());
				holder.content_image.setImageResource(R.drawable.loading);
			}
		}else{
			// The placeholder is set before the download request, so a recycled row never shows
			// the previous item's GIF while this one is fetched.
			holder.content_image.setImageResource(R.drawable.loading);
			GifCloud.INSTANCE.downFile(item.getImages().get(0).getImage_url(), mContext,currentBaseAdapter);
		}
		initNormalData(item, holder.userIcon, holder.userName, holder.content, holder.upBtn, holder.downBtn, holder.commentBtn, holder.addFriends);
		setImageClick(item,  holder.content_image);
		setItemClick(item, holder.userIcon, holder.shareBtn, holder.addFriends, holder.upBtn, holder.downBtn, holder.commentBtn);
		return convertView;
	}
	private static class GifHolder{
		public ImageView userIcon;
		public TextView userName;
		public TextView content;
		public GifImageView content_image;
		public ImageView addFriends;
		public TextView commentBtn;
		public TextView downBtn;
		public TextView upBtn;
		public ImageView shareBtn;
	}
}
