/*
 * A header screen that inflates activity_user_publish, shows the left button, returns a null title
 * and adds no behaviour of its own.
 */
package com.dorrerio.quickturn.activitys;

import android.view.View;

import com.brilevo.kuaifan.R;

public class UserPublishActivity extends BaseHeaderActivity {

	@Override
	public int initContentView() {
		return R.layout.activity_user_publish;
	}

	@Override
	public void onCreateOwnView() {

	}

	@Override
	public String initTitle() {
		return null;
	}

	@Override
	public int initLeftBtnVisible() {
		return View.VISIBLE;
	}

}
