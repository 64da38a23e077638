/*
 * Builds or refills one news row view for the item at a position.
 */
package com.dorrerio.quickturn.adapters;

import android.view.View;

import com.dorrerio.quickturn.models.NewInfo;

public  interface BaseCreateInterface {
        View createView(int postion, final NewInfo news, View convertView);
}
