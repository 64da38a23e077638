/*
 * Shows a paged, pull-to-refresh list of NewInfo items requested from newsLisUrl with first
 * argument "2", plus a button that opens PublishKpActivity. A pull-down resets index to 1, and
 * refreshHandler replaces the list with the reply. A pull-up asks for page index only when every
 * loaded page was full, and refreshNextHandler appends to the list. orders is made in onCreate and
 * handed to AllNewsAdapter in onActivityCreated, so both handlers change it in place and then
 * notify the adapter. refreshData puts the list into its refreshing state once, through handler
 * message 1.
 */
package com.dorrerio.quickturn.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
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

public class KlFragment extends BaseFragment implements View.OnClickListener {

	private PullToRefreshListView mPullRefreshListView;// 刷新的控件
	private ListView listView;
	private AllNewsAdapter roomAdapter;
	private List<NewInfo> orders;// 数据源
	private boolean needRefresh = true;// 首次进入界面是否需要自动加载数据
	/**
	 * Next page to request, counted from 1; after k successful array replies since the last
	 * pull-down it is k+1.
	 */
	private int index = 1;
	/**
	 * Message 0 ends the refresh indicator; message 1 starts it and sets Mode.BOTH again. The
	 * handler runs on the Looper of the thread that creates the fragment.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before onActivityCreated gives it to the adapter and never replaced, so the
		// adapter and both response handlers share this one list.
		orders = new ArrayList<NewInfo>();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_kx, container,
				false);
		mPullRefreshListView = (PullToRefreshListView) v.findViewById(R.id.pull_refresh_list);
		listView = mPullRefreshListView.getRefreshableView();
		listView.setDividerHeight(2);
		v.findViewById(R.id.push_event).setOnClickListener(this);
		initHeaderView(v);
		setTougaoTv(v);
		return v;
	}

	private void setTougaoTv(View v) {
		TextView tougao = (TextView) v.findViewById(R.id.tougao);
		tougao.setText("我要发趣图");
		Drawable drawable = getResources().getDrawable(
				R.drawable.wyfqt);
		// Bounds must be set for setCompoundDrawables to draw the icon at its minimum size, left
		// of the text.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		tougao.setCompoundDrawables(drawable, null, null,
				null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 刷新时允许滚动列表
		mPullRefreshListView.setScrollingWhileRefreshingEnabled(true);
		// 下拉刷新+上拉加载
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Restarts from page 1; refreshHandler moves index to 2 once the reply
						// arrives.
						index = 1;
						NetCloud.INSTANCE.get(InterfaceUtils.newsLisUrl,
								ParametersUtils.paramaterNewsList("2",index),
								refreshHandler);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 每页20条，已加载的页都满时才请求下一页
						if ((index - 1) * GlobalConstants.PAGE_SIZE == orders.size()) {
							NetCloud.INSTANCE.get(InterfaceUtils.newsLisUrl,
									ParametersUtils.paramaterNewsList("2",index),
									refreshNextHandler);
						} else {
							Toast.makeText(getActivity(), "无更多数据",
									Toast.LENGTH_SHORT).show();
							// This path sends no request, so no response handler will end the
							// indicator; message 0 ends it a second later.
							handler.sendEmptyMessageDelayed(0, 1000);
						}

					}

				});

		roomAdapter = new AllNewsAdapter(orders, getActivity());
		listView.setAdapter(roomAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				
			}
		});

		// Runs after the refresh listener and adapter are in place, so the refreshing state it
		// starts finds both ready.
		refreshData();
	}

	@Override
	public int initLeftBtnVisible() {
		return View.VISIBLE;
	}

	@Override
	public String initTitle() {
		return "";
	}

	public void refreshData() {
		// Acts only on the first call and only with an empty list; clearing needRefresh turns
		// later calls into no-ops.
		if (needRefresh && orders.size() == 0) {
			handler.sendEmptyMessageDelayed(1, 100);
			needRefresh = false;
		}
	}
	
	private MyResponseHandler refreshHandler = new MyResponseHandler() {

		@Override
		public void onFailure(int code) {
			mPullRefreshListView.onRefreshComplete();
		}

		@Override
		public void onErrorResponse(int code, String errorMessage) {
			mPullRefreshListView.onRefreshComplete();
		}

		@Override
		public void onSuccess(JsonElement data, String message) {
			// A reply that is not an array leaves index and the list unchanged; only the indicator
			// is ended.
			if (data.isJsonArray()) {
				index++;
				Gson g = new Gson();
				List<NewInfo> newInfos = g.fromJson(data,
						new TypeToken<List<NewInfo>>() {
						}.getType());
				// An empty array still advances index but keeps the rows already shown.
				if (newInfos.size() > 0) {
					orders.clear();
					orders.addAll(newInfos);
					if (roomAdapter != null) {
						roomAdapter.notifyDataSetChanged();
					}
				}
			}
			mPullRefreshListView.onRefreshComplete();
		}
	};
	private MyResponseHandler refreshNextHandler = new MyResponseHandler() {

		@Override
		public void onFailure(int code) {
			mPullRefreshListView.onRefreshComplete();
		}

		@Override
		public void onErrorResponse(int code, String errorMessage) {
			mPullRefreshListView.onRefreshComplete();
		}

		@Override
		public void onSuccess(JsonElement data, String message) {
			// Same parsing as refreshHandler, but new rows are appended after the loaded pages
			// instead of replacing them.
			if (data.isJsonArray()) {
				index++;
				Gson g = new Gson();
				List<NewInfo> newInfos = g.fromJson(data,
						new TypeToken<List<NewInfo>>() {
						}.getType());
				if (newInfos.size() > 0) {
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.push_event:
			Intent intent = new Intent(getActivity(), PublishKpActivity.class);
			intent.putExtra("type", 1);
			// Category 2 matches the "2" passed as the first argument of this fragment's list
			// requests.
			intent.putExtra("category_id", 2);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	

}
