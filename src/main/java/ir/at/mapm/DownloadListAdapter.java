package ir.at.mapm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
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
 * Adapter for the download list. Each row shows a map's name, zoom range and size, and a state
 * icon whose image and row background follow the item's state.
 */
public final class DownloadListAdapter extends ArrayAdapter {
	
	public com.github.johnpersano.supertoasts.SuperToast toast = null;
	
	ArrayList items = new ArrayList();
	int rowLayout;
	Context context;
	DownloadActivity2 activity;
	AppFonts fontHolder;
	SharedPreferences prefs;
	
	/**
	 * The context is cast straight to DownloadActivity2, so any other context throws
	 * ClassCastException here.
	 */
	public DownloadListAdapter(Context context, ArrayList data) {
		super(context, R.layout.mc_download_row_list, data);
		
		this.activity = (DownloadActivity2) context;
		this.prefs = activity.getSharedPreferences("smartmap", Context.MODE_PRIVATE);
		this.rowLayout = R.layout.mc_download_row_list;
		this.context = context;
		this.items = data;
		this.fontHolder = new AppFonts(context);
	}
	
	
	 /**
	  * Starts the tile download service for one map, then relaunches DownloadActivity2 with state
	  * 33 and finishes the current instance. Any exception is caught and dropped.
	  */
	 public final void startDownload(int zoomcur, int[] zoommm, int[] coor, String mainmapname1){
			
		 try{		
			 // commit() writes synchronously, so the value is stored before the service is
			 // started.
			 prefs.edit().putInt("error_bool_" , 11).commit();
			 
			 // The action string comes from a resource, so the service is found by action rather
			 // than by class.
			 Intent i = new Intent(activity.getResources().getString(R.string.drdrdr)).setPackage(activity.getPackageName()) ;
			 i.putExtra("ZOOM", zoommm);
			 i.putExtra("COORD", coor);
			 i.putExtra("MAPID", "googlemap" );
			 i.putExtra("ZOOMCUR", zoomcur);
			 i.putExtra("overwritefile", false);
			 i.putExtra("overwritetiles", true);
			 i.putExtra("online_cache", false);
			 i.putExtra("OFFLINEMAPNAME", "test2");
			
			 i.putExtra("Mymapname", mainmapname1);
			 activity.startService(i);
			 
		   Intent intent =  new Intent(activity, DownloadActivity2.class);
		   intent.putExtra("state_download_activity", 33);
		   activity.startActivity(intent);
		   activity.finish();
			
		 }
		 catch(Exception e){
			 
		 }
		 
	 }

	/**
	 * Listeners are attached only when a row is first inflated. They find their item through the
	 * icon ids, which are reset on every call.
	 */
	@Override
	public View getView(int position, View row, ViewGroup parent) {
		DownloadRowHolder holder;
		
		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(rowLayout, parent, false);
			holder = new DownloadRowHolder();
			holder.titleView = (TextView) row.findViewById(R.id.textView1);
			holder.rangeView = (TextView) row.findViewById(R.id.textView2);
			holder.sizeView = (TextView) row.findViewById(R.id.textView3);
			holder.stateIcon = (ImageView) row.findViewById(R.id.dstate);
			holder.viewIcon = (ImageView) row.findViewById(R.id.dview);
			holder.titleView.setTypeface(fontHolder.typeface);
			holder.rangeView.setTypeface(fontHolder.typeface);
			holder.sizeView.setTypeface(fontHolder.typeface);
			
			holder.stateIcon.setOnClickListener(new DownloadRowClickListener(this));
			holder.viewIcon.setOnClickListener(new MapOpenClickListener(this));
			
			row.setTag(holder);
			
		} else {
			holder = (DownloadRowHolder) row.getTag();
		}
		
		DownloadItem item = (DownloadItem) items.get(position);
		
		holder.titleView.setText(context.getResources().getString(R.string.naghshe) +": "+ item.name);
		// Zoom levels are shown one-based from the first and last entries: levels {4, 5, 6} read
		// "5-7". zoomLevels must not be empty.
		holder.rangeView.setText(context.getResources().getString(R.string.bozorgnamay) +": " + 
				(item.zoomLevels[0] + 1) + "-" + (item.zoomLevels[item.zoomLevels.length - 1] + 1)
				);
		holder.sizeView.setText(item.sizeMb + " Mb");
		
		// A state outside 1 to 4 keeps the icon and background left by whatever item last used
		// this recycled row.
		if (item.state == 1){
			
			holder.stateIcon.setImageResource(R.drawable.bg_d_free);
			row.setBackgroundResource(R.drawable.bg_bt);
		}
		
		else if (item.state == 2){
			
			holder.stateIcon.setImageResource(R.drawable.bg_boy);
			row.setBackgroundColor(Color.parseColor("#FFffffff")); 
		
		}
		
		else if (item.state == 3){
		
			holder.stateIcon.setImageResource(R.drawable.bg_d_compleat);
			row.setBackgroundResource(R.drawable.bg_btg);
		
		
		}
		
		else if (item.state == 4){
		
			holder.stateIcon.setImageResource(R.drawable.bg_download);
			row.setBackgroundResource(R.drawable.bg_btg);
		
		
		}
		
		// the view ids carry the row position; the map button is offset by 500
		holder.stateIcon.setId(position);
		holder.viewIcon.setId(position + 500);
		
		return row;
	}
}
