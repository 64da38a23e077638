/*
 * Builds list rows for video items and plays one video at a time through a single MediaPlayer
 * shared by every row. createView rebinds a row only when its VideoHolder shows a different item
 * than last time, and it stops playback first. Tapping a row's TextureView runs MyHolderClick,
 * which downloads the file if needed; prepare then gives the player a Surface on that row's
 * texture. onPrepared starts playback and a 500 ms Timer that posts to handler, which writes the
 * position into the playing row's time label. stop halts the player, hides the texture behind the
 * thumbnail and shows the duration again. textureView, imageHolder, currentTime and timer all
 * refer to the row tapped last.
 */
package com.dorrerio.quickturn.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilevo.kuaifan.R;
import com.dorrerio.quickturn.models.NewInfo;
import com.dorrerio.quickturn.utils.FileUtils;
import com.dorrerio.quickturn.utils.Utils;
import com.dorrerio.quickturn.views.CircleProgressBar;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

@SuppressLint("InflateParams")
public class NewsVideoFactory extends BaseFactory implements TextureView.SurfaceTextureListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, AbsListView.OnScrollListener {
	/**
	 * TextureView of the row tapped last. It is non-null only after a tap, and stop checks it to
	 * decide whether a row's play state must be undone.
	 */
	private TextureView textureView;
	private int size;
	private boolean isScroll = false;
	private TextureView surfaceView;
	private MediaPlayer mediaPlayer;
	/**
	 * Surface given to the player by the last prepare, released once the player is reset.
	 */
	private Surface playSurface;
	private int currentIndex;
	/**
	 * A new ticker is created on each onPrepared; stop cancels the latest one.
	 */
	private Timer timer;
	/**
	 * Time label of the playing row. Message 2 writes the duration into it and then clears the
	 * field, so case 2 does nothing again until a new play sets it.
	 */
	private TextView currentTime;	
	/**
	 * Item last bound to each holder, compared by reference, so binding the same item to the same
	 * row again leaves its playback untouched.
	 */
	private Map<VideoHolder, NewInfo> current = new HashMap<VideoHolder, NewInfo>();
	/**
	 * Built without a Looper argument, this Handler runs on the thread that constructs the
	 * factory, so ticks from the Timer's own thread reach the label there. Message 0 shows the
	 * current position while playing, 1 resets the label to 00:00, and 2 shows the total duration
	 * and detaches the label.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (mediaPlayer != null&&mediaPlayer.isPlaying()) {
					int currentTime = mediaPlayer.getCurrentPosition();
					NewsVideoFactory.this.currentTime.setText(Utils.getTime(currentTime));
				}
				break;
			case 1:
				NewsVideoFactory.this.currentTime.setText("00:00");
				break;
			case 2:
				if (mediaPlayer != null&&NewsVideoFactory.this.currentTime!=null) {
					int totalTime = mediaPlayer.getDuration();
					NewsVideoFactory.this.currentTime.setText(Utils.getTime(totalTime));
					NewsVideoFactory.this.currentTime = null;
				}
				break;

			default:
				break;
			}
		};
	};

	protected NewsVideoFactory(Context context, BaseAdapter adapter) {
		super(context, adapter);
		size = screenWidth - Utils.dip2px(context, 20) * 2;
		// One player serves the whole factory, and both of its callbacks come back to this object.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnPreparedListener(this);
	}

	@SuppressLint("NewApi")
	public View createView(int position, NewInfo item, View convertView) {
		VideoHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_kuai_main_pic, null);
			holder = new VideoHolder();
			if (isHideTitle()) {
				convertView.findViewById(R.id.layout_head_creater).setVisibility(View.GONE);
			} else {
				convertView.findViewById(R.id.layout_head_creater).setVisibility(View.VISIBLE);
			}
			holder.userIcon = (ImageView) convertView.findViewById(R.id.user_icon);
			holder.shareBtn = (ImageView) convertView.findViewById(R.id.share_btn);
			holder.content_image = (ImageView) convertView.findViewById(R.id.content_image);
			holder.upBtn = (TextView) convertView.findViewById(R.id.up_btn);
			holder.userName = (TextView) convertView.findViewById(R.id.user_name);
			FrameLayout frameLayout = (FrameLayout) convertView.findViewById(R.id.layout_video);
			LinearLayout.LayoutParams pa = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();
			// Makes the video frame a square of size by size pixels; for example, with size 960 it
			// is 960 x 960.
			pa.width = size;
			pa.height = size;
			frameLayout.setLayoutParams(pa);
			holder.downBtn = (TextView) convertView.findViewById(R.id.down_btn);
			holder.textureView = (TextureView) convertView.findViewById(R.id.preview_video);
			holder.commentBtn = (TextView) convertView.findViewById(R.id.comment_btn);
			holder.addFriends = (ImageView) convertView.findViewById(R.id.add_friends);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.play = (ImageView) convertView.findViewById(R.id.play_video);
			holder.progressBar = (CircleProgressBar) convertView.findViewById(R.id.progressBar1);
			holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.content_layout);
			holder.video_time = (TextView) convertView.findViewById(R.id.video_time);
			convertView.setTag(holder);
		} else {
			holder = (VideoHolder) convertView.getTag();
		}
		// Binding a row to a different item stops whatever is playing, because the shared player
		// may be drawing into this recycled row's texture. The thumbnail and play icon are then
		// restored and the progress ring hidden.
		if (!current.containsKey(holder) || current.get(holder) != item) {
			stop();
			holder.content_image.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.INVISIBLE);
			holder.play.setVisibility(View.VISIBLE);
			if (item.getVideos() != null&&item.getVideos().size() > 0) {
				imageLoader.displayImage(item.getVideos().get(0).getThumbnail_url(), holder.content_image, options);
			} else {
				imageLoader.displayImage("", holder.content_image, options);
			}
			// A new listener is made on each rebind, so a tap always captures this holder and its
			// current item.
			holder.textureView.setOnClickListener(new MyHolderClick(holder,item));
			initNormalData(item, holder.userIcon, holder.userName, holder.content, holder.upBtn, holder.downBtn, holder.commentBtn, holder.addFriends);
			if (item.getNews_content() == null || item.getNews_content().equals("")) {
				holder.contentLayout.setVisibility(View.GONE);
			} else {
				holder.contentLayout.setVisibility(View.VISIBLE);
			}
			setItemClick(item, holder.userIcon, holder.shareBtn, holder.addFriends, holder.upBtn, holder.downBtn, holder.commentBtn);
			current.put(holder, item);
		}
		// The duration label is refreshed on every bind, even when the item is unchanged.
		setTime(item, holder);
		return convertView;
	}
	/**
	 * Holder of the row tapped last, always set together with textureView.
	 */
	private VideoHolder imageHolder;
	
