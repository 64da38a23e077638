/*
 * Shows the signed-in user's own posts in a pull-to-refresh list, fetched page by page from the
 * user-news endpoint. Pulling down reloads page 1 through refreshHandler, which replaces the list.
 * Pulling up asks for the next page through refreshNextHandler, which appends to it. Both paths
 * share the page counter index and the datas list, and these must stay in step: index times
 * PAGE_SIZE equal to the list size means every page so far came back full. The first load starts
 * from a message posted in initView, not from a user gesture.
 */
package com.dorrerio.quickturn.activitys;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.brilevo.kuaifan.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.dorrerio.quickturn.adapters.AllNewsAdapter;
import com.dorrerio.quickturn.models.NewInfo;
import com.dorrerio.quickturn.netutils.InterfaceUtils;
import com.dorrerio.quickturn.netutils.MyResponseHandler;
import com.dorrerio.quickturn.netutils.NetCloud;
import com.dorrerio.quickturn.netutils.ParametersUtils;
import com.dorrerio.quickturn.utils.GlobalConstants;

import java.util.ArrayList;
import java.util.List;

public class MyCreateActivity extends BaseHeaderActivity implements
        PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {
    private PullToRefreshListView mRefreshListView;
    private ListView listView;
    private List<NewInfo> datas;
    private AllNewsAdapter adapter;
    /**
     * 1-based number of the last page requested; reset to 1 on pull-down and advanced before each
     * pull-up request.
     */
    private int index = 1;
    private MyResponseHandler refreshHandler = new MyResponseHandler() {
        @Override
        public void onSuccess(JsonElement data, String message) {
            List<NewInfo> newInfos = gson.fromJson(
                    data.getAsJsonObject().get("news"),
                    new TypeToken<List<NewInfo>>() {
                    }.getType());
            if (newInfos != null) {
                datas.clear();
                datas.addAll(newInfos);
                adapter.notifyDataSetChanged();
            }
            mRefreshListView.onRefreshComplete();
        }

        @Override
        public void onFailure(int code) {
            // Rebuilds the page number from what is actually loaded so the pull-up check still
            // lines up; if PAGE_SIZE were 10 and 20 posts were shown, index becomes 2.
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
            List<NewInfo> list = gson.fromJson(
                    data.getAsJsonObject().get("news"),
                    new TypeToken<List<NewInfo>>() {
                    }.getType());
            if (list != null) {
                datas.addAll(list);
                adapter.notifyDataSetChanged();
            }
            mRefreshListView.onRefreshComplete();
        }

        @Override
        public void onFailure(int code) {
            // Undoes the increment made in onPullUpToRefresh so the next pull-up asks for the same
            // page again.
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
                    // Putting the list into the refreshing state in code makes the pull-to-refresh
                    // library call the header refresh listener, so this is what runs
                    // onPullDownToRefresh to load page 1 when the screen opens.
                    mRefreshListView.setRefreshing(true);
                    mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    break;
                default:
                    break;
            }
        }

        ;
    };

    @Override
    public int initContentView() {
        return R.layout.activity_refresh_list;
    }

    @Override
    public void onCreateOwnView() {
        init();
        initView();
    }

    private void init() {
        mRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mRefreshListView.setOnRefreshListener(this);
        mRefreshListView.setScrollingWhileRefreshingEnabled(true);
        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        listView = mRefreshListView.getRefreshableView();
        listView.setDividerHeight(2);
    }

    private void initView() {
        datas = new ArrayList<NewInfo>();
        adapter = new AllNewsAdapter(datas, this);
        adapter.hideTitle(true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Delayed by 100 ms so the message is handled after onCreateOwnView returns and the list
        // and adapter are already wired up.
        handler.sendEmptyMessageDelayed(1, 100);
    }

    @Override
    public String initTitle() {
        return "我的发帖";
    }

    @Override
    public int initLeftBtnVisible() {
        return View.VISIBLE;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        index = 1;
        NetCloud.INSTANCE.get(InterfaceUtils.userNewsUrl,
                ParametersUtils.paramaterPageAttenion(index),
                refreshHandler);

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // More pages can exist only if every page so far was full. Example with PAGE_SIZE 10:
        // index 2 and 20 posts requests page 3, while index 2 and 17 posts shows the no-more-data
        // toast. A page that comes back empty leaves index one ahead of the list, so later
        // pull-ups take the toast branch.
        if (index * GlobalConstants.PAGE_SIZE == datas.size()) {
            index++;
            NetCloud.INSTANCE.get(InterfaceUtils.userNewsUrl,
            		ParametersUtils.paramaterPageAttenion(index),
                    refreshNextHandler);

        } else {
            Toast.makeText(MyCreateActivity.this, "无更多数据", Toast.LENGTH_SHORT).show();
            // The refresh footer is closed 100 ms later from a new Handler on this thread, instead
            // of directly inside the listener callback.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    mRefreshListView.onRefreshComplete();
                }
            }, 100);
        }
    }
}
