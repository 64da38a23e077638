/*
 * Abstract list adapter base for news rows, built on BaseImageAdapter, offering the same row
 * helpers as BaseFactory as adapter methods. judgeIsOperation turns an item's flags into button
 * states, setImageClick opens the image atlas, and setItemClick attaches the avatar, share,
 * follow, like, dislike and comment handlers. Unlike BaseFactory, like, dislike and comment first
 * send a logged-out user to the login screen, and success handlers show the server's message. Only
 * the views change on success; the item's counts and flags keep their old values. mContext comes
 * from the superclass.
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
import com.dorrerio.quickturn.netutils.InterfaceUtils;
import com.dorrerio.quickturn.netutils.MyResponseHandler;
import com.dorrerio.quickturn.netutils.NetCloud;
import com.dorrerio.quickturn.netutils.ParametersUtils;
import com.dorrerio.quickturn.utils.Utils;
import com.dorrerio.quickturn.views.AtlasDialog;

import java.util.List;

public abstract  class BaseNewsAdapter extends BaseImageAdapter<NewInfo> {
    public BaseNewsAdapter(List<NewInfo> dataList, Context mContext) {
        super(dataList, mContext);
    }
    /**
     * Each helper only disables a button when its flag is set. When the flag is clear, the view
     * keeps whatever enabled state it already had.
     */
    protected void judgeIsOperation(NewInfo newsInfo,TextView zan_text, TextView cai_text,ImageView addFriends) {
        judgeDz(newsInfo,zan_text);
        judgeDc(newsInfo,cai_text);
        judgeTjhy(newsInfo,addFriends);
    }

    protected void judgeTjhy(NewInfo newsInfo,ImageView addFriends) {
        if (newsInfo.isIs_fllow()) {
            addFriends.setEnabled(false);
        }
    }

    protected void judgeDc(NewInfo newsInfo,TextView cai_text) {
        if (newsInfo.isSteped()) {
            cai_text.setEnabled(false);
        }
    }

    protected void judgeDz(NewInfo newsInfo,TextView zan_text) {
        if (newsInfo.isPraised()) {
            zan_text.setEnabled(false);
        }
    }
    /**
     * Called on each bind to attach a listener holding this item. A tap stores the item's images
     * on the application object and shows an AtlasDialog. An empty list ignores the tap, and the
     * list must not be null, because size() is called on it directly.
     */
    protected void setImageClick(final NewInfo newInfo,View content_image){
        content_image.setOnClickListener(new MyClickListener(newInfo) {
            @Override
            public void itemClick(Object newsInfo, View view) {
                if(((NewInfo) newsInfo).getImages().size()>0){
                    OwnApplication.getInstance().setImageInfos(((NewInfo) newsInfo).getImages());
                    AtlasDialog dialog=new AtlasDialog(mContext,R.style.MyDialog);
                    dialog.show();
                }
            }
        });
    }
    /**
     * Attaches the six row handlers. Share, follow, like, dislike and comment read the item passed
     * to MyClickListener; the avatar reads the captured newInfo.
     */
    protected void setItemClick(final NewInfo newInfo, ImageView circular_image, View share_image, final ImageView addFriends, final TextView zan_text, final TextView cai_text, View comment_image){
        circular_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no user check here, so the item must carry a user for the avatar tap to
                // work.
                Intent intent=new Intent(mContext,OthersCreateActivity.class);
                intent.putExtra("userid",newInfo.getUser().getUser_id());
                mContext.startActivity(intent);
            }
        });
        share_image.setOnClickListener(new MyClickListener(newInfo) {
            @Override
            public void itemClick(Object newsInfo, View view) {
                Utils.showShare(mContext, (NewInfo) newsInfo);
            }
        });
        addFriends.setOnClickListener(new MyClickListener(newInfo) {
            @Override
            public void itemClick(Object newsInfo, View v) {
                // Logged-out users go to the login screen and no request is sent; the tap is not
                // replayed after login.
                if(OwnApplication.getInstance().getCurrentUser()==null){
                    Intent intent=new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                }else{
                    // The item also needs a user here, because its user id is read without a
                    // check.
                    NetCloud.INSTANCE.get(InterfaceUtils.careUserUrl, ParametersUtils.paramaterCareUser(((NewInfo) newsInfo).getUser().getUser_id()),new MyResponseHandler(){
                        @Override
                        public void onSuccess(JsonElement data, String message) {
                            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                            addFriends.setEnabled(false);
                        }
                        @Override
                        public void onFailure(int state) {

                        }

                        // Both a success and an error reply leave the button disabled; a failure
                        // changes nothing.
                        @Override
                        public void onErrorResponse(int code, String message) {
                            addFriends.setEnabled(false);
                        }
                    });
                }
            }
        });
        zan_text.setOnClickListener(new MyClickListener(newInfo) {
            @Override
            public void itemClick(Object newsInfo, View view) {
                if(OwnApplication.getInstance().getCurrentUser()==null){
                    Intent intent=new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                }else{
                    // Like request for the item's sys_id. On success the shown count is replaced
                    // by the reply's up_count, for example "13", and the button is disabled.
                    NetCloud.INSTANCE.get(InterfaceUtils.socialUpUrl, ParametersUtils.paramaterDealNews(((NewInfo) newsInfo).getSys_id()),new MyResponseHandler(){
                        @Override
                        public void onSuccess(JsonElement data, String message) {
                            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                            // The reply data must be a JSON object with an up_count field, or
                            // reading it fails.
                            zan_text.setText(data.getAsJsonObject().get("up_count").getAsString());
                            zan_text.setEnabled(false);
                        }
                        @Override
                        public void onFailure(int state) {

                        }

                        // An error reply disables the button even though no count changed.
                        @Override
                        public void onErrorResponse(int code, String message) {
                            zan_text.setEnabled(false);
                        }
                    });
                }
            }
        });
        cai_text.setOnClickListener(new MyClickListener(newInfo) {
            @Override
            public void itemClick(Object newsInfo, View view) {
                if(OwnApplication.getInstance().getCurrentUser()==null){
                    Intent intent=new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                }else{
                    // Mirrors the like handler, using the down endpoint and down_count.
                    NetCloud.INSTANCE.get(InterfaceUtils.socialDownUrl, ParametersUtils.paramaterDealNews(((NewInfo) newsInfo).getSys_id()),new MyResponseHandler(){
                        @Override
                        public void onSuccess(JsonElement data, String message) {
                            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                            cai_text.setText(data.getAsJsonObject().get("down_count").getAsString());
                            cai_text.setEnabled(false);
                        }
                        @Override
                        public void onFailure(int state) {

                        }

                        @Override
                        public void onErrorResponse(int code, String message) {
                            cai_text.setEnabled(false);
                        }
                    });
                }
            }
        });
        comment_image.setOnClickListener(new MyClickListener(newInfo) {
            @Override
            public void itemClick(Object newsInfo, View view) {
                // Unlike BaseFactory, the comment screen here also requires a login; the item's
                // sys_id goes in the news_id extra.
                if(OwnApplication.getInstance().getCurrentUser()==null){
                    Intent intent=new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                }else{
                    Intent comment=new Intent(mContext,CommentActivity.class);
                    comment.putExtra("news_id",((NewInfo) newsInfo).getSys_id());
                    mContext.startActivity(comment);
                }
            }
        });
    }
}
