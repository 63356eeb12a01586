/*
 * Defines a Binder callback channel through which a download service reports task info, progress
 * and completion to a listener, possibly in another process. Stub.asInterface returns the local
 * object when the binder lives in the same process and otherwise wraps it in a Proxy. The Proxy
 * flattens each call's arguments into a Parcel and sends them one-way under a fixed transaction
 * code. On the receiving side, Stub.onTransact maps the code back to a method and reads the
 * arguments in the order the Proxy wrote them, so codes and field order on both sides must stay in
 * step.
 */
package com.map.mylib.mcs;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IDownloaderCallback
  extends IInterface
{
  public abstract void onFinished()
    throws RemoteException;
  
  public abstract void onProgress(int taskId, int loaded, int total, int failed, int status)
    throws RemoteException;
  
  public abstract void onTaskInfo(int taskId, long time, String title, String description, int stage, int loaded, int total, int failed, int status)
    throws RemoteException;

  public static abstract class Stub extends Binder
    implements IDownloaderCallback
  {
    public Stub()
    {
      attachInterface(this, "com.map.mylib.mcs.IDownloaderCallback");
    }

    /**
     * A null binder gives null, and a same-process binder whose local interface matches is
     * returned as is, so calls on it go straight to the object with no Parcel marshalling.
     */
    public static IDownloaderCallback asInterface(IBinder binder)
    {
      if (binder == null)
        return null;
      IInterface localInterface = binder.queryLocalInterface("com.map.mylib.mcs.IDownloaderCallback");
      if ((localInterface != null) && ((localInterface instanceof IDownloaderCallback)))
        return (IDownloaderCallback)localInterface;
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
      // The codes are 1 for onFinished, 2 for onTaskInfo and 3 for onProgress, and any other code
      // goes to Binder's default handling.
      switch (code)
      {
      default:
        return super.onTransact(code, data, reply, flags);
      // IBinder.INTERFACE_TRANSACTION: reports the interface descriptor
      case INTERFACE_TRANSACTION:
        reply.writeString("com.map.mylib.mcs.IDownloaderCallback");
        return true;
      case 1:
        data.enforceInterface("com.map.mylib.mcs.IDownloaderCallback");
        onFinished();
        return true;
      case 3:
        data.enforceInterface("com.map.mylib.mcs.IDownloaderCallback");
        // Java evaluates arguments left to right, so the five reads land in taskId, loaded, total,
        // failed and status, matching the Proxy's write order.
        onProgress(data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readInt());
        return true;
      // Code 2 has no statements inside the switch, so control leaves it and the task-info
      // handling below runs; every other code has already returned.
      case 2:
      }
      data.enforceInterface("com.map.mylib.mcs.IDownloaderCallback");
      // Reads mirror the Proxy's writes: one int, one long, two strings, then five ints; a
      // mismatch would shift every later field. Nothing is written to reply because these calls
      // are one-way.
      onTaskInfo(data.readInt(), data.readLong(), data.readString(), data.readString(), data.readInt(), data.readInt(), data.readInt(), data.readInt(), data.readInt());
      return true;
    }

    static class Proxy
      implements IDownloaderCallback
    {
      private IBinder remote;
  
      Proxy(IBinder binder) {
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
          remote.transact(1, data, null, IBinder.FLAG_ONEWAY);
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
          remote.transact(3, data, null, IBinder.FLAG_ONEWAY);
        } finally {
          data.recycle();
        }
      }
  
      @Override
      public final void onTaskInfo(int taskId, long time, String title, String description, int stage, int loaded, int total, int failed, int status) throws RemoteException {
        Parcel data = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.map.mylib.mcs.IDownloaderCallback");
          data.writeInt(taskId);
          data.writeLong(time);
          data.writeString(title);
          data.writeString(description);
          data.writeInt(stage);
          data.writeInt(loaded);
          data.writeInt(total);
          data.writeInt(failed);
          data.writeInt(status);
          remote.transact(2, data, null, IBinder.FLAG_ONEWAY);
        } finally {
          data.recycle();
        }
      }
    }
  }
}
