/*
 * Shows nearby users in a pull-to-refresh list, paged from the server by the device's location and
 * an optional sex filter. A LocationService callback stores lat and lng, uploads them when a user
 * is signed in, and then posts message 1 to handler, which starts a refresh. Pulling down requests
 * page one through refreshHandler, which replaces users, and pulling up requests the next page
 * through refreshNextHandler, which appends to it. index and received hold the paging state that
 * both handlers reset or roll back, and each load passes the list through removeMe. Choosing a
 * radio button in the search dialog sets sex and starts a new refresh.
 */
package com.dorrerio.quickturn.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.brilevo.kuaifan.OwnApplication;
import com.brilevo.kuaifan.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.dorrerio.quickturn.activitys.OthersCreateActivity;
import com.dorrerio.quickturn.adapters.KyAdapter;
import com.dorrerio.quickturn.listeners.OnLocationChanged;
import com.dorrerio.quickturn.models.User;
import com.dorrerio.quickturn.netutils.InterfaceUtils;
import com.dorrerio.quickturn.netutils.MyResponseHandler;
import com.dorrerio.quickturn.netutils.NetCloud;
import com.dorrerio.quickturn.netutils.ParametersUtils;
import com.dorrerio.quickturn.utils.GlobalConstants;
import com.bellara.cascade.service.LocationService;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近的人
 */
public class KyFragment extends BaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, OnLocationChanged {

    private View root;
    private PullToRefreshListView mPullRefreshListView;
    private ListView listView;
    private KyAdapter roomAdapter;
    /**
     * The same list object is given to KyAdapter; the handlers clear and fill it in place and then
     * call notifyDataSetChanged.
     */
    private List<User> users;

    private boolean isLoad = false;
    private boolean needRefresh = true;

    /**
     * Search dialog built once in onCreate and shown again on each tap of the search button; its
     * radio group reports to onCheckedChanged.
     */
    private AlertDialog builder;
    /**
     * Last coordinates read from mLocationService in onLocationChanged; sent with every page
     * request and with the location upload.
     */
    private double lat;
    private double lng;
    /**
     * Sex filter for page requests; null when the first radio button is chosen.
     */
    private String sex;

    private LocationService mLocationService;

