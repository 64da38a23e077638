/*
 * Signs a user in with a phone number and password. onCreateOwnView binds the two input fields and
 * the buttons, and the login button runs login. login checks the input locally, then posts it to
 * the login endpoint. A successful reply that carries a JSON object becomes the application's
 * current user, the credentials are saved to preferences and the screen closes; the failure
 * callbacks do nothing.
 */
package com.dorrerio.quickturn.activitys;

import android.content.Intent;
import android.view.View;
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
import com.dorrerio.quickturn.utils.Preferences;
import com.dorrerio.quickturn.utils.Utils;

public class PhoneLoginActivity extends BaseHeaderActivity {
    private EditText phoneNo;
    private EditText password;

    @Override
    public int initContentView() {
        return R.layout.activity_login;
    }

    @Override
    public void onCreateOwnView() {
        phoneNo = (EditText) findViewById(R.id.phone_no);
        password = (EditText) findViewById(R.id.password);

        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });

        findViewById(R.id.forget_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PhoneLoginActivity.this, FindPasswordActivity.class));
            }
        });
    }

    @Override
    public String initTitle() {
        return "手机号登陆";
    }

    @Override
    public int initLeftBtnVisible() {
        return View.VISIBLE;
    }

    /**
     * Both values are trimmed before they are checked and sent, so surrounding spaces never reach
     * the server. A bad phone number stops at the first check, and the password is not examined. A
     * password of 5 characters such as "12345" fails the length check, while any 6 or more
     * characters go on to the request.
     */
    private void login() {
        final String phoneValue = phoneNo.getText().toString().trim();
        final String passwordValue = password.getText().toString().trim();
        if (!Utils.isMobileNO(phoneValue)) {
            phoneNo.setError("请输入正确的手机号");
            return;
        }
        if (passwordValue.length() < 6) {
            password.setError("密码不正确");
            return;
        }
        NetCloud.INSTANCE.post(InterfaceUtils.loginUrl, ParametersUtils.paramaterLogin(phoneValue, passwordValue, "",""), new MyResponseHandler(this, null) {
            @Override
            public void onSuccess(JsonElement data, String message) {
                Toast.makeText(PhoneLoginActivity.this, message, Toast.LENGTH_SHORT).show();
                // Only an object payload is turned into a user; any other shape leaves this
                // activity open with just the toast shown.
                if (data.isJsonObject()) {
                    User user = gson.fromJson(data, User.class);
                    // The user and chat token are stored on the application singleton, which other
                    // screens such as the publish activities query through getCurrentUser after
                    // this one finishes.
                    Preferences.saveAcount(phoneValue, passwordValue, false);
                    OwnApplication.getInstance().setUser(user);
                    OwnApplication.getInstance().setRongIMToken(user.getTalk_token());//融云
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
