package com.dorrerio.quickturn.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView for list covers. With a middle Y set (in the picture's pixels), the picture fills the
 * view's width and the part of it around that Y is shown; with -1 the layout's scale type applies.
 * It also remembers the url last shown in it.
 */
public class MyImageView extends ImageView {
    private int middleY = -1;
    private String url;
    private ScaleType defaultType;

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        defaultType = getScaleType();
    }

    public void setMiddleY(int middleY) {
        this.middleY = middleY;
        showMiddle();
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        showMiddle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        showMiddle();
    }

    private void showMiddle() {
        Drawable d = getDrawable();
        if (defaultType == null) {
            // still inside ImageView's constructor
            return;
        }
        if (middleY < 0 || d == null || d.getIntrinsicWidth() <= 0) {
            setScaleType(defaultType);
            return;
        }
        if (getWidth() == 0) {
            return;
        }
        float scale = (float) getWidth() / d.getIntrinsicWidth();
        // The middle Y goes to the view's centre, but the picture's edges stay outside the view.
        float dy = getHeight() / 2f - middleY * scale;
        dy = Math.max(Math.min(dy, 0), getHeight() - d.getIntrinsicHeight() * scale);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(0, Math.min(dy, 0));
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
    }
}
