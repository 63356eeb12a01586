/*
 * Bridges the download service binding to DownloaderActivity: on connect it stores the service's
 * interface in the activity's field and registers the activity's callback through it, and on
 * disconnect it clears that field.
 */
package com.map.mylib.offline;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.map.mylib.mcs.IRemoteService;

/**
 * Registers DownloaderActivity's callback with the download service once bound.
 */
final class ServiceConnectionImpl implements ServiceConnection {
	final DownloaderActivity activity;

	ServiceConnectionImpl(DownloaderActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		activity.remoteService = IRemoteService.Stub.asInterface(service);
		try {
			activity.remoteService.registerCallback(activity.callback);
		} catch (RemoteException e) {
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Cleared so the activity holds no stale interface once the connection is lost.
		activity.remoteService = null;
	}
}
