/*
 * Click listener that stores one object when it is built and passes it, with the clicked view, to
 * the subclass's itemClick on every click.
 */
package com.dorrerio.quickturn.listeners;

import android.view.View;

public abstract class MyClickListener implements View.OnClickListener{
    private Object object;

    public MyClickListener(Object object) {
        this.object=object;
    }

    @Override
    public void onClick(View v) {
        itemClick(object, v);
    }

    public abstract void itemClick(Object object, View view);
}
