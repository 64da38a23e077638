/*
 * Shows a web page in a progress web view, reading its address from the "url" extra and the header
 * title from the "name" extra.
 */
package com.dorrerio.quickturn.activitys;

import android.annotation.SuppressLint;
import android.view.View;

import com.brilevo.kuaifan.R;
import com.dorrerio.quickturn.views.ProgressWebView;

@SuppressLint("SetJavaScriptEnabled")
public class HtmlActivity extends BaseHeaderActivity {
	private ProgressWebView webview;
	private String url;
	private String name;

	@Override
	public int initContentView() {
		return R.layout.activity_html;
	}

	private void init() {
		webview = (ProgressWebView) findViewById(R.id.web_content);
		url = getIntent().getStringExtra("url");
		name = getIntent().getStringExtra("name");
		setTitle(name);
		// JavaScript is enabled before loadUrl, so scripts run on the first load.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.loadUrl(url);

	}

	@Override
	public String initTitle() {
		// Left empty because init writes the title from the intent extra.
		return "";
	}

	@Override
	public int initLeftBtnVisible() {
		return View.VISIBLE;
	}

	@Override
	public void onCreateOwnView() {
		init();
	}

	/**
	 * Writes straight into the header's text view.
	 */
	private void setTitle(String title) {
		titleView.setText(title);
	}

	@Override
	protected void onStart() {
		super.onStart();

	}
}
