/*
 * Adapter for food subclass names inside a dialog. The row at the selected index is orange and
 * every other row is black. It has its own static selection field, separate from
 * ListViewFoodChildClass. The constructor overwrites that field, and other code can set it and
 * refresh to move the highlight. Rows are recycled through a holder stored in the view's tag.
 */
package com.zaltaren.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaltaren.app.bean.FoodChildClass;
import com.zaltaren.hotel.R;

import java.util.List;

public class ListViewFoodChildClassForDialog extends BaseAdapter {

    private List<FoodChildClass> foodClass;
    private LayoutInflater inflater;
    /**
     * Static index of the highlighted row, shared by all instances of this class; 0 by default,
     * and out-of-range values highlight nothing.
     */
    public static int curFoodClssPos=0;

    public ListViewFoodChildClassForDialog(Context context,int position,List<FoodChildClass> foods) {
        this.foodClass=foods;
        curFoodClssPos=position;
        // 获取系统的服务
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return foodClass.size();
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
    public View getView(int i, View view, ViewGroup viewGroup) {
    	ViewHodler hodler=new ViewHodler();
    	if(view==null){
    		// Same row-name view id as the non-dialog adapter, but with the dialog's own layout.
    		view=inflater.inflate(R.layout.food_child_class_item_dialog, null,false);
    		hodler.tv=(TextView)view.findViewById(R.id.menu_child_class_name);
    		view.setTag(hodler);
    	}else{
    		hodler=(ViewHodler)view.getTag();
    	}
    	
    	String childName = foodClass.get(i).getClassName();
		
		hodler.tv.setText(childName);
		// Both colours are always set so recycled rows lose an old highlight. With the index at 0,
		// only the first row is orange.
		if(curFoodClssPos==i){
			hodler.tv.setTextColor(Color.rgb(242,116,14));
		}else{
			hodler.tv.setTextColor(Color.rgb(0, 0, 0));
		}
        
        return view;
    }

    class ViewHodler{
    	TextView tv;
    }
}
