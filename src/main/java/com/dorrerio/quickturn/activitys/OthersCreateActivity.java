/*
 * Shows another user's profile header above a pull-to-refresh list of that user's posts, with
 * buttons to follow them and to open a private chat. The user id arrives as the "userid" intent
 * extra. init queues message 2, whose handling calls getUserInfo, and only a successful profile
 * load posts message 1, which starts the first list refresh. Paging keeps the shared index and
 * datas in step: pull-down reloads page 1 and replaces the list, pull-up appends the next page,
 * and every request carries userId. The loaded User also drives the follow button state and the
 * chat profile cache.
 */
package com.dorrerio.quickturn.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellara.cascade.model.AttentionType;
import com.brilevo.kuaifan.OwnApplication;
import com.brilevo.kuaifan.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.dorrerio.quickturn.adapters.AllNewsAdapter;
import com.dorrerio.quickturn.models.NewInfo;
import com.dorrerio.quickturn.models.User;
import com.dorrerio.quickturn.netutils.InterfaceUtils;
import com.dorrerio.quickturn.netutils.MyResponseHandler;
import com.dorrerio.quickturn.netutils.NetCloud;
import com.dorrerio.quickturn.netutils.ParametersUtils;
import com.dorrerio.quickturn.utils.GlobalConstants;
import com.dorrerio.quickturn.views.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;

