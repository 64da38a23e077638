/*
 * Shows the chat conversations known to the RongIM client and lets the user open a private chat
 * with a listed person. init reads the conversation list and collects each target id. reloadData
 * posts those ids on a background thread to fetch user details, and the result reaches the main
 * thread through handler, which fills users and refreshes the adapter. When the chat server is not
 * yet connected, init only starts the connection, and the list is rebuilt on the next onResume.
 * Tapping a row caches both people's names and avatars before the chat opens.
 */
package com.dorrerio.quickturn.activitys;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.brilevo.kuaifan.OwnApplication;
import com.brilevo.kuaifan.R;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.dorrerio.quickturn.adapters.ChatListAdapter;
import com.dorrerio.quickturn.models.FeedBack;
import com.dorrerio.quickturn.models.User;
import com.dorrerio.quickturn.netutils.FeedBackStates;
import com.dorrerio.quickturn.netutils.InterfaceUtils;
import com.dorrerio.quickturn.netutils.HttpUpload;
import com.dorrerio.quickturn.netutils.ParametersUtils;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient.Conversation;
import io.rong.imlib.RongIMClient.UserInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *          聊天的 列表 的Activity
 */
public class ChatListActivity extends BaseHeaderActivity implements OnItemClickListener{
    private ListView mListView;
    private ChatListAdapter mAdapter;
    private List<User> users;
    private List<String> ids;
    private List<Conversation> conversations;
    @Override
    public int initContentView() {
        return R.layout.activity_chat_list;
    }

    @Override
    public void onCreateOwnView() {
        init();
    }

    @Override                            //在后台有连接的前提下使能再次进入聊天列表
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so on first start init runs twice; each run
        // builds new lists and a new adapter and starts a new detail request.
        init();
    }

    private void init(){
        mListView = (ListView) findViewById(R.id.conversation_list);
        users = new ArrayList<>();
        ids = new ArrayList<>();
        // When connected, conversations is replaced by the client's own list; users starts empty
        // and is filled only by the detail response.
        conversations = new ArrayList<>();
                                //没有就是未连接(但是在后台启动了 连接进程) 所以再次连接一下可以打开聊天列表
        if( OwnApplication.isConnetced ){
            conversations = RongIM.getInstance().getConversationList();
            if( conversations != null ) {
                for (int i = 0; i < conversations.size(); i++) {
                    ids.add(conversations.get(i).getTargetId());  //conversations 里面的 getTargetId(目标Id)
                }
                // users is shared with the adapter, so handler refreshes the rows by changing this
                // list in place.
                mAdapter = new ChatListAdapter(this, users, conversations);
                mListView.setAdapter(mAdapter);
                mListView.setOnItemClickListener(this);

                reloadData();
            }else {
                Toast.makeText(this, "您还没有会话~", Toast.LENGTH_SHORT).show();
            }
        }else {        //这里提示并且显示出来手动的连接
            Toast.makeText(this, "正在连接聊天服务器...", Toast.LENGTH_SHORT).show();
            OwnApplication.getInstance().connectRongIM();
        }
    }

    @Override
    public String initTitle() {
        return "对话列表";
    }

    @Override
    public int initLeftBtnVisible() {
        return View.VISIBLE;
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){

        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {

                case 0:
                    JsonElement data= (JsonElement) msg.obj;
                    // The payload must be an object whose data field holds the user array; a null
                    // result keeps the rows already shown.
                    List<User> temp = gson.fromJson(data.getAsJsonObject().get("data"), new TypeToken<List<User>>() {
                    }.getType());
                    if( temp != null ) {
                        users.clear();
                        users.addAll(temp);
                        mAdapter.notifyDataSetChanged();
                    }
                    break;

                case 1:
                    Toast.makeText(ChatListActivity.this, R.string.service_connet_failed, Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        };
    };

    public void reloadData(){
        // The request blocks, so it runs off the main thread, where Android does not allow network
        // calls; results and errors return through handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, List<String>> map = new HashMap<>();
                    // All conversation target ids go together as one list under the single key
                    // userId.
                    map.put("userId", ids);
                    String back = HttpUpload.postListParams(InterfaceUtils.userDetail,
                            ParametersUtils.paramaterToken(),map);
                    FeedBack feedBack = new Gson().fromJson(back,FeedBack.class);
                    // Only state code 200 with non-null data updates the list. An IOException
                    // leaves the list empty and shows the connection failure.
                    if( feedBack != null && feedBack.getStateCode() == FeedBackStates.SUCCESS) {
                        JsonElement data = feedBack.getData();
                        if (data != null) {
                            Message msg = new Message();
                            msg.what = 0;
                            msg.obj = data;
                            handler.sendMessageDelayed(msg,100);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The cache is filled before startPrivateChat so the chat screen can show both names and
        // avatars; users.get(position) assumes the detail rows line up with the list positions.
        updateUserInfo(position);
        RongIM.getInstance().startPrivateChat(this, users.get(position).getUser_id(),
                users.get(position).getRealName());
    }
    private void updateUserInfo(int position){
        User user = users.get(position);					//缓存对方的 用户对象
        UserInfo userInfo = new UserInfo(user.getUser_id(), user.getRealName(), user.getAvatarUrl());   //缓存对方的 用户信息“头像” 也一块缓存进去
        RongContext.getInstance().getUserInfoCache().put(userInfo.getUserId(), userInfo);

        // getCurrentUser must return a user here, since its id, name and avatar are read straight
        // away.
        User mUser = OwnApplication.getInstance().getCurrentUser();  //缓存本人的 用户对象
        UserInfo mUserInfo = new UserInfo(mUser.getUser_id(), mUser.getRealName(),
                mUser.getAvatarUrl());  								//缓存本人的 用户信息“头像” 也一块缓存进去
        RongContext.getInstance().getUserInfoCache().put(mUserInfo.getUserId(), mUserInfo);
    }
}
