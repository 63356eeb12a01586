package com.map.mylib.mcs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IDownloaderCallback$Stub extends Binder
  implements IDownloaderCallback
{
  public IDownloaderCallback$Stub()
  {
    attachInterface(this, "com.map.mylib.mcs.IDownloaderCallback");
  }

  /**
   * Returns the local object when the binder lives in this process, avoiding parcels; otherwise
   * wraps it in a proxy. A null binder gives null.
   */
  public static IDownloaderCallback asInterface(IBinder binder)
  {
    if (binder == null)
      return null;
    IInterface localInterface = binder.queryLocalInterface("com.map.mylib.mcs.IDownloaderCallback");
    if ((localInterface != null) && ((localInterface instanceof IDownloaderCallback)))
      return (IDownloaderCallback)localInterface;
    return new IDownloaderCallback$Stub$Proxy(binder);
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
    case 1598968902:
      reply.writeString("com.map.mylib.mcs.IDownloaderCallback");
      return true;
    case 1:
      data.enforceInterface("com.map.mylib.mcs.IDownloaderCallback");
      onFinished();
      return true;
    case 3:
      data.enforceInterface("com.map.mylib.mcs.IDownloaderCallback");
      onProgress(data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readInt());
      return true;
    // Code 2 breaks out of the switch; every other case returns, so only onTaskInfo reaches the
    // code below.
    case 2:
    }
    data.enforceInterface("com.map.mylib.mcs.IDownloaderCallback");
    // Arguments are evaluated left to right, matching the proxy's write order.
    onTaskInfo(data.readInt(), data.readLong(), data.readString(), data.readString(), data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readInt());
    return true;
  }
}
