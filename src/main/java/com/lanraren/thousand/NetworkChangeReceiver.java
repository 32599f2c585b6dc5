package com.lanraren.thousand;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Receives connectivity changes: on each broadcast it checks whether the active network is
 * connected and passes that to onConnectionStatusChanged, which subclasses override.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connectivityManager =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		onConnectionStatusChanged(activeNetwork != null && activeNetwork.isConnected());
	}
	
	/**
	 * The filter to register this receiver with.
	 */
	public IntentFilter getConnectionIntentFilter() {
		return new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
	}
	
	protected void onConnectionStatusChanged(boolean connected) {
	}
}
