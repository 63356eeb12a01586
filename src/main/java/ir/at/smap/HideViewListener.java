package ir.at.smap;

import android.app.Activity;
import android.view.View;

/**
 * Hides the view whose id is stored in the clicked view's tag.
 */
public final class HideViewListener implements View.OnClickListener {
	final Activity activity;
	public HideViewListener(Activity activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View view) {
		// the tag holds the id of the view to hide
		int id = (Integer) view.getTag();
		// The tag must be a non-null Integer. A view with that id must exist, or the call throws.
		activity.findViewById(id).setVisibility(View.GONE);

	}
}
