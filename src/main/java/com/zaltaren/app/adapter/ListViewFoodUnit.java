/*
 * Adapter that shows a list of plain strings, one per row, in the order_menu_item layout, and
 * reuses the rows the list hands back. The row count is the list size, and getItem returns null,
 * so a click handler must index the string list by position.
 */
package com.zaltaren.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltaren.hotel.R;

import java.util.List;

public class ListViewFoodUnit extends BaseAdapter {
        private List<String> texts;
        private LayoutInflater inflater;

        public ListViewFoodUnit(Context context, List<String> data) {
            texts = data;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return texts.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup group) {
            ViewHolder holder;
            // A new row is inflated and its holder stored as the tag only when the list passes no
            // recycled view; a recycled view already carries its holder.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.order_menu_item, null, false);
                holder.textTV = (TextView) view.findViewById(R.id.order_menu_item_tv);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.textTV = (TextView) view.findViewById(R.id.order_menu_item_tv);
            // The text is set on every call, for new and recycled rows alike, so a reused row
            // never keeps the previous string.
            holder.textTV.setText(texts.get(position));
            return view;
        }

        class ViewHolder {
            public TextView textTV;
        }
    }
