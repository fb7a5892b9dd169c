/*
 * Listens for connectivity broadcasts and, when one reports that no connection is left, shows a
 * short toast and logs the reason given with the broadcast.
 */
package com.renvovik.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;
import android.widget.Toast;

public class BroadCastService extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra defaults to false, so broadcasts that lack it do nothing.
		if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
			Toast.makeText(context, "La descarga se ha interrumpido por fallo de conexi\u00d4\u00f8\u03a9n", Toast.LENGTH_SHORT).show();
			Log.i(getClass().getName()+".onReceive", String.valueOf(intent.getStringExtra(ConnectivityManager.EXTRA_REASON)));
		}
	}
}
