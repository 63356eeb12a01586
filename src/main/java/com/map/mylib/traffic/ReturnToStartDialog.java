package com.map.mylib.traffic;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.map.mylib.StartActivity;

/**
 * Pressing back restarts StartActivity and finishes the current one. The context must be a
 * StartActivity, or the constructor's cast throws.
 */
public final class ReturnToStartDialog extends Dialog
{
  StartActivity	activity;
  
  public ReturnToStartDialog(Context context)
  {
    super(context);
    activity = (StartActivity)context;
  }

  @Override
  public final void onBackPressed()
  {
    // Launch errors are ignored, so the dialog still closes.
    try
    {
      Intent intent = new Intent(activity.getApplicationContext(), StartActivity.class);
      activity.startActivity(intent);
      activity.finish();
    }
    catch(Exception exception)
    {

    }
    super.onBackPressed();
  }
}
