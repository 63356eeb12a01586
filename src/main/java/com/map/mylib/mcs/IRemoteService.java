package com.map.mylib.mcs;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Service interface through which clients add or remove download callbacks.
 */
public abstract interface IRemoteService
  extends IInterface
{
  public abstract void registerCallback(IDownloaderCallback callback)
    throws RemoteException;

  public abstract void unregisterCallback(IDownloaderCallback callback)
    throws RemoteException;
}
