package com.map.mylib.mcs;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback the downloader reports events through; the proxy sends each method as a one-way binder
 * call.
 */
public abstract interface IDownloaderCallback
  extends IInterface
{
  public abstract void onFinished()
    throws RemoteException;
  
  public abstract void onProgress(int taskId, int loaded, int total, int failed, int status)
    throws RemoteException;
  
  public abstract void onTaskInfo(int taskId, long time, String title, String description, int stage, int loaded, int total, int failed, int status)
    throws RemoteException;
}
