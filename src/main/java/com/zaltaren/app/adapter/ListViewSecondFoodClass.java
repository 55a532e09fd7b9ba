/*
 * Adapter that lists second-level food classes by name, one text row each, built from the shared
 * order_menu_item layout with row reuse. The row count follows the class list, and getItem returns
 * null, so clicks must be resolved against that list by position.
 */
package com.zaltaren.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltaren.app.bean.SecondFoodClass;
import com.zaltaren.hotel.R;

import java.util.List;

public class ListViewSecondFoodClass extends BaseAdapter {
        private List<SecondFoodClass> classes;
        private LayoutInflater inflater;

        public ListViewSecondFoodClass(Context context, List<SecondFoodClass> data) {
            classes = data;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return classes.size();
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
            // A fresh row and holder are made only when nothing is recycled; a recycled row brings
            // its holder back through its tag.
            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.order_menu_item, null, false);
                holder.nameTV = (TextView) view.findViewById(R.id.order_menu_item_tv);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.nameTV = (TextView) view.findViewById(R.id.order_menu_item_tv);
            // The text is always reset from the class at this position, so reused rows never show
            // a stale name.
            holder.nameTV.setText(classes.get(position).getClassName());
            return view;
        }

        class ViewHolder {
            public TextView nameTV;
        }
    }
