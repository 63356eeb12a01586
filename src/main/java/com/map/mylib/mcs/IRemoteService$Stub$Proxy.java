package com.map.mylib.mcs;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class IRemoteService$Stub$Proxy
  implements IRemoteService
{
  private IBinder remote;
  
  IRemoteService$Stub$Proxy(IBinder binder) {
      remote = binder;
  }
  
  @Override
  public IBinder asBinder() {
    return remote;
  }
  
  @Override
  public final void registerCallback(IDownloaderCallback callback) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.map.mylib.mcs.IRemoteService");
      // A null callback is sent as a null binder.
      data.writeStrongBinder(callback != null ? callback.asBinder() : null);
      // Flag 0 makes this a blocking two-way call, so a reply parcel is needed.
      remote.transact(1, data, reply, 0);
      // Rethrows any exception the service side recorded in the reply.
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }
  
  @Override
  public final void unregisterCallback(IDownloaderCallback callback) throws RemoteException {
    Parcel data = Parcel.obtain();
    Parcel reply = Parcel.obtain();
    try {
      data.writeInterfaceToken("com.map.mylib.mcs.IRemoteService");
      data.writeStrongBinder(callback != null ? callback.asBinder() : null);
      remote.transact(2, data, reply, 0);
      reply.readException();
    } finally {
      reply.recycle();
      data.recycle();
    }
  }
}
