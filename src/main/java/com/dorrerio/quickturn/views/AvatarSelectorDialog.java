/*
 * Dialog offering three choices (photo, camera, cancel) at 90 percent of the screen width. Each of
 * the three rows forwards its click, with the clicked view, to the MyDialogListener given at
 * construction. The listener has to tell the rows apart by view id and close the dialog itself,
 * since nothing here dismisses it.
 */
package com.dorrerio.quickturn.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brilevo.kuaifan.R;
import com.dorrerio.quickturn.listeners.MyDialogListener;

public class AvatarSelectorDialog extends Dialog implements View.OnClickListener {
    private LinearLayout btn_fromPhoto;
    private LinearLayout btn_fromCamera;
    private LinearLayout btn_cancel;
    public Context mContext;
    private MyDialogListener mListener;

    public AvatarSelectorDialog(Context context, int themeResId, MyDialogListener listener) {
        super(context, themeResId);
        mContext = context;
        setContentView(R.layout.dialog_avatar);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // For example, a 1080-pixel-wide screen gives a 972-pixel dialog, and the cast truncates
        // any fraction.
        int w_screen = (int) (metrics.widthPixels * 0.9);
        getWindow().setLayout(w_screen, ViewGroup.LayoutParams.WRAP_CONTENT);
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        btn_fromPhoto = (LinearLayout) getWindow().findViewById(R.id.dialog_btn_photo);
        btn_fromPhoto.setClickable(true);
        btn_fromPhoto.setOnClickListener(this);

        btn_fromCamera = (LinearLayout) getWindow().findViewById(R.id.dialog_btn_camera);
        btn_fromCamera.setClickable(true);
        btn_fromCamera.setOnClickListener(this);

        btn_cancel = (LinearLayout) getWindow().findViewById(R.id.dialog_btn_cancel);
        btn_cancel.setClickable(true);
        btn_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The clicked view is passed on as is, so the listener sees dialog_btn_photo,
        // dialog_btn_camera or dialog_btn_cancel.
        mListener.onClick(v);


    }
}
