/*
 * Builds the main menu list: one GridItem per title in R.array.grid_item, paired by position with
 * a bitmap from gridImages, shown through GridItemAdapter in mc_layout1's ListView. A tapped row
 * goes through GridItemClickListener to MainActivity.selectItem(row + 1).
 */
package ir.at.smap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

public final class GridFragment extends Fragment {
    Context context;
    GridItemAdapter adapter;
    ArrayList items = new ArrayList();
    ArrayList extraItems = new ArrayList();

    MainActivity activity;
    /**
     * MainActivity's drawer reads this same array, so row i of either menu shows the same picture.
     */
    public static int[] gridImages = 
	{ R.drawable.grid_item1, R.drawable.grid_item2, R.drawable.grid_item3, R.drawable.grid_item4, R.drawable.grid_item5, R.drawable.grid_item6, R.drawable.grid_item7, R.drawable.grid_item8, R.drawable.grid_item9, R.drawable.grid_item10, R.drawable.grid_item11, R.drawable.grid_item12, R.drawable.grid_item13, R.drawable.grid_item14, R.drawable.grid_item15};

    
    com.fonts.AppFonts fonts;
    /**
     * The fragment gets the context and the activity passed in here; one that the system restores
     * is made without them and takes both from its host in onAttach.
     */
    GridFragment(Context context, MainActivity activity) {
        this.context = context;
        this.activity = activity;
        fonts = new com.fonts.AppFonts(context);
    }

    public GridFragment() {
        this(null, null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The cast requires a MainActivity host; a system-restored instance gets both fields only
        // here, before onCreateView uses them.
        activity = (MainActivity) context;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fill the list with one item per menu title
		View v = inflater.inflate(R.layout.mc_layout1, null);
        // Clearing first keeps the list from doubling when the view is built again for the same
        // instance.
        items.clear();
        String[] gridItemTitles = context.getResources().getStringArray(
                R.array.grid_item);

        for(int i = 0; i < gridItemTitles.length; i++) {
            // Title i takes gridImages[i], so there can be no more titles than its 15 entries;
            // every build decodes the bitmaps again.
            Bitmap image = BitmapFactory.decodeResource(getResources(), gridImages[i]);
            items.add(new GridItem(image, gridItemTitles[i]));
        }
        

        ListView listv = (ListView) v.findViewById(R.id.listView1);
        adapter = new GridItemAdapter(context, items); 
        listv.setAdapter(adapter);
        listv.setOnItemClickListener(new GridItemClickListener(this));
        return v;
    }
}
