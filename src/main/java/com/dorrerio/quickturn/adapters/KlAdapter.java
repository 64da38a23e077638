/*
 * Binds a feed of NewInfo posts in three row layouts chosen by the post's first image: text only,
 * still image, or GIF. getView asks getItemViewType for the layout. Each create method inflates or
 * reuses its own holder and fills its picture part, then calls initNormalData for the shared
 * author, text and counts and setItemClick for the shared buttons. Successful up and down votes
 * are written back into the NewInfo before notifyDataSetChanged, so each row's button state is
 * rebuilt from its item. GIF rows decode a saved file through GifManage or start a download
 * through GifCloud.
 */
package com.dorrerio.quickturn.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.dorrerio.quickturn.utils.FileUtils;
import com.dorrerio.quickturn.utils.GifCloud;
import com.dorrerio.quickturn.utils.GifManage;
import com.dorrerio.quickturn.utils.Utils;
import com.dorrerio.quickturn.views.AtlasDialog;

import java.io.File;
import java.util.List;

import pl.droidsonroids.gif.GifImageView;

public class KlAdapter extends BaseImageAdapter<NewInfo> {

    /**
     * These constants are also the row-type ids from getItemViewType, so they must stay within 0
     * to getViewTypeCount() - 1.
     */
    public static final int news_type_text = 0;

    public static final int news_type_img = 1;

    public static final int news_type_gif = 2;

    public KlAdapter(List<NewInfo> data, Context context) {
        super(data, context);
    }

