package com.dorrerio.quickturn.activitys;

import android.content.DialogInterface;
import android.os.Bundle;

import com.brilevo.kuaifan.R;
import com.dorrerio.quickturn.views.AtlasDialog;

/**
 * 图集：用 AtlasDialog 全屏翻看 OwnApplication 中的图片，关闭图集即关闭本页
 */
public class AtlasActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // KpAdapter stores the list in the application just before it opens this screen.
        new AtlasDialog(this, R.style.MyDialog) {
            @Override
            public void onDismiss(DialogInterface dialog) {
                super.onDismiss(dialog);
                finish();
            }
        }.show();
    }
}
