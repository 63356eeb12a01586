/*
 * Links DownloadActivity2 to the remote download service. On connect, it wraps the binder as
 * IRemoteService, stores it in the activity and registers the activity's downloaderCallback so
 * progress events start arriving. On disconnect, it drops the reference.
 */
package ir.at.mapm;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.map.mylib.mcs.IRemoteService;

final class RemoteServiceConnection implements ServiceConnection {
	final DownloadActivity2 activity;

	RemoteServiceConnection(DownloadActivity2 	downloadActivity2) {
		activity = downloadActivity2;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder serv) {
		activity.remoteService = IRemoteService.Stub.asInterface(serv);
		try {
			activity.remoteService.registerCallback(activity.downloaderCallback);
		} catch (RemoteException re) {
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		activity.remoteService = null;
	}
}