    /**
     * ListView keeps one pool of recycled rows per type. Three pools match the ids 0, 1 and 2, and
     * any id outside that range would break recycling.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        NewInfo info = getItem(position);
        // Only the first image decides. A URL ending exactly in ".gif" gives the GIF row, any
        // other URL gives the image row, and a null or empty list gives the text row. The test is
        // case-sensitive, so "a.GIF" is bound as a still image.
        if (info.getImages() != null && info.getImages().size() > 0) {
            String imgurl = info.getImages().get(0).getImage_url();
            if (imgurl.endsWith(".gif")) {
                return news_type_gif;
            } else {
                return news_type_img;
            }
        } else {
            return news_type_text;
        }
    }

    @Override
    public View getView(int position, final NewInfo item, View convertView) {
        // The position is typed again here. ListView only passes back a convertView of the same
        // type, so the tag cast in each create method finds the matching holder class.
        int type = getItemViewType(position);
        switch (type) {
            case news_type_text:
                convertView = createTextView(position, item, convertView);
                break;

            case news_type_img:
                convertView = createImgView(position, item, convertView);
                break;
            case news_type_gif:
                convertView = createGifView(position, item, convertView);
                break;
        }
        return convertView;
    }

    /**
     * Text rows have no picture, so only the views shared by all layouts are looked up and bound.
     */
    private View createTextView(int position, final NewInfo item, View convertView) {
        TextHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_kuai_main_text, null);
            holder = new TextHolder();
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
        // initNormalData fills the texts and enabled states. setItemClick then replaces every
        // listener so that taps act on this item and not on one shown earlier in the recycled row.
        initNormalData(item, holder.userIcon, holder.userName, holder.content, holder.upBtn, holder.downBtn, holder.commentBtn,holder.addFriends);
        setItemClick(item, holder.userIcon, holder.shareBtn, holder.addFriends, holder.upBtn, holder.downBtn, holder.commentBtn);
        return convertView;
    }

    /**
     * Image rows add the first picture, a count label for sets, and the tap that opens the set.
     */
    private View createImgView(int position, final NewInfo item, View convertView) {
        ImageHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_kuai_main, null);
            holder = new ImageHolder();
            holder.userIcon = (ImageView) convertView.findViewById(R.id.user_icon);
            holder.shareBtn = (ImageView) convertView.findViewById(R.id.share_btn);
            holder.content_image = (ImageView) convertView.findViewById(R.id.content_image);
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
        // get(0) needs no check here: getItemViewType chose this layout only because the list has
        // at least one image.
        imageLoader.displayImage(item.getImages().get(0).getImage_url(), holder.content_image, options);
        // A set of more than one image shows "图集" followed by its size; three images give "图集3".
        // With one image the label is hidden, so a recycled row drops an old label.
        if (item.getImages() != null && item.getImages().size() > 1) {
            holder.pic_count.setVisibility(View.VISIBLE);
            holder.pic_count.setText("图集" + item.getImages().size());
        } else {
            holder.pic_count.setVisibility(View.GONE);
        }
        initNormalData(item, holder.userIcon, holder.userName, holder.content, holder.upBtn, holder.downBtn, holder.commentBtn,holder.addFriends);
        // The picture tap is set separately from the buttons, which setItemClick handles as in the
        // text row.
        setImageClick(item, holder.content_image);
        setItemClick(item, holder.userIcon, holder.shareBtn, holder.addFriends, holder.upBtn, holder.downBtn, holder.commentBtn);
        return convertView;
    }

    /**
     * GIF rows use a GifImageView built in code instead of one from the layout, then bind like
     * image rows but without a count label.
     */
    private View createGifView(int position, final NewInfo item, View convertView) {
        GifHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_kuai_main_gif, null);
            holder = new GifHolder();
            holder.userIcon = (ImageView) convertView.findViewById(R.id.user_icon);
            holder.shareBtn = (ImageView) convertView.findViewById(R.id.share_btn);
            // The GifImageView is created and added to content_layout only when the row is
            // inflated. A recycled row reaches the same view through its holder, so it is never
            // added twice.
            holder.content_image = new GifImageView(mContext);
            holder.content_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout linearLayout = (LinearLayout) convertView.findViewById(R.id.content_layout);
            linearLayout.addView(holder.content_image, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            holder.upBtn = (TextView) convertView.findViewById(R.id.up_btn);
            holder.userName = (TextView) convertView.findViewById(R.id.user_name);
            holder.downBtn = (TextView) convertView.findViewById(R.id.down_btn);
            holder.commentBtn = (TextView) convertView.findViewById(R.id.comment_btn);
            holder.addFriends = (ImageView) convertView.findViewById(R.id.add_friends);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            convertView.setTag(holder);
        } else {
            holder = (GifHolder) convertView.getTag();
        }
        // A GIF already saved locally is decoded from its file. Otherwise the placeholder shows and
        // a download is started with this adapter passed along.
        if (FileUtils.isDown(item.getImages().get(0).getImage_url(), mContext)) {
            try {
                holder.content_image.setImageDrawable(GifManage.getInstance().getItemDrawable(
                        new File(FileUtils.getSavePath(item.getImages().get(0).getImage_url(), mContext))));
            } catch (Exception e) {
                // Decode errors are logged, and the placeholder replaces another item's drawable.
                Log.i("Dream", e.toString());
                holder.content_image.setImageResource(R.drawable.loading);
            }
        } else {
            holder.content_image.setImageResource(R.drawable.loading);
            GifCloud.INSTANCE.downFile(item.getImages().get(0).getImage_url(), mContext, this);
        }
        // Shared data and listeners are bound after the picture, whichever branch above ran.
        initNormalData(item, holder.userIcon, holder.userName, holder.content, holder.upBtn, holder.downBtn,
                holder.commentBtn, holder.addFriends);
        setImageClick(item, holder.content_image);
        setItemClick(item, holder.userIcon, holder.shareBtn, holder.addFriends, holder.upBtn, holder.downBtn, holder.commentBtn);
        return convertView;
    }

    /**
     * Each holder caches one layout's views in the row's tag. There is one class per row type
     * because each layout has a different set of views.
     */
    private static class TextHolder {
        public ImageView userIcon;

        public ImageView shareBtn;

        public TextView upBtn;

        public TextView userName;

        public TextView downBtn;

        public TextView commentBtn;

        public ImageView addFriends;

        public TextView content;


    }

    /**
     * Same as TextHolder plus the picture and the set-size label.
     */
    private static class ImageHolder {
        public ImageView userIcon;
        public ImageView shareBtn;
        public ImageView content_image;
        public TextView upBtn;
        public TextView userName;
        public TextView downBtn;
        public TextView commentBtn;
        public ImageView addFriends;
        public TextView content;
        public TextView pic_count;

    }

    /**
     * content_image is typed GifImageView so that GifManage's drawable and the placeholder both go
     * into the view added in createGifView.
     */
    private static class GifHolder {
        public ImageView userIcon;
        public ImageView shareBtn;
        public GifImageView content_image;
        public TextView upBtn;
        public TextView userName;
        public TextView downBtn;
        public TextView commentBtn;
        public ImageView addFriends;
        public TextView content;
    }

    /**
     * All three image states in this feed use the loading drawable.
     */
    @Override
    public int getLoadingResouce() {
        return R.drawable.loading;
    }

    @Override
    public int getEmptyResouce() {
        return R.drawable.loading;
    }

    @Override
    public int getFailResouce() {
        return R.drawable.loading;
    }

    /**
     * Fills the views all row types share. An item without a user gets an empty avatar URL and
     * name, which also clears what a recycled row showed before. The counts are appended to "" so
     * that setText receives a String rather than an int, which TextView would look up as a string
     * resource id.
     */
    public void initNormalData(NewInfo item, ImageView userIcon, TextView userName, TextView content, TextView upBtn, TextView downBtn, TextView commentBtn,ImageView addFriends) {
        if (item.getUser() != null) {
            String url = "";
            ProFileImage image=item.getUser().getProfile_image();
            if(image!=null){
                url = image.getProfile_image_url();
            }
            imageLoader.displayImage(url, userIcon, circleoOptions);
            userName.setText(item.getUser().getRealName());
        } else {
            imageLoader.displayImage("", userIcon, circleoOptions);
            userName.setText("");
        }
        content.setText(item.getNews_content());
        // Button states come from the item's flags on every bind, which is what keeps recycled
        // rows from showing another post's vote state.
        judgeIsOperation(item, upBtn, downBtn, addFriends);
        upBtn.setText(item.getUp_count() + "");
        downBtn.setText(item.getDown_count() + "");
        commentBtn.setText(item.getComment_count()+"");
    }
    /**
     * Each judge method maps one flag to one button: isPraised to up, isSteped to down, isIs_fllow
     * to follow. A set flag disables its button.
     */
    private void judgeIsOperation(NewInfo item,TextView upBtn, TextView downBtn,ImageView addFriends){
        judgeDz(item, upBtn);
        judgeDc(item, downBtn);
        judgeTjhy(item, addFriends);
    }
    private void judgeTjhy(NewInfo item,ImageView addFriends){
        if(item.isIs_fllow()){
            addFriends.setEnabled(false);
        }else{
            addFriends.setEnabled(true);
        }
    }
    /**
     * Both branches are set, as in judgeTjhy, so a recycled row does not keep the button disabled.
     */
    private void judgeDc(NewInfo item,TextView downBtn){
        if(item.isSteped()){
            downBtn.setEnabled(false);
        }else{
            downBtn.setEnabled(true);
        }
    }
    /**
     * Like judgeDc, for the up button.
     */
    private void judgeDz(NewInfo item,TextView upBtn){
        if(item.isPraised()){
           upBtn.setEnabled(false);
        }else{
           upBtn.setEnabled(true);
        }
    }
    /**
     * Tapping the picture stores the item's image list on OwnApplication and then shows
     * AtlasDialog. The dialog receives no images directly, so the list must be stored before
     * show(). The size check keeps a post with an empty list from opening it.
     */
    public void setImageClick(NewInfo item, View content_image) {
        content_image.setOnClickListener(new MyClickListener(item) {
            @Override
            public void itemClick(Object object, View v) {
                if (((NewInfo) object).getImages().size() > 0) {
                    OwnApplication.getInstance().setImageInfos(((NewInfo) object).getImages());
                    AtlasDialog atlasDialog = new AtlasDialog(mContext, R.style.MyDialog);
                    atlasDialog.show();
                }
            }
        });
    }

    /**
     * Every action except sharing first checks for a logged-in user (getCurrentUser() non-null) and
     * opens LoginActivity otherwise. The listeners are replaced on every bind so that each refers
     * to the item currently shown. An item without a user ignores taps on its avatar and follow
     * button.
     */
    public void setItemClick(final NewInfo item, final ImageView userIcon, final View shareBtn, final ImageView addFriends, final TextView upBtn,
                             final TextView downBtn, final View commentBtn) {
        // The avatar listener captures item directly; the other buttons go through MyClickListener
        // and cast object back to NewInfo.
        userIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(OwnApplication.getInstance().getCurrentUser()==null){
                    mContext.startActivity(new Intent(mContext, LoginActivity.class));
                }else if(item.getUser()!=null){
                    Intent intent = new Intent(mContext, OthersCreateActivity.class);
                    intent.putExtra("userid", item.getUser().getUser_id());
                    mContext.startActivity(intent);
                }
            }
        });
        // Sharing is the only action that skips the login check.
        shareBtn.setOnClickListener(new MyClickListener(item) {
            @Override
            public void itemClick(Object object, View v) {
                Utils.showShare(mContext,(NewInfo)object);
            }
        });
        addFriends.setOnClickListener(new MyClickListener(item) {
            @Override
            public void itemClick(Object object, View v) {
                if(OwnApplication.getInstance().getCurrentUser()==null){
                    mContext.startActivity(new Intent(mContext,LoginActivity.class));
                }else if(((NewInfo) object).getUser()!=null){
                    // Follow sends the post author's user id. On success the server's message is
                    // shown as a toast and the button is disabled. An error reply disables it too,
                    // and onFailure leaves it as it was.
                    NetCloud.INSTANCE.get(InterfaceUtils.careUserUrl, ParametersUtils.paramaterCareUser(((NewInfo) object).getUser().getUser_id()), new MyResponseHandler(){
                        @Override
                        public void onSuccess(JsonElement data, String message) {
                            Toast.makeText(mContext,message,Toast.LENGTH_SHORT).show();
                            addFriends.setEnabled(false);
                        }

                        @Override
                        public void onFailure(int code) {}

                        @Override
                        public void onErrorResponse(int code, String errorMessage) {
                            addFriends.setEnabled(false);
                        }
                    });
                }
            }
        });
        upBtn.setOnClickListener(new MyClickListener(item) {
            @Override
            public void itemClick(Object object, View v) {
                if(OwnApplication.getInstance().getCurrentUser()==null){
                    mContext.startActivity(new Intent(mContext,LoginActivity.class));
                }else{
                    // Up sends the post's sys_id. The reply must carry an "up_count" field, which
                    // is read once as text for the button and once as an int for the item;
                    // {"up_count": 12} gives "12" and 12.
                    NetCloud.INSTANCE.get(InterfaceUtils.socialUpUrl, ParametersUtils.paramaterDealNews(((NewInfo)object).getSys_id()), new MyResponseHandler() {
                        @Override
                        public void onSuccess(JsonElement data, String message) {
                            Toast.makeText(mContext,message,Toast.LENGTH_SHORT).show();
                            // The server's count goes into the item too. upBtn may show another
                            // item by now, so the rows are bound again from their items.
                            upBtn.setText(data.getAsJsonObject().get("up_count").getAsString());
                            upBtn.setEnabled(false);
                            ((NewInfo) object).setUp_count(data.getAsJsonObject().get("up_count").getAsInt());
                            ((NewInfo) object).setPraised(true);
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure(int code) {}

                        @Override
                        public void onErrorResponse(int code, String errorMessage) {
                            // An error reply disables only the view. isPraised stays false, so the
                            // next rebind through judgeDz enables the button again.
                            upBtn.setEnabled(false);
                        }
                    });
                }

            }
        });
        downBtn.setOnClickListener(new MyClickListener(item) {
            @Override
            public void itemClick(Object object, View v) {
                if(OwnApplication.getInstance().getCurrentUser()==null){
                    mContext.startActivity(new Intent(mContext,LoginActivity.class));
                }else{
                    // Down uses socialDownUrl with the same sys_id parameter and reads
                    // "down_count" from the reply, the same way up reads "up_count".
                    NetCloud.INSTANCE.get(InterfaceUtils.socialDownUrl, ParametersUtils.paramaterDealNews(((NewInfo) object).getSys_id()), new MyResponseHandler(){
                        @Override
                        public void onSuccess(JsonElement data, String message) {
                            Toast.makeText(mContext,message,Toast.LENGTH_SHORT).show();
                            // As with the up count, "down_count" goes into the item too.
                            downBtn.setText(data.getAsJsonObject().get("down_count").getAsString());
                            downBtn.setEnabled(false);
                            ((NewInfo) object).setDown_count(data.getAsJsonObject().get("down_count").getAsInt());
                            ((NewInfo) object).setSteped(true);
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure(int code) {}

                        @Override
                        public void onErrorResponse(int code, String errorMessage) {
                            // As with up, only the view is disabled, and isSteped stays false for
                            // the next rebind.
                            downBtn.setEnabled(false);
                        }
                    });
                }
            }
        });
        commentBtn.setOnClickListener(new MyClickListener(item) {
            @Override
            public void itemClick(Object object, View v) {
                // A logged-in user opens CommentActivity with the post's sys_id passed as the
                // "news_id" extra.
                if(OwnApplication.getInstance().getCurrentUser()==null){
                    mContext.startActivity(new Intent(mContext,LoginActivity.class));
                }else{
                    Intent intent = new Intent(mContext, CommentActivity.class);
                    intent.putExtra("news_id", ((NewInfo) object).getSys_id());
                    mContext.startActivity(intent);
                }
            }
        });
    }
}
