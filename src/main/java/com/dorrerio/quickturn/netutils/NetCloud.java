/*
 * One AsyncHttpClient, held by the single enum value INSTANCE, carries every GET and POST request.
 * Each method logs the URL and then checks that the network is available. When it is not, the
 * method shows a toast and calls the handler's onFailure(-1) directly. The request is then never
 * sent, so onStart and onFinish do not run and no loading dialog appears.
 */
package com.dorrerio.quickturn.netutils;

import android.util.Log;
import android.widget.Toast;

import com.brilevo.kuaifan.OwnApplication;
import com.brilevo.kuaifan.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.util.Map;

public enum NetCloud {
	INSTANCE;
	/**
	 * One client is shared by all requests, so any setting changed on it applies to every later
	 * call.
	 */
	private AsyncHttpClient httpClient = new AsyncHttpClient();

	public void get(String url, MyResponseHandler handler) {
		Log.i("Dream", "GET========" + url);
		if (checkNet()) {
			httpClient.get(url, handler);
		} else {
			handler.onFailure(-1);
		}
	}

	public void get(String url, Map<String, String> params, MyResponseHandler handler) {
		Log.i("Dream", "GET========" + url);
		if (checkNet()) {
			// The map is wrapped in RequestParams, so the GET sends these entries along with the
			// URL.
			httpClient.get(url, new RequestParams(params), handler);
		} else {
			handler.onFailure(-1);
		}
	}

	public void post(String url, Map<String, String> params, MyResponseHandler handler) {
		Log.i("Dream", "POST========" + url);
		if (checkNet()) {
			httpClient.post(url, new RequestParams(params), handler);
		} else {
			handler.onFailure(-1);
		}
	}

	/**
	 * This overload takes prebuilt RequestParams for bodies a String map cannot hold.
	 */
	public void post(String url, RequestParams params, MyResponseHandler handler) {
		Log.i("Dream", "POST========" + url);
		if (checkNet()) {
			httpClient.post(url, params, handler);
		} else {
			handler.onFailure(-1);
		}
	}

	/**
	 * Returns false and shows a toast when the application reports no network; callers then skip
	 * the request.
	 */
	private boolean checkNet() {
		if (!OwnApplication.getInstance().isNetworkAvailable()) {
			Toast.makeText(OwnApplication.getInstance(), R.string.net_is_enable, Toast.LENGTH_SHORT)
					.show();
			return false;
		} else {
			return true;
		}
	}
}
