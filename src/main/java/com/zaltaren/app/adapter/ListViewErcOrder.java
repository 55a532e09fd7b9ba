/*
 * Adapter that shows the dishes of a scan-code order for submission as numbered rows, each with
 * name, quantity and price, on alternating row colours. getView inflates the row layout only when
 * it gets no view to reuse. It keeps the looked-up child views in a ViewHolder stored as the
 * view's tag, so a recycled row skips findViewById. The list is held by reference, so the caller's
 * changes to it appear once the list view redraws.
 */
package com.zaltaren.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltaren.app.bean.CheckFood;
import com.zaltaren.hotel.R;

import java.util.List;

/**
 * 扫码下单提交界面
 *
 */
public class ListViewErcOrder extends BaseAdapter {

    /**
     * Rows in display order; kept as passed, not copied, so getCount and getView always read the
     * caller's current list.
     */
    private List<CheckFood> food;
    private LayoutInflater inflater;

	public ListViewErcOrder(Context context, List<CheckFood> food) {
        this.food = food;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return food.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so it does not follow an item when the list is reordered.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
    	ViewHolder holder;
		// A null convertView means a fresh row: it is inflated and its children cached once. A
		// recycled row already carries its holder in the tag set below.
		if (convertView == null) {
			holder=new ViewHolder();
            convertView=inflater.inflate(R.layout.erc_order_list_item, null, false);
            holder.row = (LinearLayout) convertView.findViewById(R.id.order_list_item_row);
            holder.noTV = (TextView) convertView.findViewById(R.id.order_list_item_no);
            holder.nameTV = (TextView) convertView.findViewById(R.id.order_list_item_name);
            holder.numTV = (TextView) convertView.findViewById(R.id.order_list_item_num);
            holder.priceTV = (TextView) convertView.findViewById(R.id.order_list_item_price);
            convertView.setTag(holder);
		}else {
			holder=(ViewHolder)convertView.getTag();
		}
		
        // Numbering is 1-based: position 0 shows "1", position 4 shows "5".
        holder.noTV.setText((position + 1) + "");
        holder.nameTV.setText(food.get(position).getFoodName());
        // getNum() is the quantity as text, so setText shows it as is, not as a resource id.
        holder.numTV.setText(food.get(position).getNum());
        // The price gets the yuan sign appended, e.g. 12.5 becomes "12.5元".
        holder.priceTV.setText(food.get(position).getPrice() + "元");

        // Odd positions (2nd, 4th... rows) get a light green tint and even ones white. Both
        // branches set a colour because a recycled row keeps whatever colour it was last given.
        if (position % 2 == 1) {
            holder.row.setBackgroundColor(Color.rgb(0xF6, 0xFB, 0xF3));
        } else {
            holder.row.setBackgroundColor(Color.rgb(0xFF, 0xFF, 0xFF));
        }
        return convertView;
    } 

    /**
     * Caches a row's child views so a reused row is filled without searching its layout again.
     */
    class ViewHolder {
        LinearLayout row;
        TextView noTV;
        TextView nameTV;
        TextView numTV;
        TextView priceTV;
        TextView doMethodTV;
        TextView singleRequireBT;
    }
}
