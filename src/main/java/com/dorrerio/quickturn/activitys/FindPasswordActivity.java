/*
 * Resets a forgotten password by SMS. The get-code button checks the phone number and asks the
 * server to text a code, and the next-step button sends the phone, new password and code together.
 * Both requests go through NetCloud with MyResponseHandler callbacks. A successful reset closes
 * the screen; any other outcome shows a failure toast.
 */
package com.dorrerio.quickturn.activitys;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.brilevo.kuaifan.R;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.dorrerio.quickturn.models.FeedBack;
import com.dorrerio.quickturn.netutils.FeedBackStates;
import com.dorrerio.quickturn.netutils.InterfaceUtils;
import com.dorrerio.quickturn.netutils.MyResponseHandler;
import com.dorrerio.quickturn.netutils.NetCloud;
import com.dorrerio.quickturn.netutils.ParametersUtils;
import com.dorrerio.quickturn.utils.Utils;

import org.apache.http.Header;

/**
 * 忘记密码需要短信
 *
 */
public class FindPasswordActivity extends BaseHeaderActivity implements View.OnClickListener {

	private EditText phoneNo,password,checkCode;
	@Override
	public int initContentView() {
		return R.layout.activity_find_password;
	}

	@Override
	public String initTitle() {
		return "找回密码";
	}

	@Override
	public int initLeftBtnVisible() {
		return View.VISIBLE;
	}

	@Override
	public void onCreateOwnView() {
		initView();
	}

	private void initView() {
		phoneNo = (EditText) findViewById(R.id.phone_no);
		password = (EditText) findViewById(R.id.password);
		checkCode = (EditText) findViewById(R.id.check_code);
		findViewById(R.id.next_step).setOnClickListener(this);
		findViewById(R.id.get_code).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_code:
			checkInput();
			break;
		case R.id.next_step:
			changePassword();
			break;
		default:
			break;
		}

	}

	/**
	 * Despite its name, this also requests the code. A trimmed number that passes isMobileNO
	 * triggers the GET; otherwise the field shows an error. It always returns false, and the
	 * caller ignores the result.
	 */
	private boolean checkInput() {
		String phoneno = phoneNo.getText().toString().trim();
		if(Utils.isMobileNO(phoneno)){
			NetCloud.INSTANCE.get(InterfaceUtils.getsecurityCodeUrl, ParametersUtils.paramaterGetPhoneCode(phoneno), new MyResponseHandler(this,null){

				@Override
				public void onSuccess(JsonElement data, String message) {
					// The server's message is shown together with a prompt to request again if
					// nothing arrives within sixty seconds.
					Toast.makeText(FindPasswordActivity.this, message + "60秒内未收到，请从新获取~", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onFailure(int code) {
				}

				@Override
				public void onErrorResponse(int code, String errorMessage) {
				}
			});
		} else {
			phoneNo.setError(getString(R.string.please_input_phone));
		}
		return false;
	}

	/**
	 * Fields are checked in the order phone, code, password, so only the first empty one is
	 * reported. Unlike checkInput, this path neither trims nor format-checks the phone.
	 */
	private void changePassword() {
		String phoneStr = phoneNo.getText().toString();
		String psw = password.getText().toString();
		String checkCodeStr = checkCode.getText().toString();
		if(phoneStr == null || phoneStr.equals("")){
			Toast.makeText(this, "手机号不能为空~", Toast.LENGTH_SHORT).show();
		}else if(checkCodeStr == null || checkCodeStr.equals("")){
			Toast.makeText(this, "验证码不能为空~", Toast.LENGTH_SHORT).show();
		} else if(psw == null || psw.equals("")){
			Toast.makeText(this, "密码不能为空~", Toast.LENGTH_SHORT).show();
		} else {
			NetCloud.INSTANCE.post(InterfaceUtils.forgotPasswordrUrl,ParametersUtils.paramaterForgotPassword(phoneStr, psw, checkCodeStr), new MyResponseHandler(){

				// Overrides the raw-body callback so the status code can be read here; the
				// parsed-data onSuccess is left empty.
				@Override
				public void onSuccess(int code, Header[] headers, String response) {
					if(response == null){
						// A null body is routed to the four-argument onFailure of
						// MyResponseHandler.
						onFailure(0,null,"",null);
					} else {
						// An empty or non-JSON body leaves feed null and counts as a failure.
						FeedBack.FeedBackStatus feed = null;
						try {
							feed = new Gson().fromJson(response,FeedBack.FeedBackStatus.class);
						} catch (JsonSyntaxException e) {
						}
						if(feed != null && feed.getStatus_code() == FeedBackStates.SUCCESS){
							Toast.makeText(FindPasswordActivity.this, "修改密码成功~", Toast.LENGTH_SHORT).show();
							// Closing the screen only after a confirmed success keeps the entered
							// values for a retry.
							FindPasswordActivity.this.finish();
						}else{
							Toast.makeText(FindPasswordActivity.this, "修改密码失败~", Toast.LENGTH_SHORT).show();
						}
					}
				}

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
	}

}
