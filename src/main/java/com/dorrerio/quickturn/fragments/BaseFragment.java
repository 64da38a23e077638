/*
 * Abstract base fragment: subclasses supply a title and a left-button visibility, and may override
 * the empty initHeaderView and onRefresh hooks that use titleView and leftBtn.
 */
package com.dorrerio.quickturn.fragments;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class BaseFragment extends Fragment {

	protected TextView titleView;
	protected ImageView leftBtn;

	@Override
	public void onResume() {
		super.onResume();
	}

	public abstract String initTitle();

	public abstract int initLeftBtnVisible();

	protected void initHeaderView(View v) {
	}
	
	public void onRefresh(){
		
	}
}
