package com.map.mylib.traffic;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import ir.at.smap.MainActivity;

/**
 * Pressing back restarts MainActivity and finishes the current one. The context must be a
 * MainActivity, or the constructor's cast throws.
 */
public final class ReturnToStartDialog extends Dialog
{
  MainActivity	activity;
  
  public ReturnToStartDialog(Context context)
  {
    super(context);
    activity = (MainActivity)context;
  }

  @Override
  public final void onBackPressed()
  {
    // Launch errors are ignored, so the dialog still closes.
    try
    {
      Intent intent = new Intent(activity.getApplicationContext(), MainActivity.class);
      activity.startActivity(intent);
      activity.finish();
    }
    catch(Exception exception)
    {

    }
    super.onBackPressed();
  }
}
