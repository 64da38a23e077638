/*
 * Collects a phone number, verification code and password, asks the server to send an SMS code,
 * and then registers the account through NetCloud. Tapping get_code validates the phone and
 * requests the code. register validates the code, the password and the agreement box before it
 * sends all three. A successful registration stores the returned User and its chat token in
 * OwnApplication and replaces this screen with EditDataActivity. A tap on the terms text opens
 * HtmlActivity on the delegate URL.
 */
package com.dorrerio.quickturn.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.brilevo.kuaifan.OwnApplication;
import com.brilevo.kuaifan.R;
import com.google.gson.JsonElement;
import com.dorrerio.quickturn.models.User;
import com.dorrerio.quickturn.netutils.InterfaceUtils;
import com.dorrerio.quickturn.netutils.MyResponseHandler;
import com.dorrerio.quickturn.netutils.NetCloud;
import com.dorrerio.quickturn.netutils.ParametersUtils;
import com.dorrerio.quickturn.utils.GlobalConstants;
import com.dorrerio.quickturn.utils.Utils;

public class InputRegisterPhoneActivity extends BaseHeaderActivity implements View.OnClickListener {


    private EditText phone;
    private EditText code;
    private EditText password;
    private CheckBox agree;
    /**
     * When a message is dispatched, this opens PhoneRegisterActivity with the trimmed phone number
     * as the PASS_STRING extra, then finishes this activity so it leaves the back stack.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            Intent intent = new Intent(InputRegisterPhoneActivity.this, PhoneRegisterActivity.class);
            intent.putExtra(GlobalConstants.PASS_STRING, phone.getText().toString().trim());
            startActivity(intent);
            finish();
        }
    };

    @Override
    public int initContentView() {
        return R.layout.activity_input_register_phone;
    }

    @Override
    public void onCreateOwnView() {
        phone = (EditText) findViewById(R.id.phone_no);
        code = (EditText) findViewById(R.id.check_code);
        password = (EditText) findViewById(R.id.password);
        agree = (CheckBox) findViewById(R.id.agree_rule);
        findViewById(R.id.get_code).setOnClickListener(this);
        findViewById(R.id.agree_rule_tv).setOnClickListener(this);
    }

    @Override
    public String initTitle() {
        return getString(R.string.title_register_phone);
    }

    @Override
    public int initLeftBtnVisible() {
        return View.VISIBLE;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_code:
                checkInput();
                break;
            case R.id.next_step:
                register();
                break;
            case R.id.agree_rule_tv:
                Intent intent = new Intent(InputRegisterPhoneActivity.this, HtmlActivity.class);
                intent.putExtra("name", "条款约定");
                intent.putExtra("url", InterfaceUtils.delegateUrl);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the code request only when Utils.isMobileNO accepts the trimmed number; otherwise it
     * puts an error on the phone field. It returns false on both paths, and onClick ignores the
     * result.
     */
    private boolean checkInput() {
        String phoneno = phone.getText().toString().trim();
        if (Utils.isMobileNO(phoneno)) {

            NetCloud.INSTANCE.get(InterfaceUtils.getsecurityCodeUrl, ParametersUtils.paramaterGetPhoneCode(phoneno), new MyResponseHandler(InputRegisterPhoneActivity.this, null) {
                @Override
                public void onSuccess(JsonElement data, String message) {
                    // The success toast appends a resend hint to the server's own message.
                    Toast.makeText(InputRegisterPhoneActivity.this, message + "60秒内未收到，请从新获取~", Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onFailure(int code) {

                }

                @Override
                public void onErrorResponse(int code, String errorMessage) {

                }
            });
        } else {
            phone.setError(getString(R.string.please_input_phone));
        }
        return false;
    }

    /**
     * The checks run in order and stop at the first failure, so only one error shows at a time.
     * For example, a code of "1" flags the code field even when the password is also empty. The
     * code and the password each need at least two characters after trimming, and the agreement
     * box must be ticked before any request is made.
     */
    private void register() {

        String phoneN = phone.getText().toString().trim();
        String phone_code = code.getText().toString().trim();
        String passwordN = password.getText().toString().trim();
        if (phone_code.length() < 2) {
            code.setError("请输入验证码");
        } else if (passwordN.length() < 2) {
            password.setError("请输入密码");
        } else if (!agree.isChecked()) {
            Toast.makeText(InputRegisterPhoneActivity.this, "请同意《快翻用户协议》", Toast.LENGTH_SHORT).show();
        } else {
            NetCloud.INSTANCE.get(InterfaceUtils.registerUrl, ParametersUtils.paramaterRegister(phoneN, passwordN, phone_code), new MyResponseHandler(InputRegisterPhoneActivity.this, null) {
                @Override
                public void onSuccess(JsonElement data, String message) {
                    Toast.makeText(InputRegisterPhoneActivity.this, message, Toast.LENGTH_SHORT).show();
                    // Only a JSON object body is parsed into a User. Any other body leaves the
                    // user on this screen after the toast.
                    if (data.isJsonObject()) {
                        User user = gson.fromJson(data, User.class);
                        OwnApplication.getInstance().setUser(user);
                        // The talk_token from the response becomes the Rong IM token kept in
                        // OwnApplication, alongside the stored User.
                        OwnApplication.getInstance().setRongIMToken(user.getTalk_token());
                        startActivity(new Intent(InputRegisterPhoneActivity.this, EditDataActivity.class));
                        finish();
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

    }
}
