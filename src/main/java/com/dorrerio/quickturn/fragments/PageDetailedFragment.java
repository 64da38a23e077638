/*
 * Shows one channel's news items as pages in a FlipView, filling the list from a per-category
 * cache or from the news-list endpoint and fetching more as the reader flips. entityMessages is
 * the one list shared with MyPageAdapter, so every fetch changes it in place and then calls
 * notifyDataSetChanged. index holds the next page number to request. The first load starts when
 * the fragment becomes visible with an empty list; a pull-to-refresh reloads page 1, and flipping
 * onto the last item of a full page requests the next page.
 */
package com.dorrerio.quickturn.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.brilevo.kuaifan.R;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.dorrerio.quickturn.adapters.MyPageAdapter;
import com.dorrerio.quickturn.models.ChannelItem;
import com.dorrerio.quickturn.models.NewInfo;
import com.dorrerio.quickturn.netutils.InterfaceUtils;
import com.dorrerio.quickturn.netutils.MyResponseHandler;
import com.dorrerio.quickturn.netutils.NetCloud;
import com.dorrerio.quickturn.netutils.ParametersUtils;
import com.dorrerio.quickturn.utils.CacheTopData;
import com.dorrerio.quickturn.utils.GlobalConstants;
import com.dorrerio.quickturn.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.flipview.FlipView;
import se.emilsjolander.flipview.OverFlipMode;

public class PageDetailedFragment extends BaseFragment {

    /**
     * Backing list handed to the adapter; it is changed with addAll and clear, never reassigned
     * after the adapter exists, so the adapter keeps seeing the same list.
     */
    private List<NewInfo> entityMessages = new ArrayList<>();
    private FlipView flipView;
    private boolean mHasLoadedOnce = false;
    /**
     * Next page number to request, starting at 1; each successful non-empty-array reply moves it
     * up by one.
     */
    private int index = 0;
    private MyPageAdapter myPageAdapter;
    /**
     * Channel whose category_id keys both the requests and the cache; it must be set before
     * initData or refreshData runs.
     */
    private ChannelItem currentItem;
    private ProgressBar mProgressBar;

