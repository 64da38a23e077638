/*
 * A broadcast receiver whose onReceive returns without reading the context or intent.
 */
package com.dorrerio.project.pushreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MessageBroadcastReceive extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
