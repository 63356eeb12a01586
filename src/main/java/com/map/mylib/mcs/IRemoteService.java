/*
 * Defines the Binder interface a client uses to register and unregister an IDownloaderCallback
 * with a remote service. The Proxy sends each call as a blocking transaction carrying the
 * callback's binder and rethrows any exception recorded in the reply. Stub.onTransact turns that
 * binder back into a callback through IDownloaderCallback.Stub.asInterface before calling the
 * implementation.
 */
package com.map.mylib.mcs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IRemoteService
  extends IInterface
{
  public abstract void registerCallback(IDownloaderCallback callback)
    throws RemoteException;

  public abstract void unregisterCallback(IDownloaderCallback callback)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements IRemoteService
  {
    public Stub()
    {
      attachInterface(this, "com.map.mylib.mcs.IRemoteService");
    }

    public static IRemoteService asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface localInterface = binder.queryLocalInterface("com.map.mylib.mcs.IRemoteService");
      if ((localInterface != null) && ((localInterface instanceof IRemoteService)))
        return (IRemoteService)localInterface;
      return new Proxy(binder);
    }

    @Override
    public IBinder asBinder()
    {
      return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      switch (code)
      {
      default:
        return super.onTransact(code, data, reply, flags);
      // IBinder.INTERFACE_TRANSACTION: reports the interface descriptor
      case INTERFACE_TRANSACTION:
        reply.writeString("com.map.mylib.mcs.IRemoteService");
        return true;
      case 1:
        data.enforceInterface("com.map.mylib.mcs.IRemoteService");
        // Wrapping with asInterface makes a callback from another process a Proxy that sends
        // one-way calls back to it, while a same-process one is used directly; a null binder gives
        // a null callback.
        IDownloaderCallback registered = IDownloaderCallback.Stub.asInterface(data.readStrongBinder());
        registerCallback(registered);
        // Marks the reply as carrying no exception, which the Proxy's readException checks before
        // returning.
        reply.writeNoException();
        return true;
      // Code 2 has no statements inside the switch, so it drops through to the unregister handling
      // after it.
      case 2:
      }
      data.enforceInterface("com.map.mylib.mcs.IRemoteService");
      IDownloaderCallback unregistered = IDownloaderCallback.Stub.asInterface(data.readStrongBinder());
      unregisterCallback(unregistered);
      reply.writeNoException();
      return true;
    }

    static class Proxy
      implements IRemoteService
    {
      private IBinder remote;
  
      Proxy(IBinder binder) {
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
          // A null callback is sent as a null binder rather than failing here.
          data.writeStrongBinder(callback != null ? callback.asBinder() : null);
          // Flag 0 makes this call block until the service has replied.
          remote.transact(1, data, reply, 0);
          reply.readException();
        } finally {
          // Both parcels are recycled even when transact or readException throws.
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
  }
}