    public ChannelItem getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(ChannelItem currentItem) {
        this.currentItem = currentItem;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        entityMessages = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is built in code: the FlipView fills the RelativeLayout, and the inflated
        // progress bar sits above it, centred horizontally 20dp from the top, hidden until a
        // refresh starts.
        RelativeLayout rl = new RelativeLayout(getActivity());
        flipView = new FlipView(getActivity());
        flipView.peakNext(false);
        flipView.setOverFlipMode(OverFlipMode.RUBBER_BAND);
        rl.addView(flipView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        View root = inflater.inflate(R.layout.normal_progressbar, null);
        mProgressBar = (ProgressBar) root.findViewById(R.id.mProgress);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.setMargins(0, Utils.dip2px(getActivity(), 20), 0, 0);
        rl.addView(root, lp);
        mProgressBar.setVisibility(View.GONE);
        return rl;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is created only once, wrapping entityMessages, so items loaded before the
        // view is rebuilt are kept.
        if (myPageAdapter == null) {
            myPageAdapter = new MyPageAdapter(entityMessages, getActivity());
        }
        flipView.setAdapter(myPageAdapter);
        flipView.setOnOverFlipListener(new FlipView.OnOverFlipListener() {
            @Override
            public void onOverFlip(FlipView v, OverFlipMode mode, boolean overFlippingPrevious, float overFlipDistance, float flipDistancePerPage) {
            }
        });
        flipView.setOnOverFlipListener(new FlipView.OnOverFlipListener() {
            @Override
            public void onOverFlip(FlipView v, OverFlipMode mode, boolean overFlippingPrevious, float overFlipDistance, float flipDistancePerPage) {

            }
        });
        // A refresh flip shows the spinner; every refreshData callback hides it again.
        flipView.setFreshFlipListener(new FlipView.OnReFreshFlipListener() {
            @Override
            public void onReFresh() {
                mProgressBar.setVisibility(View.VISIBLE);
                refreshData();
            }
        });
        flipView.setOnFlipListener(new FlipView.OnFlipListener() {
            @Override
            public void onFlippedToPage(FlipView v, int position, long id) {
                // load the next page when reaching the last item of a full page
                if (position == entityMessages.size() - 1 && entityMessages.size() % GlobalConstants.PAGE_SIZE == 0) {
                    NetCloud.INSTANCE.get(InterfaceUtils.newsLisUrl, ParametersUtils.paramaterNewsList(currentItem.getCategory_id(), index), new MyResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, String response) {
                            try {
                                // Reads the "pages" object and hands the response to the base
                                // handler only when its current_page equals index, so a reply for
                                // any other page is dropped.
                                Pages pages = new Gson().fromJson(new JSONObject(response).getString("pages"), Pages.class);
                                if (pages.getCurrent_page() == index) {
                                    super.onSuccess(statusCode, headers, response);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onSuccess(JsonElement data, String message) {
                            if (data.isJsonArray()) {
                                // index moves up for any array reply, even an empty one.
                                index++;
                                Gson gson = new Gson();
                                List<NewInfo> newInfos = gson.fromJson(data, new TypeToken<List<NewInfo>>() {
                                }.getType());
                                if (newInfos.size() > 0) {
                                    entityMessages.addAll(newInfos);
                                    if (null != myPageAdapter) {
                                        myPageAdapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(int code) {
                            mHasLoadedOnce = false;
                        }

                        @Override
                        public void onErrorResponse(int code, String errorMessage) {
                            mHasLoadedOnce = false;
                        }
                    });
                }
            }
        });
    }

    /**
     * Uses cached items for the category when there are any, counting them as page 1 so that the
     * next request asks for page 2; otherwise it fetches page 1.
     */
    private void initData() {
        index = 1;
        List<NewInfo> newInfos = CacheTopData.INSTANCE.getMap(currentItem.getCategory_id());
        if (null != newInfos && newInfos.size() > 0) {
            entityMessages.addAll(newInfos);
            index++;
            if (null != myPageAdapter) {
                myPageAdapter.notifyDataSetChanged();
            }
        } else {
            refreshData();
        }
    }

    private void refreshData() {
        // index is reset to 1 before the request; both failure paths recompute it from the list
        // size.
        index = 1;
        NetCloud.INSTANCE.get(InterfaceUtils.newsLisUrl, ParametersUtils.paramaterNewsList(currentItem.getCategory_id(), index), new MyResponseHandler() {
            @Override
            public void onSuccess(JsonElement data, String message) {
                mProgressBar.setVisibility(View.GONE);
                if (data.isJsonArray()) {
                    index++;
                    Gson gson = new Gson();
                    List<NewInfo> newInfos = gson.fromJson(data, new TypeToken<List<NewInfo>>() {
                    }.getType());
                    if (newInfos.size() > 0) {
                        // Only a non-empty reply replaces the list and the cache, so an empty page
                        // 1 leaves the current items shown.
                        CacheTopData.INSTANCE.cacheData(currentItem.getCategory_id(), newInfos);
                        entityMessages.clear();
                        entityMessages.addAll(newInfos);
                        if (null != myPageAdapter) {
                            myPageAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onFailure(int code) {
                mProgressBar.setVisibility(View.GONE);
                // Derives the next page from the items already held: 25 items with a PAGE_SIZE of
                // 10 gives 25 / 10 + 1 = 3.
                index = entityMessages.size() / GlobalConstants.PAGE_SIZE + 1;
                mHasLoadedOnce = false;
            }

            @Override
            public void onErrorResponse(int code, String errorMessage) {
                mProgressBar.setVisibility(View.GONE);
                index = entityMessages.size() / GlobalConstants.PAGE_SIZE + 1;
                mHasLoadedOnce = false;
            }
        });
    }

    @Override
    public String initTitle() {
        return "";
    }

    @Override
    public int initLeftBtnVisible() {
        return View.GONE;
    }

    /**
     * channelItem is the channel whose category_id every request uses. It must be set before the
     * fragment becomes visible, because initData dereferences it.
     */
    public static PageDetailedFragment newInstance(ChannelItem channelItem) {
        PageDetailedFragment f = new PageDetailedFragment();
        f.setCurrentItem(channelItem);
        return f;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // Loading is deferred by 100 ms through the handler and happens only while the list is
            // empty, so returning to a page that already has items does not reload it.
            if (isVisibleToUser && entityMessages.size() == 0) {
                handler.sendEmptyMessageDelayed(0, 100);
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the fragment; message 0 is the only one it handles.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    initData();
                    break;
            }
        }
    };

    /**
     * Gson target for the "pages" object; the field names must match the JSON keys has_next_page
     * and current_page.
     */
    public class Pages {
        private boolean has_next_page;
        private int current_page;

        public boolean isHas_next_page() {
            return has_next_page;
        }

        public void setHas_next_page(boolean has_next_page) {
            this.has_next_page = has_next_page;
        }

        public int getCurrent_page() {
            return current_page;
        }

        public void setCurrent_page(int current_page) {
            this.current_page = current_page;
        }
    }


}
