/*
 * Renders each GridItem into an mc_gridview_row row, recycling rows through a GridViewHolder
 * stored as the row's tag so the view lookups run once per row.
 */
package ir.at.smap;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public final class GridItemAdapter extends ArrayAdapter {
    Context context;
    int layoutId = R.layout.mc_gridview_row;
    ArrayList items = new ArrayList();
    com.fonts.AppFonts fonts;

    public GridItemAdapter(Context context, ArrayList items) {
        super(context, R.layout.mc_gridview_row, items);
        this.context = context;
        this.items = items;
        fonts = new com.fonts.AppFonts(context);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        GridViewHolder holder = null;

        if(row == null) {
            // context is cast to Activity for its inflater, so this adapter must be given an
            // Activity.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutId, parent, false);

            holder = new GridViewHolder();
            holder.title = (TextView)row.findViewById(R.id.item_text);
            // Typeface and size are set only when a row is made, since a recycled row keeps them.
            holder.title.setTypeface(fonts.typeface);
            holder.title.setTextSize(20);
            holder.image = (ImageView)row.findViewById(R.id.item_image);

            row.setTag(holder);
        }
        else {
            holder = (GridViewHolder)row.getTag();
        }

        // Text and bitmap are set on every call because a recycled row may last have shown another
        // position.
        GridItem item = (GridItem)items.get(position);
        holder.title.setText(item.text);
        holder.image.setImageBitmap(item.image);


        return row;
    }
}
