/*
 * Binds news items into list rows that show a square video thumbnail, the author, the text and the
 * up, down and comment counts, and plays an item's first video inside its row when tapped. getView
 * reuses or builds an ImageHolder, initNormalData fills text and enabled states, and setItemClick
 * wires each action to a login screen, a NetCloud request or another activity. A tap on the row's
 * TextureView runs MyHolderClick, which records the row in textureView, imageHolder and
 * currentIndex, downloads the video with FinalHttp unless FileUtils reports it already stored, and
 * then calls prepare. onPrepared starts the one shared MediaPlayer, and onScroll stops it once
 * currentIndex leaves the visible range.
 */
package com.dorrerio.quickturn.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilevo.kuaifan.OwnApplication;
import com.brilevo.kuaifan.R;
import com.google.gson.JsonElement;
import com.dorrerio.quickturn.activitys.AtlasActivity;
import com.dorrerio.quickturn.activitys.CommentActivity;
import com.dorrerio.quickturn.activitys.LoginActivity;
import com.dorrerio.quickturn.activitys.OthersCreateActivity;
import com.dorrerio.quickturn.listeners.MyClickListener;
import com.dorrerio.quickturn.models.NewInfo;
import com.dorrerio.quickturn.models.ProFileImage;
import com.dorrerio.quickturn.models.VideoInfo;
import com.dorrerio.quickturn.netutils.InterfaceUtils;
import com.dorrerio.quickturn.netutils.MyResponseHandler;
import com.dorrerio.quickturn.netutils.NetCloud;
import com.dorrerio.quickturn.netutils.ParametersUtils;
import com.dorrerio.quickturn.utils.FileUtils;
import com.dorrerio.quickturn.utils.Utils;

import java.io.File;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 快拍适配器
 *
 */
public class KpAdapter extends BaseImageAdapter<NewInfo> implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, AbsListView.OnScrollListener {

    /**
     * TextureView of the row last tapped, set by MyHolderClick; onPrepared shows it at alpha 1 and
     * stop() hides it with alpha 0.
     */
    private TextureView textureView;
    private TextureView surfaceView;
    private boolean isScroll = false;
    /**
     * One player serves every row, so playing another row reuses it through prepare's reset.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Surface given to the player by the last prepare, released once the player is reset.
     */
    private Surface playSurface;
    /**
     * Position of the item last tapped to play, compared in onScroll against the visible range to
     * decide when to stop playback.
     */
    private int currentIndex;
    /**
     * Holder of the row last tapped; a finished download compares against it so that only the
     * latest tap starts playback.
     */
    private ImageHolder imageHolder;
    /**
     * Edge in pixels of the square video frame: screen width minus a 10dp margin on each side. For
     * example, with a width of 1080 and dip2px giving 30, the size is 1080 - 60 = 1020.
     */
    private int size;

    /**
     * Both listeners are registered here, before any tap can call prepare, and size is computed
     * once from the default display.
     */
    public KpAdapter(List<NewInfo> items, Context context) {
        super(items, context);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnPreparedListener(this);
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        int width = wm.getDefaultDisplay().getWidth();
        size = width - Utils.dip2px(context, 10) * 2;
    }

    @Override
    public View getView(int position, NewInfo item, View convertView) {
        ImageHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_kuai_main_pic, null);
            holder = new ImageHolder();
            holder.userIcon = (ImageView) convertView.findViewById(R.id.user_icon);
            holder.shareBtn = (ImageView) convertView.findViewById(R.id.share_btn);
            holder.content_image = (ImageView) convertView.findViewById(R.id.content_image);
            holder.upBtn = (TextView) convertView.findViewById(R.id.up_btn);
            holder.userName = (TextView) convertView.findViewById(R.id.user_name);
            FrameLayout frameLayout = (FrameLayout) convertView.findViewById(R.id.layout_video);
            // The cast assumes the frame's parent in this layout is a LinearLayout; the square
            // size is set only when a row is inflated, and recycled rows keep it.
            LinearLayout.LayoutParams pa = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();
            pa.width = size;
            pa.height = size;
            frameLayout.setLayoutParams(pa);
            holder.downBtn = (TextView) convertView.findViewById(R.id.down_btn);
            holder.textureView = (TextureView) convertView.findViewById(R.id.preview_video);
            holder.commentBtn = (TextView) convertView.findViewById(R.id.comment_btn);
            holder.addFriends = (ImageView) convertView.findViewById(R.id.add_friends);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.video_time = (TextView) convertView.findViewById(R.id.video_time);

