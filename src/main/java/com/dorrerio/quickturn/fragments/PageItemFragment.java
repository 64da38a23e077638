/*
 * A channel page fragment that inflates a list layout with the shared header and can request page
 * 1 of its channel's news list, though each response callback is empty.
 */
package com.dorrerio.quickturn.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brilevo.kuaifan.R;
import com.google.gson.JsonElement;
import com.dorrerio.quickturn.models.ChannelItem;
import com.dorrerio.quickturn.netutils.InterfaceUtils;
import com.dorrerio.quickturn.netutils.MyResponseHandler;
import com.dorrerio.quickturn.netutils.NetCloud;
import com.dorrerio.quickturn.netutils.ParametersUtils;

public class PageItemFragment extends BaseFragment {

    private ChannelItem currentItem;
    private ListView mainList;

    public ChannelItem getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(ChannelItem currentItem) {
        this.currentItem = currentItem;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initHeaderView is given the inflated root and sets up the header inside it.
        View view = inflater.inflate(R.layout.main_turn_itempage, null);
        initHeaderView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Requests page 1 for the current channel; currentItem must be set first because its
     * category_id is read here, and each result is ignored.
     */
    private void initData() {
        NetCloud.INSTANCE.get(InterfaceUtils.newsLisUrl, ParametersUtils.paramaterNewsList(currentItem.getCategory_id(), 1), new MyResponseHandler() {
            @Override
            public void onSuccess(JsonElement data, String message) {

            }

            @Override
            public void onFailure(int code) {

            }

            @Override
            public void onErrorResponse(int code, String errorMessage) {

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
     * Returns an instance with no channel set; setCurrentItem has to be called before initData can
     * run.
     */
    public static PageItemFragment newInstance() {
        PageItemFragment f = new PageItemFragment();
        return f;
    }
}
