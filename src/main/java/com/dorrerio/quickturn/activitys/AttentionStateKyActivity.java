/*
 * Shows a paged list of users fetched from the followers endpoint: pulling down reloads page 1 and
 * pulling up appends the next page. Both requests go through NetCloud to one of two response
 * handlers. refreshHandler replaces datas and refreshNextHandler appends to it, and each updates
 * received and ends the refresh animation. index and received together decide whether another page
 * is requested, and the failure branches move index back so a retry asks for the same page again.
 * Tapping a row opens OthersCreateActivity for that user, and the adapter's cancel callback drops
 * a row only from the local list.
 */
package com.dorrerio.quickturn.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.brilevo.kuaifan.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.dorrerio.quickturn.adapters.NormalKyAdapter;
import com.dorrerio.quickturn.listeners.OnCancelClicked;
import com.dorrerio.quickturn.models.User;
import com.dorrerio.quickturn.netutils.InterfaceUtils;
import com.dorrerio.quickturn.netutils.MyResponseHandler;
import com.dorrerio.quickturn.netutils.NetCloud;
import com.dorrerio.quickturn.netutils.ParametersUtils;
import com.dorrerio.quickturn.utils.GlobalConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注列表
 */
public class AttentionStateKyActivity extends BaseHeaderActivity implements
        OnCancelClicked,OnRefreshListener2<ListView>,OnItemClickListener{
    private ListView listView;
    private List<User> datas;
    private NormalKyAdapter adapter;
    private int index = 1;//页码
    // users the server sent; onCancelClicked takes rows out of datas but not out of its pages
    private int received = 0;
    private PullToRefreshListView mRefreshListView;
    @Override
    public int initContentView() {
        return R.layout.activity_refresh_list;
    }

    @Override
    public void onCreateOwnView() {
        init();
        initView();
    }

    private void init(){
        mRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mRefreshListView.setOnRefreshListener(this);
        // Scrolling stays allowed during a load, and Mode.BOTH enables both the pull-down reload
        // and the pull-up next-page gesture handled below.
        mRefreshListView.setScrollingWhileRefreshingEnabled(true);
        mRefreshListView.setMode(Mode.BOTH);

        listView = mRefreshListView.getRefreshableView();
        listView.setDividerHeight(2);
    }

    private void initView(){
        datas = new ArrayList<User>();
        // The adapter holds this same datas list, so the handlers change its contents in place and
        // then call notifyDataSetChanged instead of replacing the list.
        adapter = new NormalKyAdapter(datas, this,this,"0");
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // No request is sent here; message 1, posted 100 ms later, puts the list into its
        // refreshing state.
        handler.sendEmptyMessageDelayed(1,100);
    }

    @Override
    public String initTitle() {
        return "关注我的";
    }

    @Override
    public int initLeftBtnVisible() {
        return View.VISIBLE;
    }

    @Override
    public void onCancelClicked(User user) {
        // List.remove drops the first element equal to user; if nothing matches, the list is left
        // unchanged.
        datas.remove(user);
        adapter.notifyDataSetChanged();
    }

    @Override                                           //下拉
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // A reload always restarts at page 1, and refreshHandler then replaces the whole list and
        // resets received to that page's size.
        index = 1;
        NetCloud.INSTANCE.get(InterfaceUtils.userFollowersUrl,
                ParametersUtils.paramaterPageAttenion(index),refreshHandler);
    }

    @Override        //上拉
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // A full page is taken as 20 users, so more pages may exist only while the users received
        // equal index * 20. For example, index 2 with 40 users asks for page 3, but 35 users
        // shows the "no more data" toast.
        if( index * GlobalConstants.PAGE_SIZE == received ) {
            index++;
            NetCloud.INSTANCE.get(InterfaceUtils.userFollowersUrl,
                    ParametersUtils.paramaterPageAttenion(index), refreshNextHandler);
        }else {
            Toast.makeText(this, "无更多数据", Toast.LENGTH_SHORT).show();
            // The refresh must still be ended even though nothing was requested, or the footer
            // stays in its loading state; it is ended a moment later on a Handler bound to this
            // thread.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    mRefreshListView.onRefreshComplete();
                }
            }, 100);
        }
    }

    /**
     * Handles page-1 responses, expecting a JSON object with a users array; a missing or null
     * users value gives null from Gson and leaves the list as it was.
     */
    private MyResponseHandler refreshHandler = new MyResponseHandler() {

        @Override
        public void onSuccess(JsonElement data,String msg) {
            List<User> users = gson.fromJson(data.getAsJsonObject().get(
                    "users"), new TypeToken<List<User>>() {
            }.getType());

            if( users != null ) {
                datas.clear();
                datas.addAll(users);
                received = users.size();
                adapter.notifyDataSetChanged();
            }
            mRefreshListView.onRefreshComplete();
        }

        @Override
        public void onFailure(int errorCode) {
            // index is rebuilt from the rows already held. Two full pages received gives 2, and a
            // partly filled last page rounds down. Received 0 gives 0, which the next pull-up
            // turns into a request for page 1 because 0 times PAGE_SIZE equals 0.
            index = received / GlobalConstants.PAGE_SIZE;
            mRefreshListView.onRefreshComplete();
        }

        @Override
        public void onErrorResponse(int errorType, String msg) {
            index = received / GlobalConstants.PAGE_SIZE;
            mRefreshListView.onRefreshComplete();
        }
    };


    /**
     * Handles next-page responses by appending, and received grows by the page's size, so the
     * full-page check in onPullUpToRefresh keeps matching only while every page comes back full.
     */
    private MyResponseHandler refreshNextHandler = new MyResponseHandler() {

        @Override
        public void onSuccess(JsonElement data,String msg) {
            List<User> users = gson.fromJson(data.getAsJsonObject().get(
                    "users"), new TypeToken<List<User>>() {
            }.getType());
            if( users != null ) {
                datas.addAll(users);
                received += users.size();
                adapter.notifyDataSetChanged();
            }
            mRefreshListView.onRefreshComplete();
        }

        @Override
        public void onFailure(int errorCode) {
            // index was raised before the request, so lowering it again lets the next pull-up ask
            // for the same page.
            index--;
            mRefreshListView.onRefreshComplete();
        }

        @Override
        public void onErrorResponse(int errorType, String msg) {
            index--;
            mRefreshListView.onRefreshComplete();
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mRefreshListView.onRefreshComplete();
                    break;

                case 1:
                    // setRefreshing(true) shows the pull-down header as loading; setMode repeats
                    // the BOTH mode already set in init.
                    mRefreshListView.setRefreshing(true);
                    mRefreshListView.setMode(Mode.BOTH);
                    break;
            }
        };
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent intent = new Intent(this,OthersCreateActivity.class);
        // The row at position 1 maps to datas index 0; the offset assumes one list row sits above
        // the data rows.
        intent.putExtra("userid", datas.get(position-1).getUser_id());
        startActivity(intent);
    }
}
