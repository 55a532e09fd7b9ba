/*
 * Adapter that lists printers by name, one text view per row, using the shared order menu item
 * layout. Rows are recycled through a ViewHolder kept in the view's tag. Each getView call writes
 * the printer name for its position, so a reused row never shows the previous printer.
 */
package com.zaltaren.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltaren.app.bean.FloorPrinters;
import com.zaltaren.hotel.R;

import java.util.List;

public class ListViewFloorPrinter extends BaseAdapter {
	
    /**
     * Held by reference; its size bounds the positions getView is asked for.
     */
    private List<FloorPrinters> printers;
    private LayoutInflater inflater;

    public ListViewFloorPrinter(Context context, List<FloorPrinters> printers) {
        this.printers = printers;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return printers.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
    	
    	ViewHolder holder;
		// Inflate only when no view is offered for reuse; otherwise take the holder saved in its
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.order_menu_item, null, false);
			holder.nameTV = (TextView) convertView.findViewById(R.id.order_menu_item_tv);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
        holder.nameTV = (TextView) convertView.findViewById(R.id.order_menu_item_tv);
        // getPrinterName of the row's printer is the only text shown.
        holder.nameTV.setText(printers.get(position).getPrinterName());

        return convertView;
    }

    class ViewHolder{
    	public TextView nameTV;
    }
}
