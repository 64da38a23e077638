/*
 * Lists the users who liked one news item, named by the "news_id" extra, in a pull-to-refresh list
 * paged from the server. Pull-down reloads page 1, and pull-up appends the next page only when the
 * pages received so far were all full. received, not the list size, drives that check, because the
 * adapter's cancel callback removes rows locally. Tapping a row opens OthersCreateActivity for
 * that user. Failure handlers restore index, and every response path ends the refresh state.
 */
package com.dorrerio.quickturn.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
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

public class UpUsersActivity extends BaseHeaderActivity implements OnCancelClicked, PullToRefreshBase.OnRefreshListener2<ListView>,AdapterView.OnItemClickListener {
	private PullToRefreshListView mRefreshListView;
	private ListView listView;
	private List<User> datas;
	private NormalKyAdapter adapter;
	/**
	 * Number of the last page requested, 1-based.
	 */
	private int index = 1;
	// users the server sent; onCancelClicked takes rows out of datas but not out of its pages
	private int received = 0;
	private String newsID;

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
		// Stays null when the extra is missing and is then passed as is to every request.
		newsID = getIntent().getStringExtra("news_id");
	}

	private void initView() {
		datas = new ArrayList<User>();
		adapter = new NormalKyAdapter(datas, this, this, "0");
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Message 1 to the handler below, 100 ms later, puts the list into its refreshing state.
		handler.sendEmptyMessageDelayed(1, 100l);
	}

	@Override
	public String initTitle() {
		return "更多点赞的人";
	}

	@Override
	public int initLeftBtnVisible() {
		return View.VISIBLE;
	}

	@Override
	public void onCancelClicked(User mUser) {
		// Only the local row is dropped; received still counts it, so paging goes on.
		datas.remove(mUser);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		index = 1;
		// Page 1 is passed literally, matching the index reset just above.
		NetCloud.INSTANCE.get(InterfaceUtils.upUsersUrl, ParametersUtils.paramaterUpUsers(newsID, 1), refreshHandler);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// With page size 20, after one row is cancelled datas holds 19 but received is still 20,
		// so page 2 is still fetched.
		if (index * GlobalConstants.PAGE_SIZE == received) {
			index++;
			NetCloud.INSTANCE.get(InterfaceUtils.upUsersUrl, ParametersUtils.paramaterUpUsers(newsID, index), refreshNextHandler);

		} else {
			Toast.makeText(this, "无更多数据", Toast.LENGTH_SHORT).show();
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					mRefreshListView.onRefreshComplete();
				}
			}, 100);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Intent intent = new Intent(this, OthersCreateActivity.class);
		// Positions include the header row that the pull-to-refresh list adds, so position 1 maps
		// to datas index 0.
		intent.putExtra("userid", datas.get(position-1).getUser_id());
		startActivity(intent);
	}

	private MyResponseHandler refreshHandler = new MyResponseHandler() {

		@Override
		public void onSuccess(JsonElement data, String other) {
			List<User> users = gson.fromJson(data, new TypeToken<List<User>>() {
			}.getType());
			if (users != null) {
				datas.clear();
				datas.addAll(users);
				// A reload starts the server count again from the size of page 1.
				received = users.size();
				adapter.notifyDataSetChanged();
			}
			mRefreshListView.onRefreshComplete();
		}

		@Override
		public void onFailure(int code) {
			// Integer division turns the server count back into a page, for example 40 users with
			// page size 20 give 2.
			index = received / GlobalConstants.PAGE_SIZE;
			mRefreshListView.onRefreshComplete();

		}

		@Override
		public void onErrorResponse(int code, String error) {
			index = received / GlobalConstants.PAGE_SIZE;
			mRefreshListView.onRefreshComplete();

		}
	};
	private MyResponseHandler refreshNextHandler = new MyResponseHandler() {

		@Override
		public void onSuccess(JsonElement data, String other) {
			List<User> users = gson.fromJson(data, new TypeToken<List<User>>() {
			}.getType());
			if (users != null) {
				datas.addAll(users);
				// Adds the new page's size, so the count stays equal to all rows the server has
				// sent since the last reload.
				received += users.size();
				adapter.notifyDataSetChanged();
			}
			mRefreshListView.onRefreshComplete();
		}

		@Override
		public void onFailure(int code) {
			// Undoes the increment from onPullUpToRefresh, so the same page is requested again
			// next time.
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
	 * Message 0 ends the refresh state; message 1 starts it and sets both pull directions again.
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
