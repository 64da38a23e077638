/*
 * Shows a pull-to-refresh list of NewInfo items loaded page by page from InterfaceUtils.newsLisUrl
 * with "1" as the first argument of paramaterNewsList. The push_event view opens
 * PublishKpActivity. The lifecycle runs onCreate, which makes orders, then onCreateView for the
 * views, then onActivityCreated, which wires the listener and adapter and calls refreshData once.
 * Pull-down asks for page 1 and refreshHandler replaces orders. Pull-up asks for page index and
 * refreshNextHandler appends to it. index, orders and the list view are shared by these callbacks.
 */
package com.dorrerio.quickturn.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.brilevo.kuaifan.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.dorrerio.quickturn.activitys.PublishKpActivity;
import com.dorrerio.quickturn.adapters.AllNewsAdapter;
import com.dorrerio.quickturn.models.NewInfo;
import com.dorrerio.quickturn.netutils.InterfaceUtils;
import com.dorrerio.quickturn.netutils.MyResponseHandler;
import com.dorrerio.quickturn.netutils.NetCloud;
import com.dorrerio.quickturn.netutils.ParametersUtils;
import com.dorrerio.quickturn.utils.GlobalConstants;

import java.util.ArrayList;
import java.util.List;

public class KxFragment extends BaseFragment implements View.OnClickListener{
    private PullToRefreshListView mPullRefreshListView;
    /**
     * Rows behind roomAdapter; the response handlers change this same object and then notify the
     * adapter.
     */
    private List<NewInfo> orders;
    private AllNewsAdapter roomAdapter;
    private ListView listView;
    /**
     * Lets refreshData post the automatic first refresh only once.
     */
    private boolean needRefresh = true;
    /**
     * One-based number of the next page to request; pull-down resets it to 1 and each JSON-array
     * response raises it.
     */
    private int index = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orders = new ArrayList<>();
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    mPullRefreshListView.onRefreshComplete();
                    break;
                case 1:
                    mPullRefreshListView.setRefreshing(true);
                    mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_kx, container, false);
        mPullRefreshListView = (PullToRefreshListView) root.findViewById(R.id.pull_refresh_list);
        listView = mPullRefreshListView.getRefreshableView();
        listView.setDividerHeight(2);
        root.findViewById(R.id.push_event).setOnClickListener(this);
        initHeaderView(root);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mPullRefreshListView.setScrollingWhileRefreshingEnabled(true);
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Every pull-down starts again from page 1; on success refreshHandler replaces
                // what is shown.
                index = 1;
                NetCloud.INSTANCE.get(InterfaceUtils.newsLisUrl, ParametersUtils.
                        paramaterNewsList("1", index), refreshHandler);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // pages hold 20 items; a short list means the last page was reached
                if ((index - 1) * GlobalConstants.PAGE_SIZE == orders.size()) {
                    NetCloud.INSTANCE.get(InterfaceUtils.newsLisUrl, ParametersUtils.
                            paramaterNewsList("1", index), refreshNextHandler);
                } else {
                    Toast.makeText(getActivity(), "无更多数据", Toast.LENGTH_SHORT).show();
                    // The pull opened the indicator and no request will close it, so message 0
                    // closes it after one second.
                    handler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        });
        // Given orders, the list the handlers fill before calling notifyDataSetChanged.
        roomAdapter = new AllNewsAdapter(orders, getActivity());
        listView.setAdapter(roomAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            }
        });
        // Resets the indicator before refreshData begins the first refresh.
        mPullRefreshListView.onRefreshComplete();
        refreshData();
    }


    @Override
    public int initLeftBtnVisible() {
        return View.VISIBLE;
    }

    @Override
    public String initTitle() {
        return "\u93c2\u56e8\u3002";
    }

    /**
     * Posts message 1 after 100 ms on the first call and does nothing on later calls.
     */
    public void refreshData() {
        if (needRefresh) {
            handler.sendEmptyMessageDelayed(1, 100);
            needRefresh = false;
        }
    }

    /**
     * index goes up only when the body is a JSON array; a failure sets it back to the page after
     * those still shown.
     */
    private MyResponseHandler refreshHandler = new MyResponseHandler() {
        @Override
        public void onFailure(int statusCode) {
            // Puts index back to the page after the rows still shown; with PAGE_SIZE 20 and 60
            // rows, 60 / 20 + 1 = 4.
            index = orders.size() / GlobalConstants.PAGE_SIZE + 1;
            mPullRefreshListView.onRefreshComplete();
        }

        @Override
        public void onErrorResponse(int statusCode, String response) {
            // Same reset as onFailure, because an error response also leaves orders unchanged.
            index = orders.size() / GlobalConstants.PAGE_SIZE + 1;
            mPullRefreshListView.onRefreshComplete();
        }

        @Override
        public void onSuccess(JsonElement body, String response) {
            // Only an array body is parsed; any other body just ends the refresh below.
            if (body.isJsonArray()) {
                index++;
                Gson gson = new Gson();
                List<NewInfo> newInfos = gson.fromJson(body, new
                        TypeToken<List<NewInfo>>() {
                        }.getType());
                // An empty array keeps the old rows, although index has already moved up.
                if (newInfos.size() > 0) {
                    orders.clear();
                    orders.addAll(newInfos);
                    if (roomAdapter != null) {
                        roomAdapter.notifyDataSetChanged();
                    }
                }
            }
            // Called on every success so the indicator is closed in all cases.
            mPullRefreshListView.onRefreshComplete();
        }
    };

    /**
     * Pull-up counterpart that appends rows; failures keep index, so the same page is asked for
     * again on the next pull.
     */
    private MyResponseHandler refreshNextHandler = new MyResponseHandler() {
        @Override
        public void onFailure(int statusCode) {
            mPullRefreshListView.onRefreshComplete();
        }

        @Override
        public void onErrorResponse(int statusCode, String response) {
            mPullRefreshListView.onRefreshComplete();
        }

        @Override
        public void onSuccess(JsonElement body, String response) {
            if (body.isJsonArray()) {
                index++;
                Gson gson = new Gson();
                List<NewInfo> newInfos = gson.fromJson(body, new
                        TypeToken<List<NewInfo>>() {
                        }.getType());
                if (newInfos.size() > 0) {
                    // Added after the existing rows, so together with index the size check in
                    // onPullUpToRefresh stays true while each page comes back full.
                    orders.addAll(newInfos);
                    if (roomAdapter != null) {
                        roomAdapter.notifyDataSetChanged();
                    }
                }
            }
            mPullRefreshListView.onRefreshComplete();
        }
    };


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.push_event:
                Intent intent = new Intent(getActivity(), PublishKpActivity.class);
                // category_id gets 1, the same value this fragment passes as the first argument of
                // paramaterNewsList.
                intent.putExtra("category_id",1);
                intent.putExtra("type",0);
                startActivity(intent);
                break;
        }
    }
}