public class OthersCreateActivity extends BaseHeaderActivity implements
        PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener, View.OnClickListener {
    private PullToRefreshListView mRefreshListView;
    private ListView mListView;
    private List<NewInfo> datas;
    private AllNewsAdapter adapter;
    /**
     * Number of the last page requested, starting at 1. Pull-down resets it, pull-up advances it
     * before asking, and a failed pull-up moves it back.
     */
    private int index = 1;
    private MyResponseHandler refreshHandler = new MyResponseHandler() {
        @Override
        public void onSuccess(JsonElement data, String message) {
            List<NewInfo> newInfos = new Gson().fromJson(
                    data.getAsJsonObject().get("news"),
                    new TypeToken<List<NewInfo>>() {
                    }.getType());
            if (newInfos != null) {
                datas.clear();
                datas.addAll(newInfos);
                adapter.notifyDataSetChanged();
            }
            mRefreshListView.onRefreshComplete();
            // Replaces the header's post count with the number of posts now loaded.
            setTzCount();
        }

        @Override
        public void onFailure(int code) {
            // Rebuilt from the loaded list so the pull-up test stays consistent; with PAGE_SIZE 10
            // and 30 posts, index becomes 3.
            index = datas.size() / GlobalConstants.PAGE_SIZE;
            mRefreshListView.onRefreshComplete();
        }

        @Override
        public void onErrorResponse(int code, String errorMessage) {
            index = datas.size() / GlobalConstants.PAGE_SIZE;
            mRefreshListView.onRefreshComplete();
        }
    };
    private MyResponseHandler refreshNextHandler = new MyResponseHandler() {
        @Override
        public void onSuccess(JsonElement data, String message) {
            List<NewInfo> list = new Gson().fromJson(
                    data.getAsJsonObject().get("news"),
                    new TypeToken<List<NewInfo>>() {
                    }.getType());
            if (list != null) {
                datas.addAll(list);
                adapter.notifyDataSetChanged();
            }
            mRefreshListView.onRefreshComplete();
            setTzCount();
        }

        @Override
        public void onFailure(int code) {
            // Steps back past the page that failed, so the next pull-up requests it again.
            index--;
            mRefreshListView.onRefreshComplete();
        }

        @Override
        public void onErrorResponse(int code, String errorMessage) {
            index--;
            mRefreshListView.onRefreshComplete();
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mRefreshListView.onRefreshComplete();
                    break;
                case 1:
                    // Entering the refreshing state in code makes the pull-to-refresh library call
                    // the header listener, so this is what runs onPullDownToRefresh for the first
                    // page.
                    mRefreshListView.setRefreshing(true);
                    mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    break;
                case 2:
                    getUserInfo();
                    break;
                default:
                    break;
            }
        }

        ;
    };
    private String userId;
    private TextView userName;
    private TextView dis;
    private ImageView avatar;
    private TextView tzCount;
    private TextView relationBtn;
    private User user;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected DisplayImageOptions circleoOptions;

    @Override
    public int initContentView() {
        return R.layout.activity_others_create;
    }

    @Override
    public void onCreateOwnView() {
        circleoOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new CircleBitmapDisplayer())
                .showImageForEmptyUri(R.drawable.img_touxiangda)
                .showImageOnFail(R.drawable.img_touxiangda)
                .showImageOnLoading(R.drawable.img_touxiangda).build();
        init();
    }

    private void init() {
        userId = getIntent().getStringExtra("userid");
        // Posted before the views are looked up. This still works because the handler runs it only
        // after init returns and 100 ms have passed, by which time initView and initData have set
        // up the views getUserInfo fills.
        handler.sendEmptyMessageDelayed(2, 100);
        initView();
        initData();
    }

    private void getUserInfo() {
        String url = InterfaceUtils.userDetailUrl;

        NetCloud.INSTANCE.get(url, ParametersUtils.paramaterUserInfo(userId), new MyResponseHandler(this, null) {

            @Override
            public void onSuccess(JsonElement data, String message) {
                // The whole response body is the User. It is kept in the field because setStatus,
                // the follow button and updateUserInfo read it later.
                user = gson.fromJson(data, User.class);
                setUserData();
                // Only a successful profile load starts the post list; if this request fails, the
                // list stays empty until the user pulls.
                handler.sendEmptyMessageDelayed(1, 100);
            }

            @Override
            public void onFailure(int code) {
            }

            @Override
            public void onErrorResponse(int code, String errorMessage) {
            }
        });
    }

    private void setUserData() {
        if (user != null) {
            userName.setText(user.getRealName());
            setStatus();
            // Shows the server's post count; setTzCount later overwrites it with the size of the
            // loaded list once that list is non-empty.
            tzCount.setText(user.getNews_count()+"");
            if (user.getProfile_image() != null)
                imageLoader.displayImage(user.getProfile_image()
                        .getProfile_image_url(), avatar, circleoOptions);
            // Each profile load installs a new click listener, replacing the previous one.
            relationBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Following needs a signed-in user; otherwise the login screen opens and no
                    // request is sent.
                    if (OwnApplication.getInstance().getCurrentUser() == null) {
                        startActivity(new Intent(OthersCreateActivity.this,
                                LoginActivity.class));
                    } else {
                        NetCloud.INSTANCE.get(InterfaceUtils.careUserUrl, ParametersUtils
                                                .paramaterCareUser(userId),
                                new MyResponseHandler() {
                                    @Override
                                    public void onSuccess(JsonElement data, String message) {
                                        // After a successful follow, the profile is fetched again
                                        // 100 ms later so the new status redraws the button. That
                                        // reload also posts message 1, which refreshes the list.
                                        new Handler().postDelayed(new Runnable() {

                                            @Override
                                            public void run() {
                                                getUserInfo();
                                            }
                                        }, 100);
                                    }

                                    @Override
                                    public void onFailure(int code) {
                                    }

                                    @Override
                                    public void onErrorResponse(int code,
                                                                String errorMessage) {
                                    }
                                });
                    }
                }
            });
        }
    }

    private void setStatus() {
        // Starts with the not-followed icon so a status matching none of the cases still gets an
        // icon, while the button text and enabled state stay as they were.
        Drawable draw = getResources().getDrawable(R.drawable.wdgz);
        switch (user.getStatus()) {
            // Already followed or mutual: the button is disabled. Not followed, or only followed
            // by the other user: the button offers to follow and stays enabled.
            case AttentionType.SINGLE_FOCUS:
                draw = getResources().getDrawable(R.drawable.ygz);
                relationBtn.setText("已关注");
                relationBtn.setEnabled(false);
                break;
            case AttentionType.BOTH_FOCUS:
                draw = getResources().getDrawable(R.drawable.yhf);
                relationBtn.setText("已互粉");
                relationBtn.setEnabled(false);
                break;
            case AttentionType.NONE_FOCUS:
                draw = getResources().getDrawable(R.drawable.wdgz);
                relationBtn.setText("添加关注");
                relationBtn.setEnabled(true);
                break;
            case AttentionType.SINGLE_FOUCESED:
                draw = getResources().getDrawable(R.drawable.wdgz);
                relationBtn.setText("添加关注");
                relationBtn.setEnabled(true);
                break;
            default:
                break;
        }
        // setCompoundDrawables draws a drawable only once its bounds are set, so they are sized to
        // its minimum size here; the icon sits above the text.
        draw.setBounds(0, 0, draw.getMinimumWidth(), draw.getMinimumHeight());
        relationBtn.setCompoundDrawables(null, draw, null, null);
    }

    private void initData() {
        datas = new ArrayList<NewInfo>();
        adapter = new AllNewsAdapter(datas, this);
        adapter.hideTitle(true);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
    }

    private void initView() {
        mRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mRefreshListView.setOnRefreshListener(this);
        mRefreshListView.setScrollingWhileRefreshingEnabled(true);
        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView = mRefreshListView.getRefreshableView();
        mListView.setDividerHeight(2);
        tzCount = (TextView) findViewById(R.id.others_tips_tv);
        relationBtn = (TextView) findViewById(R.id.relation_tv);
        userName = (TextView) findViewById(R.id.others_info_name);
        dis = (TextView) findViewById(R.id.others_info_dis);
        avatar = (ImageView) findViewById(R.id.others_info_avatar);
        findViewById(R.id.others_info_layout).setOnClickListener(this);
        findViewById(R.id.send_message).setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        index = 1;
        NetCloud.INSTANCE.get(InterfaceUtils.userNewsUrl,
                ParametersUtils
                        .paramaterPageAttenion(index,
                                userId),
                refreshHandler);

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Another page is asked for only when every page so far came back full. With PAGE_SIZE 10,
        // index 3 and 30 posts requests page 4, while index 3 and 24 posts shows the no-more-data
        // toast. A page that comes back empty leaves index ahead of the list, so later pull-ups
        // take the toast branch.
        if (index * GlobalConstants.PAGE_SIZE == datas.size()) {
            index++;
            NetCloud.INSTANCE.get(InterfaceUtils.userNewsUrl,
                    ParametersUtils
                            .paramaterPageAttenion(index,
                                    userId),
                    refreshNextHandler);

        } else {
            Toast.makeText(this, "无更多数据",
                    Toast.LENGTH_SHORT).show();
            // The footer is closed 100 ms later from a new Handler on this thread, instead of
            // directly inside the listener callback.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    mRefreshListView.onRefreshComplete();
                }
            }, 100);
        }
    }

    private void setTzCount() {
        // An empty or missing list leaves the count already shown untouched.
        if (datas != null && datas.size() > 0) {
            tzCount.setText(String.valueOf(datas.size()));
        }
    }

    @Override
    public String initTitle() {
        return "TA的发帖";
    }

    @Override
    public int initLeftBtnVisible() {
        return View.VISIBLE;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.others_info_layout: {
                // Opens the detailed profile for the same user id this screen was started with.
                Intent intent = new Intent(this, UserDetailedActivity.class);
                intent.putExtra("userid", userId);
                startActivity(intent);
                break;
            }
            case R.id.send_message:
                if (OwnApplication.getInstance().getCurrentUser() == null) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else {
                    // The chat opens only while the connection flag is set. Otherwise a connection
                    // is started and a toast asks the user to try again, and no chat is opened.
                    if (OwnApplication.isConnetced) {
                        updateUserInfo();
                        // The name currently shown in the header is passed as the title, so it is
                        // the loaded name only once the profile has arrived.
                        RongIM.getInstance().startPrivateChat(this, userId, userName.getText().toString());
                    } else {
                        OwnApplication.getInstance().connectRongIM();
                        Toast.makeText(this, "正在连接聊天服务器,请稍后再试~", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    // Caches both chat partners' profiles so the chat screen can show names and avatars; the other
    // user's only once getUserInfo has loaded it.
    private void updateUserInfo() {
        if (user != null) {
            RongIMClient.UserInfo portrait = new RongIMClient.UserInfo(
                    user.getUser_id(),
                    user.getRealName(),
                    user.getAvatarUrl());
            RongContext.getInstance().getUserInfoCache()
                    .put(portrait.getUserId(), portrait);
        }
        // Not null-checked: the only shown caller runs this after confirming that a current user
        // exists.
        User mUser = OwnApplication.getInstance().getCurrentUser();

        RongIMClient.UserInfo mine = new RongIMClient.UserInfo(mUser.getUser_id(),
                mUser.getRealName(),
                mUser.getAvatarUrl());
        RongContext.getInstance().getUserInfoCache()
                .put(mine.getUserId(), mine);
    }

}
