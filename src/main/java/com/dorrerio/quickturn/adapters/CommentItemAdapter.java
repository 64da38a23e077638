/*
 * Binds comment rows: author name, comment text, an optional quoted parent comment, the author's
 * avatar, and an up-vote count that also acts as the up-vote button. Tapping the avatar opens
 * OthersCreateActivity for that author. Tapping the count sends the comment id to the up-vote URL
 * through NetCloud. A successful reply writes the new count and the voted flag into the
 * CommentInfo and redraws the list, so the next bind shows the change.
 */
package com.dorrerio.quickturn.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilevo.kuaifan.R;
import com.google.gson.JsonElement;
import com.dorrerio.quickturn.activitys.OthersCreateActivity;
import com.dorrerio.quickturn.listeners.MyClickListener;
import com.dorrerio.quickturn.models.CommentInfo;
import com.dorrerio.quickturn.netutils.InterfaceUtils;
import com.dorrerio.quickturn.netutils.MyResponseHandler;
import com.dorrerio.quickturn.netutils.NetCloud;
import com.dorrerio.quickturn.netutils.ParametersUtils;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.List;

/**
 * 评论adapter
 *
 */
public class CommentItemAdapter extends BaseImageAdapter<CommentInfo> {

    public CommentItemAdapter(List<CommentInfo> data, Context context) {
        super(data, context);
    }

    @Override
    public View getView(int position, final CommentInfo item, View convertView) {
        EventHolder holder;
        // Views are looked up once on inflation and kept in the tag, so recycled rows skip
        // findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_simple_comment_layout, null);
            holder = new EventHolder();
            holder.userIcon = (ImageView) convertView.findViewById(R.id.user_icon);
            holder.createUser = (TextView) convertView.findViewById(R.id.creater_name);
            holder.commentContent = (EmojiconTextView) convertView.findViewById(R.id.creater_content);
            holder.parentContent = (EmojiconTextView) convertView.findViewById(R.id.comment_coment_value);
            holder.upCount = (TextView) convertView.findViewById(R.id.up_count);
            convertView.setTag(holder);
        } else {
            holder = (EventHolder) convertView.getTag();
        }
        // Both states are set because a recycled row may still carry the disabled state of a
        // comment that was already voted on.
        if(item.isUped()){
           holder.upCount.setEnabled(false);
        }else{
            holder.upCount.setEnabled(true);
        }
        // getUser() is dereferenced here and below without a check, so each CommentInfo must have
        // a user.
        holder.createUser.setText(item.getUser().getRealName());
        initMotionText(holder.commentContent, item.getComment_text());
        holder.upCount.setText(item.getComment_up_count());
        // A parent comment is shown as "//@" + its author's name + ":" + its text. Without one,
        // the quote view is hidden so a recycled row does not keep the previous quote.
        if (item.getParent_comment() != null) {
            holder.parentContent.setVisibility(View.VISIBLE);
            holder.parentContent.setText("//@" + item.getParent_comment().getUser().getRealName() + ":" + item.getParent_comment().getComment_text());
        } else {
            holder.parentContent.setVisibility(View.GONE);
        }
        holder.userIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(mContext, OthersCreateActivity.class);
                intent.putExtra("userid", item.getUser().getUser_id());
                mContext.startActivity(intent);
            }
        });

        // url stays empty when the author has no profile image; it is passed to imageLoader with
        // circleoOptions at the end of getView.
        String url = "";
        if (item.getUser().getProfile_image() != null) {
            url = item.getUser().getProfile_image().getProfile_image_url();
        }
        holder.upCount.setOnClickListener(new MyClickListener(item) {

            @Override
            public void itemClick(final Object object, View v) {
                NetCloud.INSTANCE.get(InterfaceUtils.upCommentUrl, ParametersUtils.paramaterDealComment(item.getId()), new MyResponseHandler(){
                    @Override
                    public void onSuccess(JsonElement data, String message) {
                        // The reply's "up_count" is read as a string into the item and the voted
                        // flag is set. notifyDataSetChanged then rebinds the rows from their
                        // items, so the count is shown disabled with the new number.
                        CommentInfo item=(CommentInfo)object;
                        item.setComment_up_count(data.getAsJsonObject().get("up_count").getAsString());
                        item.setUped(true);
                        notifyDataSetChanged();
                    }

                    // A plain failure changes neither the item nor the view.
                    @Override
                    public void onFailure(int code) {}

                    // An error reply clears the voted flag, so after the redraw the count is
                    // enabled again and can be tapped once more.
                    @Override
                    public void onErrorResponse(int code, String errorMessage){
                        ((CommentInfo)object).setUped(false);
                        notifyDataSetChanged();
                    }
                });
            }
        });
        imageLoader.displayImage(url, holder.userIcon, circleoOptions);
        return convertView;
    }

    /**
     * Sets the given text unchanged on the view passed in, here the row's EmojiconTextView.
     */
    public void initMotionText(TextView textview, String motionText) {
        textview.setText(motionText);
    }

    private static class EventHolder {
        public ImageView userIcon;
        public TextView createUser;
        public EmojiconTextView commentContent;
        public EmojiconTextView parentContent;
        public TextView upCount;
    }

    /**
     * This adapter returns 0 for all three image-state resources.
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
