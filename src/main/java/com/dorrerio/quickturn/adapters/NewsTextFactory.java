/*
 * Builds list rows for text-only items. The row layout is inflated once, and its header, text and
 * button views are cached in a TextHolder kept as the view's tag. On each bind, BaseFactory's
 * initNormalData fills those views with the item's data and setItemClick wires their taps. No
 * picture is loaded, so a recycled text row needs no placeholder handling.
 */
package com.dorrerio.quickturn.adapters;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilevo.kuaifan.R;
import com.dorrerio.quickturn.models.NewInfo;

public class NewsTextFactory extends BaseFactory {
    protected NewsTextFactory(Context context, BaseAdapter adapter) {
        super(context, adapter);
    }

    @Override
    public View createView(final int position, final NewInfo item, View convertView) {
        TextHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_kuai_main_text, null);
            holder = new TextHolder();
            // The header's visibility follows isHideTitle only at inflation; a reused row keeps
            // what it got then.
            if (isHideTitle()) {
                convertView.findViewById(R.id.layout_head_creater).setVisibility(View.GONE);
            } else {
                convertView.findViewById(R.id.layout_head_creater).setVisibility(View.VISIBLE);
            }
            holder.userIcon = (ImageView) convertView.findViewById(R.id.user_icon);
            holder.shareBtn = (ImageView) convertView.findViewById(R.id.share_btn);
            holder.upBtn = (TextView) convertView.findViewById(R.id.up_btn);
            holder.userName = (TextView) convertView.findViewById(R.id.user_name);
            holder.downBtn = (TextView) convertView.findViewById(R.id.down_btn);
            holder.commentBtn = (TextView) convertView.findViewById(R.id.comment_btn);
            holder.addFriends = (ImageView) convertView.findViewById(R.id.add_friends);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        } else {
            holder = (TextHolder) convertView.getTag();
        }
        // Both calls run on every bind, not just at inflation, so a recycled row always shows and
        // acts on the current item.
        initNormalData(item, holder.userIcon, holder.userName, holder.content,
                holder.upBtn, holder.downBtn, holder.commentBtn, holder.addFriends);
        setItemClick(item, holder.userIcon, holder.shareBtn, holder.addFriends,
                holder.upBtn, holder.downBtn, holder.commentBtn);
        return convertView;
    }

    private static class TextHolder {
        public ImageView userIcon;
        public TextView userName;
        public TextView content;
        public ImageView addFriends;
        public TextView commentBtn;
        public TextView downBtn;
        public TextView upBtn;
        public ImageView shareBtn;
    }
}
