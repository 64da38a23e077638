/*
 * Settings screen that sends four rows to one click handler. That handler either logs the user out
 * or opens HtmlActivity with a title and a URL taken from InterfaceUtils.
 */
package com.dorrerio.quickturn.activitys;

import android.content.Intent;
import android.view.View;

import com.brilevo.kuaifan.OwnApplication;
import com.brilevo.kuaifan.R;
import com.dorrerio.quickturn.netutils.InterfaceUtils;
import com.dorrerio.quickturn.utils.Preferences;

public class SettingActivity extends BaseHeaderActivity implements
		View.OnClickListener {

	@Override
	public int initContentView() {
		return R.layout.activity_setting;
	}

	@Override
	public void onCreateOwnView() {
		findViewById(R.id.quit).setOnClickListener(this);
		findViewById(R.id.setting_delegate_layout).setOnClickListener(this);
		findViewById(R.id.setting_about_layout).setOnClickListener(this);
		findViewById(R.id.setting_help_layout).setOnClickListener(this);
		// With no current user the quit row is hidden, though its click listener stays attached.
		if (OwnApplication.getInstance().getCurrentUser() == null) {
			findViewById(R.id.quit).setVisibility(View.GONE);
		}
	}

	@Override
	public String initTitle() {
		return "设置";
	}

	@Override
	public int initLeftBtnVisible() {
		return View.VISIBLE;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.quit:
			// Logging out clears the in-memory user first, then the stored account, and then
			// closes this screen.
			OwnApplication.getInstance().setUser(null);
			Preferences.clearAccount();
			finish();
			break;
		case R.id.setting_about_layout:

			// intent is declared in this case and stays in scope for the later cases, but it is
			// unassigned there, so each later case assigns it before use.
			Intent intent = new Intent(this, HtmlActivity.class);
			intent.putExtra("name", "快翻");
			intent.putExtra("url", InterfaceUtils.aboutKuaifanUrl);
			startActivity(intent);
			break;
		case R.id.setting_help_layout:
			intent = new Intent(this, HtmlActivity.class);
			intent.putExtra("name", "投稿");
			intent.putExtra("url", InterfaceUtils.helpUrl);
			startActivity(intent);
			break;
		case R.id.setting_delegate_layout:
			intent = new Intent(this, HtmlActivity.class);
			intent.putExtra("name", "条款约定");
			intent.putExtra("url", InterfaceUtils.delegateUrl);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
}