	/**
	 * A tap stops playback if anything is playing, even another row's video. Otherwise it plays
	 * this row's video, downloading it first when it is not saved yet; an item without a video
	 * plays nothing.
	 */
	public class MyHolderClick implements View.OnClickListener{
		private NewInfo newInfo;
		private VideoHolder holder;
		public MyHolderClick(VideoHolder holder,NewInfo newInfo){
			this.holder = holder;
			this.newInfo = newInfo;
		} 
		@Override
		public void onClick(View arg0) {
			NewInfo info = newInfo;
			textureView = holder.textureView;
			imageHolder = holder;
			if (mediaPlayer.isPlaying()) {
				stop();
			} else if (info.getVideos() != null && info.getVideos().size() > 0) {
				imageHolder.play.setVisibility(View.INVISIBLE);
				String url = info.getVideos().get(0).getVideo_url();
				if (!FileUtils.isDown(url, mContext)) {
					holder.progressBar.setVisibility(View.VISIBLE);
					// The ring starts at 3, so something shows before the first progress callback
					// arrives.
					holder.progressBar.setProgress(3);
					FinalHttp fh = new FinalHttp();
					fh.download(url, FileUtils.getSavePath(url, mContext),true, new AjaxCallBack<File>() {

						public void onLoading(long count, long current) {
							super.onLoading(count, current);
							Log.i("Dream", current + "/" + count);
							// Percent from bytes: 512 of 2048 gives 512 * 100 / 2048 = 25. When
							// current equals count, the ring is reset and hidden.
							holder.progressBar.setProgress((int) (current * 100 / count));
							if (current == count) {
								holder.progressBar.setProgress(3);
								holder.progressBar.setVisibility(View.INVISIBLE);
							}
						}

						public void onSuccess(File t) {
							super.onSuccess(t);
							Log.i("Dream", "start" + t.getAbsolutePath());
							holder.progressBar.setVisibility(View.INVISIBLE);
							// Another row tapped meanwhile is the active one now: this row only
							// gets its play icon back.
							if (imageHolder != holder) {
								holder.play.setVisibility(View.VISIBLE);
								return;
							}
							currentTime = holder.video_time;
							// Resets the label to 00:00 before the new playback starts counting.
							handler.sendEmptyMessage(1);
							// The Surface wraps the row's TextureView texture; one not available
							// (yet) plays nothing.
							if (textureView.getSurfaceTexture() != null) {
								// The Surface is stored in playSurface by prepare and released on
								// the next prepare.
								prepare(new Surface(textureView.getSurfaceTexture()), t.getAbsolutePath());
							}
						}

						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							Log.i("Dream", "start" + strMsg);
							holder.progressBar.setVisibility(View.INVISIBLE);
							holder.play.setVisibility(View.VISIBLE);
						}

					}.progress(true, 100));
				} else {
					currentTime = holder.video_time;
					// Same start as after a download, but using the file already saved for this
					// URL.
					handler.sendEmptyMessage(1);
					if (textureView.getSurfaceTexture() != null) {
						prepare(new Surface(textureView.getSurfaceTexture()), FileUtils.getSavePath(url, mContext));
					}
				}
			}
		}
	}

	/**
	 * Shows the first video's stored time through Utils.getTime. An item without videos returns
	 * early and leaves the label as it was.
	 */
	private void setTime(NewInfo item, VideoHolder holder) {
		if(item.getVideos()==null||item.getVideos().size()==0){
			return;
		}
		long second = item.getVideos().get(0).getTime();
		holder.video_time.setText(Utils.getTime(second));	
	}

	/**
	 * Reset comes first so the player accepts a new data source whatever it was doing. The earlier
	 * Surface is released only after the reset, once the player no longer draws into it. Looping
	 * keeps the clip repeating until stop. prepareAsync returns at once, and onPrepared starts
	 * playback later. Any exception is only printed.
	 */
	private void prepare(Surface surface, String path) {
		try {
			mediaPlayer.reset();
			if (playSurface != null) {
				playSurface.release();
			}
			playSurface = surface;
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(path);
			mediaPlayer.setSurface(surface);
			mediaPlayer.setLooping(true);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	/**
	 * isScroll is true whenever the list is not idle, whether touch scrolling or flinging.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			isScroll = false;
		} else {
			isScroll = true;
		}
	}

	@Override
	public void onPrepared(MediaPlayer arg0) {
		mediaPlayer.seekTo(0);
		mediaPlayer.start();
		textureView.setAlpha(1);
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (mediaPlayer != null&&mediaPlayer.isPlaying()) {
					handler.sendEmptyMessage(0);
				}
			}
		}, 0, 500);

	}

	@Override
	public void onCompletion(MediaPlayer arg0) {

	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture arg0, int arg1, int arg2) {

	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture arg0) {
		// Returning false tells the TextureView not to release the SurfaceTexture itself when the
		// view is torn down.
		return false;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture arg0, int arg1, int arg2) {

	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture arg0) {

	}

	private static class VideoHolder {
		public ImageView userIcon;
		public TextView userName;
		public TextView content;
		public TextureView textureView;
		public ImageView play;
		public ImageView content_image;
		public ImageView addFriends;
		public TextView commentBtn;
		public TextView downBtn;
		public TextView upBtn;
		public ImageView shareBtn;
		public CircleProgressBar progressBar;
		public LinearLayout contentLayout;
		public TextView video_time;
	}

	/**
	 * Halts the shared player and puts the play icon back on the row tapped last. It hides that
	 * row's texture so the thumbnail shows, asks the handler to display the duration, and cancels
	 * the ticker. Both taps and row rebinds call it.
	 */
	public void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
		}
		if (textureView != null){
			imageHolder.play.setVisibility(View.VISIBLE);
			textureView.setAlpha(0);
			handler.sendEmptyMessage(2);
		}
		if (timer != null) {
			timer.cancel();
		}
	}
}
