package com.dorrerio.quickturn.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brilevo.kuaifan.OwnApplication;
import com.brilevo.kuaifan.R;
import com.dorrerio.quickturn.fragments.KlFragment;
import com.dorrerio.quickturn.fragments.KpFragment;
import com.dorrerio.quickturn.fragments.KxFragment;
import com.dorrerio.quickturn.fragments.KyFragment;
import com.dorrerio.quickturn.fragments.TopMainFragment;
import com.dorrerio.quickturn.models.UnReadMessage;
import com.dorrerio.quickturn.netutils.InterfaceUtils;
import com.dorrerio.quickturn.netutils.MyResponseHandler;
import com.dorrerio.quickturn.netutils.NetCloud;
import com.dorrerio.quickturn.netutils.ParametersUtils;
import com.dorrerio.quickturn.views.SmartTabLayout;
import com.google.gson.JsonElement;

/**
 * 主界面：底部五个标签切换频道、快讯、快乐、快拍、快约，中间一行进入个人相关页面并显示未读数
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    /**
     * The running main screen. MyInfoActivity finishes it on log-out.
     */
    public static MainActivity mainActivity;

    private SmartTabLayout tabStrip;
    private Fragment[] fragments;
    private Fragment current;
    private TextView unreadReplyMe, unreadReplyComment, unreadSystemMessage, unreadAttention;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tab fragments are made anew below, so none is restored (TopMainFragment needs the tabs).
        super.onCreate(null);
        mainActivity = this;
        setContentView(R.layout.activity_main);
        tabStrip = (SmartTabLayout) findViewById(R.id.main_tab_strip);
        unreadReplyMe = (TextView) findViewById(R.id.unread_reply_me);
        unreadReplyComment = (TextView) findViewById(R.id.unread_reply_comment);
        unreadSystemMessage = (TextView) findViewById(R.id.unread_system_message);
        unreadAttention = (TextView) findViewById(R.id.unread_attention);
        findViewById(R.id.entry_my_info).setOnClickListener(this);
        findViewById(R.id.entry_my_create).setOnClickListener(this);
        findViewById(R.id.entry_reply_me).setOnClickListener(this);
        findViewById(R.id.entry_reply_comment).setOnClickListener(this);
        findViewById(R.id.entry_system_message).setOnClickListener(this);
        findViewById(R.id.entry_chat_list).setOnClickListener(this);
        findViewById(R.id.entry_attention).setOnClickListener(this);
        findViewById(R.id.entry_setting).setOnClickListener(this);

        // TopMainFragment binds the channel tabs above to its pager.
        fragments = new Fragment[]{new TopMainFragment(tabStrip), new KxFragment(), new KlFragment(),
                new KpFragment(), new KyFragment()};
        RadioGroup tabs = (RadioGroup) findViewById(R.id.main_tabs);
        tabs.setOnCheckedChangeListener(this);
        showFragment(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadUnreadMessage();
    }

    /**
     * Each tab's fragment is added the first time it is shown and kept hidden afterwards, so its
     * list keeps its pages.
     */
    private void showFragment(int index) {
        Fragment fragment = fragments[index];
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (current != null) {
            transaction.hide(current);
        }
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.main_content, fragment);
        }
        transaction.commit();
        current = fragment;
        // The channel tabs belong to the first tab only.
        tabStrip.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.tab_top:
                showFragment(0);
                break;
            case R.id.tab_kx:
                showFragment(1);
                break;
            case R.id.tab_kl:
                showFragment(2);
                break;
            case R.id.tab_kp:
                showFragment(3);
                break;
            case R.id.tab_ky:
                showFragment(4);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.entry_setting) {
            startActivity(new Intent(this, SettingActivity.class));
            return;
        }
        // The other screens read the signed-in user, so without one the login screen opens.
        if (OwnApplication.getInstance().getCurrentUser() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }
        switch (v.getId()) {
            case R.id.entry_my_info:
                startActivity(new Intent(this, MyInfoActivity.class));
                break;
            case R.id.entry_my_create:
                startActivity(new Intent(this, MyCreateActivity.class));
                break;
            case R.id.entry_reply_me:
                Intent replyMe = new Intent(this, ReplyMeActivity.class);
                replyMe.putExtra("reply_type", 1);
                startActivity(replyMe);
                break;
            case R.id.entry_reply_comment:
                startActivity(new Intent(this, ReplyCommentActivity.class));
                break;
            case R.id.entry_system_message:
                startActivity(new Intent(this, SystemMessageActivity.class));
                break;
            case R.id.entry_chat_list:
                startActivity(new Intent(this, ChatListActivity.class));
                break;
            case R.id.entry_attention:
                startActivity(new Intent(this, AttentionStateKyActivity.class));
                break;
        }
    }

    /**
     * Asks the server for the unread counts of the signed-in user and keeps them in the
     * application. With no user the counts are cleared.
     */
    private void loadUnreadMessage() {
        if (OwnApplication.getInstance().getCurrentUser() == null) {
            OwnApplication.getInstance().setUnreadMessage(null);
            showUnreadMessage();
            return;
        }
        NetCloud.INSTANCE.get(InterfaceUtils.getUnreadMessage, ParametersUtils.paramaterGetUnreadMessage(), new MyResponseHandler() {
            @Override
            public void onSuccess(JsonElement data, String message) {
                if (data != null && data.isJsonObject()) {
                    OwnApplication.getInstance().setUnreadMessage(gson.fromJson(data, UnReadMessage.class));
                    showUnreadMessage();
                }
            }

            @Override
            public void onFailure(int code) {

            }

            @Override
            public void onErrorResponse(int code, String errorMessage) {

            }
        });
    }

    private void showUnreadMessage() {
        UnReadMessage unReadMessage = OwnApplication.getInstance().getUnreadMessage();
        setCount(unreadReplyMe, unReadMessage == null ? 0 : unReadMessage.getUnReadCommentTotal());
        setCount(unreadReplyComment, unReadMessage == null ? 0 : unReadMessage.getUnReadReplaytTotal());
        setCount(unreadSystemMessage, unReadMessage == null ? 0 : unReadMessage.getUnReadNoticesTotal());
        setCount(unreadAttention, unReadMessage == null ? 0 : unReadMessage.getUnReadFocusTotal());
    }

    /**
     * A count of 0 hides the badge.
     */
    private void setCount(TextView view, int count) {
        view.setText(count + "");
        view.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}
