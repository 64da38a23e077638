/*
 * Shared base for the news row factories that AllNewsAdapter drives. It holds the context, layout
 * inflater, owning adapter, screen size and the Universal Image Loader with two option sets:
 * avatars drawn as circles, and content images with a loading placeholder. Subclasses implement
 * createView. They can use initNormalData to fill a row's avatar, name, text, counts and button
 * states from a NewInfo, then setItemClick and setImageClick to attach that row's handlers. On
 * server success, the follow, like and dislike handlers write the new flags and counts into the
 * item, so a later rebind through initNormalData shows them. hideTitle is set from outside.
 */
package com.dorrerio.quickturn.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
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
import com.dorrerio.quickturn.models.ProFileImage;
import com.dorrerio.quickturn.netutils.InterfaceUtils;
import com.dorrerio.quickturn.netutils.MyResponseHandler;
import com.dorrerio.quickturn.netutils.NetCloud;
import com.dorrerio.quickturn.netutils.ParametersUtils;
import com.dorrerio.quickturn.utils.Utils;
import com.dorrerio.quickturn.views.AtlasDialog;
import com.dorrerio.quickturn.views.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public abstract  class BaseFactory implements BaseCreateInterface{


    protected Context mContext;
    protected LayoutInflater inflater;
    protected BaseAdapter currentBaseAdapter;
    protected int screenWidth,screenHeight;
    protected DisplayImageOptions options,circleoOptions;
    /**
     * Usable content width: screen width minus twice Utils.dip2px(context, 20). Only the
     * two-argument constructor sets it.
     */
    protected int size;
    protected ImageLoader imageLoader;
    /**
     * AllNewsAdapter.hideTitle sets this for all four factories at once; in this class only the
     * getter reads it.
     */
    protected boolean hideTitle=false;
    protected BaseFactory(Context context,BaseAdapter baseAdapter){
        mContext=context;
        imageLoader=ImageLoader.getInstance();
        // Avatar options: the default avatar covers loading, empty and failed URLs, the circle
        // displayer crops the result, and RGB_565 uses two bytes per pixel instead of four.
        circleoOptions=new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new CircleBitmapDisplayer())
                .showImageForEmptyUri(R.drawable.img_touxiangda)
                .showImageOnFail(R.drawable.img_touxiangda)
                .showImageOnLoading(R.drawable.img_touxiangda)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        currentBaseAdapter=baseAdapter;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // initImageOptions is overridable and runs inside the constructor, so an override executes
        // before the subclass's own field initializers and must not depend on them.
        initImageOptions();
        // For example, if dip2px(context, 20) returns 60 on a 1080-pixel-wide screen, size is 1080
        // - 2 * 60 = 960.
        size=screenWidth-Utils.dip2px(context, 20)*2;
    }
    /**
     * Same setup as the other constructor, except that size is never assigned and stays 0;
     * subclasses built this way must not rely on it.
     */
    protected BaseFactory(Context context,BaseAdapter baseAdapter,boolean show){
        mContext=context;
        imageLoader=ImageLoader.getInstance();
        circleoOptions=new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new CircleBitmapDisplayer())
                .showImageForEmptyUri(R.drawable.img_touxiangda)
                .showImageOnFail(R.drawable.img_touxiangda)
                .showImageOnLoading(R.drawable.img_touxiangda)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        currentBaseAdapter=baseAdapter;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        initImageOptions();
    }
    /**
     * Fills the shared parts of a row. Every widget is written on each call, even when the item
     * has no user, so a recycled view keeps none of the previous item's avatar, name, counts,
     * enabled states or follow visibility.
     */
    public void initNormalData(final NewInfo newInfo, ImageView circular_image, TextView tv_nikename, TextView content_text, final TextView zan_text, final TextView cai_text, TextView comment_text, final ImageView addFriends){
        if(newInfo.getUser()!=null){
            ProFileImage proFileImage=newInfo.getUser().getProfile_image();
            String url="";
            if(proFileImage!=null){
                url=proFileImage.getProfile_image_url();
            }
            imageLoader.displayImage(url, circular_image,circleoOptions);
            tv_nikename.setText(newInfo.getUser().getRealName());
        }else{
            imageLoader.displayImage("", circular_image,circleoOptions);
            tv_nikename.setText("");
        }
        content_text.setText(newInfo.getNews_content());
        judgeIsOperation(newInfo,zan_text,cai_text,addFriends);

        // Concatenating with an empty string produces a CharSequence; a bare int passed to setText
        // would be looked up as a string resource id.
        zan_text.setText(newInfo.getUp_count() + "");
        cai_text.setText(newInfo.getDown_count() + "");
        comment_text.setText(newInfo.getComment_count() + "");

        // The follow button is hidden only when someone is logged in, the item has a user, and
        // both user ids are equal, so one's own posts show no follow button. Every other case
        // makes it visible again.
        if(OwnApplication.getInstance().getCurrentUser()!=null&&newInfo.getUser()!=null&&OwnApplication.getInstance().getCurrentUser().getUser_id().equals(newInfo.getUser().getUser_id())){
            addFriends.setVisibility(View.GONE);
        }else{
            addFriends.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Maps the item's praised, stepped and follow flags onto the three buttons. Each helper sets
     * enabled both ways, so a reused view is reset.
     */
    private void judgeIsOperation(NewInfo newsInfo,TextView zan_text, TextView cai_text,ImageView addFriends) {
        judgeDz(newsInfo,zan_text);
        judgeDc(newsInfo,cai_text);
        judgeTjhy(newsInfo,addFriends);
    }

    private void judgeTjhy(NewInfo newsInfo,ImageView addFriends) {
        if (newsInfo.isIs_fllow()) {
            addFriends.setEnabled(false);
        } else {
            addFriends.setEnabled(true);
        }
    }

    private void judgeDc(NewInfo newsInfo,TextView cai_text) {
        if (newsInfo.isSteped()) {
            cai_text.setEnabled(false);
        } else {
            cai_text.setEnabled(true);
        }
    }

    /**
     * Example: after a like that ended in onErrorResponse, the button is disabled but isPraised is
     * still false, so the next bind enables it again.
     */
    private void judgeDz(NewInfo newsInfo,TextView zan_text) {
        if (newsInfo.isPraised()) {
            zan_text.setEnabled(false);
        } else {
            zan_text.setEnabled(true);
        }
    }

    /**
     * Binds the click handlers for one row. Most handlers read the item handed to MyClickListener;
     * the avatar handler reads the captured newInfo. In this class, like and dislike go to the
     * server without checking login first. An item without a user ignores taps on its avatar and
     * follow button.
     */
    public void setItemClick(final NewInfo newInfo,ImageView circular_image,View share_image,final ImageView addFriends,final TextView zan_text, final TextView cai_text,View comment_image){
        circular_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(newInfo.getUser()!=null){
                    Intent intent=new Intent(mContext,OthersCreateActivity.class);
                    intent.putExtra("userid",newInfo.getUser().getUser_id());
                    mContext.startActivity(intent);
                }
            }
        });
        share_image.setOnClickListener(new MyClickListener(newInfo) {
            @Override
            public void itemClick(Object newsInfo, View view) {
                Utils.showShare(mContext,(NewInfo) newsInfo);
            }
        });
        addFriends.setOnClickListener(new MyClickListener(newInfo) {
            @Override
            public void itemClick(Object newsInfo, View v) {
                // Without a logged-in user, only the login screen opens and no request is sent;
                // the tap is not replayed after login.
                if(OwnApplication.getInstance().getCurrentUser()==null){
                    Intent intent=new Intent(mContext, LoginActivity.class);
                    mContext.startActivity(intent);
                }else if(((NewInfo)newsInfo).getUser()!=null){
                    // The request carries only the poster's user id, built by
                    // ParametersUtils.paramaterCareUser.
                    NetCloud.INSTANCE.get(InterfaceUtils.careUserUrl, ParametersUtils.paramaterCareUser(((NewInfo)newsInfo).getUser().getUser_id()),new MyResponseHandler(){
                        @Override
                        public void onSuccess(JsonElement data, String message) {
                            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                            // After success the button stays disabled, also when the row is bound
                            // again, since the item now holds the follow.
                            ((NewInfo)newsInfo).setIs_fllow(true);
                            addFriends.setEnabled(false);
                        }
                        // A failure leaves the button enabled and the item unchanged, so the user
                        // can tap again.
                        @Override
                        public void onFailure(int state) {

                        }

                        // An error reply disables the button on this view only. is_fllow stays
                        // false, so the next bind enables it again.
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
                // The reply's data must be a JSON object holding up_count; otherwise the
                // getAsJsonObject or get call fails inside onSuccess.
                NetCloud.INSTANCE.get(InterfaceUtils.socialUpUrl, ParametersUtils.paramaterDealNews(((NewInfo)newsInfo).getSys_id()),new MyResponseHandler(){
                    @Override
                    public void onSuccess(JsonElement data, String message) {
                        // The shown count is replaced by the server's up_count rather than
                        // increased locally. The item keeps it too, for when the row is bound again.
                        ((NewInfo)newsInfo).setUp_count(data.getAsJsonObject().get("up_count").getAsInt());
                        ((NewInfo)newsInfo).setPraised(true);
                        // getAsString gives the numeric field as text, so a reply holding 12 shows
                        // "12".
                        zan_text.setText(data.getAsJsonObject().get("up_count").getAsString());
                        zan_text.setEnabled(false);
                    }
                    @Override
                    public void onFailure(int state) {

                    }

                    // As with follow, only the view is disabled and the item is not marked, so a
                    // rebind enables the button again.
                    @Override
                    public void onErrorResponse(int code, String message) {
                        zan_text.setEnabled(false);
                    }
                });
            }
        });
        cai_text.setOnClickListener(new MyClickListener(newInfo) {
            @Override
            public void itemClick(Object newsInfo, View view) {
                // Mirrors the like handler, using the down endpoint and the down_count field.
                NetCloud.INSTANCE.get(InterfaceUtils.socialDownUrl, ParametersUtils.paramaterDealNews(((NewInfo)newsInfo).getSys_id()),new MyResponseHandler(){
                    @Override
                    public void onSuccess(JsonElement data, String message) {
                        // The shown count is replaced by the server's down_count, in the item too.
                        ((NewInfo)newsInfo).setDown_count(data.getAsJsonObject().get("down_count").getAsInt());
                        ((NewInfo)newsInfo).setSteped(true);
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
        });
        // Opens the comment screen keyed by the item's sys_id in the news_id extra; no login is
        // required here.
        comment_image.setOnClickListener(new MyClickListener(newInfo) {
            @Override
            public void itemClick(Object newsInfo, View view) {
                Intent comment=new Intent(mContext,CommentActivity.class);
                comment.putExtra("news_id",((NewInfo)newsInfo).getSys_id());
                mContext.startActivity(comment);
            }
        });
    }
    /**
     * Opens the image atlas for the item's pictures; an item with a null or empty image list
     * ignores the tap. The list reaches the dialog through the application object, which is set
     * before the dialog is created, not through a constructor argument.
     */
    public void setImageClick(final NewInfo newInfo,View content_image){
        content_image.setOnClickListener(new MyClickListener(newInfo) {
            @Override
            public void itemClick(Object newsInfo, View view) {
                if(((NewInfo) newsInfo).getImages()!=null&&((NewInfo) newsInfo).getImages().size()>0){
                    OwnApplication.getInstance().setImageInfos(((NewInfo) newsInfo).getImages());
                    AtlasDialog dialog=new AtlasDialog(mContext,R.style.MyDialog);
                    dialog.show();
                }
            }
        });
    }
    public boolean isHideTitle() {
        return hideTitle;
    }

    public void setHideTitle(boolean hideTitle) {
        this.hideTitle = hideTitle;
    }
    /**
     * Content image options: the loading drawable is shown while loading, for an empty URI and on
     * failure, with memory and disk caching. It is protected so a subclass can replace the
     * options; see the note in the constructor.
     */
    protected void initImageOptions(){
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading) // 加载图片时的图片
                .showImageForEmptyUri(R.drawable.loading) // 没有图片资源时的默认图片
                .showImageOnFail(R.drawable.loading) // 加载失败时的图片
                .cacheInMemory(true) // 启用内存缓存
                .cacheOnDisk(true) // 启用外存缓存
                .considerExifParams(true) // 启用EXIF和JPEG图像格式
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build(); // 创建配置过得DisplayImageOption对象
    }

}
