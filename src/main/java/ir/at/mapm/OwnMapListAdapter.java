/*
 * Fills list rows for the user's own maps from a list of OwnMapItem objects. A new row is inflated
 * once, its views are cached in an OwnMapRowHolder set as the row's tag, and one click listener is
 * attached to its icon; recycled rows reuse both. For each position it writes the title, the zoom
 * range and the icon, and stores the position as the icon's view id so the shared listener knows
 * which item was tapped.
 */
package ir.at.mapm;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fonts.AppFonts;

import ir.at.smap.R;

import java.util.ArrayList;

/**
 * Adapter for the maps the user downloaded himself. Each row has a title, a zoom range and a single
 * view icon.
 */
public final class OwnMapListAdapter extends ArrayAdapter {
    
	/**
	 * Replaced in the constructor by data, so items and the list handed to the superclass are the
	 * same object.
	 */
	ArrayList items = new ArrayList();
	int rowLayout;
	Context context;
	AppFonts fontHolder;
	
	/**
	 * The context is later cast to Activity for its inflater, so it must be an Activity.
	 */
	public OwnMapListAdapter(Context context, ArrayList data) {
		super(context, R.layout.mc_download_not_row_list, data);
		
		
		this.rowLayout = R.layout.mc_download_not_row_list;
		this.context = context;
		this.items = data;
		this.fontHolder = new AppFonts(context);
	}
	
	@Override
	public View getView(int position, View row, ViewGroup parent) {
		OwnMapRowHolder holder;
		
		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(rowLayout, parent, false);
			holder = new OwnMapRowHolder();
			holder.titleView = (TextView) row.findViewById(R.id.textView1);
			holder.rangeView = (TextView) row.findViewById(R.id.textView2);
			holder.stateIcon = (ImageView) row.findViewById(R.id.dstate);
			holder.titleView.setTypeface(fontHolder.typeface);
			holder.rangeView.setTypeface(fontHolder.typeface);
			
			
			// Created only when a row is inflated; because it reads the position from the icon id
			// at click time, a recycled row shown at another position still opens the right item.
			holder.stateIcon.setOnClickListener(new OwnMapRowClickListener(this));
			
			row.setTag(holder);
			
		} else {
			holder = (OwnMapRowHolder) row.getTag();
		}
		
		// Every element must be an OwnMapItem for this cast, and its zoomLevels must not be empty,
		// or the range text below throws ArrayIndexOutOfBoundsException.
		OwnMapItem item = (OwnMapItem) items.get(position);
		
		holder.titleView.setText(context.getResources().getString(R.string.naghshe) +": "+ item.name);
		// Same one-based range as the download list: levels {0, 1, 2} read "1-3".
		holder.rangeView.setText(context.getResources().getString(R.string.bozorgnamay) +": " + 
				(item.zoomLevels[0] + 1) + "-" + (item.zoomLevels[item.zoomLevels.length - 1] + 1)
				);
		
		holder.stateIcon.setImageResource(R.drawable.bg_d_view);
		// The icon id is the row position, which OwnMapRowClickListener reads back on
		// click.
		holder.stateIcon.setId(position);
		
		return row;
	}
}
