/*
 * Single-field edit dialog at 90 percent of the screen width, prefilled with the given value.
 * Pressing the finish button reports the text through MyDialogListener.update only when it is
 * non-empty and differs from the starting value, and it closes the dialog either way.
 */
package com.dorrerio.quickturn.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brilevo.kuaifan.R;

public class DialogInput extends Dialog implements View.OnClickListener {
    private TextView btn_ensure;
    public Context mContext;
    private MyDialogListener mListener;
    private String value;
    private EditText inputValue;


    public DialogInput(Context context, int themeResId, String value, MyDialogListener listener) {
        super(context, themeResId);
        mContext = context;
        setContentView(R.layout.dialog_input);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // For example, 720 pixels of screen width gives a 648-pixel dialog.
        int w_screen = (int) (metrics.widthPixels * 0.9);
        getWindow().setLayout(w_screen, ViewGroup.LayoutParams.WRAP_CONTENT);
        mListener = listener;
        this.value = value;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        btn_ensure = (TextView) getWindow().findViewById(R.id.btn_finish);
        btn_ensure.setOnClickListener(this);
        inputValue = (EditText) getWindow().findViewById(R.id.default_value);
        inputValue.setText(value);

    }

    @Override
    public void onClick(View v) {
        String temp = inputValue.getText().toString();
        // With value "abc", both an empty field and "abc" close the dialog without a callback,
        // while "abd" calls update("abd"). TextUtils.equals also accepts a null value.
        if ((temp.length() > 0) && !TextUtils.equals(temp, value))
            mListener.update(temp);
        dismiss();
    }

    public interface MyDialogListener {
        public void update(String value);
    }
}
