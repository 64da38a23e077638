package com.dorrerio.quickturn.activitys;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;

import com.brilevo.kuaifan.R;
import com.dorrerio.quickturn.listeners.ShowDialogInterface;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 基础activity：进度对话框、图片加载器和gson
 */
public abstract class BaseActivity extends FragmentActivity implements ShowDialogInterface {

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected Gson gson = new Gson();
    protected ProgressDialog progressDialog;

    /**
     * Does nothing here, so a screen without a header keeps its action bar. BaseHeaderActivity
     * overrides it and calls it from its onCreate.
     */
    protected void hideActionbar() {
    }

    /**
     * A null text shows R.string.dealing_ing. The dialog is created once and reused.
     */
    public void showDialog(String str) {

        if (progressDialog != null) {

            progressDialog.setMessage(str == null ? getString(R.string.dealing_ing) : str);
            progressDialog.show();
        } else {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.setMessage(str == null ? getString(R.string.dealing_ing) : str);
            progressDialog.show();
        }

    }

    public void hideDialog() {

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

    }
}
