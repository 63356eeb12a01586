/*
 * A dialog whose back press starts a new stempa6 activity and finishes the current one before
 * dismissing. The constructor casts the context to stempa6, so any other context throws.
 */
package com.map.mylib.traffic;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.map.mylib.stempa6;

public final class ReturnToMainDialog extends Dialog
{
  stempa6	activity;
  
  public ReturnToMainDialog(Context context)
  {
    super(context);
    activity = (stempa6)context;
  }

  @Override
  public final void onBackPressed()
  {
    try
    {
      Intent intent = new Intent(activity.getApplicationContext(), stempa6.class);
      activity.startActivity(intent);
      activity.finish();
    }
    catch(Exception exception)
    {

    }
    super.onBackPressed();
  }
}