    /**
     * Page number of the last request: 0 before any load, set to 1 by a pull-down and raised by
     * one per pull-up.
     */
    private int index = 0;
    // users the server sent, counting the signed-in user that removeMe takes out of the list
    private int received = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDialog();
        users = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_ky_layout, null);
        initHeaderView(root);
        mPullRefreshListView = (PullToRefreshListView) root.findViewById(R.id.pull_refresh_list);
        listView = mPullRefreshListView.getRefreshableView();
        listView.setDividerHeight(2);
        initLocation();
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        root.findViewById(R.id.rule_search).setOnClickListener(this);

        mPullRefreshListView.setScrollingWhileRefreshingEnabled(true);
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Requests need a location fix; without one a toast is shown and message 0 ends
                // the refresh animation a second later.
                if (mLocationService.isSuccess) {
                    index = 1;
                    NetCloud.INSTANCE.post(InterfaceUtils.nearbyUsersUrl,
                            ParametersUtils.paramaterPage(index, lat, lng, sex),
                            refreshHandler);
                } else {
                    Toast.makeText(getActivity(), "还未定位成功哦~", Toast.LENGTH_SHORT).show();
                    handler.sendEmptyMessageDelayed(0, 1000);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (mLocationService.isSuccess) {
                    // a full page of 20 means more may follow
                    if (index * GlobalConstants.PAGE_SIZE == received) {
                        // Raised before the request is sent; refreshNextHandler lowers it again if
                        // the request fails.
                        index = index+1;
                        NetCloud.INSTANCE.post(InterfaceUtils.nearbyUsersUrl,
                                ParametersUtils.paramaterPage(index, lat, lng, sex),
                                refreshNextHandler);
                    } else {
                        Toast.makeText(getActivity(), "无更多数据", Toast.LENGTH_SHORT).show();
                        handler.sendEmptyMessageDelayed(0, 1000);
                    }
                } else {
                    Toast.makeText(getActivity(), "还未定位成功哦~", Toast.LENGTH_SHORT).show();
                    handler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        });

        roomAdapter = new KyAdapter(users, getActivity());
        listView.setAdapter(roomAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), OthersCreateActivity.class);
                // Row positions count the header row the pull-to-refresh list puts above the data,
                // so position 1 maps to users.get(0).
                intent.putExtra("userid",users.get(position-1).getUser_id());
                startActivity(intent);
            }
        });

        // Clears any refreshing state on the list so it starts idle.
        mPullRefreshListView.onRefreshComplete();
    }

    private void initLocation() {
        mLocationService = new LocationService(getActivity(), this);
    }

    private void initDialog() {
        builder = new AlertDialog.Builder(getActivity()).setView(getDialogView()).create();
    }

    private View getDialogView() {
        View view = ((LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.search_dialog, null);
        RadioGroup label = (RadioGroup) view.findViewById(R.id.radioGroup1);
        label.setOnCheckedChangeListener(this);
        return view;
    }

    @Override
    public String initTitle() {
        return "";
    }

    @Override
    public int initLeftBtnVisible() {
        return View.GONE;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rule_search:
                builder.show();
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The dialog closes on any choice; radio0 clears the filter, while radio1 and radio2 set
        // it to the two sex values sent to the server.
        builder.dismiss();
        switch (checkedId) {
            case R.id.radio0:
                sex = null;
                break;
            case R.id.radio1:
                sex = "男";
                break;
            case R.id.radio2:
                sex = "女";
                break;
        }
        // If a refresh is already running, no new one starts and the new filter applies only from
        // the next request.
        if (!mPullRefreshListView.isRefreshing()) {
            mPullRefreshListView.setRefreshing(true);
            mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        }

    }

    private MyResponseHandler refreshHandler = new MyResponseHandler() {

        @Override
        public void onSuccess(JsonElement data, String message) {
            Gson gson = new Gson();
            JsonElement jsonElement = data.getAsJsonObject().get("users");
            List<User> temp = gson.fromJson(jsonElement, new TypeToken<List<User>>() {
            }.getType());
            // A pull-down replaces the whole list; received is reset to this page's count before
            // removeMe runs, so removing the signed-in user does not lower it.
            users.clear();
            users.addAll(temp);
            received = temp.size();
            removeMe();
            roomAdapter.notifyDataSetChanged();
            mPullRefreshListView.onRefreshComplete();

        }

        @Override
        public void onFailure(int code) {
            // The page count is rebuilt from what is loaded: with 40 users received and PAGE_SIZE
            // 20, index goes back to 2 instead of staying at 1.
            index = received / GlobalConstants.PAGE_SIZE;
            mPullRefreshListView.onRefreshComplete();
        }

        @Override
        public void onErrorResponse(int code, String errorMessage) {
            index = received / GlobalConstants.PAGE_SIZE;
            mPullRefreshListView.onRefreshComplete();
        }

    };

    private MyResponseHandler refreshNextHandler = new MyResponseHandler() {

        @Override
        public void onSuccess(JsonElement data, String message) {
            Gson gson = new Gson();
            JsonElement jsonElement = data.getAsJsonObject().get("users");
            List<User> temp = gson.fromJson(jsonElement, new TypeToken<List<User>>() {
            }.getType());
            // Appends the next page; received grows by the raw page size, so a later pull-up
            // compares index times PAGE_SIZE with the total the server sent.
            users.addAll(temp);
            received += temp.size();
            removeMe();
            roomAdapter.notifyDataSetChanged();
            mPullRefreshListView.onRefreshComplete();

        }

        @Override
        public void onFailure(int code) {
            // Undoes the increment made in onPullUpToRefresh so the same page is requested on the
            // next pull-up.
            index = index-1;
            mPullRefreshListView.onRefreshComplete();
        }

        @Override
        public void onErrorResponse(int code, String errorMessage) {
            index = index-1;
            mPullRefreshListView.onRefreshComplete();
        }

    };

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // Message 0 ends a refresh that sent no request; message 1 starts a manual refresh
            // with both pull directions enabled, used after a location update. Other values are
            // ignored.
            switch (msg.what) {
                case 0: {
                    mPullRefreshListView.onRefreshComplete();
                    break;
                }
                case 1: {
                    mPullRefreshListView.setRefreshing(true);
                    mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                    break;
                }
                default:
                    break;
            }
        }
    };

    public void removeMe(){
        // With no signed-in user the list is left as is; otherwise an entry whose user_id equals
        // the signed-in user's is removed by index.
        User user = OwnApplication.getInstance().getCurrentUser();
        if(user!=null&&users!=null) {
            for (int i = 0; i < users.size(); i++) {
                if (users.get(i).getUser_id().equals(user.getUser_id())) {
                    users.remove(i);
                }
            }
        }
    }


    @Override
    public void onLocationChanged() {
        // Called by LocationService with a new fix; coordinates are stored before updateMyLocation
        // so the refresh it triggers uses them.
        lat = mLocationService.getLat();
        lng = mLocationService.getLng();
        updateMyLocation();
    }

    private void updateMyLocation() {

        // With no signed-in user the upload is skipped and only the list refresh is scheduled.
        if (OwnApplication.getInstance().getCurrentUser() == null) {
            handler.sendEmptyMessageDelayed(1, 100);
        } else {
            // The refresh is scheduled 100 ms later on success, failure and error alike, so the
            // list loads whether or not the upload worked.
            NetCloud.INSTANCE.post(InterfaceUtils.updateLocation,
                    ParametersUtils.paramaterupdateLocation(lat, lng),
                    new MyResponseHandler() {

                        @Override
                        public void onSuccess(JsonElement data, String message) {
                            handler.sendEmptyMessageDelayed(1, 100);

                        }

                        @Override
                        public void onFailure(int code) {
                            handler.sendEmptyMessageDelayed(1, 100);
                        }

                        @Override
                        public void onErrorResponse(int code, String errorMessage) {
                            handler.sendEmptyMessageDelayed(1, 100);
                        }

                    });
        }

    }

}
