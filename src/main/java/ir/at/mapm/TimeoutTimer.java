/*
 * Twenty-second countdown whose one-second ticks do nothing; if it finishes without being
 * cancelled, it shows a toast and calls the activity's showErrorMessage.
 */
package ir.at.mapm;

import android.os.CountDownTimer;
import android.widget.Toast;

final class TimeoutTimer extends CountDownTimer {
	final DownloadActivity2 activity;


	TimeoutTimer(DownloadActivity2 downloadActivity2) {
		super(20000, 1000);
		activity = downloadActivity2;
	}


	@Override
	public final void onFinish() {
		Toast.makeText(activity, "CountDownTimer 20 sec++++++++++++++", Toast.LENGTH_LONG).show();
		activity.showErrorMessage();

	}


	@Override
	public final void onTick(long millisUntilFinished) {

	}
}
