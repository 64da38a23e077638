/*
 * Shows the comments the user has received in a pull-to-refresh list backed by the
 * receive-comments endpoint. The refresh callbacks drive all loading here: pull-down GETs page 1
 * and replaces the rows, and pull-up GETs the next page and appends. index holds the last page
 * requested and is rolled back or recomputed on failure, so the full-page test in
 * onPullUpToRefresh stays meaningful. A message sent 100 ms after the views are built puts the
 * list into its refreshing state. These handlers build a fresh Gson for each parse.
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
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.dorrerio.quickturn.adapters.ReciveCommentAdapter;
import com.dorrerio.quickturn.models.ReceiveComment;
import com.dorrerio.quickturn.netutils.InterfaceUtils;
import com.dorrerio.quickturn.netutils.MyResponseHandler;
import com.dorrerio.quickturn.netutils.NetCloud;
import com.dorrerio.quickturn.netutils.ParametersUtils;
import com.dorrerio.quickturn.utils.GlobalConstants;

import java.util.ArrayList;
import java.util.List;

public class ReplyMeActivity extends BaseHeaderActivity implements
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {
	private PullToRefreshListView mRefreshListView;
	private ListView listView;
	/**
	 * Shared with the adapter; the rows on screen change only through this list plus
	 * notifyDataSetChanged.
	 */
	private List<ReceiveComment> datas;
	private ReciveCommentAdapter adapter;
	private int type;
	/**
	 * The last page requested, starting at 1.
	 */
	private int index = 1;
	/**
	 * Handles page 1 from a pull-down, replacing all rows on success.
	 */
	private MyResponseHandler refreshHandler = new MyResponseHandler() {

		@Override
		public void onSuccess(JsonElement data, String message) {

			// Reads the "comments" array of the reply object; a missing array gives null, and the
			// rows stay as they were.
			List<ReceiveComment> receiveComments = new Gson().fromJson(
					data.getAsJsonObject().get("comments"),
					new TypeToken<List<ReceiveComment>>() {
					}.getType());
			if (receiveComments != null) {
				// Clearing before adding keeps a pull-down from duplicating rows already shown.
				datas.clear();
				datas.addAll(receiveComments);
				adapter.notifyDataSetChanged();
			}
			mRefreshListView.onRefreshComplete();

		}

		@Override
		public void onFailure(int code) {
			// After a failure, the page number is rebuilt from the row count by integer division.
			// For example, 45 rows at a page size of 20 give 2, and 2*20 != 45, so the next
			// pull-up reports no more data instead of asking again.
			index = datas.size() / GlobalConstants.PAGE_SIZE;
			mRefreshListView.onRefreshComplete();

		}

		@Override
		public void onErrorResponse(int code, String errorMessage) {
			index = datas.size() / GlobalConstants.PAGE_SIZE;
			mRefreshListView.onRefreshComplete();

		}
	};
	/**
	 * Handles each later page from a pull-up, appending to the rows already held.
	 */
	private MyResponseHandler refreshNextHandler = new MyResponseHandler() {

		@Override
		public void onSuccess(JsonElement data, String message) {

			List<ReceiveComment> receiveComments = new Gson().fromJson(
					data.getAsJsonObject().get("comments"),
					new TypeToken<List<ReceiveComment>>() {
					}.getType());
			if (receiveComments != null) {
				datas.addAll(receiveComments);
				adapter.notifyDataSetChanged();
			}
			mRefreshListView.onRefreshComplete();

		}

		@Override
		public void onFailure(int code) {
			// Returns index to the page before the failed one, so a repeat pull-up asks for the
			// same page.
			index--;
			mRefreshListView.onRefreshComplete();

		}

		@Override
		public void onErrorResponse(int code, String errorMessage) {
			index--;
			mRefreshListView.onRefreshComplete();
		}
	};

	@Override
	public int initContentView() {
		return R.layout.activity_refresh_list;
	}

	@Override
	public void onCreateOwnView() {
		type = getIntent().getIntExtra("reply_type", 0);
		init();
		initView();
	}

	private void init() {
		mRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mRefreshListView.setOnRefreshListener(this);
		mRefreshListView.setScrollingWhileRefreshingEnabled(true);

		// BOTH enables pulling from the top and the bottom, so both refresh callbacks can fire.
		mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		listView = mRefreshListView.getRefreshableView();
		listView.setDividerHeight(2);
	}

	private void initView() {
		// The list must exist before the adapter is built and before the delayed message or any
		// handler touches it.
		datas = new ArrayList<>();
		adapter = new ReciveCommentAdapter(datas, this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// After 100 ms, message 1 switches the list into its refreshing state.
		handler.sendEmptyMessageDelayed(1, 100);
	}

	private void initData() {
		if (type == 1) {
			String url = InterfaceUtils.receiveCommentsUrl;
			NetCloud.INSTANCE.post(url,
					ParametersUtils.paramaterPageAttenion(1),
					new MyResponseHandler(this, null) {

						@Override
						public void onSuccess(JsonElement data, String message) {

							List<ReceiveComment> receiveComments = ReplyMeActivity.this.gson.fromJson(data
									.getAsJsonObject().get("comments"),
									new TypeToken<List<ReceiveComment>>() {
									}.getType());
							if (receiveComments != null) {
								datas.addAll(receiveComments);
								adapter.notifyDataSetChanged();
							}
						}

						@Override
						public void onFailure(int code) {

						}

						@Override
						public void onErrorResponse(int code,
								String errorMessage) {

						}
					});
		} else {
			String url = InterfaceUtils.receiveReplysUrl;
			NetCloud.INSTANCE.post(url,
					ParametersUtils.paramaterPageAttenion(1),
					new MyResponseHandler(this, null) {

						@Override
						public void onSuccess(JsonElement data, String message) {

							List<ReceiveComment> receiveComments = ReplyMeActivity.this.gson.fromJson(data
									.getAsJsonObject().get("comments"),
									new TypeToken<List<ReceiveComment>>() {
									}.getType());
							if (receiveComments != null) {
								datas.addAll(receiveComments);
								adapter.notifyDataSetChanged();
							}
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

	@Override
	public String initTitle() {
		return "评论我的";
	}

	@Override
	public int initLeftBtnVisible() {
		return View.VISIBLE;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down always restarts from the first page.
		index = 1;
		String url = InterfaceUtils.receiveCommentsUrl;
		NetCloud.INSTANCE.get(url, ParametersUtils.paramaterPageAttenion(index),
				refreshHandler);

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// a full page of 20 items means there may be another page
		if (index * GlobalConstants.PAGE_SIZE == datas.size()) {
			// Raised before the request; refreshNextHandler lowers it again on failure.
			index++;
			String url = InterfaceUtils.receiveCommentsUrl;
			NetCloud.INSTANCE
					.get(url, ParametersUtils.paramaterPageAttenion(index), refreshNextHandler);
		} else {
			// A short or empty last page means the end was reached, so no request is sent and the
			// indicator is closed 100 ms later.
			Toast.makeText(this, "无更多数据", Toast.LENGTH_SHORT).show();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mRefreshListView.onRefreshComplete();
				}
			}, 100);
		}
	}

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
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

}