            convertView.setTag(holder);
        } else {
            holder = (ImageHolder) convertView.getTag();
        }
        // Runs on every bind, for new and recycled rows alike.
        holder.content_image.setVisibility(View.VISIBLE);
        // Only the first video's thumbnail is used; an item without videos passes an empty URL to
        // the loader rather than skipping the call.
        if(item.getVideos() != null && item.getVideos().size()>0) {
            imageLoader.displayImage(item.getVideos().get(0).getThumbnail_url(), holder.content_image, options);
        }else{
            imageLoader.displayImage("",holder.content_image,options);
        }
        // A new listener is attached on every bind and captures this holder and item, so a
        // recycled row plays the item it currently shows.
        holder.textureView.setOnClickListener(new MyHolderClick(holder,item));
        // 初始化常规数据
        // 赋值
        initNormalData(item, holder.userIcon, holder.userName,
                holder.content, holder.upBtn, holder.downBtn, holder.commentBtn, holder.addFriends);

        // 设置点击事件
        setItemClick(item, holder.userIcon, holder.shareBtn, holder.addFriends,
                holder.upBtn, holder.downBtn, holder.commentBtn);

        return convertView;
    }

    /**
     * 图片正在导入时显示的图片
     */
    @Override
    public int getLoadingResouce() {
        return R.drawable.loading;
    }

    /**
     * 内容为空时显示的图片
     */
    @Override
    public int getEmptyResouce() {
        return R.drawable.loading;
    }

    /**
     * 导入失败时显示的图片
     */
    @Override
    public int getFailResouce() {
        return R.drawable.loading;
    }

    /**
     * Fills the avatar, name, content and three counts, and sets enabled states from the item's
     * flags. An item without a user gets an empty avatar URL and a blank name, and each count is
     * shown as its decimal string, so 7 becomes "7".
     */
    public void initNormalData(
            NewInfo item, ImageView userIcon,
            TextView userName, TextView content, TextView upBtn,
            TextView downBtn, TextView commentBtn, ImageView addFriends) {

        if (item.getUser() != null) {
            ProFileImage image = item.getUser().getProfile_image();
            // A user without a profile image gets an empty URL.
            String url = image == null ? "" : image.getProfile_image_url();
            imageLoader.displayImage(url, userIcon, circleoOptions);
            userName.setText(item.getUser().getRealName());
        } else {
            imageLoader.displayImage("", userIcon, circleoOptions);
            userName.setText("");
        }

        content.setText(item.getNews_content());

        // This must run on every bind, because a recycled row keeps the enabled states of the item
        // it showed before.
        judgeIsOperation(item, upBtn, downBtn, addFriends);

        downBtn.setText(item.getDown_count() + "");
        upBtn.setText(item.getUp_count() + "");
        commentBtn.setText(item.getComment_count() + "");

    }

    // 判断是否已顶踩关注操作
    private void judgeIsOperation(NewInfo item, TextView upBtn,
                                  TextView downBtn, ImageView addFriends) {
        // Each button is disabled once its action is recorded on the item (praised, steped,
        // followed) and enabled otherwise.
        judgeDz(item, upBtn);
        judgeDc(item, downBtn);
        judgeTjhy(item, addFriends);
    }

    // 判断是否添加好友
    private void judgeTjhy(NewInfo item, ImageView addFriends) {
        if (item.isIs_fllow()) {
            addFriends.setEnabled(false);
        } else {
            addFriends.setEnabled(true);
        }
    }

    // 判断是否点击踩
    private void judgeDc(NewInfo item, TextView downBtn) {
        if (item.isSteped()) {
            downBtn.setEnabled(false);
        } else {
            downBtn.setEnabled(true);
        }
    }

    // 判断是否点击顶
    private void judgeDz(NewInfo item, TextView upBtn) {
        if (item.isPraised()) {
            upBtn.setEnabled(false);
        } else {
            upBtn.setEnabled(true);
        }
    }

    /**
     * Opens AtlasActivity for the item's images, passing them through OwnApplication instead of
     * the intent; an item with no images does nothing.
     */
    public void setImageClick(final NewInfo item, View content_image) {

        content_image.setOnClickListener(new MyClickListener(item){
            @Override
            public void itemClick(Object object, View v) {
                if(((NewInfo)object).getImages().size()>0) {
                    Intent intent = new Intent(mContext, AtlasActivity.class);
                    OwnApplication.getInstance().setImageInfos(((NewInfo)object).getImages());
                    mContext.startActivity(intent);
                }
            }
        });

    }

    /**
     * Each action except share needs a logged-in user, meaning getCurrentUser() is non-null. Without
     * one, the tap opens LoginActivity instead. An item without a user ignores taps on its avatar
     * and follow button.
     */
    public void setItemClick(final NewInfo item, ImageView userIcon,
                             View shareBtn, final ImageView addFriends, final TextView upBtn,
                             final TextView downBtn, View commentBtn) {

        userIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (OwnApplication.getInstance().getCurrentUser() == null) {
                    mContext.startActivity(new Intent(mContext,
                            LoginActivity.class));
                } else if (item.getUser() != null) {
                    Intent intent = new Intent(mContext,
                            OthersCreateActivity.class);
                    // Reads the captured item directly.
                    intent.putExtra("userid", item.getUser().getUser_id());
                    mContext.startActivity(intent);
                }
            }
        });

        // Share is the only action that works without a logged-in user.
        shareBtn.setOnClickListener(new MyClickListener(item) {

            @Override
            public void itemClick(Object object, View v) {
                Utils.showShare(mContext, (NewInfo) object);
            }
        });

        addFriends.setOnClickListener(new MyClickListener(item) {

            @Override
            public void itemClick(Object object, View v) {
                if (OwnApplication.getInstance().getCurrentUser() == null) {
                    mContext.startActivity(new Intent(mContext,
                            LoginActivity.class));
                } else if (((NewInfo) object).getUser() != null) {
                    // Follows the item's author. On success the server message is toasted and the
                    // button disabled. onFailure changes nothing, and onErrorResponse disables the
                    // button without a toast. The item's follow flag is never set here, so the
                    // next bind enables the button again.
                    NetCloud.INSTANCE.get(
                            InterfaceUtils.careUserUrl,
                            ParametersUtils
                                    .paramaterCareUser(((NewInfo) object)
                                            .getUser().getUser_id()),
                            new MyResponseHandler() {

                                @Override
                                public void onSuccess(JsonElement data,
                                                      String message) {
                                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                                    addFriends.setEnabled(false);
                                }

                                @Override
                                public void onFailure(int code) {
                                }

                                @Override
                                public void onErrorResponse(int errorCode,
                                                            String errorMessage) {
                                    addFriends.setEnabled(false);
                                }
                            });
                }

            }
        });

        upBtn.setOnClickListener(new MyClickListener(item) {

            @Override
            public void itemClick(Object object, View v) {
                if (OwnApplication.getInstance().getCurrentUser() == null) {
                    mContext.startActivity(new Intent(mContext,
                            LoginActivity.class));
                } else {
                    // Sends the item's sys_id as an up vote; the reply's count and the praised
                    // flag are stored in the item.
                    NetCloud.INSTANCE.get(
                            InterfaceUtils.socialUpUrl,
                            ParametersUtils
                                    .paramaterDealNews(((NewInfo) object)
                                            .getSys_id()),
                            new MyResponseHandler() {

                                @Override
                                public void onSuccess(JsonElement data,
                                                      String message) {
                                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                                    // Expects data to be a JSON object with an "up_count" field
                                    // and shows the server's count, not a local increment. The
                                    // item keeps it too; upBtn may show another item by now, so
                                    // the rows are bound again from their items.
                                    upBtn.setText(data.getAsJsonObject()
                                            .get("up_count").getAsString());
                                    upBtn.setEnabled(false);
                                    ((NewInfo) object).setUp_count(data.getAsJsonObject()
                                            .get("up_count").getAsInt());
                                    ((NewInfo) object).setPraised(true);
                                    notifyDataSetChanged();
                                }

                                @Override
                                public void onFailure(int code) {
                                }

                                @Override
                                public void onErrorResponse(int errorCode,
                                                            String errorMessage) {
                                    // The item is not updated on an error, so isPraised stays
                                    // false and the next bind through judgeDz enables the button
                                    // again.
                                    upBtn.setEnabled(false);
                                }
                            });
                }

            }
        });
        downBtn.setOnClickListener(new MyClickListener(item) {

            @Override
            public void itemClick(Object object, View v) {
                if (OwnApplication.getInstance().getCurrentUser() == null) {
                    mContext.startActivity(new Intent(mContext,
                            LoginActivity.class));
                } else {
                    // Sends the item's sys_id as a down vote, handled the same way as the up
                    // request.
                    NetCloud.INSTANCE.get(
                            InterfaceUtils.socialDownUrl,
                            ParametersUtils
                                    .paramaterDealNews(((NewInfo) object)
                                            .getSys_id()),
                            new MyResponseHandler() {

                                @Override
                                public void onSuccess(JsonElement data,
                                                      String message) {
                                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                                    // Expects data to be a JSON object with a "down_count" field,
                                    // kept in the item as with up.
                                    downBtn.setText(data.getAsJsonObject()
                                            .get("down_count").getAsString());
                                    downBtn.setEnabled(false);
                                    ((NewInfo) object).setDown_count(data.getAsJsonObject()
                                            .get("down_count").getAsInt());
                                    ((NewInfo) object).setSteped(true);
                                    notifyDataSetChanged();
                                }

                                @Override
                                public void onFailure(int code) {
                                }

                                @Override
                                public void onErrorResponse(int errorCode,
                                                            String errorMessage) {
                                    // As with up, isSteped stays false here, so judgeDc enables
                                    // the button again on the next bind.
                                    downBtn.setEnabled(false);
                                }
                            });
                }

            }
        });
        // Needs a logged-in user, and passes the item's sys_id to CommentActivity as "news_id".
        commentBtn.setOnClickListener(new MyClickListener(item) {

            @Override
            public void itemClick(Object object, View v) {
                if (OwnApplication.getInstance().getCurrentUser() == null) {
                    mContext.startActivity(new Intent(mContext,
                            LoginActivity.class));
                } else {
                    Intent intent = new Intent(mContext, CommentActivity.class);
                    intent.putExtra("news_id", ((NewInfo) object).getSys_id());
                    mContext.startActivity(intent);
                }
            }
        });
    }

    /**
     * prepare turns looping on, so the player restarts the video instead of completing, and
     * nothing is done here.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {

    }

    /**
     * The texture callbacks do no work; the Surface is built from getSurfaceTexture() when a row
     * is tapped or its download finishes.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
                                          int height) {

    }

    /**
     * Returning false leaves releasing the SurfaceTexture to the application rather than to the
     * TextureView.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
                                            int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    private void prepare(Surface surface, String path) {
        // reset() must come first. It returns the player to the Idle state from any state,
        // including after stop(), and setDataSource is only allowed in Idle. Any exception is
        // logged, and the player is then not prepared and onPrepared is not called.
        try {
            // 1. 重置
            mediaPlayer.reset();
            // The old Surface is released only after reset() has detached it from the player, and
            // the new one is kept so the next prepare can release it.
            if (playSurface != null) {
                playSurface.release();
            }
            playSurface = surface;
            // 2. 设置音频流的类型
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // 3. 设置要播放的文件
            mediaPlayer.setDataSource(path);
            // 4. 设置显示画面的Surface
            mediaPlayer.setSurface(surface);
            // Looping makes a video repeat for as long as its row stays in view.
            mediaPlayer.setLooping(true);//循环播放
            // 预加载
            mediaPlayer.prepareAsync();

        } catch (Exception e) {
            Log.i("Dream", e.toString());
        }
    }

    /**
     * 准备完成后 执行 开启 视频
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        // Runs once prepareAsync finishes. It shows the tapped row's view, starts playback, and
        // sets alpha back to 1, undoing stop().
        if (textureView != null) {
            textureView.setVisibility(View.VISIBLE);
        }
        mediaPlayer.start();//开始播放

        textureView.setAlpha(1);
    }

    /**
     * 停止播放
     */
    private void stop() {
        // After stop() the player is in the Stopped state; the next prepare resets it before
        // loading a new source.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
        if (textureView != null) {
            textureView.setAlpha(0);
        }
    }

    /**
     * 滑动中执行 如果滑动出了可视区域 则停止播放
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Runs on every scroll callback, so stop() can be called many times in a row. For example,
        // with firstVisibleItem 3 and 5 visible items, indexes 2 to 7 keep playing and others
        // stop.
        if (currentIndex < firstVisibleItem - 1 || currentIndex > firstVisibleItem + visibleItemCount - 1)
            stop();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // isScroll is false only in the idle state; touch scrolling and flinging both set it to
        // true.
        if (scrollState == SCROLL_STATE_IDLE) {
            isScroll = false;
        } else {
            isScroll = true;
        }
    }

    /**
     * Views looked up once when a row is inflated and kept as the row's tag, so getView avoids
     * repeated findViewById calls.
     */
    private static class ImageHolder {
        public ImageView userIcon, shareBtn, addFriends, content_image;
        public TextView userName, content, upBtn, downBtn, commentBtn,video_time;
        public TextureView textureView;
    }

    /**
     * item 中 需要播放视频的View 的点击事件
     */
    public class MyHolderClick implements View.OnClickListener {

        private ImageHolder holder;
        private NewInfo newInfo;

        public MyHolderClick(ImageHolder holder, NewInfo newInfo) {

            this.holder = holder;
            this.newInfo = newInfo;
        }

        @Override
        public void onClick(View view) {
            // The clicked row becomes the current one before any download, so a later tap on
            // another row replaces holder, view and index, and an earlier download's callback then
            // does nothing.
            NewInfo info = newInfo;
            // An item without a video has nothing to play.
            if (info.getVideos() == null || info.getVideos().size() == 0) {
                return;
            }
            textureView = holder.textureView;
            imageHolder = holder;
            // The index comes from looking the item up in datas, not from a getView position, and
            // is -1 if the item is absent.
            currentIndex = datas.indexOf(info);
            String url = info.getVideos().get(0).getVideo_url();
            // A video not yet stored is downloaded to the path from FileUtils.getSavePath, the
            // same path the stored branch below plays from.
            if(!FileUtils.isDown(url,mContext)) {
                FinalHttp fh = new FinalHttp();
                fh.download(url, FileUtils.getSavePath(url, mContext), true, new AjaxCallBack<File>() {
                    @Override
                    public void onLoading(long count, long current) {
                        // Progress is passed to the superclass only; nothing in the row shows it.
                        super.onLoading(count, current);
                    }

                    @Override
                    public void onSuccess(File t) {
                        super.onSuccess(t);
                        Log.i("Dream", "start" + t.getAbsolutePath());
                        // Plays only if no other row was tapped meanwhile, and only on a texture
                        // that is available.
                        if (imageHolder == holder && textureView.getSurfaceTexture() != null) {
                            prepare(new Surface(textureView.getSurfaceTexture()), t.getAbsolutePath());
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        // A failed download is only logged, and the row keeps its thumbnail.
                        Log.i("Dream", "start" + strMsg);
                    }
                });
            }else if (textureView.getSurfaceTexture() != null) {
                // An already stored video plays at once from its save path, but only if the
                // texture is available; otherwise the tap does nothing.
                prepare(new Surface(textureView.getSurfaceTexture()),FileUtils.getSavePath(url,mContext));
            }
        }
    }
}
