/*
 * Base handler for text replies from the async HTTP client, which turns each reply into one of
 * three subclass callbacks. A body that arrives must be a JSON object. Gson parses it into
 * FeedBack, and state code 200 sends its data to onSuccess(JsonElement, String), while any other
 * code goes to onErrorResponse and shows the server's message in a toast. Transport failures, null
 * bodies and non-JSON bodies all end in onFailure(int) and a connection-failed toast. An optional
 * ShowDialogInterface is shown with the loading title on start and hidden on finish.
 */
package com.dorrerio.quickturn.netutils;

import android.util.Log;
import android.widget.Toast;

import com.brilevo.kuaifan.OwnApplication;
import com.brilevo.kuaifan.R;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.dorrerio.quickturn.listeners.ShowDialogInterface;
import com.dorrerio.quickturn.models.FeedBack;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class MyResponseHandler extends TextHttpResponseHandler {

	/**
	 * Optional; when it is null, no loading dialog is shown or hidden.
	 */
	private ShowDialogInterface dialogInterface;
	private String loadingTitle;

	/**
	 * Leaves dialogInterface null, so requests built this way run without a loading dialog.
	 */
	public MyResponseHandler() {
	}

	public MyResponseHandler(ShowDialogInterface df, String loadingTitle) {
		dialogInterface = df;
		this.loadingTitle = loadingTitle;
	}

	@Override
	public void onStart() {
		super.onStart();
		if (dialogInterface != null) {
			dialogInterface.showDialog(loadingTitle);
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		// Logs the body and status, then calls the subclass's onFailure(int) before the toast,
		// which uses the application context so no Activity is needed.
		Log.w("Dream", responseString + "============" + statusCode);
		onFailure(statusCode);
		Toast.makeText(OwnApplication.getInstance(), R.string.service_connet_failed, Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		Log.i("Dream", responseString + "");
		if (responseString == null) {
			// A null body counts as a failure: it goes through the full onFailure with status 0,
			// so the subclass receives 0 and the toast is shown.
			MyResponseHandler.this.onFailure(0, null, "", null);
		} else {
			try {
				// Parsed only to check that the body is a JSON object, and the result is thrown
				// away; a JSON array or plain text throws here and becomes a failure with status
				// 0.
				new JSONObject(responseString);
			} catch (JSONException e) {
				MyResponseHandler.this.onFailure(0, null, "", null);
				// Returning here keeps Gson from parsing a body that is already known to be
				// invalid.
				return;
			}
			Gson gson = new Gson();
			FeedBack feedBack = gson.fromJson(responseString, FeedBack.class);
			// For example, a reply whose state code is 200 and whose data is present calls
			// onSuccess(data, message); with 200 and no data it calls onSuccess(null, "") and
			// drops the state message.
			if (feedBack.getStateCode() == FeedBackStates.SUCCESS) {
				if (feedBack.getData() != null) {
					MyResponseHandler.this.onSuccess(feedBack.getData(), feedBack.getStateMessage());
				} else {
					MyResponseHandler.this.onSuccess(null, "");
				}
			} else {
				Log.i("Dream", responseString + "============" + feedBack.getStateCode());
				// The server rejected the request: the subclass gets the code and message, and the
				// same message is also shown in a toast.
				MyResponseHandler.this.onErrorResponse(feedBack.getStateCode(), feedBack.getStateMessage());
				Toast.makeText(OwnApplication.getInstance(), feedBack.getStateMessage(), Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	@Override
	public void onFinish() {
		super.onFinish();
		// The library calls onFinish after both success and failure, so the dialog opened in
		// onStart is closed in either case.
		if (dialogInterface != null) {
			dialogInterface.hideDialog();
		}
	}

	/**
	 * 该方法必须实现 这里写一些数据请求时是因为一些参数不正确或其它一些因素导致的错误
	 * 
	 * @param stateCode
	 * @param errorString
	 */
	public abstract void onErrorResponse(int stateCode, String errorString);

	/**
	 * 该方法必须实现 这里写参数正确但网络或其它因素导致连接服务器失败得到的错误
	 * 
	 * @param statusCode
	 */
	public abstract void onFailure(int statusCode);

	/**
	 * 该方法必须实现 请求服务器成功后可以得到后台返回的data
	 * 
	 * @param element
	 * @param message
	 */
	public abstract void onSuccess(JsonElement element, String message);

	/**
	 * Adds nothing beyond the library's own progress handling.
	 */
	@Override
	public void onProgress(long bytesWritten, long totalSize) {
		super.onProgress(bytesWritten, totalSize);
	}

}
