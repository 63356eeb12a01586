/*
 * Dismisses its dialog and then finishes MainActivity, so the dialog is closed before the activity
 * ends; the back-key exit dialog uses it.
 */
package ir.at.smap;

import android.app.Dialog;
import android.view.View;

final class ExitDialogListener implements View.OnClickListener
{
  private final Dialog dialog;
  final MainActivity activity;

  ExitDialogListener(MainActivity activity, Dialog dialog)
  {
  this.activity = activity;
    this.dialog = dialog;
  }

  @Override
  public final void onClick(View view)
  {
    dialog.dismiss();
    activity.finish();
  }
}
