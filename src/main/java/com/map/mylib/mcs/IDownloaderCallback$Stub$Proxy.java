package com.map.mylib.mcs;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side proxy that writes each callback's arguments into a parcel and sends it to the remote
 * binder.
 */
class IDownloaderCallback$Stub$Proxy
  implements IDownloaderCallback
{
  private IBinder remote;
  
  IDownloaderCallback$Stub$Proxy(IBinder binder) {
      remote = binder;
  }
  
  @Override
  public IBinder asBinder() {
    return remote;
  }
  
  // All callbacks are one-way transactions (flag 1), so no reply parcel is used
  @Override
  public final void onFinished() throws RemoteException {
    Parcel data = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.map.mylib.mcs.IDownloaderCallback");
      remote.transact(1, data, null, 1);
    } finally {
      data.recycle();
    }
  }
  
  @Override
  public final void onProgress(int taskId, int loaded, int total, int failed, int status) throws RemoteException {
    Parcel data = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.map.mylib.mcs.IDownloaderCallback");
      data.writeInt(taskId);
      data.writeInt(loaded);
      data.writeInt(total);
      data.writeInt(failed);
      data.writeInt(status);
      // Code 3 is onProgress and code 2 is onTaskInfo, so codes do not follow declaration order;
      // they must match the Stub's switch.
      remote.transact(3, data, null, 1);
    } finally {
      data.recycle();
    }
  }
  
  @Override
  public final void onTaskInfo(int taskId, long time, String title, String description, int stage, int loaded, int total, int failed, int status) throws RemoteException {
    Parcel data = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.map.mylib.mcs.IDownloaderCallback");
      // Write order and types must mirror the reads in the Stub's onTransact exactly, or every
      // later field is misread.
      data.writeInt(taskId);
      data.writeLong(time);
      data.writeString(title);
      data.writeString(description);
      data.writeInt(stage);
      data.writeInt(loaded);
      data.writeInt(total);
      data.writeInt(failed);
      data.writeInt(status);
      remote.transact(2, data, null, 1);
    } finally {
      data.recycle();
    }
  }
}
