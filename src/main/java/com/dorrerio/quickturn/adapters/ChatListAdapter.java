/*
 * Shows one chat row per user, pairing users and conversations by index. Position i takes its
 * avatar and name from users[i], and its unread count and latest message from conversations[i].
 * getCount uses the user list, so the conversation list needs at least as many entries. Rows reuse
 * views through a ViewHolder stored in the view tag.
 */
package com.dorrerio.quickturn.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilevo.kuaifan.R;
import com.dorrerio.quickturn.models.User;
import com.dorrerio.quickturn.views.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imlib.RongIMClient;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatListAdapter extends BaseAdapter{
    private Context mContext;
    private List<User> users;
    private List<RongIMClient.Conversation> conversations;

    protected DisplayImageOptions circleoOptions;

    protected ImageLoader imageLoader;

    public ChatListAdapter(Context mContext, List<User> users, List<RongIMClient.Conversation> conversation) {
        this.mContext = mContext;
        this.users = users;
        this.conversations = conversation;

        imageLoader = ImageLoader.getInstance();
        circleoOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new CircleBitmapDisplayer())
                .showImageForEmptyUri(R.drawable.img_touxiangda)
                .showImageOnFail(R.drawable.img_touxiangda)
                .showImageOnLoading(R.drawable.img_touxiangda)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public int getCount() {
        // Only the users list sets the row count; a shorter conversations list makes setData throw
        // IndexOutOfBoundsException.
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the User at that position, not the conversation.
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id names a different row once the lists change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so the layout_* attributes on the item layout's root
            // are not applied. The holder is built only here and reused through the tag.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_chat_list, null);
            holder = new ViewHolder();
            holder.avatar = (ImageView) convertView.findViewById(R.id.chat_list_avatar);
            holder.username = (TextView) convertView.findViewById(R.id.chat_user_name);
            holder.latestMsg = (TextView) convertView.findViewById(R.id.chat_latest_msg);
            holder.redspot = (TextView) convertView.findViewById(R.id.redspot);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        setData(holder, position);
        return convertView;
    }

    private void setData(ViewHolder holder, int position) {
        // Every widget is set on each bind, so a recycled row keeps nothing from its previous
        // user.
        imageLoader.displayImage(users.get(position).getAvatarUrl(), holder.avatar, circleoOptions);
        holder.username.setText(users.get(position).getRealName());
        // Example: 3 unread messages show the badge with "3"; 0 hides it with GONE, which also
        // removes its space.
        if (conversations.get(position).getUnreadMessageCount() > 0) {
            holder.redspot.setVisibility(View.VISIBLE);
            holder.redspot.setText(conversations.get(position).getUnreadMessageCount() + "");
        } else
            holder.redspot.setVisibility(View.GONE);

        try {
            // The latest message is decoded from its encoded bytes as JSON, and its "content"
            // field is shown. If parsing fails or the field is missing, the exception is caught
            // and the row shows no message text rather than a recycled row's.
            JSONObject jsonObject = new JSONObject(new String(conversations.get(position).getLatestMessage().encode()));
            holder.latestMsg.setText(jsonObject.getString("content"));
        } catch (JSONException e) {
            e.printStackTrace();
            holder.latestMsg.setText("");
        }
    }

    /**
     * Holds the four child views found once per inflated row, so findViewById is not repeated on
     * every bind.
     */
    private class ViewHolder {
        public ImageView avatar;
        public TextView username;
        public TextView latestMsg;
        public TextView redspot;
    }
}
