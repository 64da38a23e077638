/*
 * Abstract activity base that builds a shared header with a title and a back button, and leaves
 * the layout, title, button visibility and remaining setup to subclass methods. onCreate fixes the
 * order: the layout first, then the httpClient and gson fields, then the header, then
 * onCreateOwnView, so subclasses can use gson and look up their views there.
 */
package com.dorrerio.quickturn.activitys;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brilevo.kuaifan.R;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;

/**
 * 含头部的基础activity
 */
public abstract class BaseHeaderActivity extends BaseActivity{

    protected AsyncHttpClient httpClient;
    protected TextView titleView;
    protected View leftBtn;
    protected Gson gson;

//				设置全局变量
    @SuppressLint("NewApi")
    @Override
    protected void hideActionbar() {
        // Devices below API 11 skip hiding the ActionBar but still get the client and Gson created
        // below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            getActionBar().hide();
        httpClient = new AsyncHttpClient();
        gson = new Gson();
    }

    /**
     *   在BaseHeaderActivity中把setContentView()放在父类进行    声明
     */
    public abstract int initContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initHeaderView looks up current_title and left_btn by id, so the layout from
        // initContentView must contain them and must be set first.
        setContentView(initContentView());
        hideActionbar();
        initHeaderView();
        onCreateOwnView();
    }

    protected void initHeaderView() {
        titleView = (TextView) findViewById(R.id.current_title);
        titleView.setText(initTitle());

        leftBtn = findViewById(R.id.left_btn);
        leftBtn.setVisibility(initLeftBtnVisible());
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     *   在BaseHeaderActivity中把onCreate()•放在父类进行  声明•
     */
    public abstract void onCreateOwnView();
    public abstract int initLeftBtnVisible();
    public abstract String initTitle();
}
