/*
 * Shows the comments on one news item, named by the "news_id" intent extra, in a list the user can
 * pull down to reload and pull up to page further. It also shows a row of up to four avatars of
 * users who liked the item, and has a comment box with an emoji panel. Tapping a comment opens a
 * popup to like it or reply to it. About half a second after onCreate, handler message 1 starts
 * the first load. Each successful page fills datas, which the adapter shares, then fetches the
 * likers, whose result drives handler message 2 to rebuild the avatar row.
 */
package com.dorrerio.quickturn.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.brilevo.kuaifan.OwnApplication;
import com.brilevo.kuaifan.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.dorrerio.quickturn.adapters.CommentItemAdapter;
import com.dorrerio.quickturn.listeners.ShowDialogInterface;
import com.dorrerio.quickturn.models.CommentInfo;
import com.dorrerio.quickturn.models.User;
import com.dorrerio.quickturn.netutils.InterfaceUtils;
import com.dorrerio.quickturn.netutils.MyResponseHandler;
import com.dorrerio.quickturn.netutils.NetCloud;
import com.dorrerio.quickturn.netutils.ParametersUtils;
import com.dorrerio.quickturn.utils.GlobalConstants;
import com.dorrerio.quickturn.utils.Utils;
import com.dorrerio.quickturn.views.CircleBitmapDisplayer;
import com.dorrerio.quickturn.views.DialogInput;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ClickableViewAccessibility")
public class CommentActivity extends FragmentActivity implements EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener, View.OnClickListener, ShowDialogInterface, PullToRefreshBase.OnRefreshListener2<ListView> {

    //data
    private int index = 1;
    /**
     * Identifier of the news item whose comments and likers are requested; read once from the
     * launching intent.
     */
    private String newsID;
    /**
     * Same list instance the adapter displays, so adding or clearing entries followed by
     * notifyDataSetChanged updates the screen.
     */
    private List<CommentInfo> datas;
    /**
     * Replaced wholesale by each likers response; the avatar row reads at most its first four
     * entries.
     */
    private List<User> upUsers;
    /**
     * The comment tapped most recently; the popup's like and reply actions both use its id, so it
     * must be set by an item click before those buttons work.
     */
    private CommentInfo itemInfo;

    //View
    private ListView listView;
    private PullToRefreshListView mPullRefreshListView;
    private CommentItemAdapter adapter;
    /**
     * Small popup anchored just below a tapped row, offering like, report and reply.
     */
    private PopupWindow mPopupWindow;
    private TextView popUpComment;
    /**
     * Container of the liker avatars; its last child is kept while the avatar views are rebuilt in
     * front of it.
     */
    private LinearLayout iconLayout;

    private TextView commentTips;//评论语

    //-----outside title bar view------------
    protected TextView titleView;
    protected View leftBtn;
    /**
     * Avatar display options built in onCreate; getImageItem uses them for every liker avatar.
     */
    protected DisplayImageOptions circleoOptions;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected ProgressDialog progressDialog;

