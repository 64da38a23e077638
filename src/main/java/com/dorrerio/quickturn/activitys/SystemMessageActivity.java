/*
 * Shows system messages in a pull-to-refresh list that loads them page by page. onCreateOwnView
 * binds the adapter to the shared datas list, loads page 1 directly, and shortly afterwards puts
 * the list into its refreshing state. Pulling down reloads page 1 and replaces datas. Pulling up
 * asks for the next page only when every page so far came back full. index holds the last page
 * asked for, the failure handlers roll it back, and every path ends by finishing the list's
 * refresh state.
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
import com.dorrerio.quickturn.adapters.SystemMessageAdapter;
import com.dorrerio.quickturn.models.SystemMessage;
import com.dorrerio.quickturn.netutils.InterfaceUtils;
import com.dorrerio.quickturn.netutils.MyResponseHandler;
import com.dorrerio.quickturn.netutils.NetCloud;
import com.dorrerio.quickturn.netutils.ParametersUtils;
import com.dorrerio.quickturn.utils.GlobalConstants;

import java.util.ArrayList;
import java.util.List;

public class SystemMessageActivity extends BaseHeaderActivity implements PullToRefreshBase.OnRefreshListener2<ListView>,AdapterView.OnItemClickListener{
	private PullToRefreshListView mRefreshListView;
	private ListView listView;
	/**
	 * Backs the adapter directly, so it must be changed in place and then followed by
	 * notifyDataSetChanged.
	 */
	private List<SystemMessage> datas;
	private SystemMessageAdapter adapter;
	/**
	 * Number of the last page requested, 1-based; the pull-up check compares it with how many rows
	 * are held.
	 */
	private int index = 1;
	@Override
	public int initContentView() {

		return R.layout.activity_refresh_list;
	}

	@Override
	public void onCreateOwnView() {
		// init must run first, because initView uses the listView it sets up.
		init();
		initView();
		initData();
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
		datas = new ArrayList<SystemMessage>();
		adapter = new SystemMessageAdapter(datas,this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Sends message 1 to the handler below after 100 ms, switching the list into its
		// refreshing state.
		handler.sendEmptyMessageDelayed(1, 100l);
	}
	private void initData() {
		// Loads page 1 in place of the list, as the refresh that also asks for page 1 does. A null
		// result leaves the list as it is, and failures are ignored.
		NetCloud.INSTANCE.get(InterfaceUtils.systemMessageUrl, ParametersUtils.paramaterPage(1), new MyResponseHandler(this,null) {
			@Override
			public void onSuccess(JsonElement data,String other) {
				List<SystemMessage> infos = gson.fromJson(data,new TypeToken<List<SystemMessage>>(){}.getType());
				if(infos!=null){
					datas.clear();
					datas.addAll(infos);
					adapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void onFailure(int code) {
				
			}
			
			@Override
			public void onErrorResponse(int code, String error) {
				
			}
		});
		
	}

	@Override
	public String initTitle() {
		return "系统通知";
	}

	@Override
	public int initLeftBtnVisible() {
		return View.VISIBLE;
	}
	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		// Reset before the request, so a failure recomputes index from the rows still held.
		index = 1;
		NetCloud.INSTANCE.get(InterfaceUtils.systemMessageUrl, ParametersUtils.paramaterPageAttenion(index), refreshHandler);

	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// For a page size of 10, index 2 with 20 rows asks for page 3, while 17 rows means the
		// last page was short and nothing more is fetched.
		if (index * GlobalConstants.PAGE_SIZE == datas.size()) {							// 是否要加载下一页
			index++;
			NetCloud.INSTANCE.get(InterfaceUtils.systemMessageUrl, ParametersUtils.paramaterPageAttenion(index), refreshNextHandler);

		} else {
			Toast.makeText(this, "无更多数据", Toast.LENGTH_SHORT).show();
			// The refresh state is ended 100 ms later on the main thread rather than inside this
			// callback.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					mRefreshListView.onRefreshComplete();
				}
			}, 100);
		}

	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	/**
	 * Pull-down results: replaces the whole list with page 1.
	 */
	private MyResponseHandler refreshHandler = new MyResponseHandler() {
		
		@Override
		public void onSuccess(JsonElement data, String other) {
			List<SystemMessage> msg = gson.fromJson(data,new TypeToken<List<SystemMessage>>(){}.getType());
			if(msg!=null){
				datas.clear();
				datas.addAll(msg);
				adapter.notifyDataSetChanged();
			}
			mRefreshListView.onRefreshComplete();
			
		}
		
		@Override
		public void onFailure(int code) {
			// Integer division maps the rows held back to a page number, for example 30 rows with
			// page size 10 give 3 and 25 rows give 2.
			index = datas.size() / GlobalConstants.PAGE_SIZE;
			mRefreshListView.onRefreshComplete();
			
		}
		
		@Override
		public void onErrorResponse(int code, String error) {
			index = datas.size() / GlobalConstants.PAGE_SIZE;
			mRefreshListView.onRefreshComplete();
			
		}
	};
	/**
	 * Pull-up results: appends the next page after the rows already shown.
	 */
	private MyResponseHandler refreshNextHandler = new MyResponseHandler() {

		@Override
		public void onSuccess(JsonElement data, String other) {
			List<SystemMessage> msg = gson.fromJson(data,new TypeToken<List<SystemMessage>>(){}.getType());
			if(msg!=null){
				datas.addAll(msg);
				adapter.notifyDataSetChanged();
			}
			mRefreshListView.onRefreshComplete();
		}

		@Override
		public void onFailure(int code) {
			// Undoes the increment made in onPullUpToRefresh, so the next pull-up asks for the
			// same page again.
			index--;
			mRefreshListView.onRefreshComplete();

		}

		@Override
		public void onErrorResponse(int code, String error) {
			index--;
			mRefreshListView.onRefreshComplete();

		}
	};
	/**
	 * Message 0 ends the refresh state; message 1 starts it and sets the mode back to both
	 * directions.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mRefreshListView.onRefreshComplete();
				break;

			case 1:
				mRefreshListView.setRefreshing(true);
				mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
				break;

			default:
				break;
			}
		};
	};
}
