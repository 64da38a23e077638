/*
 * Click listener that stores an object and a list position when it is built, and passes both, with
 * the clicked view, to the subclass's itemClick on each click.
 */
package com.dorrerio.quickturn.listeners;

import android.view.View;

public abstract class DeleteClickListener implements View.OnClickListener{
    /**
     * Fixed at construction, so a click reports this position even if the list shifts later.
     */
    private int position;
    private Object object;

    public DeleteClickListener(Object object,int position) {
        this.object=object;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        itemClick(object, position, v);
    }

    public abstract void itemClick(Object object,int position, View view);
}