    private EmojiconEditText commentContent;
    private View addFaceToolView;
    private Button mFaceBtn;
    /**
     * True while the emoji panel is open; the face button, touching the text box and the back key
     * all read or reset it.
     */
    private boolean isVisbilityFace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_comment);
        newsID = getIntent().getStringExtra("news_id");
        // Avatars are cached in memory and on disk, drawn as circles, and show the same
        // placeholder while loading, on failure and for an empty URI.
        circleoOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .displayer(new CircleBitmapDisplayer())
                .showImageForEmptyUri(R.drawable.img_touxiangda)
                .showImageOnFail(R.drawable.img_touxiangda)
                .showImageOnLoading(R.drawable.img_touxiangda)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        initHeaderView();

        init();
        initPopuptWindow();
        // Delays the first refresh by 500 ms. Message 1 puts the list into refreshing state, and
        // the pull-to-refresh library then calls onPullDownToRefresh to load page 1.
        handler.sendEmptyMessageDelayed(1, 500);

    }

    protected void initHeaderView() {

        titleView = (TextView) findViewById(R.id.current_title);
        // initTitle and initLeftBtnVisible are public, so a subclass can change the title text or
        // the back button visibility.
        titleView.setText(initTitle());
        leftBtn = findViewById(R.id.left_btn);
        leftBtn.setVisibility(initLeftBtnVisible());
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }


    private void init() {


        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        //下拉刷新上拉加载

        mPullRefreshListView.setOnRefreshListener(this);
        mPullRefreshListView.setScrollingWhileRefreshingEnabled(true);
        // BOTH enables both pulls: pulling down reloads from page 1 through onPullDownToRefresh,
        // and pulling up appends the next page through onPullUpToRefresh.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        listView = mPullRefreshListView.getRefreshableView();
        listView.setDividerHeight(2);

        //点赞View
        iconLayout = (LinearLayout) findViewById(R.id.up_layout);
        iconLayout.setOnClickListener(this);
        //表情View
        findViewById(R.id.face_btn).setOnClickListener(faceClick);
        //发送View
        findViewById(R.id.btn_send).setOnClickListener(this);
        // Both lists must exist before any network callback runs, because the handlers call clear
        // and addAll on them.
        datas = new ArrayList<CommentInfo>();
        upUsers = new ArrayList<User>();
        adapter = new CommentItemAdapter(datas, this);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Subtracts one so that list position 1 maps to datas index 0; the refreshable
                // list places one extra row ahead of the adapter's items.
                itemInfo = datas.get(position - 1);
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                // The popup's like label shows the tapped comment's current like count in
                // brackets.
                popUpComment.setText("顶[" + datas.get(position - 1).getComment_up_count() + "]");
                // Anchors the popup at the row's screen x, 10 dp below the row's top edge.
                mPopupWindow.showAtLocation(view,
                        Gravity.TOP, location[0], location[1] + Utils.dip2px(CommentActivity.this, 10));
            }
        });

        addFaceToolView = findViewById(R.id.add_tool);
        commentContent = (EmojiconEditText) findViewById(R.id.comment_value);
        commentTips = (TextView) findViewById(R.id.comment_tips);//评论语
        commentContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the text box closes the emoji panel. Returning false lets the box still
                // handle the touch, so it takes focus and the keyboard can open.
                isVisbilityFace = false;
                addFaceToolView.setVisibility(View.GONE);
                return false;
            }
        });
        commentContent.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.i("Dream", s.toString());
            }
        });
        // Places the emoji grid fragment into the emojicons container; false is passed through as
        // the fragment's useSystemDefault flag.
        setEmojiconFragment(false);
    }

    View.OnClickListener faceClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Toggles the emoji panel. When it opens, the soft keyboard is hidden so the two do
            // not compete for the same space.
            if (isVisbilityFace) {
                isVisbilityFace = false;
                addFaceToolView.setVisibility(View.GONE);
            } else {
                isVisbilityFace = true;
                addFaceToolView.setVisibility(View.VISIBLE);
                hideInputManager(CommentActivity.this);

            }

        }
    };
    View.OnClickListener sendClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

        }
    };

    private void setEmojiconFragment(boolean useSystemDefault) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.emojicons, EmojiconsFragment.newInstance(useSystemDefault))
                .commit();
    }

    /**
     * Runs on the main thread; the network callbacks post to it to change views. Message 0 ends a
     * refresh, message 1 starts one, and message 2 rebuilds the avatar row.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        public void dispatchMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:

                    mPullRefreshListView.onRefreshComplete();
                    break;
                case 1:
                    mPullRefreshListView.setRefreshing(true);
                    mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    break;
                case 2:
                    // Each avatar is 40 by 40 dp with a 5 dp left margin.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Utils.dip2px(CommentActivity.this, 40), Utils.dip2px(CommentActivity.this, 40));
                    layoutParams.leftMargin = Utils.dip2px(CommentActivity.this, 5);
                    if (upUsers == null || upUsers.size() == 0) {
                        iconLayout.setVisibility(View.GONE);
                    } else {
                        iconLayout.setVisibility(View.VISIBLE);
                        // Removes every child except the last one, so old avatars go away while
                        // the trailing child stays.
                        if (iconLayout.getChildCount() > 1) {
                            iconLayout.removeViews(0, iconLayout.getChildCount() - 1);
                        }
                        // Each avatar is inserted at index 0, so the order reverses. For users A,
                        // B, C, D the row reads D, C, B, A, followed by the kept child. A fifth or
                        // later user is not shown.
                        for (int i = 0; i < upUsers.size() && i < 4; i++) {
                            iconLayout.addView(getImageItem(upUsers.get(i)), 0, layoutParams);
                        }
                    }

                    break;

                default:
                    break;
            }
        }

        ;
    };

    private void initView() {
        datas = new ArrayList<CommentInfo>();
        adapter = new CommentItemAdapter(datas, this);
        listView.setAdapter(adapter);

    }


    /**
     * Always asks for page 1 of the likers. On success it replaces upUsers and posts message 2
     * after 100 ms to redraw the avatars. Failures leave the row as it was.
     */
    private void getUpUsers() {

        NetCloud.INSTANCE.post(InterfaceUtils.upUsersUrl, ParametersUtils.paramaterUpUsers(newsID, 1), new MyResponseHandler() {
            @Override
            public void onFailure(int what) {

            }

            @Override
            public void onErrorResponse(int what, String error) {

            }

            @Override
            public void onSuccess(JsonElement data, String message) {
                upUsers.clear();
                upUsers = new Gson().fromJson(data, new TypeToken<List<User>>() {
                }.getType());
                handler.sendEmptyMessageDelayed(2, 100);
            }
        });


    }


    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

        // A pull-down always restarts paging at page 1; refreshHandler then replaces the list
        // rather than appending to it.
        index = 1;
        NetCloud.INSTANCE.get(InterfaceUtils.commentListUrl, ParametersUtils.paramaterGetNewsComment(newsID, index), refreshHandler);

    }

    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

        // Another page exists only if every page so far came back full. With a page size of 10 and
        // index 2, 20 loaded comments ask for page 3, but 15 show the no-more-data toast.
        if (index * GlobalConstants.PAGE_SIZE == datas.size()) {
            index++;
            NetCloud.INSTANCE.get(InterfaceUtils.commentListUrl, ParametersUtils.paramaterGetNewsComment(newsID, index), refreshNextHandler);
        } else {

            Toast.makeText(CommentActivity.this, "无更多数据", Toast.LENGTH_SHORT).show();
            // The refresh header must still be closed when nothing is fetched. Message 0 does this
            // after one second.
            handler.sendEmptyMessageDelayed(0, 1000);
        }

    }

    /**
     * Handles page-1 responses. A non-empty array replaces datas. An empty array leaves the old
     * comments in place, and the tip line then reflects whether any comments exist.
     */
    private MyResponseHandler refreshHandler = new MyResponseHandler() {

        public void onSuccess(JsonElement data, String message) {
            if (data.isJsonArray()) {
                Gson gson = new Gson();
                List<CommentInfo> commentInfos = gson.fromJson(data, new TypeToken<List<CommentInfo>>() {
                }.getType());
                if (commentInfos.size() > 0) {
                    datas.clear();
                    datas.addAll(commentInfos);
                    adapter.notifyDataSetChanged();
                }
                if (datas.size() == 0) {
                    commentTips.setText("还没有人评论，快来写评论，前排沙发等你来坐");
                } else {
                    commentTips.setText("最新评论");
                }
            }


            // Likers are refetched after every successful page, even when the data was not an
            // array.
            getUpUsers();
            mPullRefreshListView.onRefreshComplete();
        }

        ;

        @Override
        public void onFailure(int what) {
            // Recomputes the page counter from what is loaded. With a page size of 10 and 20
            // comments, index becomes 2, so the next pull-up check compares 20 against 20.
            index = datas.size() / GlobalConstants.PAGE_SIZE;
            mPullRefreshListView.onRefreshComplete();
        }

        @Override
        public void onErrorResponse(int what, String errorString) {
            index = datas.size() / GlobalConstants.PAGE_SIZE;
            mPullRefreshListView.onRefreshComplete();
        }
    };

    /**
     * Handles pulled-up pages by appending to datas, keeping earlier pages in place.
     */
    private MyResponseHandler refreshNextHandler = new MyResponseHandler() {

        public void onSuccess(JsonElement data, String message) {
            if (data.isJsonArray()) {
                Gson gson = new Gson();
                List<CommentInfo> commentInfos = gson.fromJson(data, new TypeToken<List<CommentInfo>>() {
                }.getType());
                if (commentInfos.size() > 0) {
                    datas.addAll(commentInfos);
                    adapter.notifyDataSetChanged();
                }
            }

            getUpUsers();
            mPullRefreshListView.onRefreshComplete();
        }

        ;

        @Override
        public void onFailure(int what) {
            // Undoes the increment made in onPullUpToRefresh, so the next pull-up asks for the
            // same page again.
            index--;
            mPullRefreshListView.onRefreshComplete();
        }

        @Override
        public void onErrorResponse(int what, String errorString) {
            index--;
            mPullRefreshListView.onRefreshComplete();
        }
    };


    private View getImageItem(User user) {

        ImageView img = new ImageView(this);
        // A user without a profile image gets an empty URI, which makes the loader show the
        // placeholder from circleoOptions.
        if (user.getProfile_image() == null) {
            imageLoader.displayImage("", img, circleoOptions);
        } else {

            imageLoader.displayImage(user.getProfile_image().getProfile_image_url(), img, circleoOptions);
        }

        return img;

    }


    public String initTitle() {
        return getString(R.string.title_activity_comment);
    }

    public int initLeftBtnVisible() {
        return View.VISIBLE;
    }


    private void commentCurrentNews() {

        // Without a logged-in user, sending opens the login screen and nothing is posted.
        if (OwnApplication.getInstance().getCurrentUser() == null) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            final String msgStr = commentContent.getText().toString();//发送的内容
            Log.i("Dream", msgStr);
            // Passes null as the third parameter, which replyComment fills with the parent comment
            // id; here the comment targets the news item itself.
            NetCloud.INSTANCE.post(InterfaceUtils.commentCommentUrl, ParametersUtils.paramaterComment(newsID, msgStr, null), new MyResponseHandler(CommentActivity.this, null) {
                @Override
                public void onFailure(int what) {

                }

                @Override
                public void onErrorResponse(int what, String error) {

                }

                @Override
                public void onSuccess(JsonElement data, String message) {
                    // The server's new comment is put first in the list and given the current user
                    // locally, so it shows without a reload.
                    CommentInfo comment = new Gson().fromJson(data, CommentInfo.class);
                    if (comment != null) {
                        comment.setUser(OwnApplication.getInstance().getCurrentUser());
                        datas.add(0, comment);
                        adapter.notifyDataSetChanged();
                    }
                    Toast.makeText(CommentActivity.this, message, Toast.LENGTH_SHORT).show();
                    commentContent.setText("");//清空内容

                    // After a successful send, the text is cleared and the keyboard closed; on
                    // failure the typed text stays.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(commentContent.getWindowToken(), 0);
                }
            });

        }

    }


    private void initPopuptWindow() {
        View popupView = LayoutInflater.from(this).inflate(R.layout.deal_comment_layout, null);

        popUpComment = (TextView) popupView.findViewById(R.id.up_comment);
        popUpComment.setOnClickListener(this);
        popupView.findViewById(R.id.report_comment).setOnClickListener(this);
        popupView.findViewById(R.id.reply_comment).setOnClickListener(this);

        // The popup is a fixed 135 by 30 dp.
        mPopupWindow = new PopupWindow(popupView, Utils.dip2px(this, 135), Utils.dip2px(this, 30));

        // Setting a background together with outside-touchable lets a tap outside the popup close
        // it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
    }

    @Override
    public void onClick(View v) {

        // One listener serves the likers row, the send button and the popup's buttons. The report
        // button matches no case, so it only closes the popup.
        switch (v.getId()) {
            case R.id.up_layout:
                Intent intent = new Intent(this, UpUsersActivity.class);
                intent.putExtra("news_id", newsID);
                startActivity(intent);
                break;

            case R.id.up_comment:
                // Likes the comment stored in itemInfo. The response is ignored, so the count in
                // the popup label does not change.
                NetCloud.INSTANCE.get(InterfaceUtils.upCommentUrl, ParametersUtils.paramaterDealComment(itemInfo.getId()), new MyResponseHandler() {
                    @Override
                    public void onFailure(int what) {

                    }

                    @Override
                    public void onErrorResponse(int what, String error) {

                    }

                    @Override
                    public void onSuccess(JsonElement data, String message) {

                    }
                });


                break;
            case R.id.reply_comment:
                replyComment();
                break;
            case R.id.btn_send:
                commentCurrentNews();
                break;
            default:
                break;

        }
        // Runs after every click, including ones that did not come from the popup.
        mPopupWindow.dismiss();

    }


    private void replyComment() {

        // The reply dialog posts to the comment endpoint with the tapped comment's id as the third
        // parameter. On success only a toast appears; the list is not reloaded.
        DialogInput dialogInput = new DialogInput(this, R.style.MyDialog, "", new DialogInput.MyDialogListener() {
            @Override
            public void update(String value) {
                // 调用服务器

                NetCloud.INSTANCE.post(InterfaceUtils.commentCommentUrl, ParametersUtils.paramaterComment(newsID, value, itemInfo.getId()), new MyResponseHandler(CommentActivity.this, null) {
                    @Override
                    public void onFailure(int what) {

                    }

                    @Override
                    public void onErrorResponse(int what, String error) {

                    }

                    @Override
                    public void onSuccess(JsonElement data, String message) {
                        Toast.makeText(CommentActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                });

            }
        });


        dialogInput.show();

    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open emoji panel; only a press with the panel closed
        // finishes the activity.
        if (isVisbilityFace) {
            isVisbilityFace = false;
            addFaceToolView.setVisibility(View.GONE);
        } else {
            finish();
        }

    }

    public void hideInputManager(Context ct) {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // When no view has focus, getCurrentFocus returns null and this line throws; the
            // exception is logged and the keyboard is left as it is.
            imm.hideSoftInputFromWindow(((Activity) ct).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
            Log.e("Dream", "hideInputManager Catch error,skip it!", e);
        }

    }

    /**
     * Reuses one progress dialog across calls and creates it on first use. A null message falls
     * back to the default processing string.
     */
    public void showDialog(String str) {

        if (progressDialog != null) {

            // The message is replaced even on a dialog that is already showing.
            progressDialog.setMessage(str == null ? getString(R.string.dealing_ing) : str);
            progressDialog.show();
        } else {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(str == null ? getString(R.string.dealing_ing) : str);
            progressDialog.show();
        }

    }

    public void hideDialog() {

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

    }


    @Override
    public void onEmojiconClicked(Emojicon emojicon) {

        Log.i("Dream", emojicon.getValue() + "");
        // Inserts the chosen emoji into the comment box at its cursor.
        EmojiconsFragment.input(commentContent, emojicon);

    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // Deletes from the comment box as a backspace key would, so an emoji is removed like any
        // other character.
        EmojiconsFragment.backspace(commentContent);
    }

}
