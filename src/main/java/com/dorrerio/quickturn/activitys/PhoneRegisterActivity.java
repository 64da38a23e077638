/*
 * Shows the registration step for a phone number passed in through the intent, and sends the
 * entered code to the register endpoint. onCreateOwnView reads the number from the
 * GlobalConstants.PASS_STRING extra, binds the views and fills the description text with that
 * number. register sends a GET request; on success the only effect is a toast with the server
 * message.
 */
package com.dorrerio.quickturn.activitys;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brilevo.kuaifan.R;
import com.google.gson.JsonElement;
import com.dorrerio.quickturn.netutils.InterfaceUtils;
import com.dorrerio.quickturn.netutils.MyResponseHandler;
import com.dorrerio.quickturn.netutils.NetCloud;
import com.dorrerio.quickturn.netutils.ParametersUtils;
import com.dorrerio.quickturn.utils.GlobalConstants;

public class PhoneRegisterActivity extends BaseHeaderActivity implements View.OnClickListener {
    private EditText inputCode;
    private String phoneNo;
    private TextView sendDesc;

    @Override
    public int initContentView() {
        return R.layout.activity_phone_register;
    }

    @Override
    public void onCreateOwnView() {
        // getStringExtra yields null when the extra is absent, and the value is used as it is in
        // both the description text and the request.
        phoneNo = getIntent().getStringExtra(GlobalConstants.PASS_STRING);
        inputCode = (EditText) findViewById(R.id.input_code);
        sendDesc = (TextView) findViewById(R.id.send_desc);

        initViewData();
    }

    private void initViewData() {
        sendDesc.setText(getString(R.string.register_desc, phoneNo));
    }

    @Override
    public String initTitle() {
        return getString(R.string.title_register_phone);
    }

    @Override
    public int initLeftBtnVisible() {
        return View.VISIBLE;
    }

    /**
     * Only the register view's id is handled; clicks from any other view fall through the switch
     * without effect.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register:
                register();
                break;
        }
    }

    private void register() {
        // The trimmed code is passed in both code positions of the register parameters, with no
        // local check on its length or emptiness.
        String code = inputCode.getText().toString().trim();
        NetCloud.INSTANCE.get(InterfaceUtils.registerUrl, ParametersUtils.paramaterRegister(phoneNo, code, code), new MyResponseHandler(this, null) {
            @Override
            public void onSuccess(JsonElement data, String message) {
                Toast.makeText(PhoneRegisterActivity.this, message, Toast.LENGTH_SHORT).show();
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
