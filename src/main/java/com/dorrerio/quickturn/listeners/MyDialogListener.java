/*
 * Single-method callback that receives the view that was clicked.
 */
package com.dorrerio.quickturn.listeners;

import android.view.View;

public interface MyDialogListener {
    public void onClick(View view);
}
